/*
 * Base class for Retrofit HTTP requests that go either to the local host or to the cloud. A
 * subclass first picks its target with baseUrl or hostCloudUrl, which also set isLocal. It then
 * builds headers with getHeaders or getLocalClientHeaders, where the latter sets isClient, and
 * builds a client with getRestClient. Finally it hands the Call to one of the callEnqueue
 * overloads. Each overload turns the Retrofit result into a SavantHTTPResponse and passes it
 * through a typed listener to the caller's callback. Failures first go through
 * handleAuthorizationFailure, which on 401 or 403 posts a local client auth event or starts a
 * silent cloud login. isLocal and isClient live on the instance, so the URL and header choice must
 * come before getHeaders.
 */
package com.selrono.core.cloud.resource;

import android.util.Log;

import com.selrono.Savant;
import com.selrono.control.events.SavantBus;
import com.selrono.control.events.logs.LogsRequestedEvent;
import com.selrono.control.events.systemstatus.LocalClientAuthEvent;
import com.selrono.core.cloud.ResponseListener;
import com.selrono.core.cloud.RetrofitServiceFactory;
import com.selrono.core.cloud.SavantHTTPResponse;
import com.selrono.core.data.user.SavantUser;
import com.selrono.core.discovery.SavantHome;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ResourceRequest {

    /**
     * The four callback shapes differ only in the payload type given to onSuccess; onFailure
     * always gets the error code and error string copied from the SavantHTTPResponse.
     */
    @SuppressWarnings({"WeakerAccess"})
    public interface RequestCallback {
        void onSuccess(JSONObject payload);
        void onFailure(int errorCode, String errorString);
    }

    @SuppressWarnings({"WeakerAccess"})
    public interface RequestStringCallback {
        void onSuccess(String payload);
        void onFailure(int errorCode, String errorString);
    }

    public interface RequestBooleanCallback {
        void onSuccess(Boolean payload);
        void onFailure(int errorCode, String errorString);
    }

    public interface RequestArrayCallback {
        void onSuccess(JSONArray payload);
        void onFailure(int errorCode, String errorString);
    }

    private static final String TAG = "ResourceRequest";
    /**
     * Static, so one value serves every instance; when it is non-null it is added as the
     * SCS-UserAgent header by both getHeaders and getLocalClientHeaders.
     */
    private static String mSavantAgent;

    /**
     * Passed to RetrofitServiceFactory with every client built by getRestClient.
     */
    private final String requestTag;
    /**
     * Set by baseUrl or hostCloudUrl; it picks host or cloud headers in getHeaders and, unless
     * isClient is also set, makes handleAuthorizationFailure do nothing.
     */
    private boolean isLocal;
    /**
     * Set only by getLocalClientHeaders and never cleared; it lets auth failures on local requests
     * be handled, and it posts LocalClientAuthEvent in place of a silent login.
     */
    private boolean isClient;

    public ResourceRequest() {
        this("ResourceRequest");
    }

    public ResourceRequest(String requestTag) {
        this.requestTag = requestTag;
    }

    /**
     * Stores the choice in isLocal so that later header building matches the URL; a local target
     * is the host name on port 9001 over https.
     */
    protected String baseUrl(boolean isLocal) {
        this.isLocal = isLocal;
        return isLocal ? getHostUrl() : getCloudUrl();
    }

    protected String hostCloudUrl() {
        // Marks the request local even though the URL points at the cloud, so getHeaders returns
        // host headers for it.
        isLocal = true;
        // Stays empty when there is no current home.
        String hostCloudURL = "";
        final SavantHome home = Savant.control.getCurrentHome();
        // A cloud address given by the cloud.restUrl setting (DynamicCloudConfig) takes the place of the edge hosts.
        if (home != null && System.getProperty("cloud.restUrl") != null) {
            hostCloudURL = getCloudUrl();
        } else if (home != null) {
            // For example, a home with cloudEnvironment "cdev2" and no cloud.restUrl property gets
            // the cdev2 edge URL; any environment not listed falls through to the api edge.
            switch (home.cloudEnvironment) {
                case "cbeta1":
                    hostCloudURL = "https://cbeta1-edge.savantcs.com/edge";
                    break;
                case "cdev2":
                    hostCloudURL = "https://cdev2-edge.savantcs.com/edge";
                    break;
                case "calpha1":
                    hostCloudURL = "https://calpha1-edge.savantcs.com/edge";
                    break;
                default:
                    hostCloudURL = "https://api.savantcs.com/edge";
                    break;
            }
        }
        return hostCloudURL;
    }

    /**
     * Each outcome gets a fresh listener that wraps the callback; the HTTP response is parsed into
     * a SavantHTTPResponse before the listener sees it, and a transport failure is converted by
     * prepareResponse.
     */
    protected void callEnqueue(Call<ResponseBody> call, final RequestCallback callback) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                handleSuccessResponse(new ResourceResponse(callback), parseResponseBody(response), call);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handleErrorResponse(new ResourceResponse(callback), t);
            }
        });
    }

    /**
     * Same flow as the JSON overload, but the payload is delivered as a string.
     */
    protected void callEnqueue(Call<ResponseBody> call, final RequestStringCallback callback) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                handleSuccessResponse(new ResourceStringResponse(callback), parseResponseBody(response), call);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handleErrorResponse(new ResourceStringResponse(callback), t);
            }
        });
    }

    /**
     * Same flow, but the payload is delivered as a Boolean.
     */
    protected void callEnqueue(Call<ResponseBody> call, final RequestBooleanCallback callback) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                handleSuccessResponse(new ResourceBooleanResponse(callback), parseResponseBody(response), call);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handleErrorResponse(new ResourceBooleanResponse(callback), t);
            }
        });
    }

    /**
     * Same flow, but the payload is delivered as a JSON array.
     */
    protected void callEnqueue(Call<ResponseBody> call, final RequestArrayCallback callback) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                handleSuccessResponse(new ResourceArrayResponse(callback), parseResponseBody(response), call);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handleErrorResponse(new ResourceArrayResponse(callback), t);
            }
        });
    }

    protected <T> T getRestClient(Class<T> service, String baseUrl, Map<String, String> headers) {
        return RetrofitServiceFactory.createService(service, baseUrl, headers, requestTag);
    }

    /**
     * Only errorType 1 is acted on, which comes from a non-2xx status or a non-IO throwable;
     * network and parse errors (type 0) skip it. 401 and 403 are treated alike, and any other code
     * is only logged.
     */
    private void handleAuthorizationFailure(SavantHTTPResponse response) {
        if (isLocal && !isClient) return;
        if (response.errorType == 1) {

            logUserInfo(response);

            switch (response.errorCode) {
                case 401:
                case 403: {
                    if (isClient) {
                        Savant.bus.post(new LocalClientAuthEvent(response.errorCode));
                    } else {
                        // The user is reloaded from storage. The retry handler ignores this call
                        // while an earlier silent login is still running, so repeated 401s do not
                        // start parallel logins.
                        AuthorizationRetryHandler.getInstance().trySilentLogin(
                                Savant.control.getCloud(), Savant.context.getCloudUserFromStorage());
                    }
                    break;
                }
                default:
                    Log.d(TAG, "Authorization failed with unknown error code : " + response.errorCode);
                    break;
            }
        }
    }

    private void logUserInfo(SavantHTTPResponse response) {
        SavantUser currentUser = Savant.context.getCloudUser();
        Log.d(TAG, "SavantHTTPResponse Error code=" + response.errorCode
                + ", Error string=" + response.errorString);
        if (currentUser != null) {
            Log.d(TAG,  "User email: " + currentUser.email);
        }
    }

    protected Map<String, String> getHeaders() {
        return getHeaders(true);
    }

    /**
     * The map comes from the host or cloud source according to isLocal; if no URL method ran
     * first, isLocal is false and cloud headers are used. Content-Type is put last, so it replaces
     * any value the source supplied.
     */
    protected Map<String, String> getHeaders(boolean addToken) {
        Map<String, String> headers = isLocal ? getHostHeaders(addToken) : getCloudHeaders(addToken);
        headers.put("Content-Type", "application/json");
        if (mSavantAgent != null) {
            headers.put("SCS-UserAgent", mSavantAgent);
        }
        return headers;
    }

    /**
     * Sets isClient so that handleAuthorizationFailure reports failures as LocalClientAuthEvent;
     * this needs Savant.control.getCloud() to be non-null.
     */
    protected Map<String, String> getLocalClientHeaders(String token) {
        isClient = true;
        Map<String, String> clientHeaders = Savant.control.getCloud().getLocalClientHeaders(token);
        clientHeaders.put("Content-Type", "application/json");
        if (mSavantAgent != null) {
            clientHeaders.put("SCS-UserAgent", mSavantAgent);
        }
        return clientHeaders;
    }

    private Map<String, String> getHostHeaders(boolean addToken) { return Savant.control.getHostHeaders(addToken); }

    private Map<String, String> getCloudHeaders(boolean addToken) {
        return Savant.control.getCloud().getBaseHeaders(addToken);
    }

    /**
     * On failure, authorization handling runs before the callback, and it runs even when the
     * callback is null; only the callback calls are guarded against null.
     */
    protected class ResourceResponse implements ResponseListener {

        private RequestCallback callback;

        public ResourceResponse(RequestCallback callback) {
            this.callback = callback;
        }

        public void onResponse(SavantHTTPResponse response) {
            if (response.succeeded) {
                if (callback != null) callback.onSuccess(response.getPayload());
            } else {
                // report any authorization errors (401) back to control
                handleAuthorizationFailure(response);
                if (callback != null) callback.onFailure(response.errorCode, response.errorString);
            }
        }
    }

    protected class ResourceStringResponse implements ResponseListener {

        private RequestStringCallback callback;

        public ResourceStringResponse(RequestStringCallback callback) {
            this.callback = callback;
        }

        public void onResponse(SavantHTTPResponse response) {
            if (response.succeeded) {
                if (callback != null) callback.onSuccess(response.getPayloadString());
            } else {
                // report any authorization errors (401) back to control
                handleAuthorizationFailure(response);
                if (callback != null) callback.onFailure(response.errorCode, response.errorString);
            }
        }
    }

    protected class ResourceBooleanResponse implements ResponseListener {

        private RequestBooleanCallback callback;

        public ResourceBooleanResponse(RequestBooleanCallback callback) {
            this.callback = callback;
        }

        public void onResponse(SavantHTTPResponse response) {
            if (response.succeeded) {
                if (callback != null) callback.onSuccess(response.getPayloadBoolean());
            } else {
                // report any authorization errors (401) back to control
                handleAuthorizationFailure(response);
                if (callback != null) callback.onFailure(response.errorCode, response.errorString);
            }
        }
    }

    protected class ResourceArrayResponse implements ResponseListener {

        private RequestArrayCallback callback;

        public ResourceArrayResponse(RequestArrayCallback callback) {
            this.callback = callback;
        }

        public void onResponse(SavantHTTPResponse response) {
            if (response.succeeded) {
                if (callback != null) callback.onSuccess(response.getPayloadArray());
            } else {
                // report any authorization errors (401) back to control
                handleAuthorizationFailure(response);
                if (callback != null) callback.onFailure(response.errorCode, response.errorString);
            }
        }
    }

    /**
     * The listener runs first; afterwards, a failure with errorType 2 on a URL without "api/" also
     * posts LogsRequestedEvent on the shared bus.
     */
    private static void handleSuccessResponse(ResponseListener callback, SavantHTTPResponse response, Call<ResponseBody> call) {
        if (callback != null) {
            callback.onResponse(response);
        }
        if (!response.succeeded && response.errorType == 2) {
            if (!call.request().url().toString().contains("api/")) {
                SavantBus.shared.post(new LogsRequestedEvent());
            }
        }
    }

    /**
     * Wraps a Retrofit transport failure in a failed response and hands it to the same listener
     * path as HTTP responses.
     */
    private static void handleErrorResponse(ResponseListener callback, Throwable t) {
        SavantHTTPResponse response = prepareResponse(t);
        if (callback != null) callback.onResponse(response);
    }

    /**
     * A 2xx body that is missing or not a JSON object throws and ends in the catch as errorType 0,
     * and errorCode is not set there. A non-2xx status gives errorType 1 with the raw error body
     * and the status, so a 401 sets errorCode 401 and triggers the auth handling.
     */
    private SavantHTTPResponse parseResponseBody(Response<ResponseBody> response) {
        SavantHTTPResponse savantHTTPResponse = new SavantHTTPResponse();
        try {
            if (response.isSuccessful()) {
                String bodyResponse = response.body().string();
                JSONObject obj = new JSONObject(bodyResponse);
                savantHTTPResponse.succeeded = true;
                savantHTTPResponse.setJSON(obj);

            } else {
                // unsuccessful
                savantHTTPResponse.succeeded = false;
                savantHTTPResponse.errorType = 1;
                savantHTTPResponse.errorString = response.errorBody().string();
                savantHTTPResponse.errorCode = response.code();
            }
        } catch (Exception e) {
            savantHTTPResponse.succeeded = false;
            savantHTTPResponse.errorType = 0;
            savantHTTPResponse.errorString = "Error parsing JSON response";
        }
        return savantHTTPResponse;
    }

    /**
     * An IOException, such as a timeout or refused connection, gives errorType 0 and skips the
     * auth handling. Any other throwable gives errorType 1, with no errorCode set here.
     */
    private static SavantHTTPResponse prepareResponse(Throwable t) {
        SavantHTTPResponse savantHTTPResponse = new SavantHTTPResponse();
        if (t instanceof IOException) {
            savantHTTPResponse.succeeded = false;
            savantHTTPResponse.errorType = 0;
            savantHTTPResponse.errorString = t.toString();
        } else {
            savantHTTPResponse.succeeded = false;
            savantHTTPResponse.errorType = 1;
            savantHTTPResponse.errorString = t.toString();
        }
        return savantHTTPResponse;
    }

    /**
     * Affects every request that builds headers after this call; passing null stops the
     * SCS-UserAgent header from being added.
     */
    public static void setSavantAgent(String agent) {
        mSavantAgent = agent;
    }

    /**
     * Read fresh on each call from the current cloud object, so it follows any change of cloud
     * configuration.
     */
    protected static String getVaultUrl() {
        return Savant.control.getCloud().getBaseRestVaultURLString();
    }

    private static String getCloudUrl() {
        return Savant.control.getCloud().getBaseRestURLString();
    }

    private static String getHostUrl() {
        return "https://" + Savant.control.getHostName() + ":9001";
    }
}
