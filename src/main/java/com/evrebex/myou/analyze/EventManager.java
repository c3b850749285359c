/*
 * Buffers analytics events and error reports in a DiskBasedCache stored in "myou_cache" under the
 * app's files directory, and uploads them through the shared HttpSender. onEvent and onError stamp
 * each event with the current time and pass it to the cache along with the session id and start
 * time, which the setters must supply first. sendEventsToServer uploads the in-memory entries
 * first, then the cached files, merging up to five files per request. Both uploads and the
 * asynchronous save run as tasks posted to the MengYouWorker, while syncSaveEntriesToDisk runs on
 * the caller's thread.
 */
package com.evrebex.myou.analyze;

import android.content.Context;
import android.text.TextUtils;

import com.evrebex.myou.MengYouWorker;
import com.evrebex.util.EncryptUtil;
import com.evrebex.util.ExceptionUtil;
import com.evrebex.util.LogUtil;
import com.evrebex.util.http.HttpSender;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 事件管理类，主要用于管理事件的提交和发送
 */
public class EventManager {
	private File mRootDirectory;
	private DiskBasedCache mDiskBasedCache;
	private static EventManager sInstance = null;

	private String mSessionId = null;
	private String mSessionStartTime = null;
	private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final HttpSender mHttpSender;

	/**
	 * A single file over 50KB is deleted unread, and one upload pass stops once the running total
	 * of file sizes passes 100KB, leaving the remaining files for a later call.
	 */
	private static final int MAX_FILE_SIZE = 50 * 1024; // default log-file max size: 50KB
	private static final int MAX_FILE_SIZE_SUM = 100 * 1024; //100KB
	private static final int MERGE_FILE_NUM = 5; // every request merge several files before send
	/**
	 * Two days in milliseconds is 172,800,000, which still fits in an int.
	 */
	private static final int DELAY_TIME = 60 * 60 * 24 * 2 * 1000; // obsolete file 2 day to be delete
	
	/**
	 * Throws a RuntimeException when the cache directory cannot be created, so getInstance
	 * propagates it and stores no instance.
	 */
	private EventManager(Context context) {
		mRootDirectory = new File(context.getFilesDir(), "myou_cache");
		if (!mRootDirectory.exists()) {
			if (!mRootDirectory.mkdirs()) {
                throw new RuntimeException("Unable to create cache dir " + mRootDirectory.getAbsolutePath());
            }
		}
		this.mDiskBasedCache = new DiskBasedCache(mRootDirectory);
		mHttpSender = HttpSender.getInstance();
	}
	
	/**
	 * Lazily creates the single instance under a class lock; the context is used only on the first
	 * call, and later calls return the same instance whatever context they pass.
	 */
	static EventManager getInstance(Context context) {
		if (sInstance == null) {
			synchronized (EventManager.class) {
				if (sInstance == null) {
					sInstance = new EventManager(context);
				}
			}
		}
		return sInstance;
	}
	
	void setSessionId(String sessionId) {
		mSessionId = sessionId;
	}
	
	/**
	 * The long is formatted as epoch milliseconds with the shared pattern, so events carry the
	 * start time as a "yyyy-MM-dd HH:mm:ss" string.
	 */
	void setSessionStartTime(Long startTime) {
		mSessionStartTime = mSimpleDateFormat.format(startTime);
	}

	void onEvent(String eventName, HashMap<String, String> parms) {
		// Custom events are discarded while no session id is set; onError below records errors
		// without this check.
		if (TextUtils.isEmpty(mSessionId)) {
			return;
		}
		Date date = new Date();
		CustomEvent event = new CustomEvent(mSimpleDateFormat.format(date), eventName, parms, mSessionId);
		mDiskBasedCache.addEvent(event, mSessionId, mSessionStartTime);
	}

	void onError(String errorInfo) {
		Date date = new Date();
		ErrorEvent event = new ErrorEvent(errorInfo, mSimpleDateFormat.format(date));
		mDiskBasedCache.addEvent(event, mSessionId, mSessionStartTime);
	}
	
	/**
	 * Writes the cache on the worker thread and returns at once; a failure is only logged.
	 */
	void saveEventsToDisk() {
		MengYouWorker.getInstance().post(new Runnable() {
			
			@Override
			public void run() {
				try {
					mDiskBasedCache.saveEntriesToDisk(mSessionId, mSessionStartTime);
				} catch (Exception e) {
					LogUtil.e("调用saveEventsToDisk 接口出错");
					LogUtil.e(ExceptionUtil.exceptionToStr(e));
				}
			}
		});
	}
	
	/**
	 * Performs the same save as saveEventsToDisk but on the caller's thread, so the data is on
	 * disk when this returns.
	 */
	void syncSaveEntriesToDisk() {
		try {
			mDiskBasedCache.saveEntriesToDisk(mSessionId, mSessionStartTime);
		} catch (Exception e) {
			LogUtil.e("调用syncSaveEntriesToDisk 接口出错");
			LogUtil.e(ExceptionUtil.exceptionToStr(e));
		}
	}
	
	/**
	 * Needs a string of at least four characters; characters at positions 1 and 2 are shifted from
	 * upper to lower case by ASCII offset, which is only correct for A to Z, and position 3
	 * becomes '1'.
	 */
	private String changeKey(String src) {
		StringBuilder builder = new StringBuilder(src);
		builder.setCharAt(1, (char) (builder.charAt(1) - 'A' + 'a'));
		builder.setCharAt(2, (char) (builder.charAt(2) - 'A' + 'a'));
		builder.setCharAt(3, '1');
		return builder.toString();
	}
	
	void sendEventsToServer(Context context) {
    	// 如果正在发送，就不执行
		if (null == mHttpSender || mHttpSender.queueSize() > 0) {
			return;
		}
    	// The key is set before either upload task is queued, so requests built later on the
    	// worker use it.
    	EncryptUtil.setKey1(changeKey("KEYX"));
		sendMemories(context);
		sendFiles(context);
	}
	
	private void sendFiles(final Context context) {
		// The directory is listed on the caller's thread, while the files are read and deleted
		// later on the worker.
		final File[] files = mRootDirectory.listFiles();
		if (files == null || files.length == 0) {
			return;
		}
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
		    		List<Map<String, List<IBaseEvent>>> list = new ArrayList<Map<String, List<IBaseEvent>>>();
					Set<StringBuilder> sessionIds = new HashSet<StringBuilder>();
					Set<StringBuilder> sessionStartTimes = new HashSet<StringBuilder>();
					long sum = 0;
					for (File file : files) {
						if (file == null) {
							continue;
						}
						if (!file.canRead() || file.length() > MAX_FILE_SIZE) {
							file.delete();
							continue;
						}
						// The size is added before the expiry check, so an expired file still
						// counts toward the limit; with files of 40KB, 40KB and 30KB the totals
						// are 40, 80 and 110KB, so the loop breaks at the third and leaves it on
						// disk.
						sum += file.length();
						if (sum > MAX_FILE_SIZE_SUM) {
							break;
						}
						long delay = System.currentTimeMillis() - file.lastModified();
						if (delay > DELAY_TIME) {
							LogUtil.d("文件过期，自动删除:"+file.getAbsolutePath());
							file.delete();
							continue;
						}
						Map<String, List<IBaseEvent>> map = null;
						StringBuilder outSessionId = new StringBuilder();
        				StringBuilder outSessionStartTime = new StringBuilder();
        				map = new HashMap<String, List<IBaseEvent>>();
						mDiskBasedCache.loadFileToList(file, map, outSessionId, outSessionStartTime);
						// The file is deleted right after loading whether or not it produced
						// usable data, so no file is read twice.
						file.delete();
						// A file with no events, no session id or no start time is skipped here,
						// and it has already been deleted.
						if (map.size() == 0 || outSessionId.length() == 0 || outSessionStartTime.length() == 0) {
							continue;
						}
						list.add(map);
						sessionIds.add(outSessionId);
						sessionStartTimes.add(outSessionStartTime);
						// Every five loaded files are merged into one request; any remaining maps
						// are sent after the loop.
						if (list.size() >= MERGE_FILE_NUM) {
							mHttpSender.send(PostDataHelper.getPostRequest(context, mergeEvents(list), sessionIds, sessionStartTimes));
							list.clear();
							sessionIds.clear();
							sessionStartTimes.clear();
						}
					}
					if (list.size() > 0) {
						mHttpSender.send(PostDataHelper.getPostRequest(context, mergeEvents(list), sessionIds, sessionStartTimes));
						list.clear();
						sessionIds.clear();
					}
				} catch (Exception e) {
					LogUtil.e("sendEventsToServer读取缓存线程出错");
					LogUtil.e(ExceptionUtil.exceptionToStr(e));
				}
				
			}
		};
		MengYouWorker.getInstance().post(runnable);
	}

	private void sendMemories(final Context context) {
		Map<String, List<IBaseEvent>> map = mDiskBasedCache.getEntries();
        if (map == null) {
        	return;
        }
        @SuppressWarnings("unchecked")
		final Map<String, List<IBaseEvent>> sendDatas = new HashMap<String, List<IBaseEvent>>(map);
        map.clear();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					Set<StringBuilder> sessionIds = new HashSet<StringBuilder>();
					Set<StringBuilder> sessionStartTimes = new HashSet<StringBuilder>();
					// The request is tagged with the session id and start time current when the
					// task runs on the worker.
					sessionIds.add(new StringBuilder(mSessionId));
					sessionStartTimes.add(new StringBuilder(mSessionStartTime));
					mHttpSender.send(PostDataHelper.getPostRequest(context, sendDatas, sessionIds, sessionStartTimes));
				} catch (Exception e) {
					LogUtil.e("sendEventsToServer读取内存线程出错");
					LogUtil.e(ExceptionUtil.exceptionToStr(e));
				}
			}
		};
		MengYouWorker.getInstance().post(runnable);
	}
	
	void release() {
		
	}
	
	/**
	 * Returns true when every list is empty, including for an empty map; a null list value throws.
	 */
	static boolean isListMapEmpty(Map<String, List<IBaseEvent>> map) {
		Iterator<Entry<String, List<IBaseEvent>>> iterator = map.entrySet().iterator();
		while(iterator.hasNext()) {
			Entry<String, List<IBaseEvent>> entry = iterator.next();
			if (entry.getValue().size() > 0) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Integer division truncates, so a difference of 129,600,000 ms (1.5 days) gives 1.
	 */
	private long daysDif(long date1, long date2) {
		long perDay = 1000 * 60 * 60 * 24;
		return (date1 - date2) / perDay;
	}
	
	/**
	 * Concatenates the lists that share a key across all maps in list order, so {a:[e1]} and
	 * {a:[e2], b:[e3]} merge into {a:[e1, e2], b:[e3]}; null input yields an empty map.
	 */
	private Map<String, List<IBaseEvent>> mergeEvents(List<Map<String, List<IBaseEvent>>> events) {
		if (events == null) {
			return new HashMap<String, List<IBaseEvent>>();
		}
		Map<String, List<IBaseEvent>> ret = new HashMap<String, List<IBaseEvent>>();
		for (Map<String, List<IBaseEvent>> event : events) {
			Iterator<Entry<String, List<IBaseEvent>>> iterator = event.entrySet().iterator();
			while(iterator.hasNext()) {
				Entry<String, List<IBaseEvent>> iter = iterator.next();
				if (ret.get(iter.getKey()) == null) {
					ret.put(iter.getKey(), new ArrayList<IBaseEvent>());
				}
				ret.get(iter.getKey()).addAll(event.get(iter.getKey()));
			}
		}
		return ret;
	}
}
