/*
 * Immutable user record; only token is non-null, and every other field may be absent.
 */
package com.renvivex.cc.repository.model

data class UserInfo(
    val token: String,
    val uid: String?,
    val realName: String?,
    val phone: String?,
    val photoUrl: String?,
    val unitId: String?,
    val unitName: String?,
    val wechatUnionid: String?,
    val gender: Int?,
    val pushAlias: String?
)
