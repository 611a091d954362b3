/*
 * Callback invoked when a credential store migration has completed.
 */
package com.selrono.control.migration;

public interface MigrationListener {
    void onCompleteMigration();
}
