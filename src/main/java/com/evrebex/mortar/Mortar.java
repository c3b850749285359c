/*
 * Singleton entry point that starts one DownloadTask per target file on the AsyncTask thread pool
 * and keeps the latest task for each absolute path in mTasks. A request for a path whose task has
 * not completed is rejected. A completed task is replaced by the new one.
 */
package com.evrebex.mortar;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件下载入口: 每个目标文件同时只有一个下载任务, 回调在主线程
 */
public class Mortar {

    private static Mortar sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, DownloadTask> mTasks = new HashMap<>();

    private Mortar() {
    }

    public static synchronized Mortar getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mortar();
        }
        return sInstance;
    }

    /**
     * 下载到 file; 同一文件的任务未完成时回调 ALREADY_DOWNLOADING
     */
    public synchronized void download(Context context, BaseUpdate update, File file, OnDownloadListener listener) {
        // A null file maps to the empty key, so all such requests share one slot.
        String key = file == null ? "" : file.getAbsolutePath();
        DownloadTask running = mTasks.get(key);
        if (running != null && !running.getTaskCompleted()) {
            // This rejection is delivered directly on the caller's thread, not posted through
            // mHandler.
            if (listener != null) {
                listener.onFailure(MortarStatus.ALREADY_DOWNLOADING, MortarStatus.ALREADY_DOWNLOADING.getMsg());
            }
            return;
        }
        // The application context keeps the task from holding an Activity for the length of the
        // download.
        DownloadTask task = new DownloadTask(context.getApplicationContext(), mHandler, update, file, listener);
        mTasks.put(key, task);
        // The thread pool lets downloads of different files run in parallel instead of queueing on
        // the serial default executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
