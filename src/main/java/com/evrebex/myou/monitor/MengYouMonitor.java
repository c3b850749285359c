/*
 * Validates arguments and hands monitor entities to MonitorHelper, which builds the upload and
 * queues it on a worker. Exceptions thrown during that hand-off are logged here rather than passed
 * to the caller. The single-entity overload follows the same path once MonitorHelper wraps the
 * entity in a list.
 */
package com.evrebex.myou.monitor;

import android.content.Context;

import com.evrebex.myou.monitor.model.BasicMonitorEntity;
import com.evrebex.util.ExceptionUtil;
import com.evrebex.util.LogUtil;

import java.util.ArrayList;

/**
 * MengYou 接口监控的发起方
 */
public class MengYouMonitor {

    /**
     * MengYou 接口监控：用于发送数组
     *
     * @param context 上下文
     * @param list    待发送的 {@link BasicMonitorEntity} 子类的集合
     */
    public static void send(Context context, ArrayList<BasicMonitorEntity> list) {
        // An empty list is rejected along with null, so nothing is queued for a batch with no
        // entries.
        if (context == null || list == null || list.size() == 0) {
            LogUtil.e("参数为空");
            return;
        }

        // Only the enqueue runs here. Failures inside the queued task are handled by that task's
        // own catch in MonitorHelper.
        try {
            MonitorHelper.sendMonitorEntitiesToServer(context, list);

        } catch (Exception e) {
            LogUtil.e("调用接口监控时send接口出错");
            LogUtil.e(ExceptionUtil.exceptionToStr(e));
        }
    }

    /**
     * MengYou 接口监控：用于发送单条数据
     *
     * @param context 上下文
     * @param entity  单个待发送的 {@link BasicMonitorEntity} 子类
     */
    public static void send(Context context, BasicMonitorEntity entity) {
        // Only null is checked, because MonitorHelper wraps the entity in a one-element list.
        if (context == null || entity == null) {
            LogUtil.e("参数为null");
            return;
        }

        try {
            MonitorHelper.sendMonitorEntitiesToServer(context, entity);

        } catch (Exception e) {
            LogUtil.e("调用接口监控时send接口出错");
            LogUtil.e(ExceptionUtil.exceptionToStr(e));
        }
    }
}
