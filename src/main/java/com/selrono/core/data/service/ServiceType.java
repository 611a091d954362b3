/*
 * Contract exposing a service's validity check, service ID and state scope.
 */
package com.selrono.core.data.service;

public interface ServiceType {
    boolean isValid();

    String getServiceId();

    String getStateScope();
}
