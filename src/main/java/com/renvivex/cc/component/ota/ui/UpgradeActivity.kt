/*
 * Shows the upgrade prompt and starts the download. start packs the version record, manual flag,
 * channel, Update and force flag into intent extras, and initData reads them back in onCreate
 * before initView posts the dialog 500 ms later on the main thread. Confirming calls upgradeNow,
 * which checks the network and, for any channel but CHANNEL_BUGLY, binds the download service.
 * Once connected, the Update is handed to the service, the binding is released and the screen
 * closes. Any dismissal of the dialog also finishes the activity, and onDestroy drops a dialog
 * that has not yet been shown.
 */
package com.renvivex.cc.component.ota.ui

import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.evrebex.myou.IDownloadInterface
import com.evrebex.myou.update.DownLoadService
import com.evrebex.myou.update.model.Update
import com.renvivex.cc.R
import com.renvivex.cc.component.ota.UpgradeHelper
import com.renvivex.cc.repository.config.ConfigBusinessInfo
import com.renvivex.cc.repository.model.VersionBO
import com.renvivex.cc.util.NetworkUtil
import com.renvivex.cc.util.ToastUtil

/**
 * 软件升级界面
 */
class UpgradeActivity : FragmentActivity(), UpgradeDialogFragment.OnDismissListener {

    private var mIsManual = false
    private var mUpgradeInfoModel: VersionBO? = null
    private var mMengyouUpdate: Update? = null
    /**
     * Nullable in type, but initData always fills it, using CHANNEL_MENGYOU when the extra is
     * missing.
     */
    private var mUpdateChannel: Int? = null
    private var mIsForceUpgrade = false

    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Runs on the main looper after the delay; the cancel action does no work of its own, and
     * closing is left to onDismiss.
     */
    private val mPopDialogRunnable = Runnable {
        UpgradeDialogFragment.Builder(this)
            .setOnOKActionListener(object : UpgradeDialogFragment.OnActionListener {
                override fun onAction() {
                    upgradeNow()
                }
            })
            .setOnCancelActionListener(object : UpgradeDialogFragment.OnActionListener {
                override fun onAction() {
                }
            }).setOnDismissListener(this)
            .setVersionEntity(mUpgradeInfoModel)
            .setForceUpgrade(mIsForceUpgrade).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //关闭界面切换动画
        overridePendingTransition(0, 0)
        setContentView(R.layout.upgrade_activity)
        // initData must run first so the fields are set before the posted runnable reads them.
        initData()
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the pending runnable so a dialog is never shown for an activity destroyed within
        // the 500 ms window.
        mHandler.removeCallbacks(mPopDialogRunnable)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Every dismissal, confirmed or cancelled, ends this screen.
        finish()
    }

    private fun initData() {
        // The record arrives as a Serializable extra; it is null when the extra is missing.
        mUpgradeInfoModel = intent.getSerializableExtra(KEY_UPGRADE_INFO_MODEL) as VersionBO?
        mIsManual = intent.getBooleanExtra(KEY_UPGRADE_IS_MANUAL, false)
        mUpdateChannel = intent.getIntExtra(KEY_UPGRADE_CHANNEL, UpgradeHelper.CHANNEL_MENGYOU)
        mMengyouUpdate = intent.getParcelableExtra(KEY_UPGRADE_MENGYOU_UPDATE)
        mIsForceUpgrade =
            intent.getBooleanExtra(KEY_UPGRADE_IS_FORCE_UPGRADE, false)

        // Only automatic prompts use up the stored upgrade-prompt allowance; manual checks leave
        // it unchanged.
        if (!mIsManual) {
            ConfigBusinessInfo.getInstance().subtractUpgradeTimes()
        }
    }

    private fun initView() {
        // Delays the dialog by 500 ms instead of showing it during onCreate.
        mHandler.postDelayed(mPopDialogRunnable, 500)
    }

    /**
     * Without a network it only shows a toast; with one it shows the upgrading toast and then
     * starts the download.
     */
    internal fun upgradeNow() {
        try {
            if (!NetworkUtil.checkNetWork(this)) {
                ToastUtil.showMessage(this, R.string.web_common_network_exception_and_check)
            } else {
                ToastUtil.showMessage(this, R.string.upgrading, Toast.LENGTH_SHORT)
                // A null channel or any value other than CHANNEL_BUGLY falls through to
                // mengyouDownload.
                if (mUpdateChannel != null && mUpdateChannel == UpgradeHelper.CHANNEL_BUGLY) {
                    buglyDownload()
                } else {
                    mengyouDownload()
                }
            }
        } catch (throwable: Exception) {
            //忽略升级过程中的异常
        }
    }

    private fun mengyouDownload() {
        // Bound through the application: the dialog's dismissal finishes this screen before the
        // service connects, and a destroyed activity's bindings are dropped.
        applicationContext.bindService(
            Intent(
                this@UpgradeActivity,
                DownLoadService::class.java
            ), mMengYouServiceConnection, Context.BIND_AUTO_CREATE
        )
    }

    private fun buglyDownload() {

    }


    /**
     * Held in a field so the same object passed to bindService can later be passed to
     * unbindService.
     */
    private val mMengYouServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Log.d(TAG, "meng you download ...")
            // Without an Update there is nothing to download, so the method returns before the
            // interface is used.
            if (mMengyouUpdate == null) {
                Log.d(TAG, "meng you download update object is null...")
                return
            }
            try {
                // Wraps the raw binder in the download service's AIDL interface.
                val downloadInterface = IDownloadInterface.Stub.asInterface(service)
                downloadInterface.doDownload(0, mMengyouUpdate)
                // Unbinds through the application context, the same context used to bind; finish
                // closes the screen if the dismissal has not already done so.
                applicationContext.unbindService(this)
                finish()
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Log.d(TAG, "MengYou service disconnected")
        }
    }


    companion object {
        private const val TAG = "upgrade"
        /**
         * These keys are shared by start and initData; each pair must match for the values to come
         * through.
         */
        private const val KEY_UPGRADE_INFO_MODEL = "upgradeInfoModel"
        private const val KEY_UPGRADE_IS_MANUAL = "isManual"
        private const val KEY_UPGRADE_CHANNEL = "updateChannel"
        private const val KEY_UPGRADE_MENGYOU_UPDATE = "mengyouUpdate"
        private const val KEY_UPGRADE_IS_FORCE_UPGRADE = "isForceUpgrade"

        /**
         * Starts the screen only when both the record and the channel are non-null; otherwise it
         * shows a wrong-data toast and starts nothing.
         */
        fun start(
            context: Context,
            upgradeInfoModel: VersionBO?,
            isManual: Boolean,
            updateChannel: Int?,
            mengYouUpdate: Update?,
            isForceUpgrade: Boolean
        ) {
            if (upgradeInfoModel != null && updateChannel != null) {
                val intent = Intent(context, UpgradeActivity::class.java)
                intent.putExtra(KEY_UPGRADE_IS_MANUAL, isManual)
                intent.putExtra(KEY_UPGRADE_INFO_MODEL, upgradeInfoModel)
                intent.putExtra(KEY_UPGRADE_CHANNEL, updateChannel)
                intent.putExtra(KEY_UPGRADE_MENGYOU_UPDATE, mengYouUpdate)
                intent.putExtra(KEY_UPGRADE_IS_FORCE_UPGRADE, isForceUpgrade)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            } else {
                ToastUtil.showMessage(context, R.string.common_tip_wrong_data)
            }
        }
    }
}
