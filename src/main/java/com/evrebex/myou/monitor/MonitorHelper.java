/*
 * Builds and queues the monitor upload. Entities are serialized into a JSON body holding the app
 * key, the platform tag and a monitor_list array. That body goes into a POST request with a retry
 * policy, which a task posted to MengYouWorker sends through the shared HttpSender. The
 * single-entity overload wraps its argument in a list and reuses the batch path. On success the
 * entity list that was passed in is cleared; failures are only logged.
 */
package com.evrebex.myou.monitor;

import android.content.Context;

import com.evrebex.myou.MengYouConfig;
import com.evrebex.myou.MengYouWorker;
import com.evrebex.myou.analyze.MengYouAnalyzeAgent;
import com.evrebex.myou.monitor.model.BasicMonitorEntity;
import com.evrebex.util.ExceptionUtil;
import com.evrebex.util.LogUtil;
import com.evrebex.util.http.DefaultRetryPolicy;
import com.evrebex.util.http.HttpSender;
import com.evrebex.util.http.Response;
import com.evrebex.util.http.error.ResponseError;
import com.evrebex.util.http.request.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonitorHelper {

    static final String PLATFORM = "android_app";

    /**
     * The URL is built once, when the class is initialized. A host name changed in MengYouConfig
     * after that point is not picked up.
     */
    static final String POST_URL
            = "http://" + MengYouConfig.getHostName() + "/api/v1/monitor";

    /**
     * 发送监控数据队列到服务器
     *
     * @param context  上下文
     * @param entities 数据队列
     */
    static void sendMonitorEntitiesToServer(final Context context,
                                            final ArrayList<BasicMonitorEntity> entities) {
        // Null or empty batches are dropped silently, without posting a task.
        if (entities != null && entities.size() > 0) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // The request is built inside the task, so serializing every entity also
                    // happens on the worker. Exceptions are logged and also reported through
                    // MengYouAnalyzeAgent.onError.
                    try {
                        HttpSender httpSender = HttpSender.getInstance();
                        httpSender.send(getPostRequest(context, entities));

                    } catch (Exception e) {
                        LogUtil.e("调用sendMonitorEntitiesToServer 线程接口出错");
                        LogUtil.e(ExceptionUtil.exceptionToStr(e));
                        MengYouAnalyzeAgent.onError(ExceptionUtil.exceptionToStr(e));
                    }
                }
            };

            MengYouWorker.getInstance().post(task);
        }
    }

    /**
     * 发送单个监控到服务器
     *
     * @param context 上下文
     * @param entity  监控项
     */
    static void sendMonitorEntitiesToServer(Context context, BasicMonitorEntity entity) {
        // A null entity still produces a one-element list. createMonitorList then skips it, so the
        // upload carries an empty monitor_list.
        ArrayList<BasicMonitorEntity> entities = new ArrayList<>();
        entities.add(entity);
        sendMonitorEntitiesToServer(context, entities);
    }

    static JsonObjectRequest getPostRequest(final Context context,
                                            final ArrayList<BasicMonitorEntity> entities) {
        // Timeout and retry count come from MengYouConfig.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(MengYouConfig.TIMEOUT_MS, MengYouConfig.NUM_RETRY, 1f);
        // 1 = POST
        JsonObjectRequest postRequest = new JsonObjectRequest(
                1, POST_URL, createPostObject(context, entities),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        // This empties the same list reference the task captured. For the batch
                        // overload, that is the list the caller gave to MengYouMonitor.send.
                        if (entities != null) {
                            entities.clear();
                        }

                        LogUtil.i("http success");
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                LogUtil.e("http error: " + error);
            }
        }) {
            // Declares the body as JSON, with the charset taken from the request's parameter
            // encoding.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }
        };

        postRequest.setRetryPolicy(retryPolicy);

        return postRequest;
    }

    static JSONObject createPostObject(Context context,
                                       ArrayList<BasicMonitorEntity> entities) {

        JSONObject object = new JSONObject();
        // On JSONException the keys already put stay in place, so a partially filled body is still
        // returned and sent.
        try {
            object.put("appkey", MengYouConfig.getMonitorAppKey(context));
            object.put("platform", PLATFORM);
            object.put("monitor_list", createMonitorList(entities));

        } catch (JSONException e) {
            LogUtil.e("Parse json object exception");
        }

        return object;
    }

    static JSONArray createMonitorList(ArrayList<BasicMonitorEntity> entities) {
        JSONArray array = new JSONArray();
        if (entities != null) {
            for (BasicMonitorEntity entity : entities) {
                // parseToJSONObject is called twice per entity: once for the null test and once
                // for the value added. The subclasses shown build a fresh object on each call.
                if (entity != null && entity.parseToJSONObject() != null) {
                    array.put(entity.parseToJSONObject());
                }
            }
        }

        return array;
    }

}
