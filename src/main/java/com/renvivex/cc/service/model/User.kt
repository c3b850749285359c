/*
 * Immutable user profile whose six fields are all non-null strings.
 */
package com.renvivex.cc.service.model

data class User(
    val uid: String,
    val nickname: String,
    val phone: String,
    val photoUrl: String,
    val realName: String,
    val username: String

)
