/*
 * Serializable holder for the three nullable geetest challenge, validate and seccode strings.
 */
package com.renvivex.cc.repository.model

import java.io.Serializable

data class GT3SlideCaptchaVerifyModel(
    val geetest_challenge: String?,
    val geetest_validate: String?,
    val geetest_seccode: String?
) : Serializable
