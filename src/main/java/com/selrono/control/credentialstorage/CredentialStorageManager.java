package com.selrono.control.credentialstorage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selrono.core.data.SavantPermissions;
import com.selrono.core.data.user.SavantUser;
import com.selrono.core.discovery.SavantHome;

import java.util.Map;

import org.json.JSONObject;

/**
 * Chooses the storage implementation and moves data from the deprecated store into the current
 * one.
 */
public class CredentialStorageManager {

    private static final String PREFERENCES_SAVANT_CREDENTIAL_STORAGE_MANAGER_MIGRATION_CREDENTIAL_STORE_COMPLETED = "preferences_savant_credential_storage_manager_migration_credential_store_completed";

    /**
     * Returns the correct instance of Storage
     *
     * @param context - The App's context
     */
    public static CredentialStorage createStorage(Context context) {
        // Always the current store; the deprecated one is used only by the migration methods.
        return new SavantCredentialStoreV2(context);
    }

    /**
     * Checks to see if migration needs to be performed
     *
     * @param context - The App's context
     * @return - boolean - if migration is still required
     */
    public static boolean isMigrationCredentialStoreRequired(Context context) {
        // The flag defaults to false, so migration is reported as required until
        // setMigrationCredentialStoreCompleted runs.
        return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFERENCES_SAVANT_CREDENTIAL_STORAGE_MANAGER_MIGRATION_CREDENTIAL_STORE_COMPLETED, false);
    }

    /**
     * Sets the migration to be completed
     *
     * @param context - The App's context
     */
    public static void setMigrationCredentialStoreCompleted(Context context) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(PREFERENCES_SAVANT_CREDENTIAL_STORAGE_MANAGER_MIGRATION_CREDENTIAL_STORE_COMPLETED, true);
        // apply writes asynchronously, so a read right after this may briefly still see the old
        // value on disk.
        editor.apply();
    }

    /**
     * Performs credentials migration
     *
     * @param context - The App's context
     */
    public static void performCredentialsMigration(Context context) {
        final SavantCredentialStoreV2 credentialStorage = new SavantCredentialStoreV2(context);

        // Retrieve credentials from the old store
        final SavantCredentialStore savantCredentialStore = new SavantCredentialStore(context);
        final Map<SavantHome, JSONObject> systemCredentials = savantCredentialStore.getSystemCredentials();

        // If there are no credentials in the new storage, and there are credentials to migrate, migrate
        if(!credentialStorage.hasAnySystemCredentials() && systemCredentials != null) {
            for (SavantHome savantHome : systemCredentials.keySet()) {
                JSONObject credentials = systemCredentials.get(savantHome);
                credentialStorage.putSystemCredentials(savantHome, credentials);
            }
        }

        // Migrate user lvl creds
        final SavantUser cloudUser = credentialStorage.getCloudUser();
        final SavantUser savantCloudUser = savantCredentialStore.getCloudUser();
        if(cloudUser == null && savantCloudUser != null) {
            credentialStorage.putCloudUser(savantCloudUser);
        }

        // The old store is cleared whether or not anything was copied, including its key store.
        savantCredentialStore.removeAll(null);
    }

    /**
     * Performs SavantHome migration
     *
     * @param context - The App's context
     */
    public static void performSavantHomeMigration(Context context) {
        final CredentialStorage newCredentialStorage = new SavantCredentialStoreV2(context);
        final SavantCredentialStore oldSavantHomeSystem = new SavantCredentialStore(context);
        final SavantHome newSavantHome = newCredentialStorage.getSavantHome();

        // A home counts as present if any one of hostUID, homeID or name is set.
        if (newSavantHome != null
                && (newSavantHome.hostUID != null || newSavantHome.homeID != null || newSavantHome.name != null)) {
            oldSavantHomeSystem.removeSavantHome();
            return;
        }

        final SavantHome oldSavantHome = oldSavantHomeSystem.getSavantHome();

        // The old file is deleted before the copy is written, whether or not it held usable data.
        oldSavantHomeSystem.removeSavantHome();

        if (oldSavantHome != null
                && (oldSavantHome.hostUID != null || oldSavantHome.homeID != null || oldSavantHome.name != null)
        ) {
            newCredentialStorage.putSavantHome(oldSavantHome);
        }
    }

    /**
     * Performs SavantPermissionsMigration
     *
     * @param context - The App's context
     */
    public static void performPermissionsMigration(Context context) {
        final CredentialStorage newCredentialStorage = new SavantCredentialStoreV2(context);
        final SavantCredentialStore oldStorage = new SavantCredentialStore(context);
        final SavantPermissions newPermissions = newCredentialStorage.getSavantPermissions();
        final SavantPermissions oldPermissions = oldStorage.getSavantPermissions();

        // Deleted unconditionally; permissions already in the new store are kept over the old
        // ones.
        oldStorage.removeSavantPermissions();

        if (newPermissions == null && oldPermissions != null) {
            newCredentialStorage.putSavantPermissions(oldPermissions);
        }
    }
}
