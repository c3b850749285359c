/*
 * Holds the method, url, JSON body, retry policy and two listeners of one call; HttpSender reads
 * the getters on its worker thread and calls deliverResponse or deliverError on the main thread.
 */
package com.renvivex.fridayreport.util.http.request;

import com.renvivex.fridayreport.util.http.DefaultRetryPolicy;
import com.renvivex.fridayreport.util.http.Response;
import com.renvivex.fridayreport.util.http.error.AuthFailureError;
import com.renvivex.fridayreport.util.http.error.ResponseError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A request with a JSON object body (method 0 GET, 1 POST) whose answer is a JSON object.
 * Subclasses give the headers through getHeader().
 */
public class JsonObjectRequest {
    public static final int GET = 0;
    public static final int POST = 1;

    private final int mMethod;
    private final String mUrl;
    private final JSONObject mBody;
    private final Response.Listener<JSONObject> mListener;
    private final Response.ErrorListener mErrorListener;
    /**
     * 2500 ms first timeout, one retry, multiplier 1, so the retry waits 5000 ms.
     */
    private DefaultRetryPolicy mRetryPolicy = new DefaultRetryPolicy(2500, 1, 1f);

    public JsonObjectRequest(int method, String url, JSONObject body,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        mMethod = method;
        mUrl = url;
        mBody = body;
        mListener = listener;
        mErrorListener = errorListener;
    }

    /** POST with a body, GET without one. */
    public JsonObjectRequest(String url, JSONObject body,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The method follows the body: null means GET, anything else POST.
        this(body == null ? GET : POST, url, body, listener, errorListener);
    }

    /**
     * Empty here; HttpSender applies these after its own Content-Type, and an AuthFailureError
     * thrown here fails the send before any connection.
     */
    public Map<String, String> getHeader() throws AuthFailureError {
        return new HashMap<>();
    }

    /**
     * Must be set before the request is sent, since the worker reads it when it starts.
     */
    public void setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
    }

    public DefaultRetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public JSONObject getBody() {
        return mBody;
    }

    public void deliverResponse(JSONObject response) {
        // A null listener makes the result go nowhere.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    public void deliverError(ResponseError error) {
        // A null error listener drops the error, though HttpSender has already logged it.
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }
}
