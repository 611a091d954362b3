package com.selrono.core.cloud;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Headers shared by cloud and host REST calls.
 */
public final class SavantRestUtils {

    private static final String TAG = "SavantRestUtils";

    private static final String HEADER_API_KEY = "SCS-ApiKey";
    private static final String HEADER_MARKET = "SCS-Market";
    private static final String HEADER_TOKEN = "SCS-Token";
    private static final String HEADER_TIMESTAMP = "SCS-Timestamp";
    private static final String HEADER_SIGNATURE = "SCS-Signature";

    private SavantRestUtils() {
    }

    /**
     * Builds a new, mutable header map; callers add their own entries to it. Null or empty values
     * leave their header out. With both a token and a secret key, the request is signed: the
     * signature is the hex HMAC-SHA256, keyed with the secret, of "token:timestamp", so the secret
     * itself never travels.
     */
    public static Map<String, String> getAuthHeaders(String apiKey, String token, String secretKey, String marketType) {
        Map<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(apiKey)) {
            headers.put(HEADER_API_KEY, apiKey);
        }
        if (!TextUtils.isEmpty(marketType)) {
            headers.put(HEADER_MARKET, marketType);
        }
        if (!TextUtils.isEmpty(token)) {
            headers.put(HEADER_TOKEN, token);
            if (!TextUtils.isEmpty(secretKey)) {
                String timestamp = Long.toString(System.currentTimeMillis());
                String signature = sign(secretKey, token + ":" + timestamp);
                if (signature != null) {
                    headers.put(HEADER_TIMESTAMP, timestamp);
                    headers.put(HEADER_SIGNATURE, signature);
                }
            }
        }
        return headers;
    }

    /**
     * For example "com.example.app/1.2.3 (Android 14; Maker Model; tablet)".
     */
    public static String getSavantUserAgent(Context context, boolean isTablet) {
        String packageName = context.getPackageName();
        String version = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            version = info.versionName;
        } catch (Exception e) {
            Log.w(TAG, "No package info for " + packageName);
        }
        return String.format(Locale.US, "%s/%s (Android %s; %s %s; %s)",
                packageName,
                version != null ? version : "unknown",
                Build.VERSION.RELEASE,
                Build.MANUFACTURER,
                Build.MODEL,
                isTablet ? "tablet" : "phone");
    }

    private static String sign(String secretKey, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            Log.e(TAG, "Could not sign request", e);
            return null;
        }
    }
}
