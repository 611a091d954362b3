/*
 * Reads a response body first as the payload/error envelope and, if that parse throws, as the
 * plain target type. A successful envelope yields its payload, and one with an error is thrown as
 * a SAVANT RESTException.
 */
package com.selrono.core.cloudrx.retrofit;

import com.fasterxml.jackson.databind.ObjectReader;
import com.selrono.core.cloudrx.RESTException;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/** Unwraps the payload of a {@link SavantResponse}, falling back to the plain type. */
public class SavantJacksonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final ObjectReader wrappedAdapter;
    private final ObjectReader adapter;

    SavantJacksonResponseBodyConverter(ObjectReader wrappedAdapter, ObjectReader adapter) {
        this.wrappedAdapter = wrappedAdapter;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        SavantResponse wrappedObject;
        // A response body can be read only once, so it is buffered as a string and both parse
        // attempts use the same text.
        String body = value.string();
        try {
            wrappedObject = (SavantResponse) wrappedAdapter.readValue(body);
        } catch (IOException e) {
            // A body that is not an envelope, such as a bare JSON array, is parsed directly into
            // T.
            return adapter.readValue(body);
        } finally {
            // This runs on every path, including the fallback return.
            value.close();
        }

        if (wrappedObject != null) {
            if (wrappedObject.isSuccessful()) {
                return (T) wrappedObject.payload;
            }
        } else {
            throw new IOException("Jackson was unable to parse SavantResponse Object");
        }

        // The response carried an error
        throw RESTException.internalError(wrappedObject.error);
    }
}
