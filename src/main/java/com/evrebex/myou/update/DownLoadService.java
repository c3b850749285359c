/*
 * Bound service that obtains an update package and then installs it or reports it. A client binds,
 * registers IDownloadListener callbacks and calls doDownload with a mode. The service first looks
 * in the download folder for a file whose MD5 matches fullFileMd5; if none matches, it downloads
 * either the full package or a delta through Mortar. Downloads are checked against fileMd5, and
 * deltas are merged by BSTask with bspatch against the installed APK and then checked against
 * fullFileMd5. doInstall then reports success and, depending on the mode, launches the installer
 * or asks clients to show a dialog.
 */
package com.evrebex.myou.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.evrebex.mortar.Mortar;
import com.evrebex.mortar.MortarStatus;
import com.evrebex.mortar.OnDownloadListener;
import com.evrebex.myou.IDownloadInterface;
import com.evrebex.myou.IDownloadListener;
import com.evrebex.myou.R;
import com.evrebex.myou.update.model.Update;
import com.evrebex.myou.util.ActivityUtil;
import com.evrebex.myou.util.NotificationChannelHelper;
import com.evrebex.sdk.update.DeltaUpdate;
import com.evrebex.util.AppUtil;
import com.evrebex.util.LinuxUtil;
import com.evrebex.util.LogUtil;
import com.evrebex.util.MD5;
import com.evrebex.util.ToastUtil;

import java.io.File;

/**
 * 下载Service
 */

public class DownLoadService extends Service {

    private static final String MARK_DOWNLOAD = "download";
    private static final String MARK_LOCAL = "local";
    private static final int RETRY_TIME = 2 * 60 * 1000;
    private static final int MAX_RETRY = 3;
    private static final int PROGRESS_MAX = 100;

    /**
     * Modes for doDownload. DOWNLOAD_INSTALL installs as soon as the file is ready,
     * DOWNLOAD_DIALOG_INSTALL asks listeners to show a dialog once the file is ready,
     * DIALOG_DOWNLOAD_INSTALL only asks for the dialog, and DOWNLOAD_ONLY reports the file path.
     */
    public static final int DOWNLOAD_INSTALL = 0;
    public static final int DOWNLOAD_DIALOG_INSTALL = 1;
    public static final int DIALOG_DOWNLOAD_INSTALL = 2;
    public static final int DOWNLOAD_ONLY = 3;

    /**
     * Set by each doDownload call and read later by doInstall. A second call made before a
     * download completes therefore changes what the earlier download does when it finishes.
     */
    private int mType;
    private File mFolder;
    /**
     * Drops listeners whose process has died. Every broadcast must pair beginBroadcast with
     * finishBroadcast.
     */
    private RemoteCallbackList<IDownloadListener> downloadListeners = new RemoteCallbackList<>();
    private static int retry = 0;
    /**
     * File names are appended to this path by plain string concatenation. Only when the path ends
     * with a separator do files land inside mFolder, which is the folder foundInLocal scans.
     */
    private String mPath;

    private Notification mNotification;
    private NotificationManager mNotificationManager;

    private int mProgress;
    /**
     * The layout resource ID also serves as the notification ID for notify and cancel.
     */
    private int mNotificationLayoutID;

    @Override
    public void onCreate() {
        super.onCreate();

        mPath = PreferenceUtil.getDownloadPath(this);

        LogUtil.d("download path is " + mPath);

        mFolder = new File(mPath);

        if (!mFolder.exists()) {
            mFolder.mkdirs();
        }

        NotificationCompat.Builder builder
                = NotificationChannelHelper.getMYChanelNotificationCompatBuilder(this);

        mNotificationLayoutID = R.layout.mengyou_download_notification;
        mNotificationManager
                = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // refreshNotification later edits this RemoteViews through mNotification.contentView
        // before each re-post.
        builder.setContent(new RemoteViews(getPackageName(), mNotificationLayoutID));
        builder.setSmallIcon(android.R.drawable.sym_def_app_icon);
        builder.setOnlyAlertOnce(true);

        mNotification = builder.build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Work starts only through the binder's doDownload. The start intent is ignored, and the
        // return value only asks the system to recreate the service.
        return START_STICKY;
    }

    private void startDownload(final Update update, final File targetFile) {
        Mortar.getInstance(getApplicationContext())
                .download(getApplicationContext(), update, targetFile,
                        new OnDownloadListener() {
                    @Override
                    public void onStart() {
                        notifyStart(update);
                        refreshNotification();
                    }

                    @Override
                    public void onProgress(long received, long total) {
                        if (total == 0) {
                            LogUtil.d("文件大小为0");
                        }

                        // Uses long arithmetic, so large files don't overflow; for example,
                        // 5242880 of 10485760 bytes gives 50. A total of 0 counts as complete
                        // (100), and the cap below holds the value at 100 if received exceeds
                        // total.
                        int progress = total == 0 ? PROGRESS_MAX : (int) (received * 100 / total);
                        progress = Math.min(progress, PROGRESS_MAX);
                        LogUtil.d("Download " + progress + "%");

                        // Listeners and the notification are updated only when the whole
                        // percentage changes, not on every chunk.
                        if (mProgress != progress) {
                            notifyUpdate(update, progress);
                            refreshNotification();
                        }
                        mProgress = progress;
                    }

                    @Override
                    public void onSuccess(File downloadFile) {
                        // fileMd5 checks the downloaded artifact, whether patch or full package.
                        // fullFileMd5 is checked only for the final APK.
                        if (!MD5.checkMD5(update.fileMd5, downloadFile)) {
                            LogUtil.e("下载文件损坏");
                            downloadFile.delete();
                            notifyFailed(update, MortarStatus.LOCAL_FILE_INVALID.getCode(), "md5 not match after download");
                        } else {
                            if (update.delta) {
                                LogUtil.d("合并差分包 " + downloadFile.getPath());
                                // The merge runs in an AsyncTask, and stopSelf below is called
                                // without waiting for it.
                                new BSTask(update).execute(
                                        downloadFile.getPath(), MARK_DOWNLOAD);
                            } else {
                                LogUtil.d("安装整包 " + downloadFile.getPath());
                                mNotificationManager.cancel(mNotificationLayoutID);
                                doInstall(downloadFile, update);
                            }
                        }

                        stopSelf();
                    }

                    @Override
                    public void onFailure(MortarStatus status, String msg) {
                        ToastUtil.showLong(DownLoadService.this,
                                getString(R.string.download_failure) + status.getCode());
                        mNotificationManager.cancel(mNotificationLayoutID);
                        notifyFailed(update, status.getCode(), msg);
                        stopSelf();
                    }
                });
    }

    private void doInstall(File filePath, Update update) {

        if (filePath.exists()) {
            LogUtil.d("new apk path=" + filePath.getPath()
                    + filePath.getName() + "size=" + filePath.length());
            // Octal modes: the folder gets owner rwx and others r-x, and the APK gets owner rw and
            // others r, so processes outside this app can read it.
            LinuxUtil.exec(new String[]{"chmod", "705", filePath.getParent()});
            LinuxUtil.exec(new String[]{"chmod", "604", filePath.getPath()});

            LogUtil.d("下载完成！"
                    + filePath.getPath() + filePath.getName() + "size=" + filePath.length());

            notifySuccess(update, filePath.getAbsolutePath());

            // DIALOG_DOWNLOAD_INSTALL, DOWNLOAD_ONLY and unknown modes reach the default branch,
            // where notifySuccess is the only effect.
            switch (mType) {
                case DOWNLOAD_INSTALL:
                    ActivityUtil.startActivity(getBaseContext(), filePath);
                    break;
                case DOWNLOAD_DIALOG_INSTALL:
                    notifyShowDialog(update);
                    break;
                default:
                    break;
            }
        } else {
            LogUtil.e("文件不存在，下载失败");
        }

    }

    private void refreshNotification() {
        // The bar and the "downloaded N%" title both read mProgress, so it must be updated before
        // this call.
        mNotification.contentView.setProgressBar(
                R.id.mengyou_progress_bar, PROGRESS_MAX, mProgress, false);
        mNotification.contentView.setTextViewText(
                R.id.mengyou_notification_title, getString(R.string.downloaded) + mProgress + "%");

        mNotification.contentView.setImageViewResource(R.id.mengyou_notification_icon,
                getApplicationInfo().icon);
        mNotificationManager.notify(mNotificationLayoutID, mNotification);
    }

    private boolean foundInLocal(Update update, File file) {
        // listFiles returns null when the path is not a readable directory. Each entry is hashed
        // in full.
        if (file.listFiles() == null) {
            return false;
        }

        for (File localFile : file.listFiles()) {
            String outMd5 = MD5.calculateMD5(localFile);
            LogUtil.d("Local file " + localFile.getAbsolutePath()
                    + " md5 : " + outMd5
                    + ", update fullFileMd5 md5 : " + update.fullFileMd5);
            // The match is by content only. Callers then use the file named after fullFileMd5, not
            // necessarily this localFile.
            if (MD5.checkMD5(update.fullFileMd5, localFile)) {
                //文件存在
                return true;
            }
        }
        return false;
    }

    @Deprecated
    private class BSTask extends AsyncTask<String, String, File> {

        private Update mUpdate;

        public BSTask(Update update) {
            super();
            mUpdate = update;
        }

        @Override
        protected File doInBackground(String... filePaths) {

            // The currently installed APK serves as the old file for bspatch.
            File bsPatchInFile = AppUtil.getApkFile(DownLoadService.this);

            // execute passes the patch path and a mark. Only the first element is used, but at
            // least two are required.
            if (bsPatchInFile == null || filePaths.length < 2 || mUpdate == null) {
                return null;
            }

            File bsPatchPath = new File(filePaths[0]);
            // The merged output is named after fullFileMd5. This is the same name doDownload looks
            // up, so a later call finds it through foundInLocal.
            File file = new File(mPath + mUpdate.fullFileMd5);

            LogUtil.d("开始合并差分包，原包路径"
                    + bsPatchInFile.getPath() + " 合并后生成路径：" + file.getPath()
                    + " 差分包路径：" + bsPatchPath.getPath());

            DeltaUpdate.bspatch(bsPatchInFile.getPath(), file.getPath(), bsPatchPath.getPath());

            LogUtil.d("结束合并差分包");

            // The patch is deleted whether or not the merge produced a valid file.
            bsPatchPath.delete();

            return file;
        }

        @Override
        protected void onPostExecute(File unPatchFile) {

            // Null comes only from the early return in doInBackground.
            if (unPatchFile == null) {
                LogUtil.e("patch error");
                notifyFailed(mUpdate, MortarStatus.LOCAL_FILE_INVALID.getCode(), "patch error");
                return;
            }

            // This check runs after the merge, so an empty fullFileMd5 still costs a full bspatch
            // before it is rejected.
            if (TextUtils.isEmpty(mUpdate.fullFileMd5)) {
                LogUtil.e("fullFileMd5 incorrect " + mUpdate.fullFileMd5);
                notifyFailed(mUpdate, MortarStatus.LOCAL_FILE_INVALID.getCode(), "fullFileMd5 incorrect");
                return;
            }

            if (MD5.checkMD5(mUpdate.fullFileMd5, unPatchFile)) {
                LogUtil.d("安装合并完差分的整包");
                doInstall(unPatchFile, mUpdate);

            } else {
                LogUtil.e("bspatch failed, make sure local app is the one you upload"
                        + mUpdate.fullFileMd5);
                // The invalid merged file is removed so that the next doDownload call does not
                // find it.
                unPatchFile.delete();
                notifyFailed(mUpdate, MortarStatus.LOCAL_FILE_INVALID.getCode(), "bspatch failed");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // kill unregisters every listener and blocks later registrations.
        downloadListeners.kill();
        mNotificationManager.cancel(mNotificationLayoutID);
    }

    /**
     * A single binder is shared by all clients that bind.
     */
    private IBinder mBinder = new DownloadBinder();

    private void notifySuccess(Update update, String path) {
        LogUtil.d("success file is " + path);
        // N is a snapshot of the registered listeners. A RemoteException from one listener is
        // logged and the loop moves on to the next.
        int N = downloadListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                downloadListeners.getBroadcastItem(i).onDownloadSuccess(update, path);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        downloadListeners.finishBroadcast();
    }

    private void notifyFailed(Update update, int responseCode, String msg) {
        LogUtil.d("failed message is " + msg + "response code is " + responseCode);
        int N = downloadListeners.beginBroadcast();

        for (int i = 0; i < N; i++) {
            try {
                downloadListeners.getBroadcastItem(i).onDownloadFailed(update, responseCode, msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        downloadListeners.finishBroadcast();
    }

    private void notifyUpdate(Update update, int progress) {
        LogUtil.d("progress is " + progress);
        int N = downloadListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                downloadListeners.getBroadcastItem(i).onDownloadUpdate(update, progress);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        downloadListeners.finishBroadcast();
    }

    private void notifyStart(Update update) {
        LogUtil.d("start");
        int N = downloadListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                downloadListeners.getBroadcastItem(i).onDownloadStart(update);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        downloadListeners.finishBroadcast();
    }

    private void notifyShowDialog(Update update) {
        LogUtil.d("show dialog");
        int N = downloadListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                downloadListeners.getBroadcastItem(i).onShowUpdateDialog(update);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        downloadListeners.finishBroadcast();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public final class DownloadBinder extends IDownloadInterface.Stub {

        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat,
                               double aDouble, String aString) throws RemoteException {
        }

        @Override
        public void registerListener(IDownloadListener listener) throws RemoteException {
            if (listener != null) {
                downloadListeners.register(listener);
            }
        }

        @Override
        public void unRegisterListener(IDownloadListener listener) throws RemoteException {
            if (listener != null) {
                downloadListeners.unregister(listener);
            }
        }

        @Override
        public void doDownload(int type, Update update) throws RemoteException {
            LogUtil.d("Download server download type is : " + type + " and Update is " + update);
            mType = type;
            // The local file is assumed to be named after fullFileMd5, the same name
            // downloadFromServer and BSTask write.
            File file = new File(mPath + update.fullFileMd5);
            switch (mType) {
                case DOWNLOAD_INSTALL:
                    // A local hit installs without contacting the server, and the service then
                    // stops itself.
                    if (foundInLocal(update, mFolder)) {
                        LogUtil.d("prepareToInstall Type.DOWNLOAD_INSTALL!");
                        doInstall(file, update);
                        stopSelf();
                    } else {
                        downloadFromServer(update);
                    }

                    break;
                case DOWNLOAD_DIALOG_INSTALL:
                    if (foundInLocal(update, mFolder)) {
                        notifyShowDialog(update);
                        stopSelf();
                    } else {
                        downloadFromServer(update);
                    }

                    break;
                case DIALOG_DOWNLOAD_INSTALL:
                    // No file is fetched in this mode; listeners are only asked to show the
                    // dialog.
                    notifyShowDialog(update);
                    stopSelf();
                    break;
                case DOWNLOAD_ONLY:
                    if (foundInLocal(update, mFolder)) {
                        notifySuccess(update, file.getAbsolutePath());
                        stopSelf();
                    } else {
                        downloadFromServer(update);
                    }
                    break;
                // An unknown type triggers no callbacks and does not stop the service.
                default:
                    break;
            }
        }

    }

    /**
     * 从升级服务器下载升级包
     *
     * @param update 服务器升级包的描述
     */
    private void downloadFromServer(Update update) {
        LogUtil.d("request : \n " + update.downloadUrl);
        // A delta is saved as fileMd5 plus ".patch" (for example "abc" becomes "abc.patch" under
        // mPath), and a full package is saved under fullFileMd5. Saving under fullFileMd5 lets a
        // later doDownload find the package locally.
        startDownload(update, update.delta ? new File(mPath + update.fileMd5 + ".patch")
                : new File(mPath + update.fullFileMd5));
    }
}
