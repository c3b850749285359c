/*
 * Checks for an app update and decides whether to show the upgrade screen. checkAndUpdate records
 * whether the user started the check, puts a fresh result listener on a shared update agent that
 * is built once, and asks it to check. When the agent reports an update, fetchUpgradeConfigInfo
 * loads the backend version record and compares its version with the agent's version name. On a
 * match, UpgradeActivity is started if the check was manual, the stored config allows a prompt, or
 * shouldForceUpgrade says so. A ready-to-install callback instead broadcasts the Update to the
 * app's own package.
 */
package com.renvivex.cc.component.ota

import android.content.Intent
import android.util.Log
import com.evrebex.myou.update.MengYouUpdateAgent
import com.evrebex.myou.update.MengYouUpdateListener
import com.evrebex.myou.update.SimpleMengYouDownloadListener
import com.evrebex.myou.update.model.Update
import com.renvivex.cc.CloudClassApplication
import com.renvivex.cc.R
import com.renvivex.cc.component.ota.repository.UpgradeRepository
import com.renvivex.cc.component.ota.ui.UpgradeActivity
import com.renvivex.cc.repository.config.ConfigBusinessInfo
import com.renvivex.cc.repository.model.VersionBO
import com.renvivex.cc.repository.net.IGetDataCallback
import com.renvivex.cc.util.AppUtils
import com.renvivex.cc.util.ToastUtil
import com.renvivex.mobile.util.StringUtils

/**
 * 软件升级帮助类
 */
object UpgradeHelper {

    const val TAG = "UpgradeHelper"

    /**
     * Written by every checkAndUpdate call and read only later, when the backend result arrives,
     * so the value seen is that of the most recent call.
     */
    private var sIsManual = false
    private val sUpgradeRepository = UpgradeRepository()
    /**
     * Built on first use by getMengYouUpdateAgent and reused, so its download listener is set once
     * while the update listener is replaced on every check.
     */
    private var sMengYouUpdateAgent: MengYouUpdateAgent? = null

    /**
     * Passed through to UpgradeActivity, which picks its download path by comparing against
     * CHANNEL_BUGLY; any other value takes the CHANNEL_MENGYOU path.
     */
    const val CHANNEL_MENGYOU = 0
    const val CHANNEL_BUGLY = 1

    fun checkAndUpdate(isManual: Boolean) {
        sIsManual = isManual

        val updateAgent = getMengYouUpdateAgent()
        // The agent keeps one update listener, so each call replaces the previous one.
        updateAgent.setUpdateListener(object : MengYouUpdateListener() {
            override fun onUpdateReturned(updateStatus: Int, updateInfo: Update?) {
                super.onUpdateReturned(updateStatus, updateInfo)
                Log.d(TAG, "MYou upgrade info : ${updateInfo?.toString()}")
                // Only status 0 with a non-null Update goes on; any other status ends here after
                // the log.
                if (updateStatus == 0 && updateInfo != null) {
                    // The agent's versionName becomes policyVersion, which must equal the
                    // backend's version for a prompt to appear.
                    fetchUpgradeConfigInfo(updateInfo.versionName, CHANNEL_MENGYOU, updateInfo)
                }
            }

            override fun onUpdateError(errorCode: Int) {
                super.onUpdateError(errorCode)
                Log.d(TAG, "MYou upgrade error : $errorCode")
            }
        })
        updateAgent.updateOnlyCheck()
    }


    /**
     * Creates the agent with the application instance on the first call, then returns the same
     * instance every time.
     */
    private fun getMengYouUpdateAgent(): MengYouUpdateAgent {
        if (sMengYouUpdateAgent == null) {
            sMengYouUpdateAgent = MengYouUpdateAgent(
                CloudClassApplication.getInstance(),
                false
            ).apply {
                setUpdateOnlyWifi(false)
                setDownloadListener(object :
                    SimpleMengYouDownloadListener() {
                    // A second route into fetchUpgradeConfigInfo, taken only when the Update
                    // reports hasUpdate.
                    override fun onShowUpdateDialog(updateInfo: Update?) {
                        if (updateInfo != null && updateInfo.hasUpdate) {
                            fetchUpgradeConfigInfo(updateInfo.versionName, CHANNEL_MENGYOU, updateInfo)
                        } else {
                            Log.e(TAG, "there's not update or update is null")
                        }
                    }

                    override fun onReadyInstall(updateInfo: Update?) {
                        if (updateInfo != null && updateInfo.hasUpdate) {
                            // setPackage limits delivery to receivers inside this app, which get
                            // the Update under the "update" extra.
                            val intent = Intent("action.broadcast.myota.download").apply {
                                setPackage(CloudClassApplication.getInstance().packageName)
                                putExtra("update", updateInfo)
                            }
                            CloudClassApplication.getInstance().sendBroadcast(intent)
                        } else {
                            Log.e(TAG, "there's not update or update is null")
                        }
                    }
                })
            }
        }
        return sMengYouUpdateAgent!!
    }

    /**
     * 请求Cube业务后台配置信息
     */
    fun fetchUpgradeConfigInfo(
        policyVersion: String,
        upgradeChannel: Int,
        mengYouUpdate: Update?
    ) {
        // The backend call is asynchronous; the decision below runs in its callback with the
        // arguments captured here.
        sUpgradeRepository.getUpgradeInfo(object : IGetDataCallback<VersionBO> {
            override fun onSuccess(data: VersionBO) {
                if (data != null) {
                    val newestVersion = data.version
                    Log.d(TAG, "Cube-Business upgrade info :  $data ")

                    // 判断版本号
                    if (policyVersion == newestVersion) {
                        // 判断是否是手动检测或继续检测或强制升级
                        val canPopUpgradeDialog =
                            ConfigBusinessInfo.getInstance().canPopUpgradeDialog(newestVersion)
                        // Computed before the gate because a forced upgrade opens the screen even
                        // when the prompt limit has been reached.
                        val isForceUpgrade = shouldForceUpgrade(data)
                        // Example: an automatic check where canPopUpgradeDialog is false still
                        // opens the screen if isForceUpgrade is true; a manual check always opens
                        // it.
                        if (sIsManual || (!sIsManual && canPopUpgradeDialog) || isForceUpgrade) {
                            val context =
                                CloudClassApplication.getInstance().applicationContext
                            // Started from the application context; start adds
                            // FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an
                            // activity from a context that is not an activity.
                            UpgradeActivity.start(
                                context,
                                data,
                                sIsManual,
                                upgradeChannel,
                                mengYouUpdate,
                                isForceUpgrade
                            )
                        }
                    } else {
                        // Different versions are reported as already newest, and only to a user
                        // who asked; automatic checks stay silent.
                        if (sIsManual) {
                            ToastUtil.showMessage(
                                CloudClassApplication.getInstance(),
                                CloudClassApplication.getInstance()
                                    .getString(R.string.upgrade_has_already_newest)
                            )
                        }
                    }
                }
            }

            // Backend failures are only logged; no screen or toast follows.
            override fun onError(code: Int, errorInfo: String?) {
                Log.e(TAG, "MYou happen upgrade error : $code")
            }
        })
    }

    /**
     * Returns false for null input; otherwise the server's force flag or a too-old installed
     * version makes it true.
     */
    fun shouldForceUpgrade(upgradeInfo: VersionBO?): Boolean {
        if (upgradeInfo == null) {
            return false
        }
        // A null server flag counts as false.
        var shouldForceUpgrade = upgradeInfo.isForceUpgrade ?: false
        val minAvailableVersion = upgradeInfo.minAvailableVersion
        // A blank minAvailableVersion skips the comparison, leaving the flag alone to decide. When
        // it is set, a compareVersion result of -1 against the installed version forces the
        // upgrade.
        if (StringUtils.isBlank(minAvailableVersion).not()) {
            // Combined with OR, so a true server flag can never be turned off by the version
            // comparison.
            shouldForceUpgrade =
                shouldForceUpgrade || (AppUtils.compareVersion(
                    CloudClassApplication.getInstance().run { packageManager.getPackageInfo(packageName, 0).versionName },
                    minAvailableVersion
                ) == -1)
        }
        return shouldForceUpgrade
    }
}
