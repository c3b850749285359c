/*
 * Collects analytics events from activity lifecycle callbacks, named page start/stop calls, custom
 * events and errors, stamps each with the current session id, and hands them to a
 * RecordDataManager whose worker feeds them into a DiskBasedCache that PostDataHelper also sends
 * from. The constructor builds the cache, the recorder and an already started sender; init then
 * registers this object with the SessionManager singleton and, when a positive report interval is
 * configured, schedules periodic sends. Activity pages share one slot, so onResume and onPause
 * must alternate, while named pages are tracked per name in a concurrent map.
 */
package com.renvivex.fridayreport.internal;

import android.content.Context;
import android.text.TextUtils;

import com.renvivex.fridayreport.AnalyzeConfig;
import com.renvivex.fridayreport.internal.bean.CustomEvent;
import com.renvivex.fridayreport.internal.bean.ErrorEvent;
import com.renvivex.fridayreport.internal.bean.LifeLineEvent;
import com.renvivex.fridayreport.internal.bean.PageViewEvent;
import com.renvivex.fridayreport.internal.impl.DiskBasedCache;
import com.renvivex.fridayreport.internal.impl.PostDataHelper;
import com.renvivex.fridayreport.util.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the SessionManager's listener, so session rollovers call back into
 * onSessionChangedBefore and onSessionChanged.
 */
public class EventManager implements SessionManager.ISessionListener {
    private RecordDataManager mRecordDataManager;
    private DiskBasedCache mDiskBasedCache;
    private PostDataHelper mPostDataHelper;
    /**
     * Holds one open event per page name from onPageStart until onPageStop, so a second start for
     * the same name is refused while the first is open.
     */
    private ConcurrentHashMap<String, PageViewEvent> mPageLifeLineEvents;
    /**
     * sessionManager维护创建、销毁的时机，向外抛出，然后再由eventManager监听并处理
     */
    private SessionManager mSessionManager;

    /**
     * 堆栈内Activity的数量
     * 默认为0
     */
    private int mStackActivity = 0;

    /**
     * 保存当前页面的行为记录
     */
    private PageViewEvent mPageEvent;

    /**
     * 调度中心
     */
    private ScheduledExecutorService mSingleThreadPool;
    /**
     * 调度中心的Future，可用来取消任务
     */
    private Future mFuture;

    /**
     * The cache is created first because both the recorder and the sender are built on it; the
     * sender is started here, before init runs.
     */
    public EventManager() {
        mDiskBasedCache = new DiskBasedCache();
        mRecordDataManager = new RecordDataManager(mDiskBasedCache);
        // 最后启动发送线程
        mPostDataHelper = new PostDataHelper(mDiskBasedCache);
        mPostDataHelper.start();

        mPageLifeLineEvents = new ConcurrentHashMap<>();
    }

    /**
     * The interval is in milliseconds: with 30000 the first send runs 30 s after init and then
     * every 30 s. Zero or negative means no timer, leaving sends to exit time and explicit
     * sendEvents calls.
     */
    public void init() {
        getSessionManager().setSessionListener(this);
        getSessionManager().init();
        // 判断上传模式
        // 如果是间隔模式，那么设置单线程，启动定时器定时发送数据
        long reportInterval = AnalyzeConfig.getReportInterval();
        if (reportInterval > 0) {
            mSingleThreadPool = Executors.newSingleThreadScheduledExecutor();
            startSchedule(mSingleThreadPool, reportInterval);
        }
    }

    private void startSchedule(ScheduledExecutorService singleThreadPool, final long interval) {
        // With a single thread, runs never overlap: a slow send only delays the next one. If
        // sendEvents throws, the executor suppresses all later runs.
        mFuture = singleThreadPool.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                LogUtil.e("run report interval = " + interval);
                sendEvents();
            }
        }, interval, interval, TimeUnit.MILLISECONDS);
    }

    /**
     * Process custom events with only the eventId specified
     *
     * @param pEventID event id
     */
    public void onEvent(String pEventID){
        // Only enqueues; the session id is read now, at call time, not when the worker stores the
        // event.
        CustomEvent customEvent = new CustomEvent(pEventID, getSessionManager().getSessionId());
        mRecordDataManager.record(customEvent);
    }

    /**
     * Process custom events with the eventId and value specified
     *
     * @param pEventID event id
     * @param pValue   event value
     */
    public void onEvent(String pEventID, String pValue){
        CustomEvent customEvent = new CustomEvent(pEventID,pValue, getSessionManager().getSessionId());
        mRecordDataManager.record(customEvent);
    }

    /**
     * Process custom events with the eventId and a map specified
     *
     * @param pEventID    event id
     * @param pEventValue event map
     */
    public void onEvent(String pEventID, Map<String, Object> pEventValue){
        CustomEvent customEvent = new CustomEvent(pEventID, pEventValue, getSessionManager().getSessionId());
        mRecordDataManager.record(customEvent);
    }

    /**
     * The timer is stopped first, so no scheduled send starts while the parts below are torn down;
     * cancel(true) interrupts a send already running.
     */
    public void release() {
        // 释放定时任务
        if (mFuture != null) {
            mFuture.cancel(true);
            mFuture = null;
        }

        if (mSingleThreadPool != null) {
            mSingleThreadPool.shutdown();
            mSingleThreadPool = null;
        }

        if (mDiskBasedCache != null) {
            mDiskBasedCache.release();
            mDiskBasedCache = null;
        }

        if (mRecordDataManager != null) {
            mRecordDataManager.release();
            mRecordDataManager = null;
        }

        // getSessionManager() fetches the singleton if the field is null, so the singleton is
        // released even if this object never used it.
        if (getSessionManager() != null) {
            getSessionManager().release();
            mSessionManager = null;
        }

        if (mPostDataHelper != null) {
            mPostDataHelper.release();
            mPostDataHelper = null;
        }

        if (mPageLifeLineEvents != null) {
            mPageLifeLineEvents.clear();
            mPageLifeLineEvents = null;
        }

        // Clearing the open page keeps a later onResume from being rejected by its pending-page
        // check.
        mStackActivity = 0;
        mPageEvent = null;
    }

    /**
     * If an activity page is already open, this call is logged and dropped, and the stack count is
     * not raised.
     */
    public void onResume(Context context) {
        if (mPageEvent != null) {
            LogUtil.e("did you forget last onPause?");
            return;
        }
        // 如果SessionManager为空，从单例获取
        getSessionManager().onResume();

        // 记页面的生命周期使用的是getSimpleName
        String pageName = context.getClass().getSimpleName();
        mPageEvent = new PageViewEvent(pageName, getSessionManager().getSessionId());
        mPageEvent.onResume();

        incrementsStackActivity();
    }

    public void onPause(Context context) {
        if (mPageEvent == null) {
            LogUtil.e("did you forget onResume?");
            return;
        }
        getSessionManager().onPause();

        String activitySimpleName = context.getClass().getSimpleName();
        // On a name mismatch, the open page and the count stay as they are, so onResume keeps
        // being refused until the matching onPause arrives.
        if (activitySimpleName.equals(mPageEvent.getPageName())){
            mPageEvent.onPause();
            mRecordDataManager.record(mPageEvent);
            mPageEvent = null;

            // Example: one activity resumed gives count 1; its matching pause brings the count to
            // 0, which can trigger an exit send.
            decrementStackActivity();
        } else {
            LogUtil.e("no same activity?");
        }
    }

    /**
     * syncSave writes the last page event on the calling thread instead of waiting for the queue
     * worker. The stack count is not changed here.
     */
    public void onKillProcess() {
        getSessionManager().onPause();
        if (mPageEvent != null) {
            mPageEvent.onPause();
            mRecordDataManager.syncSave(mPageEvent);
        }
        mPageEvent = null;
    }

    /**
     * Saved synchronously, like onKillProcess, so the error does not sit in the queue.
     */
    public void onError(String pCrashType, String pErrorStack) {
        LogUtil.e("onError|" + pCrashType + "|" + pErrorStack);
        ErrorEvent errorEvent = new ErrorEvent(pCrashType, pErrorStack, getSessionManager().getSessionId());
        mRecordDataManager.syncSave(errorEvent);
    }

    public void sendEvents() {
        mPostDataHelper.send();
    }

    public void setSendingEnable(boolean pEnable) {
        mPostDataHelper.setSendingEnable(pEnable);
    }

    public boolean isSendingEnable() {
        return mPostDataHelper.isSendingEnable();
    }

    /**
     * Independent of activity tracking: this neither touches the session manager's resume state
     * nor the stack count.
     */
    public void onPageStart(String pPageName) {
        PageViewEvent pageViewEvent = mPageLifeLineEvents.get(pPageName);
        if (pageViewEvent != null) {
            LogUtil.e("did you forget last onPageStop?");
            return;
        }
        pageViewEvent = new PageViewEvent(pPageName, getSessionManager().getSessionId());
        pageViewEvent.onResume();
        mPageLifeLineEvents.put(pPageName, pageViewEvent);
    }

    public void onPageStop(String pPageName) {
        PageViewEvent pageViewEvent = mPageLifeLineEvents.get(pPageName);
        if (pageViewEvent == null) {
            LogUtil.e("did you forget onPageStart?");
            return;
        }
        pageViewEvent.onPause();
        mRecordDataManager.record(pageViewEvent);
        // The map entry is removed only after the event is queued, so the next onPageStart for
        // this name starts a fresh event.
        mPageLifeLineEvents.remove(pPageName);
    }

    /**
     * Records the finished session's length as an app_duration event, only when duration recording
     * is enabled, and skips an empty last session id or a duration of zero or less.
     */
    @Override
    public void onSessionChangedBefore() {
        // 先记录app_duration事件
        if(!AnalyzeConfig.isRecordSessionDuration()) {
            return;
        }
        long duration = getSessionManager().getSessionDuration();
        String sessionId = getSessionManager().getLastSessionId();

        if (TextUtils.isEmpty(sessionId)) {
            LogUtil.e("last session null");
            return;
        }
        if (duration <= 0) {
            LogUtil.e("last duration <= 0");
            return;
        }
        LifeLineEvent lifeLineEvent = new LifeLineEvent("app_duration", sessionId, duration);
        mRecordDataManager.record(lifeLineEvent);
    }

    @Override
    public void onSessionChanged() {
        mDiskBasedCache.consumeCustomEvents();
    }

    public String getSession() {
        return getSessionManager().getSessionId();
    }

    /**
     * 增加堆栈内的Activity数量的记录
     */
    private void incrementsStackActivity() {
        mStackActivity++;
    }

    /**
     * 减少一个activity的记录，并且在当栈内activity数量为0后，进行一次发送
     */
    private void decrementStackActivity() {
        // The count is lowered only after a matched onPause, which always follows a counted
        // onResume.
        mStackActivity--;
        if (mStackActivity == 0) {
            // 栈内已经无activity
            notifyStackActivityEmpty();
        }
    }

    /**
     * 栈内已无Activity，通知
     */
    private void notifyStackActivityEmpty() {
        if (AnalyzeConfig.isReportWhenExit()) {
            // 立刻上传数据
            sendEvents();
        }
    }

    /**
     * Lazily fetches the singleton. The fetch is unsynchronized, so it relies on getInstance
     * returning the same instance each time.
     */
    private SessionManager getSessionManager() {
        if (mSessionManager == null) {
            mSessionManager = SessionManager.getInstance();
        }
        return mSessionManager;
    }

}
