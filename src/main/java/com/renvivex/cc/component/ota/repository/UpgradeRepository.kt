/*
 * Fetches the backend version record: getUpgradeInfo passes ConfigService's version observable and
 * the caller's callback to the base class's triggerObservableWithCallBack and returns the
 * Disposable it gives.
 */
package com.renvivex.cc.component.ota.repository

import com.renvivex.cc.repository.model.VersionBO
import com.renvivex.cc.repository.net.BaseRepository
import com.renvivex.cc.repository.net.IGetDataCallback
import com.renvivex.cc.repository.net.business.ConfigService
import io.reactivex.disposables.Disposable

class UpgradeRepository : BaseRepository() {

    /**
     * Created on the first getUpgradeInfo call.
     */
    private val configService: ConfigService by lazy { ConfigService() }

    fun getUpgradeInfo(callback: IGetDataCallback<VersionBO>): Disposable? {
        return triggerObservableWithCallBack(configService.getVersionInfo(), callback)
    }

}
