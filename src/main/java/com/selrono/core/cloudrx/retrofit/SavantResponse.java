/*
 * Models the envelope returned by the API: a generic payload plus an optional error, where a null
 * error means success.
 */
package com.selrono.core.cloudrx.retrofit;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SavantResponse<T> {
    public T payload;
    public SavantError error;

    public SavantResponse() {

    }

    @JsonCreator
    public SavantResponse(@JsonProperty("payload") T payload, @JsonProperty("error") SavantError error) {
        this.payload = payload;
        this.error = error;
    }

    public boolean isSuccessful() {
        return error == null;
    }

    public static class SavantError {
        /**
         * A code missing from the JSON binds as 0, because the field is a primitive int.
         */
        public int code;
        public String name;
        public String message;

        @JsonCreator
        public SavantError(@JsonProperty("code") int code,
                           @JsonProperty("name") String name,
                           @JsonProperty("message") String message) {
            this.code = code;
            // Null name and message become empty strings so that RESTException.internalError never
            // prints null.
            this.name = name != null ? name : "";
            this.message = message != null ? message : "";
        }
    }
}
