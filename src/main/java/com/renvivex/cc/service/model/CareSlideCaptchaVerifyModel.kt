/*
 * Slide-captcha verification payload; type defaults to GT3_DATA_DEFAULT_TYPE, and every other
 * field is nullable.
 */
package com.renvivex.cc.service.model

import java.io.Serializable

data class CareSlideCaptchaVerifyModel (

    var type: Int = GT3SlideCaptchaKeyModel.GT3_DATA_DEFAULT_TYPE,

    var key: String?,

    var validate: String?,

    var seccode: String?,

    var phone: String?

) : Serializable
