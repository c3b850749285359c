/*
 * Holds the challenge, validate and seccode strings of a solved slide captcha, each nullable.
 */
package com.renvivex.cc.service.model

import java.io.Serializable

data class GT3SlideCaptchaVerifyModel(

    val geetest_challenge: String?,

    val geetest_validate: String?,

    val geetest_seccode: String?

) : Serializable
