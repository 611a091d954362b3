package com.selrono.control.credentialstorage;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.selrono.control.R;
import com.selrono.control.utility.SharedPreferencesUtils;
import com.selrono.core.data.SavantPermissions;
import com.selrono.core.data.user.SavantUser;
import com.selrono.core.discovery.SavantHome;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Credential storage V2 system.
 *
 * This implementation keeps the following credentials in separate
 * {@link android.accounts.Account} entries in AccountManager:
 * <ul>
 * <li>Savant System credentials (to allow authentication with the system)</li>
 * <li>User Cloud credentials (secret, password and token)</li>
 * </ul>
 *
 * Other user and system details are stored in SharedPreferences.
 *
 */
class SavantCredentialStoreV2 implements CredentialStorage {
    private static final String TAG = "SavantCredentialStoreV2";

    private SharedPreferences mPreferences;
    private AccountManager mAccountManager;
    private String mUserAccountType;
    private String mSystemAccountType;

    public SavantCredentialStoreV2(final Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mAccountManager = AccountManager.get(context);
        // Account types come from resources, so user and system entries never share a type even
        // when names collide.
        mUserAccountType = context.getString(R.string.user_account_type);
        mSystemAccountType = context.getString(R.string.system_account_type);
    }

    /**
     * Get a user object with email and credentials from available account info and {@link android.content.SharedPreferences SharedPreferences}.
     * @return the user object, or null if there is no stored user.
     */
    @Override
    public SavantUser getCloudUser() {
        // The profile comes from preferences; credentials are filled in only if a user account is
        // named exactly with the stored email.
        final SavantUser user = SharedPreferencesUtils.getSavantUser(mPreferences);
        if (user != null) {
            for (final Account account : mAccountManager.getAccountsByType(mUserAccountType)) {
                if (account.name.equals(user.email)) {
                    JSONObject json = null;
                    try {
                        // The account password field holds a JSON object with the three
                        // credentials, not a plain password.
                        json = new JSONObject(mAccountManager.getPassword(account));
                    } catch (JSONException e) {
                        Log.w(TAG, "Cannot create a JSONObject from " + user + "'s password");
                    }
                    if (json != null) {

                        // Each key is read on its own, so a missing key clears just that field
                        // instead of aborting the others.
                        try {
                            user.secret = json.getString("user_secret");
                        } catch (JSONException e) {
                            user.secret = null;
                        }

                        try {
                            user.token = json.getString("user_token");
                        } catch (JSONException e) {
                            user.token = null;
                        }

                        try {
                            user.password = json.getString("user_password");
                        } catch (JSONException e) {
                            user.password = null;
                        }

                    }
                }
            }
            // Permissions are attached whether or not a matching account was found.
            user.permissions = getSavantPermissions();
            return user;
        }
        return null;
    }

    /**
     * Store a user profile and its credentials to storage.
     * @param user the user object to be stored.
     */
    @Override
    public void putCloudUser(final SavantUser user) {
        // The profile is saved even when the email is empty; only the AccountManager entry needs
        // an email as its name.
        SharedPreferencesUtils.saveSavantUser(mPreferences, user);

        if (!TextUtils.isEmpty(user.email)) {
            // A null credential is dropped from the JSON by put, and reading it back yields null
            // through the catch below.
            final JSONObject json = new JSONObject();
            try {
                json.put("user_secret", user.secret);
            } catch (JSONException e) {
                Log.w(TAG, "Cannot put " + user + "'s secret into a JSONObject");
            }
            try {
                json.put("user_password", user.password);
            } catch (JSONException e) {
                Log.w(TAG, "Cannot put " + user + "'s password into a JSONObject");
            }
            try {
                json.put("user_token", user.token);
            } catch (JSONException e) {
                Log.w(TAG, "Cannot put " + user + "'s token into a JSONObject");
            }

            // An existing account is updated in place so each email keeps a single account.
            for (Account account : mAccountManager.getAccountsByType(mUserAccountType)) {
                if (account.name.equals(user.email)) {
                    mAccountManager.setPassword(account, json.toString());
                    return;
                }
            }
            mAccountManager.addAccountExplicitly(new Account(user.email, mUserAccountType), json.toString(), null);
        }
    }

    /**
     * Get the stored Savant System.
     * @return the Savant System, or null if none is available from storage.
     */
    @Override
    public SavantHome getSavantHome() {
        return SharedPreferencesUtils.getSavantHome(mPreferences);
    }

    /**
     * Save a Savant System in local storage.
     * @param home the Savant System to be stored.
     */
    @Override
    public void putSavantHome(final SavantHome home) {
        SharedPreferencesUtils.saveSavantHome(mPreferences, home);
    }

    /**
     * Remove the stored Savant System.
     */
    @Override
    public void removeSavantHome() {
        SharedPreferencesUtils.removeSavantHome(mPreferences);
    }

    /**
     * Get the stored user permissions.
     * @return this user's stored permissions.
     */
    @Override
    public SavantPermissions getSavantPermissions() {
        return SharedPreferencesUtils.getSavantPermissions(mPreferences);
    }

    /**
     * Save user permissions.
     * @param permissions the permissions to be saved.
     */
    @Override
    public void putSavantPermissions(final SavantPermissions permissions) {
        SharedPreferencesUtils.saveSavantPermissions(mPreferences, permissions);
    }

    /**
     * Remove ALL locally stored user credentials (from preferences and AccountManager).
     *
     * @param callback completion callback to notify when removal operation ends.
     */
    @Override
    public void removeAll(final AccountRemovalCallback callback) {
        // Preferences are cleared synchronously first; the callback reports only the account
        // removals.
        SharedPreferencesUtils.removeSavantUser(mPreferences);
        SharedPreferencesUtils.removeSavantPermissions(mPreferences);
        removeAllAccounts(callback);
    }

    /**
     * Remove stored System accounts.<br></br>
     *
     * All accounts are removed except the one named with the current user's
     * email saved in preferences.
     *
     * @param callback completion callback to notify when removal operation ends.
     */
    @Override
    public void clearSystemCredentials(final AccountRemovalCallback callback) {
        // Only the account named with the stored email survives; user accounts for other emails
        // are removed along with system accounts.
        final SavantUser user = SharedPreferencesUtils.getSavantUser(mPreferences);
        if (user != null && !TextUtils.isEmpty(user.email)) {
            removeAccountsExcept(user.email, callback);
        } else {
            //No stored user to keep. Remove all accounts.
            removeAllAccounts(callback);
        }
    }

    /**
     * Save system credentials inside an {@link android.accounts.Account Account} entry.
     *
     * @param home the system object to which the credentials refer.
     * @param credentials the system's credentials.
     */
    @Override
    public void putSystemCredentials(final SavantHome home, final JSONObject credentials) {
        // System accounts are named by hostUID; a null system or UID is logged and nothing is
        // stored.
        if (home != null && home.hostUID != null) {
            for (final Account account : mAccountManager.getAccountsByType(mSystemAccountType)) {
                if (account.name.equals(home.hostUID)) {
                    // Credentials are stored verbatim as the account password and parsed back in
                    // getSystemCredentials.
                    mAccountManager.setPassword(account, credentials.toString());
                    return;
                }
            }
            mAccountManager.addAccountExplicitly(new Account(home.hostUID, mSystemAccountType), credentials.toString(), null);
        } else {
            Log.w(TAG, "Cannot put system credential because " + (home == null ? "system is null" : home.toString() + "'s UID is null"));
        }
    }

    /**
     * Remove a system's stored credentials.
     *
     * @param home the system whose credentials should be removed.
     * @param callback completion callback to notify when removal operation ends.
     */
    @Override
    public void deleteSystemCredentials(final SavantHome home, final AccountRemovalCallback callback) {
        if (home != null && home.hostUID != null) {
            removeSystemAccount(home.hostUID, callback);
        } else {
            Log.w(TAG, "Cannot delete system credential because " + (home == null ? "system is null" : home.toString() + "'s UID is null"));
            // The callback still fires, with false, so callers waiting on it are not left hanging.
            if (callback != null) {
                callback.onAccountRemoved(false);
            }
        }
    }

    /**
     * Get system credentials stored within {@link android.accounts.Account Account}.
     *
     * @param home the system whose credentials should be retrieved.
     * @return the stored credentials, or null if none could be read.
     */
    @Override
    public JSONObject getSystemCredentials(final SavantHome home) {
        // Returns null for a null system or UID, no matching account, or an unparseable password.
        if (home != null && home.hostUID != null) {
            for (final Account account : mAccountManager.getAccountsByType(mSystemAccountType)) {
                if (account.name.equals(home.hostUID)) {
                    try {
                        return new JSONObject(mAccountManager.getPassword(account));
                    } catch (JSONException e) {
                        Log.w(TAG, "Cannot parse JSON password of system: " + home);
                    }
                }
            }
        } else {
            Log.w(TAG, "Cannot get system credential because " + (home == null ? "system is null" : home.toString() + "'s UID is null"));
        }
        return null;
    }

    /**
     * Whether any system credentials are found.
     *
     * @return true if there is at least one system with its credentials stored.
     */
    public boolean hasAnySystemCredentials() {
        // Counts accounts only; their stored passwords are not checked.
        final Account[] accounts = mAccountManager.getAccountsByType(mSystemAccountType);
        return accounts.length > 0;
    }

    /**
     * Removes the first system account named uid; the callback gets false when none matches.
     */
    private void removeSystemAccount(final String uid, final AccountRemovalCallback callback) {
        for (final Account account : mAccountManager.getAccountsByType(mSystemAccountType)) {
            if (account.name.equals(uid)) {
                final Pair<AccountManagerFuture<Boolean>, Boolean> result = removeAccount(account);
                // A non-null future means the removal is asynchronous, so its outcome is awaited
                // on a background task.
                if (result.first != null) {
                    final List<AccountManagerFuture<Boolean>> removalTasks = new ArrayList<>();
                    removalTasks.add(result.first);
                    final AccountRemovalObserverTask task = new AccountRemovalObserverTask(callback);
                    task.execute(removalTasks);
                } else {
                    if (callback != null) {
                        callback.onAccountRemoved(result.second);
                    }
                }
                return;//No need to keep unnecessary loops
            }
        }
        if (callback != null) {
            callback.onAccountRemoved(false);
        }
    }

    private void removeAllAccounts(final AccountRemovalCallback callback) {
        removeAccountsExcept(null, callback);
    }

    /**
     * A null exceptEmail removes every account of both types.
     */
    private void removeAccountsExcept(final String exceptEmail, final AccountRemovalCallback callback) {
        final List<AccountManagerFuture<Boolean>> removalTasks = new ArrayList<>();
        // Starts true, so with no accounts to remove the callback reports success.
        boolean result = true;

        for (final Account account : mAccountManager.getAccountsByType(mUserAccountType)) {
            if (exceptEmail == null || !exceptEmail.equals(account.name)) {
                final Pair<AccountManagerFuture<Boolean>, Boolean> accountResult = removeAccount(account);
                // SDK_INT is fixed on a device, so every removal takes the same path and the list
                // holds either none or all of them.
                if (accountResult.first != null) {
                    removalTasks.add(accountResult.first);
                } else if (!accountResult.second) {
                    result = false;
                }
            }
        }

        for (Account account : mAccountManager.getAccountsByType(mSystemAccountType)) {
            if (exceptEmail == null || !exceptEmail.equals(account.name)) {
                final Pair<AccountManagerFuture<Boolean>, Boolean> accountResult = removeAccount(account);
                if (accountResult.first != null) {
                    removalTasks.add(accountResult.first);
                } else if (!accountResult.second) {
                    result = false;
                }
            }
        }

        if (removalTasks.isEmpty()) {
            //All removals finished synchronously, so the result is already known.
            if (callback != null) {
                callback.onAccountRemoved(result);
            }
        } else {
            final AccountRemovalObserverTask task = new AccountRemovalObserverTask(callback);
            task.execute(removalTasks);
        }
    }

    /**
     * Returns (future, ignored flag) below API 22 and (null, removal result) from API 22 on.
     */
    private Pair<AccountManagerFuture<Boolean>, Boolean> removeAccount(final Account account) {
        AccountManagerFuture<Boolean> task = null;
        Boolean result = false;

        // removeAccountExplicitly is only available from api 22; below that the removal
        // runs asynchronously and its result is returned as a future
        if (Build.VERSION.SDK_INT < 22) {
            // With no callback or handler the future must be polled with getResult, which blocks.
            task = mAccountManager.removeAccount(account, null, null);
        } else {
            result = mAccountManager.removeAccountExplicitly(account);
        }
        return new Pair<>(task, result);
    }

    //=== AsyncTask for account removal observing
    private class AccountRemovalObserverTask extends AsyncTask<List<AccountManagerFuture<Boolean>>, Void, Boolean> {
        private AccountRemovalCallback mCallback;

        public AccountRemovalObserverTask(final AccountRemovalCallback callback) {
            mCallback = callback;
        }

        /**
         * SafeVarargs on a generic varargs override requires the method to be final.
         */
        @SafeVarargs
        @Override
        protected final Boolean doInBackground(List<AccountManagerFuture<Boolean>>... params) {
            boolean result = true;
            // execute is always given a single list, so only the first argument is read.
            for (AccountManagerFuture<Boolean> future : params[0]) {
                try {
                    if (!future.getResult()) {
                        result = false;
                    }
                } catch (OperationCanceledException | IOException | AuthenticatorException e) {
                    // A failed future counts as false, but the remaining futures are still
                    // awaited.
                    Log.w(TAG, "Cannot remove an account from AccountManager because: " + e.getMessage());
                    result = false;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread once every future has finished.
            if (mCallback != null) {
                mCallback.onAccountRemoved(result);
            }
        }
    }
    //===
}
