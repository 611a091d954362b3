package com.selrono.core.cloud;

/**
 * Receives the outcome of one REST call, success or failure, as a single SavantHTTPResponse.
 */
public interface ResponseListener {
    void onResponse(SavantHTTPResponse response);
}
