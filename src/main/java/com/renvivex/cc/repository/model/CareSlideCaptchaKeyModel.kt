/*
 * Serializable slide-captcha key result: a Boolean success flag with nullable challenge and gt
 * strings.
 */
package com.renvivex.cc.repository.model

import java.io.Serializable

data class CareSlideCaptchaKeyModel(
    val success: Boolean,
    val challenge: String?,
    val gt: String?
) : Serializable
