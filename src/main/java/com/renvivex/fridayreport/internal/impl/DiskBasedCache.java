/*
 * Buffers reported events in memory, writes them to files on disk and hands those files out for
 * upload. Ordinary events wait in a list until five are queued, then are appended to the current
 * cache file as Base64 text with a comma after each record. An error event goes at once to its own
 * file in a separate crash directory, and the buffered list is flushed after it. Once either
 * directory reaches 50KB, the callback's onFull is raised. requestData returns the records of the
 * oldest file, trying the crash directory first, and remembers that file so cleanCache can delete
 * it after upload.
 */
package com.renvivex.fridayreport.internal.impl;

import android.content.Context;

import com.renvivex.fridayreport.internal.ContextHelper;
import com.renvivex.fridayreport.internal.IDataConsumer;
import com.renvivex.fridayreport.internal.IDataSourceCallBack;
import com.renvivex.fridayreport.internal.IPostDataSource;
import com.renvivex.fridayreport.internal.bean.ErrorEvent;
import com.renvivex.fridayreport.internal.bean.IBaseEvent;
import com.renvivex.fridayreport.util.CloseableUtil;
import com.renvivex.fridayreport.util.FileUtil;
import com.renvivex.fridayreport.util.LogUtil;
import com.renvivex.fridayreport.util.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DiskBasedCache implements IDataConsumer, IPostDataSource {
    /**
     * 最大占用的存储空间: 5MB
     */
    private static final long MAX_USED_STORAGE = 5 * 1024 * 1024;

    /**
     * 每个缓存文件的最大容量: 10KB
     */
    private static final int MAX_EACH_FILE_SIZE = 10 * 1024;

    /**
     * 请求上报的缓存文件总大小: 50KB
     * 达到该大小，即认为可以开始上报了
     */
    private static final int AUTO_REPORT_SIZE = 50 * 1024;

    /**
     * 分隔符
     * 用于文件中事件json数据的分割
     */
    private static final char DIVIDE_CHAR = ',';

    /**
     * 缓存大小达到事件收集数，即存储一次
     */
    private static final int ONE_BATCH_SIZE = 5;

    /**
     * 根目录
     */
    private File mRootDirectory;

    /**
     * 正在使用的缓存文件
     */
    private File mCurrentFile;

    /**
     * crash文件目录
     */
    private File mCrashFileDirectory;

    /**
     * 待写入文件的正常事件缓存
     */
    private ArrayList<IBaseEvent> mCacheList;

    /**
     * 回调
     */
    private IDataSourceCallBack mCallBack;

    /**
     * 最近一次上报文件的修改时间
     */
    private volatile long mReportFileTime = 0L;

    /**
     * 已发送的缓存文件集合
     */
    private HashSet<File> mRequestedCache;

    /**
     * 构造函数
     */
    public DiskBasedCache() {
        // Resolves and creates both directories. If no application context exists yet, the
        // directory fields stay null, and genNewFile retries checkFolder before it creates any
        // file.
        checkFolder();

        mCacheList = new ArrayList<>(ONE_BATCH_SIZE);
        mRequestedCache = new HashSet<>();
    }

    /**
     * Returns true when the directory already exists, otherwise the result of mkdirs; callers do
     * not look at the result.
     */
    private boolean createDirs(File target) {
        boolean result = true;
        if (!target.exists()) {
            result = target.mkdirs();
            LogUtil.i("创建目录|" + target.getName() + "|" + result);
        }
        return result;
    }

    /**
     * 释放
     */
    public void release() {
        // Drops every reference and nulls the event list and the requested set, so this must be
        // the last call made on the instance.
        mRootDirectory = null;
        mCurrentFile = null;
        mCrashFileDirectory = null;
        mCallBack = null;

        if (mCacheList != null) {
            mCacheList.clear();
            mCacheList = null;
        }
        if (mRequestedCache != null) {
            mRequestedCache.clear();
            mRequestedCache = null;
        }
    }

    @Override
    public void onConsume(Object object) {
        // ErrorEvent is checked first, so an error event takes the crash path instead of being
        // buffered; objects of any other type are ignored.
        if (object instanceof ErrorEvent) {
            onConsumeErrorEvent((ErrorEvent) object);
            return;
        }
        if (object instanceof IBaseEvent) {
            onConsumeCustomEvent((IBaseEvent) object);
        }
    }

    /**
     * 消费错误事件
     * 将此事件存储进crash文件中
     * @param event 事件
     */
    private void onConsumeErrorEvent(ErrorEvent event) {
        // Each error event gets a new file named by the current millisecond, so crash records are
        // not mixed with ordinary events.
        File file = genCrashFile();
        saveToFile(event, file);
        // 再将Buffer里缓存的事件入文件
        consumeCustomEvents();
    }

    /**
     * 缓存正常事件
     * 当事件数量达到{@link #ONE_BATCH_SIZE}
     * 即存进文件
     * @param event 事件
     */
    private void onConsumeCustomEvent(IBaseEvent event) {
        synchronized (mCacheList) {
            mCacheList.add(event);
        }
        // With ONE_BATCH_SIZE of 5, the fifth queued event triggers the flush, which writes all
        // five events and then measures the directories.
        if (mCacheList.size() >= ONE_BATCH_SIZE) {
            consumeCustomEvents();
            checkReportSize();
        }
    }

    /**
     * 判断缓存总大小
     */
    private void checkReportSize() {
        // The cache directory is measured first, then the crash directory, each against 51200
        // bytes; for example, 52000 bytes in the cache directory raises onFull and returns before
        // the crash directory is measured, so onFull fires at most once per check.
        if (mCallBack == null) {
            LogUtil.e("callBack = null");
            return;
        }
        long cacheSize = FileUtil.getCurrentFolderSize(mRootDirectory);
        long cacheSizeKB = cacheSize / 1024;
        LogUtil.d("cache size = " + cacheSizeKB + "KB");
        if (cacheSize >= AUTO_REPORT_SIZE) {
            mCallBack.onFull();
            return;
        }
        cacheSize = FileUtil.getCurrentFolderSize(mCrashFileDirectory);
        cacheSizeKB = cacheSize / 1024;
        LogUtil.d("crash file size = " + cacheSizeKB + "KB");
        if (cacheSize >= AUTO_REPORT_SIZE) {
            mCallBack.onFull();
        }
    }

    /**
     * 消费缓存事件
     * 将缓存的所有正常事件存入文件中
     */
    public void consumeCustomEvents() {
        LogUtil.d("consumeCustomEvents cache all events|" + mCacheList.size());
        // getCacheFile is evaluated again for each event, so a batch can roll over into a new file
        // once the current one reaches 10KB in the middle of the batch.
        for (IBaseEvent event : getCacheList()) {
            saveToFile(event, getCacheFile());
        }
    }

    /**
     * 获取缓存文件
     */
    private File getCacheFile() {
        // Appending continues until the file is at least 10KB long or has been handed out for
        // reporting; after that a new timestamped file is started.
        boolean valid = verifyCacheFile(mCurrentFile);
        if (valid) {
            return mCurrentFile;
        }
        mCurrentFile = genNewCacheFile();
        return mCurrentFile;
    }

    /**
     * 确认缓存文件是否有效
     * @param file 文件
     * @return 若已上报或空间不足，则无效
     */
    private boolean verifyCacheFile(File file) {
        // A null file, on first use or after the current file is dropped, counts as invalid, and
        // that is how the first cache file gets created.
        return (file != null)
                && !isReported(file)
                && isSpaceEnough(file);
    }

    /**
     * 取出并清空缓存List中的事件
     */
    private synchronized ArrayList<IBaseEvent> getCacheList() {
        ArrayList<IBaseEvent> list;
        // Copying and clearing under the same lock that onConsumeCustomEvent uses means no event
        // added between the copy and the clear is lost; events that arrive later wait for the next
        // flush.
        synchronized (mCacheList) {
            list = new ArrayList<>(mCacheList);
            mCacheList.clear();
        }
        return list;
    }

    /**
     * 将json数据以base64形式存入文件中
     * @param str json数据
     * @param file 存储的文件
     */
    public static void strToFile(String str, File file) {
        FileWriter writer = null;
        BufferedWriter bw = null;
        try {
            // Opens the file in append mode, so for example two calls leave "AAA,BBB," in the
            // file; fileToStrs splits on the same comma.
            writer = new FileWriter(file, true);
            bw = new BufferedWriter(writer);
            bw.write(new String(StringUtils.strToBase64(str)));
            bw.write(DIVIDE_CHAR); // 分隔标志符

            bw.flush();
        } catch (Exception e) {
            LogUtil.e("strToFile", e);
        } finally {
            // Both writers are closed in finally, and failures are only logged, so a failed write
            // loses that event without telling the caller.
            CloseableUtil.closeSafety(bw);
            CloseableUtil.closeSafety(writer);
        }
    }

    /**
     * 读取文件为多个json字符串
     */
    public static List<String> fileToStrs(File file) {
        List<String> result = new ArrayList<>();
        FileReader reader = null;
        BufferedReader br = null;
        try {
            reader = new FileReader(file);
            br = new BufferedReader(reader);
            StringBuilder temp = new StringBuilder();
            int eof;
            // Reads one character at a time and decodes each segment when a comma arrives. Text
            // after the last comma is not returned. An empty file yields an empty list, and so
            // does a missing one, because the open exception is caught.
            while ((eof = br.read()) != -1) {
                char ch = (char) eof;
                if (DIVIDE_CHAR == ch) {
                    // getBytes uses the platform default charset before the Base64 text is
                    // decoded.
                    result.add(StringUtils.base64BytesToStr(temp.toString().getBytes()));
                    temp = new StringBuilder();
                } else {
                    temp.append(ch);
                }
            }
        } catch (Exception e) {
            LogUtil.e("fileToStrs", e);
        } finally {
            CloseableUtil.closeSafety(reader);
            CloseableUtil.closeSafety(br);
        }

        return result;
    }

    /**
     * 将事件存入文件中
     * @param event 事件
     * @param file 存储的文件
     */
    private void saveToFile(IBaseEvent event, File file) {
        try {
            // Any exception from serialization or writing is logged and drops only this event, so
            // the rest of the batch is still written.
            String jsonStr = event.parseToJSONStr();
            LogUtil.d("saveToFile file=" + file.getName() + "|jsonStr=" + jsonStr);
            strToFile(jsonStr, file);
        } catch (Exception e) {
            LogUtil.w("saveToFile", e);
        }
    }

    /**
     * 新建缓存文件
     */
    private File genNewCacheFile() {
        // Trimming runs before each new file is made: if the directory holds more than 5242880
        // bytes, the file chosen by getTimeSortedFile is deleted, so one call removes at most one
        // file.
        cleanCacheSpace(mRootDirectory);
        String filename = "cache-" + System.currentTimeMillis();
        File newFile = new File(mRootDirectory, filename);
        genNewFile(newFile);
        return newFile;
    }

    /**
     * 新建crash文件
     */
    private File genCrashFile() {
        cleanCacheSpace(mCrashFileDirectory);
        String filename = "crash-" + System.currentTimeMillis();
        File crashFile = new File(mCrashFileDirectory, filename);
        genNewFile(crashFile);
        return crashFile;
    }

    private void genNewFile(File target) {
        if (!target.exists()) {
            try {
                // Directories missing at construction, or deleted since, are rebuilt here before
                // createNewFile.
                checkFolder();
                boolean result = target.createNewFile();
                LogUtil.e( "genNewFile|" + target.getName() + "|" + result);
            } catch (IOException e) {
                LogUtil.e("genNewFile", e);
            }
        }
    }

    /**
     * 检查缓存文件夹是否存在
     * 不存在则创建
     */
    private void checkFolder() {
        // Only the root directory's existence is checked; when it exists, the crash directory is
        // not checked or created.
        if (mRootDirectory != null && mRootDirectory.exists()) {
            return;
        }
        Context context = ContextHelper.getApplicationContext();
        if (context == null) {
            LogUtil.e("context = null");
            return;
        }
        File filesDir = context.getFilesDir();
        mRootDirectory = new File(filesDir, "friday_cache");
        if (!mRootDirectory.exists()) {
            createDirs(mRootDirectory);
        }

        mCrashFileDirectory = new File(filesDir, "friday_crash");
        if (!mCrashFileDirectory.exists()) {
            createDirs(mCrashFileDirectory);
        }
    }

    /**
     * 判断单个文件是否还能存储
     * 文件大小小于{@link #MAX_EACH_FILE_SIZE}即可以存储
     * @param file 文件
     */
    private boolean isSpaceEnough(File file) {
        return file.length() < MAX_EACH_FILE_SIZE;
    }

    /**
     * 判断文件是否已被上报
     */
    private boolean isReported(File file) {
        // A file last modified at or before the most recently requested cache file counts as
        // handed out, so new events are not appended to a file that cleanCache may delete.
        return file.lastModified() <= mReportFileTime;
    }

    /**
     * 清除缓存空间
     * 当目录占用存储空间超过 {@link #MAX_USED_STORAGE}时
     * 删除目录中最早的一个文件
     */
    private static void cleanCacheSpace(File target) {
        if (target == null) {
            return;
        }
        long cacheSize = FileUtil.getCurrentFolderSize(target);
        long cacheSizeByKB = cacheSize / 1024;
        LogUtil.d("dir = " + target.getName() + "|cache size = " + cacheSizeByKB + "KB");

        if (cacheSize > MAX_USED_STORAGE) {
            // 取最早的文件
            File file = FileUtil.getTimeSortedFile(target, true);
            if (file == null) {
                return;
            }
            // 删除
            if (file.delete()) {
                LogUtil.d("clean older cache file.name = " + file.getName());
            }
        }
    }

    @Override
    public void requestData() {
        // Buffered events are flushed first so they are included. Crash files take priority, and
        // an ordinary cache file is requested only when no crash file is found.
        consumeCustomEvents();
        // The field is read once, so the null check and the later calls use the same callback.
        IDataSourceCallBack callBack = mCallBack;
        if (callBack == null) {
            LogUtil.e("callBack = null");
            return;
        }
        // 优先上报crash文件
        if (requestCrash(callBack)) {
            return;
        }
        requestEvent(callBack);
    }

    @Override
    public void setDataSourceCallBack(IDataSourceCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * 拉取数据
     */
    private void requestEvent(IDataSourceCallBack callBack) {
        File file = getReportFile();
        if (file == null) {
            callBack.onResult(1002, null);
            return;
        }
        // Recording this time makes getCacheFile stop appending to the chosen file. The file is
        // added to mRequestedCache for cleanCache. The reply is 1002 when no file exists, 1003
        // when it has no complete record, and 1001 with the decoded records.
        mReportFileTime = file.lastModified();
        mRequestedCache.add(file);

        List<String> list = fileToStrs(file);
        if (list.isEmpty()) {
            callBack.onResult(1003, null);
            return;
        }
        callBack.onResult(1001, list);
    }

    /**
     * 查询crash数据
     */
    private boolean requestCrash(IDataSourceCallBack callBack) {
        File crashFile = getReportCrashFile();
        if (crashFile == null) {
            return false;
        }
        LogUtil.i("requestCrash|filename|" + crashFile.getName());
        // mReportFileTime is not updated here, because crash files are written only once, right
        // after genCrashFile creates them.
        mRequestedCache.add(crashFile);

        List<String> list = fileToStrs(crashFile);
        if (list.isEmpty()) {
            callBack.onResult(1003, null);
            return true;
        }
        callBack.onResult(1001, list);

        return true;
    }

    /**
     * 清除已拉取过的文件
     */
    @Override
    public void cleanCache() {
        // Deletes every file handed out since the last clean and then forgets all of them, whether
        // or not each deletion succeeded.
        for (File file : mRequestedCache) {
            boolean result = file.delete();
            LogUtil.d("cleanCache|" + file.getName() + "|deleted|" + result);
        }
        mRequestedCache.clear();
    }

    /**
     * 获取需要上报的文件
     * 即最早的缓存文件
     */
    private File getReportFile() {
        return FileUtil.getTimeSortedFile(mRootDirectory, true);
    }

    /**
     * 获取需要上报的Crash文件
     */
    private File getReportCrashFile() {
        return FileUtil.getTimeSortedFile(mCrashFileDirectory, true);
    }
}
