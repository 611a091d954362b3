/*
 * Sets EditUserActivity's connectionMonitor field for Dagger from a Provider that is stored at
 * construction, either directly or through create. injectMembers asks the provider for a value on
 * every call and passes it to injectConnectionMonitor. That method writes the field directly, so
 * the field must be accessible from this package.
 */
package com.selrono.controlapp.settings.user;

import com.selrono.controlapp.framework.connection.ConnectionMonitor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditUserActivity_MembersInjector implements MembersInjector<EditUserActivity> {
    private final Provider<ConnectionMonitor> connectionMonitorProvider;

    public EditUserActivity_MembersInjector(
            Provider<ConnectionMonitor> connectionMonitorProvider) {
        this.connectionMonitorProvider = connectionMonitorProvider;
    }

    public static MembersInjector<EditUserActivity> create(
            Provider<ConnectionMonitor> connectionMonitorProvider) {
        return new EditUserActivity_MembersInjector(connectionMonitorProvider);
    }

    @Override
    public void injectMembers(EditUserActivity instance) {
        injectConnectionMonitor(instance, connectionMonitorProvider.get());
    }

    public static void injectConnectionMonitor(EditUserActivity instance,
            ConnectionMonitor connectionMonitor) {
        instance.connectionMonitor = connectionMonitor;
    }
}
