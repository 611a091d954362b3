package com.selrono.core.cloud;

import android.text.TextUtils;

import com.selrono.core.data.user.SavantUser;

import java.util.Map;

/**
 * The app's cloud account state: the REST addresses and key, the signed-in cloud user, the
 * notification client id, and the local-client credentials used with a home's edge host.
 */
public class SavantCloud {

    private String baseRestURLString;
    private String baseRestVaultURLString;
    private String restAPIKey;
    private String marketType;

    private SavantUser user;
    private String clientID;

    private String localClientID = "";
    private String localClientToken = "";
    private String localClientSecret = "";

    public String getBaseRestURLString() {
        return baseRestURLString;
    }

    public void setBaseRestURLString(String baseRestURLString) {
        this.baseRestURLString = baseRestURLString;
    }

    public String getBaseRestVaultURLString() {
        return baseRestVaultURLString;
    }

    public void setBaseRestVaultURLString(String baseRestVaultURLString) {
        this.baseRestVaultURLString = baseRestVaultURLString;
    }

    public void setRestAPIKey(String restAPIKey) {
        this.restAPIKey = restAPIKey;
    }

    public void setMarketType(String marketType) {
        this.marketType = marketType;
    }

    public SavantUser getUser() {
        return user;
    }

    public void setUser(SavantUser user) {
        this.user = user;
    }

    /**
     * Signed in means a user holding a cloud token.
     */
    public boolean isLoggedIn() {
        return user != null && !TextUtils.isEmpty(user.token);
    }

    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    /**
     * A new mutable map on every call. Without addToken, or with no user, only the key and market
     * headers are set.
     */
    public Map<String, String> getBaseHeaders(boolean addToken) {
        String token = addToken && user != null ? user.token : null;
        String secret = addToken && user != null ? user.secret : null;
        return SavantRestUtils.getAuthHeaders(restAPIKey, token, secret, marketType);
    }

    /**
     * Headers for calls to a home's edge host, signed with the local-client credentials. scope
     * names what the client acts on ("home").
     */
    public Map<String, String> getLocalClientHeaders(String scope) {
        Map<String, String> headers = SavantRestUtils.getAuthHeaders(restAPIKey, localClientToken, localClientSecret, marketType);
        if (!TextUtils.isEmpty(scope)) {
            headers.put("SCS-Client-Scope", scope);
        }
        return headers;
    }

    public String getLocalClientID() {
        return localClientID;
    }

    public void setLocalClientID(String localClientID) {
        this.localClientID = localClientID;
    }

    public void setLocalClientToken(String localClientToken) {
        this.localClientToken = localClientToken;
    }

    public void setLocalClientSecret(String localClientSecret) {
        this.localClientSecret = localClientSecret;
    }

    /**
     * Drops the token and secret; the client id is kept, so the client can log in again.
     */
    public void clearLocalClientCredentials() {
        localClientToken = "";
        localClientSecret = "";
    }
}
