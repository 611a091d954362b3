package com.selrono.core.cloud;

import android.util.Log;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * TLS set-up for connections to home hosts, which present self-signed certificates.
 */
public final class SavantSSLHelper {

    private static final String TAG = "SavantSSLHelper";

    private static final X509TrustManager TRUST_ALL = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };

    private SavantSSLHelper() {
    }

    /**
     * Makes the client accept any certificate and any host name. If no TLS context can be made,
     * the client keeps the platform defaults.
     */
    public static void trustAll(OkHttpClient.Builder builder) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{TRUST_ALL}, null);
            builder.sslSocketFactory(sslContext.getSocketFactory(), TRUST_ALL)
                    .hostnameVerifier((hostname, session) -> true);
        } catch (Exception e) {
            Log.e(TAG, "Could not create a trust-all ssl socket factory", e);
        }
    }
}
