/*
 * Carries the failure of a REST call as an IOException tagged with a Kind, so callers can tell a
 * transport failure from an HTTP status, an internal error or an error object returned in the
 * response body. Each static factory fills only the fields it has and leaves the others null. The
 * code is -1 when no status or error code exists.
 */
package com.selrono.core.cloudrx;

import com.selrono.core.cloudrx.retrofit.SavantResponse;

import java.io.IOException;

import retrofit2.Response;
import retrofit2.Retrofit;

public class RESTException extends IOException {

    @SuppressWarnings("unused")
    public enum Kind {
        /** An {@link IOException} occurred while communicating to the server. */
        NETWORK,
        /** A non-200 HTTP status code was received from the server. */
        HTTP,
        /** An internal error occurred while attempting to execute a request. */
        UNEXPECTED,
        /** Procedure was unsuccessful for some reason */
        SAVANT
    }

    /**
     * Holds the HTTP status for HTTP errors, the error object's code for SAVANT, and -1 for
     * NETWORK and UNEXPECTED.
     */
    private final int code;
    private final String url;
    private final Response response;
    private final Kind kind;

    public static RESTException httpError(String url, Response response, Retrofit retrofit) {
        // A 404 with reason Not Found gives the message "404 Not Found".
        String message = response.code() + " " + response.message();
        return new RESTException(message, url, response, Kind.HTTP, null, retrofit, response.code());
    }

    public static RESTException networkError(IOException exception) {
        return new RESTException(exception.getMessage(), null, null, Kind.NETWORK, exception, null, -1);
    }

    public static RESTException unexpectedError(Throwable exception) {
        return new RESTException(exception.getMessage(), null, null, Kind.UNEXPECTED, exception, null, -1);
    }

    public static RESTException internalError(SavantResponse.SavantError error) {
        // SavantError turns a null name or message into an empty string, so an error with neither
        // reads "Name:  Message: " rather than containing null.
        String message = "Name: " + error.name + " Message: " + error.message;
        return new RESTException(message, null, null, Kind.SAVANT, null, null, error.code);
    }

    RESTException(String message, String url, Response response, Kind kind, Throwable exception, Retrofit retrofit, int code) {
        // The wrapped exception becomes the cause, so getCause() returns the original IOException
        // or Throwable for NETWORK and UNEXPECTED, and null for HTTP and SAVANT.
        super(message, exception);
        this.code = code;
        this.url = url;
        this.response = response;
        this.kind = kind;
    }

    public int getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }

    public Response getResponse() {
        return response;
    }

    public Kind getKind() {
        return kind;
    }
}
