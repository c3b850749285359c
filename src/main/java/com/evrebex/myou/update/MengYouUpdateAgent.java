/*
 * Runs an app self-update check and hands any resulting download to a bound DownLoadService. Each
 * public update entry point stores an upgrade type in PreferenceUtil and then goes through
 * doUpdate, which builds a query URL and sends it with UpdateInfoRequest. The reply is turned into
 * status codes for the registered MengYouUpdateListener, and response later reads the stored
 * upgrade type back to choose the download mode for the service. If the service is not connected
 * yet, the download is held in cacheRequest and replayed in onServiceConnected. Download callbacks
 * return through the DownLoadListener stub and are forwarded to the optional
 * MengYouDownloadListener.
 */
package com.evrebex.myou.update;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.evrebex.myou.IDownloadInterface;
import com.evrebex.myou.IDownloadListener;
import com.evrebex.myou.MengYouConfig;
import com.evrebex.myou.update.model.MengYouError;
import com.evrebex.myou.update.model.MengYouVersion;
import com.evrebex.myou.update.model.Update;
import com.evrebex.myou.update.net.UpdateInfoRequest;
import com.evrebex.myou.util.ActivityUtil;
import com.evrebex.util.AppUtil;
import com.evrebex.util.DeviceUtil;
import com.evrebex.util.ExceptionUtil;
import com.evrebex.util.LogUtil;
import com.evrebex.util.MD5;
import com.evrebex.util.NetworkUtil;
import com.evrebex.util.ToastUtil;
import com.evrebex.util.UpInfoUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 检查更新
 */
public class MengYouUpdateAgent {

  private static final String TAG = "MengYouUpdateAgent";
  private static final String KEY_APP_KEY = "appKey";
  private static final String KEY_PACKAGE_NAME = "packageName";
  private static final String KEY_VERSION_CODE = "versionCode";
  private static final String KEY_PLATFORM = "platform";
  private static final String KEY_DEVICE_MAC = "deviceMac";
  private static final String KEY_DEVICE_ID = "deviceId";
  private static final String KEY_POLICY_ID = "policyId";
  private static final String KEY_SDKVERSION_ID = "sdkVersion";
  private static final String KEY_UPDATE_TYPE = "updateType";
  /**
   * Static, so parameters added through any agent instance are appended to every later query;
   * addUpdateParam keeps one entry per key by removing earlier matches first.
   */
  private static final List<BasicNameValuePair> mUpdateParamList = new LinkedList<BasicNameValuePair>();
  /**
   * Static and true by default; while set, doUpdate sends no request on a non-Wi-Fi connection and
   * reports error 2 instead.
   */
  private static boolean mIsUpdateOnlyWifi = true;

  /**
   * Static and takes no Application, so it can be called before any agent is constructed.
   */
  public static final void setAndroidNDownloadPath(String path){
    PreferenceUtil.setAndroidNDownloadPath(path);
  }

  /**
   * One stub instance, registered with the service on every connection; its callbacks are
   * forwarded to sdkDownloadListener.
   */
  private DownLoadListener downLoadListener = new DownLoadListener();

  public enum UpdateType {
    NORMAL,
    SILENT,
    FORCE
  }

  private Application application;

  private MengYouUpdateListener sdkMengYouUpdateListener;

  private MengYouDownloadListener sdkDownloadListener;

  /**
   * Holds at most one pending download while the service is unbound; a newer request overwrites an
   * older one, and it is cleared once replayed.
   */
  private CacheRequest cacheRequest;

  /**
   * Null until onServiceConnected runs and again after onServiceDisconnected; each download call
   * checks it before use.
   */
  private IDownloadInterface downloadInterface;

  private Handler mainHandler =new Handler(Looper.getMainLooper());

  /**
   * Binding starts here but connects asynchronously, so a check that finishes first leaves its
   * download in cacheRequest.
   */
  public MengYouUpdateAgent(Application application, boolean log) {
    super();
    this.application = application;
    setLog(log);
    bindService();
  }

  /**
   * Each call creates a new ServiceConnection and binds again; startDownload calls this whenever
   * downloadInterface is null.
   */
  private void bindService() {
    Intent intent = new Intent(application,DownLoadService.class);
    ServiceConnection connection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
        // The listener is registered before the cached request is replayed, so callbacks from the
        // replayed download have a listener to reach.
        downloadInterface = IDownloadInterface.Stub.asInterface(service);
        try {
          downloadInterface.registerListener(downLoadListener);
          if(cacheRequest!=null){
            downloadInterface.doDownload(cacheRequest.type,cacheRequest.update);
            // Reached only if doDownload did not throw; on a RemoteException the request stays
            // cached.
            cacheRequest=null;
          }
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }


      @Override
      public void onServiceDisconnected(ComponentName name) {
        try {
          downloadInterface.unRegisterListener(downLoadListener);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
        downloadInterface = null;
      }
    };
    application.bindService(intent,connection, Context.BIND_AUTO_CREATE);
  }

  /**
   * 检查更新
   */
  public synchronized void update() {
    // Passing three nulls makes doUpdate take every value from the config, package and manifest
    // version.
    update(null, null, null);
  }

  /**
   * 只检查
   * 只检测
   */
  public synchronized void updateOnlyCheck() {
    // The stored type is read back in response after the server replies; CheckOnly stops right
    // after status 0 is reported, so no download starts.
    PreferenceUtil.setUpgradeType(application, PreferenceUtil.UpgradeType.CheckOnly);
    doUpdate(null, null, null);
  }

  public synchronized void updateOnlyCheck(String appKey, String packageName,
                                           String versionCode) {
    PreferenceUtil.setUpgradeType(application, PreferenceUtil.UpgradeType.CheckOnly);
    doUpdate(appKey, packageName, versionCode);
  }

  /**
   * 下载更新不安装
   */
  public synchronized void updateOnlyDownload() {
    // DownloadOnly makes response hand the update to the service as DOWNLOAD_ONLY, ahead of any
    // forced or silent setting.
    PreferenceUtil.setUpgradeType(application, PreferenceUtil.UpgradeType.DownloadOnly);
    doUpdate(null, null, null);
  }

  public synchronized void updateOnlyDownload(String appKey,
                                              String packageName, String versionCode) {
    PreferenceUtil.setUpgradeType(application, PreferenceUtil.UpgradeType.DownloadOnly);
    doUpdate(appKey, packageName, versionCode);
  }

  /**
   * 一般检查更新
   *
   * @param appKey
   *          开发者某个应用的唯一标志, 非必填. 开发者如果没有填写, 就采用统计SDK默认从Manifest中获取的appKey
   * @param packageName
   *          开发者应用程序的包名, 非必填. 开发者如果没有填写, 就采用统计SDK默认从Manifest中获取的包名
   * @param versionCode
   *          开发者应用程序的版本号, 非必填.开发者如果没有填写, 就采用统计SDK默认从Manifest中获取的版本号
   */
  public synchronized void update(String appKey, String packageName,
                                  String versionCode) {
    PreferenceUtil.setUpgradeType(application, PreferenceUtil.UpgradeType.Normal);
    doUpdate(appKey, packageName, versionCode);
  }

  /**
   * 检查网络后发起更新检查
   *
   * @param appKey
   *          开发者某个应用的唯一标志, 非必填. 开发者如果没有填写, 就采用统计SDK默认从Manifest中获取的appKey
   * @param packageName
   *          开发者应用程序的包名, 非必填. 开发者如果没有填写, 就采用统计SDK默认从Manifest中获取的包名
   * @param versionCode
   *          开发者应用程序的版本号, 非必填.开发者如果没有填写, 就采用统计SDK默认从Manifest中获取的版本号
   */
  private synchronized void doUpdate(String appKey, String packageName,
                                     String versionCode) {
    LogUtil.i("start to update");

    if (application == null) {
      LogUtil.e("context is null");
      return;
    }

    try {
      // Three outcomes: no network reports error 4 and returns; a non-Wi-Fi connection while
      // mIsUpdateOnlyWifi is set reports error 2 and sends nothing; otherwise the check runs.
      if (!NetworkUtil.isNetWorkAvailable(application)) {
        if (sdkMengYouUpdateListener != null) {
          // 网络不可用
          sdkMengYouUpdateListener
            .onUpdateError(4);
        }
        return;
      } else if (!NetworkUtil.isConnectedWifi(application)
        && mIsUpdateOnlyWifi) {
        LogUtil.e("Wifi is not connected");
        if (sdkMengYouUpdateListener != null) {
          // 未连接Wifi
          sdkMengYouUpdateListener
            .onUpdateError(2);
        }
        Log.d(TAG, "not wifi");
      } else {

        // The no-argument path runs only when all three are null; otherwise each missing value is
        // filled on its own, e.g. update("k", null, null) sends key "k" with the Application's
        // package name and version code.
        if (appKey == null && packageName == null && versionCode == null) {
          doCheckUpdate();
        } else {
          doCheckUpdate(appKey != null ? appKey : MengYouConfig.getAppKey(application),
            packageName != null ? packageName : application.getPackageName(),
            versionCode != null ? versionCode : String.valueOf(AppUtil.getVersionCode(application)));
        }
        Log.d(TAG, "wifi");

      }
    } catch (Exception e) {
      // Any exception from the network checks or request setup ends here, and the listener
      // receives no callback.
      LogUtil.e("调用update 接口出错");
      LogUtil.e(ExceptionUtil.exceptionToStr(e));
    }
  }

  /**
   * 强制检查
   */
  public void forceUpdate() {
    forceUpdate(null, null, null);
  }

  /*
   * 检查更新
   */
  public void forceUpdate(String appKey, String packageName, String versionCode) {
    // ForceUpgrade makes response choose DOWNLOAD_INSTALL even when the server's isForceUpdate is
    // false.
    PreferenceUtil.setUpgradeType(application, PreferenceUtil.UpgradeType.ForceUpgrade);
    doUpdate(appKey, packageName, versionCode);
  }

  /*
   * 静默下载更新，不提示用户对话框
   */
  public void silentUpdate() {
    silentUpdate(null, null, null);
  }

  /*
   * 静默下载更新，不提示用户对话框
   */
  public void silentUpdate(String appKey, String packageName, String versionCode) {
    // SilenceDownload stops response from choosing DIALOG_DOWNLOAD_INSTALL, leaving
    // DOWNLOAD_DIALOG_INSTALL unless the server marks the update forced.
    PreferenceUtil.setUpgradeType(application, PreferenceUtil.UpgradeType.SilenceDownload);
    doUpdate(appKey, packageName, versionCode);
  }

  public void setUpdateListener(MengYouUpdateListener listener) {
    // Null is logged and ignored, so an already set listener cannot be cleared through this
    // setter.
    if (listener == null) {
      LogUtil.e("MengYouUpdateListener is null");
      return;
    }
    sdkMengYouUpdateListener = listener;
  }

  /**
   * 增加检查更新的时候携带的参数<br />
   * 注意，key不能和sdk所用的字段名冲突
   *
   * @param key
   * @param value
   */
  public void addUpdateParam(String key, String value) {
    if (key == null || value == null) {
      LogUtil.e("updateParams is null");
    } else {
      try {
        // Removing first means a repeated key replaces its earlier value instead of adding a
        // second query pair.
        removeUpdateParam(key);
        mUpdateParamList.add(new BasicNameValuePair(key, value));
      } catch (Exception e) {
        LogUtil.e("调用addUpdateParam 接口出错");
        LogUtil.e(ExceptionUtil.exceptionToStr(e));
      }
    }

  }

  /**
   * 移除key对应的值
   *
   * @param key
   */
  public void removeUpdateParam(String key) {
    if (key == null) {
      LogUtil.e("the key that you want to remove is null");
      return;
    }
    // Matches are collected and removed afterwards, because removing from the list inside its
    // for-each loop would throw ConcurrentModificationException.
    List<BasicNameValuePair> matchPairs = new LinkedList<BasicNameValuePair>();
    for (BasicNameValuePair pair : mUpdateParamList) {
      if (key.equals(pair.getName())) {
        matchPairs.add(pair);
      }
    }
    mUpdateParamList.removeAll(matchPairs);
  }

  public void setLog(boolean log) {
    LogUtil.setLog(log);
  }

  public void setToast(boolean toast) {
    ToastUtil.setToast(toast);
  }

  /***
   * 是否在只有Wifi下时才更新... 注意由于用户可能选择不从Wifi下更新, 所以有一定可能更新失败.<br />
   * 默认为true
   *
   * @param isUpdateOnlyWifi
   */
  public void setUpdateOnlyWifi(boolean isUpdateOnlyWifi) {
    // Writes the static flag, so the choice applies to every agent instance.
    mIsUpdateOnlyWifi = isUpdateOnlyWifi;
  }

  public void setDownloadPath(String path){
    PreferenceUtil.setDownloadPath(application,path);
  }

  public void setCacheSize(long cacheSize){
    PreferenceUtil.setCacheSize(application,cacheSize);
  }

  /***
   * 获取下载完成的APK对应的文件名...下载完成的apk可以手动调用安装...
   *
   * @param update
   *          可以在 onUpdateReturned 回调方法中获取...
   * @return 返回APK文件路径 或者 null(无法找到文件)
   */
  public File getUpdateDownloaded(Update update) {
    if(update ==null){
      LogUtil.e("update is null");
      return null;
    }

    try {
      // Files are matched by content: each file in the download directory is checked against
      // update.fileMd5, and the first match is returned whatever its name.
      File file = new File(PreferenceUtil.getDownloadPath(application));

      File[] listFiles = file.listFiles();
      // listFiles gives null when the path is not a readable directory, which leads to the
      // not-found log and a null result.
      if (listFiles != null && listFiles.length > 0) {
        for (File f : listFiles) {
          if(MD5.checkMD5(update.fileMd5,f)){
            return f;
          }
        }
      }
      LogUtil.e("找不到更新包 ");
    } catch (Exception e) {
      LogUtil.e("调用getUpdateDownloaded 接口出错");
      LogUtil.e(ExceptionUtil.exceptionToStr(e));
    }

    return null;
  }

  /***
   * 安装指定的apk文件
   *
   * @param file
   *          已经下载的apk文件...
   */
  public void startInstall(File file) {
    if(application==null||file==null){
      LogUtil.e("context is null or file is null");
      return;
    }
    try {
      ActivityUtil.startActivity(application.getBaseContext(), file);

    } catch (Exception e) {
      LogUtil.e("调用getUpdateDownloaded 接口出错");
      LogUtil.e(ExceptionUtil.exceptionToStr(e));
    }

  }

  /***
   * 设置下载完成后是否自动安装
   *
   * @param autoInstall
   */
  public void setDownloadAutoInstall(boolean autoInstall) {
    try {
      PreferenceUtil.setDownloadAutoInstall(application, autoInstall);
    } catch (Exception e) {
      LogUtil.e("调用setDownloadAutoInstall 接口出错");
      LogUtil.e(ExceptionUtil.exceptionToStr(e));
    }
  }

  /***
   * 开始后台下载
   *
   * @param update
   *          onUpdateReturned 返回的 Update 对象...
   */
  public void startDownload(Update update) {
    startDownload(update,true);
  }

  public void startDownload(Update update,boolean normal) {
    // An Update without hasUpdate is dropped before any service or binding work.
    if(update==null||!update.hasUpdate){
      LogUtil.e("update is null or has not update");
      return;
    }
    // normal=true, the default of the one-argument overload, selects DOWNLOAD_INSTALL; false keeps
    // DOWNLOAD_ONLY.
    int type = DownLoadService.DOWNLOAD_ONLY;
    if(normal){
      type =DownLoadService.DOWNLOAD_INSTALL;
    }
    try {
      if(downloadInterface!=null){
        downloadInterface.doDownload(type,update);
      }else{
        // A fresh bind is started and the request waits in cacheRequest until onServiceConnected
        // replays it.
        bindService();
        cacheRequest =new CacheRequest(type,update);
      }
    } catch (Exception e) {
      LogUtil.e("调用startDownload 接口出错");
      LogUtil.e(ExceptionUtil.exceptionToStr(e));
    }
  }

  /***
   * 更新时是否需要自动弹出对话框
   *
   * @param autoPopup
   */
  public void setUpdateAutoPopup(boolean autoPopup) {
    try {
      PreferenceUtil.setUpdateAutoPopup(application, autoPopup);

    } catch (Exception e) {
      LogUtil.e("调用setUpdateAutoPopup 接口出错");
      LogUtil.e(ExceptionUtil.exceptionToStr(e));
    }
  }

  /***
   * 设置忽略某个版本的更新
   *
   * @param versionCode
   *          如果版本号<= 0, 则不执行设置操作
   */
  public void setIgnoreVersion(int versionCode) {
    // Zero and negative codes are logged and leave the stored value unchanged.
    if (versionCode <= 0) {
      LogUtil.e("versionCode <= 0");
      return;
    }
    try {
      PreferenceUtil.setIgnoreVersion(application, versionCode);
    } catch (Exception e) {
      LogUtil.e("调用setIgnoreVersion 接口出错");
      LogUtil.e(ExceptionUtil.exceptionToStr(e));
    }

  }

  /***
   * 获取忽略的版本号
   *
   * @return 忽略的版本号, 出错时返回 -1
   */
  public int getIgnoreVersion() {
    // Any exception while reading the preference yields -1.
    try {
      return PreferenceUtil.getIgnoreVersion(application);
    } catch (Exception e) {

    }
    return -1;
  }

  /*
   * 检查更新
   */
  private void doCheckUpdate() {

    // The app key comes from MengYouConfig, the package name from the Application and the version
    // code from AppUtil, all read at call time.
    doCheckUpdate(MengYouConfig.getAppKey(application),
            application.getPackageName(),
            String.valueOf(AppUtil.getVersionCode(application)));
  }

  /*
   * 通过http协议 请求服务器 比对app版本
   */
  private void doCheckUpdate(String appKey, String packageName,
                             String versionCode) {
    // All three must be non-empty; doUpdate replaces only nulls, so an empty string from a caller
    // ends the check here with no callback.
    if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(packageName)
            || TextUtils.isEmpty(versionCode)) {
      LogUtil.e("param in doCheckUpdate is empty");
      return;
    }
    PreferenceUtil.clearOlderApk(application,packageName,versionCode);


    // A null URL means the URI could not be built; the check then ends without any callback.
    URL url = getUrl(appKey, packageName, versionCode);
    if(url==null)
      return;

    UpdateInfoRequest mCheckRequest = new UpdateInfoRequest(
      new UpdateInfoRequest.OnResponseListener() {

        @Override
        public void onResponse(Update update) {
          LogUtil.d("update is " + update);
          response(update);
        }

        @Override
        public void onErrorResponse(MengYouError error) {
          LogUtil.e("onErrorResponse " + error.code + ":" + error.message);
          errorResponse(error);
        }

        @Override
        public void onTimeout() {
          timeOut();
        }

      });

    // The result arrives later through exactly one of the three listener methods above.
    mCheckRequest.send(url);
  }

  /**
   * A timeout is reported through onUpdateReturned with status 3 and no Update, not through
   * onUpdateError.
   */
  private void timeOut() {
    if (sdkMengYouUpdateListener != null) {
      // 网络超时
      sdkMengYouUpdateListener
        .onUpdateReturned(3, null);
    }
  }

  /*
   * 服务器响应与错误处理
   */
  private void errorResponse(MengYouError error) {
    if (sdkMengYouUpdateListener != null) {
      // Mapping: code 101 gives status 10, any code from 500 to 599 gives 11 (e.g. 503 / 100 ==
      // 5), a message equal to "IOException" gives 13, and anything else 14.
      if (error.code == 101) {
        sdkMengYouUpdateListener.onUpdateReturned(
          10, null);
      } else if (error.code / 100 == 5) {
        // this is server error
        sdkMengYouUpdateListener.onUpdateReturned(
          11, null);
      } else if ("IOException".equals(error.message)) {
        sdkMengYouUpdateListener.onUpdateReturned(
          13, null);
      } else {
        sdkMengYouUpdateListener.onUpdateReturned(14,
          null);
      }
    }
  }

  /*
   * 服务器正确响应
   */
  private void response(Update update) {
    if (update.hasUpdate) {
      Log.i("yyj", "update.policId=" + update.policyId);
      // A version stored as ignored is skipped only when the server does not force it; status 7 is
      // then reported, no download starts, and the policy id is saved only if a listener is
      // registered.
      if (!update.isForceUpdate
        && update.versionCode == PreferenceUtil
        .getIgnoreVersion(application)) {
        // ignore this version
        if (sdkMengYouUpdateListener != null) {
          LogUtil.d("ignore");
          sdkMengYouUpdateListener
            .onUpdateReturned(7, update);
          UpInfoUtil.savePolicyId(application, update.policyId);
        }

      } else {
        if (sdkMengYouUpdateListener != null) {
          // Status 0 is sent before the CheckOnly test, so check-only callers still receive the
          // Update and can pass it to startDownload themselves.
          sdkMengYouUpdateListener.onUpdateReturned(0,
            update);
        }

        if (PreferenceUtil.getUpgradeType(application) == PreferenceUtil.UpgradeType.CheckOnly) {

          return;
        }

        // 下载方式: 0 强制, 1 静默, 2 普通, 3 只下载
        int type = DownLoadService.DOWNLOAD_DIALOG_INSTALL;
        // Precedence: DownloadOnly wins, then a ForceUpgrade type or server-forced update, then
        // the dialog flow unless either side asks for silence; e.g. Normal with isForceUpdate
        // gives DOWNLOAD_INSTALL, Normal with isSilentDown keeps DOWNLOAD_DIALOG_INSTALL.
        if (PreferenceUtil.getUpgradeType(application) == PreferenceUtil.UpgradeType.DownloadOnly) {
          type = DownLoadService.DOWNLOAD_ONLY;
        } else if (PreferenceUtil.getUpgradeType(application) == PreferenceUtil.UpgradeType.ForceUpgrade
          || update.isForceUpdate) {
          type = DownLoadService.DOWNLOAD_INSTALL;
        } else if (PreferenceUtil
          .getUpgradeType(application) != PreferenceUtil.UpgradeType.SilenceDownload
          && !update.isSilentDown) {
          type = DownLoadService.DIALOG_DOWNLOAD_INSTALL;

        }

        LogUtil.d("Do Update Type " + type);
        // The saved policy id is added as policyId to the next query that getUrl builds.
        UpInfoUtil.savePolicyId(application, update.policyId);
        if(downloadInterface!=null){
          try {
            downloadInterface.doDownload(type,update);
          } catch (RemoteException e) {
            e.printStackTrace();
          }
        }else{
          // This branch does not call bindService; the cached request waits for the binding
          // started by the constructor.
          cacheRequest =new CacheRequest(type,update);
        }
      }
    } else {

      // Status 1 is sent when the server reports no update, and the cache is cleared only if
      // MengYouConfig enables it.
      if (sdkMengYouUpdateListener != null) {
        sdkMengYouUpdateListener.onUpdateReturned(1,
          update);
      }
      if (MengYouConfig.getClearCacheWhenNoUpdate()) {
        CacheUtil.clear(application);
      }
    }
  }

  /*
   * 构建请求更新的url
   */
  private URL getUrl(String appKey, String packageName, String versionCode) {
    List<BasicNameValuePair> post_values = new LinkedList<BasicNameValuePair>();
    post_values.add(new BasicNameValuePair(KEY_APP_KEY, appKey));
    post_values.add(new BasicNameValuePair(KEY_PACKAGE_NAME, packageName));
    post_values.add(new BasicNameValuePair(KEY_VERSION_CODE, versionCode));
    post_values.add(new BasicNameValuePair(KEY_PLATFORM, "android_app"));

    String macAddr = DeviceUtil.getDeviceMac(application);
    // The MAC is sent only as six colon-separated hex pairs, e.g. "0a:1b:2c:3d:4e:5f"; empty or
    // dash-separated values are left out.
    if (!TextUtils.isEmpty(macAddr)
      && macAddr.matches("^([0-9a-fA-F]{2}[:]){5}([0-9a-fA-F]{2})$")) {
      post_values.add(new BasicNameValuePair(KEY_DEVICE_MAC, macAddr));
    }

    String deviceId = DeviceUtil.getDeviceId(application);
    if (!TextUtils.isEmpty(deviceId)) {
      post_values.add(new BasicNameValuePair(KEY_DEVICE_ID, deviceId));
    }

    String policyId = UpInfoUtil.getPolicyId(application);
    LogUtil.i("policyId =" + policyId);
    if (!TextUtils.isEmpty(policyId)) {
      post_values.add(new BasicNameValuePair(KEY_POLICY_ID, policyId));
    }

    String sdkVersionName = MengYouVersion.GetVersion();

    if (!TextUtils.isEmpty(sdkVersionName)) {
      post_values.add(new BasicNameValuePair(KEY_SDKVERSION_ID,
        sdkVersionName));
    }
    post_values.add(new BasicNameValuePair(KEY_UPDATE_TYPE, "manualUpdate"));

    // Caller parameters come after the fixed fields, so a caller key equal to one of these names
    // adds a second pair with that name instead of replacing it.
    post_values.addAll(mUpdateParamList);

    try {
      URI uri;

      // Port -1 leaves the port out of the URI so the http default applies; the pairs are
      // form-encoded in UTF-8 as the query, e.g.
      // appKey=k&packageName=p&versionCode=3&platform=android_app.
      uri = URIUtils.createURI("http", MengYouConfig.getHostName(), -1,
        "/api/v1/update/",
        URLEncodedUtils.format(post_values, "utf-8"), null);

      URL url = uri.toURL();
      LogUtil.i("url =" + url);

      return url;
    } catch (URISyntaxException e) {
      e.printStackTrace();
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }

    return null;
  }

  public void clearCache(){
    CacheUtil.clearAll(application);
  }


  /**获取下载进度监听*/
  public  MengYouDownloadListener getDownloadListener(){
    return sdkDownloadListener;
  }

  /**注册监听下载进度*/
  public void setDownloadListener(MengYouDownloadListener sdkDownloadListener){
    // Null is logged and ignored, so the current download listener stays in place.
    if(sdkDownloadListener==null){
      LogUtil.e("MengYouDownloadListener is null");
      return;
    }
    this.sdkDownloadListener =sdkDownloadListener;
  }

  /**
   * Download mode and Update saved for replay once the service connects.
   */
  private static final class CacheRequest{
    int type;
    Update update;

    public CacheRequest(int type, Update update) {
      this.type = type;
      this.update = update;
    }
  }

  /**
   * Each callback goes straight to sdkDownloadListener, if set, on the calling thread without
   * using mainHandler; several reorder their arguments, e.g. progress is passed before update.
   */
  private final class DownLoadListener extends IDownloadListener.Stub{

    @Override
    public void onDownloadStart(final Update update) throws RemoteException {
      LogUtil.d("onDownloadStart");
      if(sdkDownloadListener!=null){
        sdkDownloadListener.onDownloadStart(update);
      }
    }

    @Override
    public void onDownloadUpdate(final Update update,final int progress) throws RemoteException {
      LogUtil.d("onDownloadUpdate "+progress);

      if(sdkDownloadListener!=null){
        sdkDownloadListener.onDownloadUpdate(progress,update);
      }
    }

    @Override
    public void onDownloadSuccess(final Update update,final String apkPath) throws RemoteException {
      LogUtil.d("onDownloadSuccess "+apkPath);
      if(sdkDownloadListener!=null){
        sdkDownloadListener.onDownloadSuccess(apkPath,update);
      }
    }

    @Override
    public void onDownloadFailed(final Update update,final int errorCode,final String errorMessage) throws RemoteException {
      LogUtil.d("onDownloadFailed code "+errorCode+" message "+errorMessage);
      if(sdkDownloadListener!=null){
        sdkDownloadListener.onDownloadFailed(errorCode,errorMessage,update);
      }
    }

    @Override
    public void onShowUpdateDialog(final Update update) throws RemoteException {
      LogUtil.d("onShowUpdateDialog");
      if(sdkDownloadListener!=null){
        sdkDownloadListener.onShowUpdateDialog(update);
      }
    }

    @Override
    public void onReadyInstall(final Update update) throws RemoteException {
      LogUtil.d("onReadyInstall");
      if(sdkDownloadListener!=null){
        sdkDownloadListener.onReadyInstall(update);
      }
    }

    @Override
    public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {
      LogUtil.d("basicTypes");
      if(sdkDownloadListener!=null){
        sdkDownloadListener.basicTypes(anInt,aLong,aBoolean,aFloat,aDouble,aString);
      }
    }
  }
}
