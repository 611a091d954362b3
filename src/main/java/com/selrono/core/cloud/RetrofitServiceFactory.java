package com.selrono.core.cloud;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsonorg.JsonOrgModule;
import com.selrono.Savant;
import com.selrono.core.cloudrx.retrofit.SavantJacksonConverterFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;

/**
 * Builds the Retrofit services that ResourceRequest calls: one per request, all sharing one
 * OkHttp client (and so one connection pool). Bodies are written as JSON with Jackson; responses
 * are read raw. Only the home's own host (its controller on the local network, with a self-signed
 * certificate) is trusted without a certificate check.
 */
public final class RetrofitServiceFactory {

    private static final ObjectMapper MAPPER = new ObjectMapper().registerModule(new JsonOrgModule());

    private static OkHttpClient baseClient;

    private RetrofitServiceFactory() {
    }

    public static <T> T createService(Class<T> service, String baseUrl, Map<String, String> headers, final String tag) {
        // Copied, so later changes to the caller's map do not reach requests already built.
        final Map<String, String> requestHeaders = headers != null ? new HashMap<>(headers) : new HashMap<>();

        Interceptor headerInterceptor = chain -> {
            Request.Builder builder = chain.request().newBuilder();
            for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
            Request request = builder.build();
            Log.d(tag, request.method() + " " + request.url());
            return chain.proceed(request);
        };

        OkHttpClient.Builder clientBuilder = getBaseClient().newBuilder().addInterceptor(headerInterceptor);
        if (isHostUrl(baseUrl)) {
            SavantSSLHelper.trustAll(clientBuilder);
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(SavantJacksonConverterFactory.create(MAPPER))
                .client(clientBuilder.build())
                .build();
        return retrofit.create(service);
    }

    private static synchronized OkHttpClient getBaseClient() {
        if (baseClient == null) {
            baseClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return baseClient;
    }

    private static boolean isHostUrl(String baseUrl) {
        String hostName = Savant.control != null ? Savant.control.getHostName() : null;
        if (hostName == null || baseUrl == null) {
            return false;
        }
        return startsWith(baseUrl, "https://" + hostName + ":");
    }

    private static boolean startsWith(String url, String prefix) {
        return prefix != null && !prefix.isEmpty() && url.startsWith(prefix);
    }
}
