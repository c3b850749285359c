/*
 * Pairs a non-null token string with a non-null User.
 */
package com.renvivex.cc.service.model

data class UserInfo (
    val token: String,
    val user: User
)
