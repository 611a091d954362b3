package com.selrono.control.credentialstorage;

import com.selrono.core.data.SavantPermissions;
import com.selrono.core.data.user.SavantUser;
import com.selrono.core.discovery.SavantHome;

import org.json.JSONObject;

/**
 * Contract for persisting the cloud user, per-system credentials, connection information and
 * permissions.
 */
public interface CredentialStorage {

    /**
     * Reports the end of a removal. Each removal method takes it as an optional argument, so
     * callers may pass null.
     */
    interface AccountRemovalCallback {
        /**
         * success reflects what the implementation reports; it need not mean that every stored
         * item was deleted.
         */
        void onAccountRemoved(boolean success);
    }

    /**
     * Returns the stored {@link SavantUser}
     */
    SavantUser getCloudUser();

    /**
     * Clears saved credentials from all system devices and stored cloud user
     * @param callback - Optional notification callback for completion
     */
    void removeAll(AccountRemovalCallback callback);

    /**
     * Removes all system credentials
     * @param callback - Optional notification callback for completion
     */
    void clearSystemCredentials(AccountRemovalCallback callback);

    /**
     * Loads and returns the cached credentials for a system
     * @param system - The system for which to load the credentials
     */
    JSONObject getSystemCredentials(SavantHome system);

    /**
     * Stores the credentials for a system
     * @param system - The object associated with the credentials
     * @param credentials - The credentials to save
     */
    void putSystemCredentials(SavantHome system, JSONObject credentials);

    /**
     * Deletes cached credentials for a system
     * @param system - The system for which to delete credentials
     * @param callback - Optional notification callback for completion
     */
    void deleteSystemCredentials(SavantHome system, AccountRemovalCallback callback);

    /**
     * Saves the {@link SavantUser}
     * @param user - A SavantUser object
     */
    void putCloudUser(SavantUser user);

    /**
     * Loads and returns information to connect to a system
     */
    SavantHome getSavantHome();

    /**
     * Persists the system's connection information
     * @param home - The system to persist
     */
    void putSavantHome(SavantHome home);

    /**
     * Deletes connection information
     */
    void removeSavantHome();

    /**
     * Loads the stored {@link SavantPermissions}
     */
    SavantPermissions getSavantPermissions();

    /**
     * Saves {@link SavantPermissions}
     * @param permissions - The permissions to save
     */
    void putSavantPermissions(SavantPermissions permissions);
}
