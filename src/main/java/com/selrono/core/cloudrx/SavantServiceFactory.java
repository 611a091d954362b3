/*
 * Builds Retrofit proxies for service interfaces, either against the cloud REST base URL or
 * against the host on port 9001. Each create call builds a new OkHttpClient whose interceptor
 * stamps every request with one header set, computed when the client is built from Savant.control,
 * plus a JSON content type and the optional user agent. Responses go through the Jackson converter
 * that unwraps the payload/error envelope, and authentication challenges are passed to
 * SavantAuthenticator. setSavantUserAgent has to run before a service is created for its header to
 * be included, because the headers are captured when the client is built.
 */
package com.selrono.core.cloudrx;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsonorg.JsonOrgModule;
import com.selrono.Savant;
import com.selrono.core.cloudrx.retrofit.RxErrorHandlingCallAdapterFactory;
import com.selrono.core.cloudrx.retrofit.SavantAuthenticator;
import com.selrono.core.cloudrx.retrofit.SavantJacksonConverterFactory;

import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class SavantServiceFactory {
    private static final String TAG = SavantServiceFactory.class.getSimpleName();
    /**
     * This is shared static state read by addContentHeaders; when it is null or empty, the
     * SCS-UserAgent header is left out.
     */
    private static String savantUserAgent;

    private static final X509TrustManager TrustAllCertificates = new X509TrustManager() {
        @Override
        public void checkClientTrusted(final java.security.cert.X509Certificate[] certificates, final String authType) {
        }

        @Override
        public void checkServerTrusted(final java.security.cert.X509Certificate[] certificates, final String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };

    private static final HostnameVerifier TrustAllHostNames = (s, sslSession) -> true;

    /*
    * User agent sent to the cloud in the SCS-UserAgent header
    */
    public static void setSavantUserAgent(String userAgent) {
        savantUserAgent = userAgent;
    }

    public static <T> T createCloudService(Class<T> clazz) {
        return createService(clazz, getClient(getCloudHeaders(), false), getCloudURL());
    }

    public static <T> T createLocalService(Class<T> clazz) {
        return createService(clazz, getClient(getLocalHeaders(), true), getHostURL());
    }

    private static <T> T createService(Class<T> clazz, OkHttpClient client, String baseUrl) {
        // The ObjectMapper gets the json.org module so that org.json types inside payloads can be
        // read and written.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(SavantJacksonConverterFactory.create(new ObjectMapper().registerModule(new JsonOrgModule())))
                .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create())
                .client(client)
                .build();

        return retrofit.create(clazz);
    }

    private static OkHttpClient getClient(Headers headers, boolean trustAllCerts) {
        // headers(...) replaces the request's whole header set rather than adding to it, so the
        // captured headers take the place of any header already on the request.
        Interceptor interceptor = chain -> chain.proceed(chain.request().newBuilder().headers(headers).build());
        OkHttpClient.Builder client = new OkHttpClient.Builder();

        if (trustAllCerts) {
            SSLContext sslContext = null;
            try {
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{TrustAllCertificates}, null);

                // Create an ssl socket factory with our all-trusting manager
                SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                client.connectionSpecs(Collections.singletonList(ConnectionSpec.MODERN_TLS))
                        .sslSocketFactory(sslSocketFactory, TrustAllCertificates)
                        .hostnameVerifier(TrustAllHostNames);
            } catch (Exception e) {
                // On failure only a log line is written, and the builder keeps OkHttp's default
                // TLS settings.
                Log.e(TAG, "Could not create ssl socket factory");
            }
        }

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BASIC logs the request line and the response status, size and time, without headers or
        // bodies.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // The header interceptor is added first, so the logging interceptor sees requests that
        // already carry the replaced headers.
        return client.addInterceptor(interceptor)
                .addInterceptor(loggingInterceptor)
                .authenticator(new SavantAuthenticator())
                .build();
    }

    private static String getHostURL() {
        return "https://" + Savant.control.getHostName() + ":9001/";
    }

    private static String getCloudURL() {
        // Retrofit needs a base URL that ends in a slash, so one is appended and the relative
        // api/... paths join directly.
        return Savant.control.getCloud().getBaseRestURLString() + "/";
    }

    public static Headers getCloudHeaders() {
        // The map that comes back is changed in place by addContentHeaders, so it has to accept
        // put calls.
        Map<String, String> headers = Savant.control.getCloud().getBaseHeaders(true);
        addContentHeaders(headers);
        return Headers.of(headers);
    }

    public static Headers getLocalHeaders() {
        Map<String, String> headers = Savant.control.getHostHeaders(true);
        addContentHeaders(headers);
        return Headers.of(headers);
    }

    private static Map<String, String> addContentHeaders(Map<String, String> headers) {
        // Content-Type always overwrites any value already in the map, while the user agent is
        // added only when it is non-empty.
        headers.put("Content-Type", "application/json");
        if (!TextUtils.isEmpty(savantUserAgent)) {
            headers.put("SCS-UserAgent", savantUserAgent);
        }
        return headers;
    }
}
