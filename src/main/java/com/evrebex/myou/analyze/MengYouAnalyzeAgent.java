/*
 * Offers the public static entry points for recording analytics events, errors and session
 * lifecycle calls, forwarding them to EventManager and SessionManager. The first call to onResume,
 * onPause or onSave runs init, which creates both managers and, unless disabled beforehand,
 * installs CrashHandler as the default uncaught-exception handler. onResume starts or continues a
 * session, copies the stored session id and start time into EventManager, and uploads cached data
 * only when a new session begins with a network available. Every entry point catches and logs its
 * own exceptions, so calls made in the wrong order fail quietly.
 */
package com.evrebex.myou.analyze;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrebex.myou.PrefsUtil;
import com.evrebex.util.ExceptionUtil;
import com.evrebex.util.LogUtil;
import com.evrebex.util.NetworkUtil;

import java.util.HashMap;

public class MengYouAnalyzeAgent {
	
	private static final String FILE = "FILE";
	private static EventManager sEventManager;	// 事件管理类
	private static SessionManager sSessionManager; // 会话管理类
    private static boolean sInitialized = false;
    /**
     * Read only inside init, so setCatchUncaughtException changes the handler only when it is
     * called before the first init.
     */
    private static boolean sCaughtException = true;
    
    /**
     * EventManager is built from the application context, while CrashHandler receives the caller's
     * context as given.
     */
    private static void init(Context context) {
    	sEventManager = EventManager.getInstance(context.getApplicationContext());
    	sSessionManager = SessionManager.getInstance();
    	if (sCaughtException) {
    		// 设置MengYou自定义Crash收集类
    		Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(context));
    	}
        sInitialized = true;
    }
    
    /**
     * <功能描述> onResume接口。<br>
     * <功能描述> 该接口可以在Application、Activity或Service中调用。
     */
    public static void onResume(Context context) {
    	try {
    		if (context == null) {
    			LogUtil.e("unexpected null context in onResume");
    			return;
    		}
    		if (!sInitialized) {
    			init(context);
    		}
    		// The result of onAppStart decides whether this resume begins a new session; the
    		// stored id and start time are pushed into EventManager whenever an id exists, even
    		// when the session continues.
    		boolean isNewSession = sSessionManager.onAppStart(context);
    		SharedPreferences generalPreference = PrefsUtil.getGeneralPreference(context);
    		String sessionId = generalPreference.getString("session_id", null);
    		// -1 is the default when no start time is stored.
    		Long startSessionTime = generalPreference.getLong("session_start_time", -1);
    		if (!TextUtils.isEmpty(sessionId)) {
    			sEventManager.setSessionId(sessionId);
    			sEventManager.setSessionStartTime(startSessionTime);
    		}
    		// Uploads happen only at the start of a new session with a network available; resuming
    		// a running session only refreshes the session fields.
    		if (!isNewSession) {
    			return;
    		}
    		if (NetworkUtil.isNetWorkAvailable(context)) {
    			sEventManager.sendEventsToServer(context);
    		}
		} catch (Exception e) {
			LogUtil.e("调用onResume 接口出错");
			LogUtil.e(ExceptionUtil.exceptionToStr(e));
		}
    }
    
    /**
     * <功能描述> 立即发送数据。<br>
     * <功能描述> 该接口需要在onResume接口调用以后使用，即sdk在初始化完成以后调用该接口才能够立即发送数据
     * <功能描述> 如果未在onResume接口调用之后使用，则不会发送数据
     */
    public static void sendEvents(Context context) {
    	try {
    		if (context == null) {
    			LogUtil.e("unexpected null context in sendEvents");
    			return;
    		}
    		// Unlike onResume, this never runs init, so it does nothing until onResume, onPause or
    		// onSave has run it.
    		if (!sInitialized) {
    			LogUtil.e("You must call onResume first");
    			return;
    		}
    		if (NetworkUtil.isNetWorkAvailable(context)) {
    			sEventManager.sendEventsToServer(context);
    		}
		} catch (Exception e) {
			LogUtil.e("调用sendEvents 接口出错");
			LogUtil.e(ExceptionUtil.exceptionToStr(e));
		}
    }
    
    /**
     * <功能描述> onPause接口。<br>
     * <功能描述> 该接口可以在Activity或Service的onPause、onStop中调用。
     */
    public static void onPause(Context context) {
    	try {
    		if (context == null) {
        		LogUtil.e("unexpected null context in onPause");
        		return;
        	}
        	if (!sInitialized) {
        		init(context);
        	}
        	// The session pause is recorded first, then cached events are written to disk
        	// asynchronously on the worker.
        	sSessionManager.onAppPause(context);
        	sEventManager.saveEventsToDisk();
		} catch (Exception e) {
			LogUtil.e("调用onPause 接口出错");
			LogUtil.e(ExceptionUtil.exceptionToStr(e));
		}
    }
    
    /**
     * <功能描述> 手动保存缓存中的日志信息到文件中，在调用线程中同步执行。 <br>
     * <功能描述> 建议在用户按返回键事件 或者 在onPause接口之前调用。
     */
    public static void onSave(Context context) {
    	try {
    		if (context == null) {
        		LogUtil.e("unexpected null context in onPause");
        		return;
        	}
        	if (!sInitialized) {
        		init(context);
        	}
        	// Saves synchronously, so the cached events are on disk when this returns.
        	sEventManager.syncSaveEntriesToDisk();
		} catch (Exception e) {
			LogUtil.e("调用onSave 接口出错");
			LogUtil.e(ExceptionUtil.exceptionToStr(e));
		}
    }
    
    /**
     * <功能描述> 捕捉异常信息。<br>
     * <功能描述> 用于手动捕捉异常。
     */
    public static void onError(String errorInfo) {
    	try {
    		// The error is recorded and saved synchronously at once, so it is written even if the
    		// process ends right after; without a prior init it is only logged.
    		if (!TextUtils.isEmpty(errorInfo) && (sEventManager != null)) {
        		sEventManager.onError(errorInfo);
        		sEventManager.syncSaveEntriesToDisk();
        	} else {
        		if (TextUtils.isEmpty(errorInfo)) {
        			LogUtil.e("Exception message is null");
        		} else if (sEventManager == null) {
        			LogUtil.e("错误统计失败,是否已经调用MengYouAnalyzeAgent.onResume?");
        		} 
        		
        	}
		} catch (Exception e) {
			LogUtil.e("调用onError 接口出错");
			LogUtil.e(ExceptionUtil.exceptionToStr(e));
		}
    }
    
    public static void onKillProcess(Context context) {
    	LogUtil.i("已强制杀掉进程");
    	try {
    		if (context == null) {
    			LogUtil.e("unexpected null context in onKillProcess");
    			return;
    		}
    		// onSave runs init when needed, so a session manager exists for the pause below.
    		onSave(context);
    		if (sSessionManager != null) {
    			sSessionManager.onAppPause(context);
    		}
    		if (sEventManager != null) {
    			sEventManager.release();
    		}
		} catch (Exception e) {
			LogUtil.e("调用onKillProcess 接口出错");
			LogUtil.e(ExceptionUtil.exceptionToStr(e));
		}
    }
    
    /**
     * These overloads check only that init has run; EventManager still drops the event while no
     * session id is known.
     */
    public static void onEvent(String eventId) {
    	try {
    		if (TextUtils.isEmpty(eventId)) {
            	LogUtil.e("eventId is empty");
            	return;
            }
        	if (sEventManager == null) {
        		LogUtil.e("did you call MengYouAnalyzeAgent.onResume?");
        		return;
        	}
        	sEventManager.onEvent(eventId, null);
		} catch (Exception e) {
			LogUtil.e("调用onEvent 接口出错");
			LogUtil.e(ExceptionUtil.exceptionToStr(e));
		}
    }
    
    public static void onEvent(String eventId, String value) {
    	try {
    		if (TextUtils.isEmpty(eventId)) {
            	LogUtil.e("eventId is empty");
            	return;
            }
        	if (sEventManager == null) {
        		LogUtil.e("did you call MengYouAnalyzeAgent.onResume?");
        		return;
        	}
        	// An empty value records the event without parameters; otherwise the value is stored
        	// under the event id itself, so onEvent("login", "ok") records {"login": "ok"}.
        	if (TextUtils.isEmpty(value)) {
        		sEventManager.onEvent(eventId, null);
        	} else {
        		HashMap<String, String> map = new HashMap<String, String>();
        		map.put(eventId, value);
        		sEventManager.onEvent(eventId, map);
        	}
		} catch (Exception e) {
			LogUtil.e("调用onEvent 接口出错");
			LogUtil.e(ExceptionUtil.exceptionToStr(e));
		}
    }
    
    public static void onEvent(String eventId, HashMap<String, String> map) {
    	try {
    		if (TextUtils.isEmpty(eventId)) {
            	LogUtil.e("eventId is empty");
            	return;
            }
        	if (sEventManager == null) {
        		LogUtil.e("did you call MengYouAnalyzeAgent.onResume?");
        		return;
        	}
        	sEventManager.onEvent(eventId, map);
		} catch (Exception e) {
			LogUtil.e("调用onEvent 接口出错");
			LogUtil.e(ExceptionUtil.exceptionToStr(e));
		}
    }
    
    public static void setCatchUncaughtException(boolean enable) {
    	try {
    		sCaughtException = enable;
		} catch (Exception e) {
			LogUtil.e("调用setCatchUncaughtException 接口出错");
			LogUtil.e(ExceptionUtil.exceptionToStr(e));
		}
    }
    
    /**
     * The custom OS version, device model and header parameters go straight to PostDataHelper and
     * need no init; empty arguments are rejected and logged.
     */
    public static void setCustomOSVersion(String osVersion) {
    	if (TextUtils.isEmpty(osVersion)) {
    		LogUtil.e("osVersion is empty");
    		return;
    	}
    	try {
    		PostDataHelper.setOSVersion(osVersion);
		} catch (Exception e) {
			LogUtil.e("error happened in setCustomOSVersion");
		}
    }
    
    public static void setCustomDeviceModel(String deviceModel) {
    	if (TextUtils.isEmpty(deviceModel)) {
    		LogUtil.e("deviceModel is empty");
    		return;
    	}
    	try {
    		PostDataHelper.setDeviceModel(deviceModel);
		} catch (Exception e) {
			LogUtil.e("error happened in setCustomDeviceModel");
		}
    }
    
    /**
     * Rejects the pair when either the key or the value is empty, and logs both.
     */
    public static void addHeadParam(String key, String value) {
    	if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
    		LogUtil.e("param is empty,key=" + key+", value=" + value);
    		return;
    	}
    	try {
    		PostDataHelper.setCustomHeadParam(key, value);
		} catch (Exception e) {
			LogUtil.e("error happened in addHeadParam");
		}
    }
}
