/*
 * Fieldless event type, set apart from CredentialStoreMigrationCompleteEvent only by its class.
 */
package com.selrono.control.events.migration;

public class MigrationCompleteEvent {
}
