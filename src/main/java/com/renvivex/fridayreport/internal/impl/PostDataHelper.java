/*
 * Runs the upload loop that pulls batches from an IPostDataSource and posts them over HTTP on one
 * scheduled thread. start registers this object as the source's callback and schedules the first
 * request one second later. onResult turns each result code into a POST, a stop, or a step that
 * cleans the sent files and requests the next batch; a success reply from the server also leads to
 * that step. mIsStart, guarded by the class lock, lets only one cycle run at a time: a cycle sets
 * it when it begins and clears it on an empty source or on a reply. When an app code is
 * configured, the report address is first fetched from a strategy endpoint and cached in mUrl.
 */
package com.renvivex.fridayreport.internal.impl;

import android.text.TextUtils;

import com.renvivex.fridayreport.AnalyzeConfig;
import com.renvivex.fridayreport.Define;
import com.renvivex.fridayreport.internal.IDataSourceCallBack;
import com.renvivex.fridayreport.internal.IPostDataSource;
import com.renvivex.fridayreport.util.LogUtil;
import com.renvivex.fridayreport.util.http.DefaultRetryPolicy;
import com.renvivex.fridayreport.util.http.HttpSender;
import com.renvivex.fridayreport.util.http.Response;
import com.renvivex.fridayreport.util.http.error.AuthFailureError;
import com.renvivex.fridayreport.util.http.error.ResponseError;
import com.renvivex.fridayreport.util.http.request.JsonObjectRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PostDataHelper implements IDataSourceCallBack{
    private static final int DELAY_TIME_MILLIS = 1000;
    private IPostDataSource mDataSource;
    private Future mFuture;
    private Runnable mRequestRunnable;
    private Runnable mRequestNextRunnable;

    private ScheduledExecutorService mSingleThreadPool;
    private boolean mIsStart;
    /**
     * Only mRequestRunnable checks this flag; the clean-and-next runnable runs regardless of it.
     */
    private boolean mSendingEnable = true;

    private HttpSender mHttpSender = HttpSender.getInstance();

    private String mUrl; // 自动获取上报地址

    public PostDataHelper(IPostDataSource dataSource) {
        mDataSource = dataSource;

        mSingleThreadPool = Executors.newSingleThreadScheduledExecutor();
        mRequestRunnable = new Runnable() {
            @Override
            public void run() {
                // When sending is disabled, the runnable clears the running flag instead of
                // requesting, so a later start or send can try again.
                if (mSendingEnable) {
                    mDataSource.requestData();
                } else {
                    setStart(false);
                }
            }
        };
        mRequestNextRunnable = new Runnable() {
            @Override
            public void run() {
                // The files from the previous request are deleted before the next pull, so each
                // successful upload moves on to the next oldest file.
                mDataSource.cleanCache();
                mDataSource.requestData();
            }
        };

        setStart(false);
    }

    public synchronized void start() {
        if (isStart()) {
            return;
        }
        setStart(true);
        // The callback is registered here, so the source's onFull and result calls reach this
        // object only after start.
        mDataSource.setDataSourceCallBack(this);
        mFuture = mSingleThreadPool.schedule(mRequestRunnable, DELAY_TIME_MILLIS, TimeUnit.MILLISECONDS);
    }

    /**
     * Unlike start, this runs at once and does not register the callback. It does nothing while a
     * cycle is in flight, so repeated onFull calls do not queue duplicate requests.
     */
    public synchronized void send() {
        if (isStart()) {
            return;
        }
        setStart(true);

        if (mRequestRunnable != null) {
            mFuture = mSingleThreadPool.submit(mRequestRunnable);
        }
    }

    public void setSendingEnable(boolean sendingEnable) {
        this.mSendingEnable = sendingEnable;
    }

    public boolean isSendingEnable() {
        return mSendingEnable;
    }

    /**
     * Called from onResult and the success listener after they have cleared mIsStart, so the check
     * passes and the clean-and-next runnable is queued.
     */
    private synchronized void sendNext() {
        if (isStart()) {
            return;
        }
        setStart(true);
        if (mRequestNextRunnable != null) {
            mFuture = mSingleThreadPool.submit(mRequestNextRunnable);
        }
    }

    /**
     * Uses the class lock, not the instance lock that start, send and sendNext hold, so flag reads
     * and writes are serialized across all instances.
     */
    private void setStart(boolean start) {
        synchronized (PostDataHelper.class) {
            mIsStart = start;
        }
    }

    private boolean isStart() {
        synchronized (PostDataHelper.class) {
            LogUtil.d("post start=" + mIsStart);
            return mIsStart;
        }
    }

    /**
     * Cancels the pending task with interruption, shuts the executor down and drops references.
     * DataGenerator.release is called through the class, so it affects every user of
     * DataGenerator.
     */
    public void release() {
        setStart(false);
        if (mFuture != null) {
            mFuture.cancel(true);
            mFuture = null;
        }
        if (mSingleThreadPool != null) {
            mSingleThreadPool.shutdown();
            mSingleThreadPool = null;
        }
        mRequestRunnable = null;
        mRequestNextRunnable = null;
        mDataSource = null;
        mHttpSender = null;
        DataGenerator.release();
    }

    @Override
    public void onResult(int stateCode, List<String> list) {
        LogUtil.e("resultCode|" + stateCode);

        // 1002 ends the cycle. 1003 and 1004 end it and then run the clean-and-next step, so a
        // file with no records is deleted and the next one is requested.
        if (stateCode == 1002) {
            setStart(false);
        } else if (stateCode == 1004
                || stateCode == 1003) {
            setStart(false);
            sendNext();
        } else if (stateCode == 1001) {
            try {
                // For 1001, the HTTP reply, not this method, clears mIsStart. If building the body
                // throws, the cycle moves on as it does for 1003.
                JsonObjectRequest request = getPostRequest(DataGenerator.createRequestObjects(list));

                mHttpSender.send(request);
            } catch (JSONException e) {
                LogUtil.e("onResult", e);
                setStart(false);
                sendNext();
            }
        }
    }

    @Override
    public void onFull() {
        LogUtil.d("data onFull");
        send();
    }

    private JsonObjectRequest getPostRequest(JSONObject jsonObject) throws JSONException {
        // When the proxy-update flag is set, it is cleared and mUrl is reset, which forces a fresh
        // address lookup. Without an app code the fixed report address is used. With one, either
        // the cached mUrl is used or the lookup request is returned, and that lookup posts the
        // batch once the address arrives.
        if (AnalyzeConfig.isIsNeedUpdateProxy()) {
            AnalyzeConfig.setIsNeedUpdateProxy(false);
            mUrl = null;
        }
        if (TextUtils.isEmpty(AnalyzeConfig.getAppCode())) {
            return getPostRequest(jsonObject, "https://report.example/friday/agent/api/app/v2/report");
        } else {
            if (TextUtils.isEmpty(mUrl)) {
                return getHeaderPostRequest(jsonObject, AnalyzeConfig.getAppCode(),
                        AnalyzeConfig.getFlavor(), AnalyzeConfig.getFunctype());
            } else {
                return getPostRequest(jsonObject, mUrl);
            }
        }
    }

    private JsonObjectRequest getPostRequest(JSONObject jsonObject, String url) {
        LogUtil.d("send body|" + jsonObject);
        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // mIsStart is cleared before the code is read. Only a success code moves
                        // on to the next file; on any other code or a parse failure, the sent file
                        // is requested again by the next cycle.
                        setStart(false);
                        if (response == null) {
                            LogUtil.e("onResponse response = null");
                        } else {
                            LogUtil.e("onResponse|response|" + response.toString());
                            try {
                                int code = response.getInt("code");
                                if (code == Define.CODE_SUCCESS) {
                                    sendNext();
                                } else {
                                    String msg = response.getString("message");
                                    LogUtil.e("onResponse|code:" + code + "|msg:" + msg);
                                }
                            } catch (JSONException e) {
                                LogUtil.e("onResponse|JSONException", e);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(ResponseError error) {
                        // On failure the cycle just stops, and the files are kept for the next
                        // cycle.
                        setStart(false);
                        LogUtil.e("onErrorResponse|Error:" + error.toString());
                    }
                }) {
            @Override
            public Map<String, String> getHeader() throws AuthFailureError {
                // Report posts take their headers from DataGenerator, while the address lookup
                // builds its own fixed map.
                Map<String, String> map = DataGenerator.createHeaderMap();
                LogUtil.d("send header|" + map);
                return map;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(Define.TIMEOUT_MS, Define.NUM_RETRY, 1f));

        return request;
    }

    private JsonObjectRequest getHeaderPostRequest(final JSONObject jsonObject, String appCode,
                                                   String flavor, String functype) throws JSONException {
        final String url = "https://strategy.example/buz/strategy/ip";

        JSONObject request = new JSONObject();
        request.put("appcode", appCode);
        request.put("flavor", flavor);
        // functype is sent for every app code except AnalyzeConfig.OLD_APP_CODE.
        if (!AnalyzeConfig.OLD_APP_CODE.equals(appCode)) {
            request.put("functype", functype);
        }
        LogUtil.d("send body|" + request);
        JsonObjectRequest requestHost = new JsonObjectRequest(url, request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The flag is cleared on the lookup reply, before the report post sent
                        // below gets its own reply.
                        setStart(false);
                        if (response == null) {
                            LogUtil.e("onResponse response = null");
                        } else {
                            LogUtil.d("onResponse|response|" + response.toString());
                            try {
                                int code = response.getInt("code");
                                // Here success is the literal 200 and the error text comes from
                                // "msg", whereas the report reply uses Define.CODE_SUCCESS and
                                // "message".
                                if (code == 200) {
                                    // The address in "data" is cached in mUrl for later batches,
                                    // and the pending batch is posted to it. mHttpSender is
                                    // checked because release may have run while the lookup was in
                                    // flight.
                                    mUrl = response.getString("data");
                                    LogUtil.d("onResponse|code:" + code + "|data:" + mUrl);

                                    if (!TextUtils.isEmpty(mUrl) && mHttpSender != null) {
                                        mHttpSender.send(getPostRequest(jsonObject, mUrl));
                                    }
                                } else {
                                    String msg = response.getString("msg");
                                    LogUtil.e("onResponse|code:" + code + "|msg:" + msg);
                                }
                            } catch (JSONException e) {
                                LogUtil.e("onResponse|JSONException", e);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                setStart(false);
                LogUtil.e("onErrorResponse|Error:" + error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeader() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("Content-Type", "application/json");
                map.put("cache-control", "no-cache");
                LogUtil.d("send header|" + map);
                return map;
            }
        };
        requestHost.setRetryPolicy(new DefaultRetryPolicy(Define.TIMEOUT_MS, Define.NUM_RETRY, 1f));

        return requestHost;
    }
}
