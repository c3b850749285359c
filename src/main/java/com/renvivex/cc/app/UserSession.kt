/*
 * Holds the logged-in user only in memory. Every getter returns null before setUserInfo is called
 * or after logout.
 */
package com.renvivex.cc.app

import com.renvivex.cc.repository.model.UserInfo

object UserSession {
    private var mUserInfo: UserInfo? = null

    fun getPushAlias(): String? {
        return mUserInfo?.pushAlias
    }

    fun setUserInfo(userInfo: UserInfo?) {
        mUserInfo = userInfo
    }

    fun getUserID(): String? {
        return mUserInfo?.uid
    }

    fun getToken(): String? {
        return mUserInfo?.token
    }

    fun logout() {
        mUserInfo = null
    }
}
