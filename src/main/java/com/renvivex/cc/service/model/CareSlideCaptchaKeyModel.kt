/*
 * Slide-captcha key response with a boolean success and nullable challenge and gt values.
 */
package com.renvivex.cc.service.model

import java.io.Serializable

data class CareSlideCaptchaKeyModel(

    val success: Boolean,

    val challenge: String?,

    val gt: String?

) : Serializable
