/*
 * Turns each request body value into UTF-8 JSON with a Jackson ObjectWriter.
 */
package com.selrono.core.cloudrx.retrofit;

import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

/** Writes a request body as JSON with the given Jackson writer. */
public class SavantJacksonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");

    private final ObjectWriter adapter;

    SavantJacksonRequestBodyConverter(ObjectWriter adapter) {
        this.adapter = adapter;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        // The whole value is written to a byte array before the body is made, so a Jackson write
        // failure surfaces here as an IOException.
        byte[] bytes = adapter.writeValueAsBytes(value);
        return RequestBody.create(MEDIA_TYPE, bytes);
    }
}
