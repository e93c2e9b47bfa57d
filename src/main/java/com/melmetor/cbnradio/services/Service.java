package com.melmetor.cbnradio.services;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.AppController;
import com.melmetor.cbnradio.models.Error;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class sends Volley requests and reports the result to the listener through
 * onSuccess() or onError().
 * This class has method execute(), executeUrlEncoded(),executeArrayReq()
 */
public class Service {

    /**
     * Every execute method stores its request state in these fields, and the response callbacks
     * read mListener when the response arrives. If one instance is reused before a response
     * returns, that response goes to the newer listener.
     */
    private final Context mContext;
    private int mRequestMethod = Request.Method.POST;
    private JSONObject mBodyParams;
    private IBaseService mListener;
    private String url;
    private String relativeUrl;
    /**
     * Only the overloads that take urlCommand first prepend this base. The overloads that take
     * httpMethod first treat urlCommand as the full URL.
     */
    private static final String REQUEST_URL = "https://services.radio.example/";
    private static final String REQUEST_BODY_CONTENT_TYPE = "application/json; charset=utf-8";
    private static final String REQUEST_BODY_CONTENT_TYPE_URL_ENCODED = "application/x-www-form-urlencoded; charset=UTF-8";
    private HashMap<String, String> mHeaderParams;

    public Service(final Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Generic Method to excute the request with the built in method params.
     * This is the general execute method for making the call using JSONObject
     * @param urlCommand full request url
     * @param httpMethod GET, POST, PUT, etc
     * @param bodyParams json object as string it will be parsed.
     * @param listener call back for success response
     */
    public void execute(int httpMethod, String urlCommand, String bodyParams,
                        IBaseService listener) throws JSONException {
        this.url = urlCommand;
        // bodyParams must parse as a JSON object. Otherwise JSONException is thrown before
        // anything is queued, and the listener is never called.
        this.mBodyParams = new JSONObject(bodyParams);
        this.mListener = listener;
        this.relativeUrl = urlCommand;
        this.mHeaderParams = null;
        mRequestMethod = httpMethod;
        executeRequest();
        Log.d("Service_Request", bodyParams);
    }
    /**
     * Generic Method to excute the request with the built in method params.
     * This sends a url encoded request and returns the response as string.
     * @param urlCommand full request url
     * @param httpMethod GET, POST, PUT, etc
     * @param bodyParams json object as string it will be parsed.
     * @param mHeaderParams parameters sent as the url encoded body
     * @param listener call back for success response
     */
    public void executeUrlEncoded(int httpMethod, String urlCommand, String bodyParams,
                                  HashMap<String, String> mHeaderParams, IBaseService listener) throws JSONException {
        this.url = urlCommand;
        this.mBodyParams = new JSONObject(bodyParams);
        this.mListener = listener;
        this.relativeUrl = urlCommand;
        mRequestMethod = httpMethod;
        this.mHeaderParams = mHeaderParams;
        executeUrlEncodedRequest();
        Log.d("Service_Request", bodyParams);
    }

    /**
     * Generic Method to excute the request with the built in method params.
     * This is the execute method for making the call that returns a JSONArray
     * @param urlCommand full request url
     * @param httpMethod GET, POST, PUT, etc
     * @param listener call back for success response
     */
    public void executeArrayReq(int httpMethod, String urlCommand, String bodyParams, IBaseService listener) throws JSONException {
        this.url = urlCommand;
        this.mBodyParams = new JSONObject(bodyParams);
        this.mListener = listener;
        this.relativeUrl = urlCommand;
        this.mHeaderParams = null;
        mRequestMethod = httpMethod;
        executeJsonArrayRequest();
        Log.d("Service_Request", bodyParams);
    }

    /**
     * Generic Method to excute the request with the built in method params.
     * This is the general execute method for making the call using JSONObject
     * @param urlCommand parameter api name
     * @param httpMethod GET, POST, PUT, etc
     * @param bodyParams json object as string it will be parsed.
     * @param listener call back for success response
     */
    public void execute(final String urlCommand, int httpMethod,
                        final String bodyParams, final IBaseService listener) throws JSONException {
        // For example, urlCommand "login" is sent to this base followed by "login". The bare
        // "login", not the full URL, becomes the queue tag.
        this.url = REQUEST_URL + urlCommand;
        this.mBodyParams = new JSONObject(bodyParams);
        this.mListener = listener;
        this.relativeUrl = urlCommand;
        this.mHeaderParams = null;
        mRequestMethod = httpMethod;
        executeRequest();
        Log.d("Service_Request", bodyParams);
    }

    /**
     * Generic Method to excute the request with the built in method params.
     * This is the general execute method for making the call using JSONObject
     * mHeaderParams imp for custom headers
     * @param urlCommand parameter api name
     * @param httpMethod GET, POST, PUT, etc
     * @param bodyParams json object as string it will be parsed.
     * @param listener call back for success response
     */
    public void execute(final String urlCommand, int httpMethod,
                        final String bodyParams, final HashMap<String, String> mHeaderParams,
                        final IBaseService listener) throws JSONException {
        this.url = REQUEST_URL + urlCommand;
        this.mBodyParams = new JSONObject(bodyParams);
        this.mListener = listener;
        this.relativeUrl = urlCommand;
        this.mHeaderParams = mHeaderParams;
        mRequestMethod = httpMethod;
        executeRequest();
    }

    private void executeRequest() {
        // Any queued request with the same tag (urlCommand) is cancelled first. Volley never
        // delivers a cancelled request, so only the latest call for a given urlCommand reaches its
        // listener.
        AppController.getInstance().cancelPendingRequests(relativeUrl);
        JsonObjectRequest request = new JsonObjectRequest(mRequestMethod, url, mBodyParams,
                response -> {
                    try {
                        Log.d("Service_onResponse", response.toString());
                        // onSuccess runs inside the try. An exception thrown by the listener
                        // itself is reported back to it through onError with the generic message.
                        mListener.onSuccess(response.toString());
                    } catch (Exception e) {
                        Log.d("Service_Exception", response.toString());
                        Error error = new Error();
                        error.setMessage("There was an error, please try again.");
                        mListener.onError(error);
                        e.printStackTrace();
                    }
                }, error -> {
            final Error mServerError = new Error();
            NetworkResponse networkResponse = error.networkResponse;
            // NoConnectionError is checked first because it carries no networkResponse. After that
            // come HTTP errors that have a body. Anything else, such as a timeout, falls to the
            // unknown-error message.
            if (error instanceof NoConnectionError) {
                mServerError.setMessage(mContext.getResources().getString(R.string.service_error_network_error));
                mListener.onError(mServerError);
            } else if (error.networkResponse != null) {
                    int responseCode = error.networkResponse.statusCode;
                    // new String(byte[]) decodes with the platform default charset, which is UTF-8
                    // on Android.
                    String responseBody = new String(networkResponse.data);
                    Log.d("Service_networkResponse", responseBody);
                    Error serverError = new Error(responseBody);
                    serverError.setCode(responseCode);
                    mListener.onError(serverError);
            } else {
                mServerError.setMessage(mContext.getResources().getString(R.string.service_error_unknown_error));
                mListener.onError(mServerError);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // When mHeaderParams is set, it replaces Volley's default headers entirely rather
                // than adding to them.
                if (null == mHeaderParams) {
                    return super.getHeaders();
                }
                return mHeaderParams;
            }

            @Override
            public String getBodyContentType() {
                return REQUEST_BODY_CONTENT_TYPE;
            }
        };
        // Each attempt gets 4000 ms, with Volley's default of one retry and a backoff multiplier
        // of 1. The retry waits 4000 + 4000 × 1 = 8000 ms, so a call fails after about 12 s in
        // all.
        int socketTimeOut = 4000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeOut, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(retryPolicy);
        AppController.getInstance().addToRequestQueue(request, relativeUrl);
    }


    private void executeUrlEncodedRequest() {
        AppController.getInstance().cancelPendingRequests(relativeUrl);
        StringRequest stringRequest = new StringRequest(mRequestMethod, url, response -> {
            try {
                Log.d("Response in service", response);
                // The body must parse as a JSON object. Anything else, even with an HTTP success
                // code, goes to the catch and is reported as the generic error.
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.has("contact")) {
                    Object object = responseObject.get("contact");
                    // The contact object is rebuilt from its string form so its name keys can be
                    // rewritten before it is put back.
                    JSONObject contactObject = new JSONObject(object.toString());
                    Iterator<String> iter = contactObject.keys();
                    // Empty name objects are replaced by empty strings
                    while (iter.hasNext()) {
                        String key = iter.next();
                        try {
                            Object value = contactObject.get(key);
                            // Only firstName and lastName are rewritten, and only when they
                            // serialize exactly as "{}". Writing to a key that already exists does
                            // not add keys, so the keys() iteration continues normally.
                            if (key.equals("firstName")) {
                                if (value.toString().equals("{}")) {
                                    contactObject.put(key, "");
                                }
                            } else if (key.equals("lastName")) {
                                if (value.toString().equals("{}")) {
                                    contactObject.put(key, "");
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                    responseObject.put("contact", contactObject);
                    System.out.println(contactObject);
                }
                mListener.onSuccess(responseObject.toString());
            } catch (Exception e) {
                Error error = new Error();
                error.setMessage("There was an error, please try again.");
                mListener.onError(error);
                e.printStackTrace();
            }
        }, error -> {
            final Error mServerError = new Error();
            NetworkResponse networkResponse = error.networkResponse;
            if (error instanceof NoConnectionError) {
                mServerError.setMessage(mContext.getResources()
                        .getString(R.string.service_error_network_error));
                mListener.onError(mServerError);
            } else if (error.networkResponse != null) {
                int responseCode = error.networkResponse.statusCode;
                String responseBody = new String(networkResponse.data);
                Log.d("Response", responseBody);
                // This handler stores the raw body with setResponse, whereas the JSON handlers
                // pass the body to the Error constructor.
                Error serverError = new Error();
                serverError.setResponse(responseBody);
                serverError.setCode(responseCode);
                mListener.onError(serverError);
            } else {
                mServerError.setMessage(mContext.getResources().getString(R.string.service_error_unknown_error));
                mListener.onError(mServerError);
            }
        }) {
            // For this request, mHeaderParams become the url-encoded form fields of the body, not
            // HTTP headers.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                if (null == mHeaderParams) {
                    return super.getHeaders();
                }
                return mHeaderParams;
            }

            @Override
            public String getBodyContentType() {
                return REQUEST_BODY_CONTENT_TYPE_URL_ENCODED;
            }
        };
        // There is a single attempt of 20000 ms with no retries, so the call fails after 20 s.
        int socketTimeout = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(stringRequest, relativeUrl);
    }

    private void executeJsonArrayRequest() {
        AppController.getInstance().cancelPendingRequests(relativeUrl);
        final String body = mBodyParams.toString();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(mRequestMethod, url, null, response -> {
            try {
                Log.d("Response", response.toString());
                mListener.onSuccess(response.toString());
            } catch (Exception e) {
                Error error = new Error();
                error.setMessage("There was an error, please try again.");
                mListener.onError(error);
                e.printStackTrace();
            }
        }, error -> {
            final Error mServerError = new Error();
            NetworkResponse networkResponse = error.networkResponse;
            if (error instanceof NoConnectionError) {
                mServerError.setMessage(mContext.getResources().getString(R.string.service_error_network_error));
                mListener.onError(mServerError);
            } else if (error.networkResponse != null) {
                int responseCode = error.networkResponse.statusCode;
                String responseBody = new String(networkResponse.data);

                Error serverError = new Error(responseBody);
                serverError.setCode(responseCode);
                mListener.onError(serverError);

            } else {
                mServerError.setMessage(mContext.getResources().getString(R.string.service_error_unknown_error));
                mListener.onError(mServerError);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (null == mHeaderParams) {
                    return super.getHeaders();
                }
                return mHeaderParams;
            }

            @Override
            public String getBodyContentType() {
                return REQUEST_BODY_CONTENT_TYPE;
            }

            // The body is the parsed bodyParams, as executeRequest sends them. A GET sends none.
            @Override
            public byte[] getBody() {
                return body.getBytes(StandardCharsets.UTF_8);
            }
        };
        // The timing matches executeRequest: 4000 ms, then one 8000 ms retry.
        int socketTimeOut = 4000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeOut, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonArrayRequest.setRetryPolicy(retryPolicy);
        AppController.getInstance().addToRequestQueue(jsonArrayRequest, relativeUrl);
    }


}
