/*
 * Mutable verification request for verifyCaptcha. Type defaults to -1 from
 * GT3SlideCaptchaKeyModel, and the other fields are nullable.
 */
package com.renvivex.cc.repository.model

import java.io.Serializable

data class CareSlideCaptchaVerifyModel(
    var type: Int = GT3SlideCaptchaKeyModel.GT3_DATA_DEFAULT_TYPE, var key: String?, var validate: String?, var seccode: String?,
    var phone: String?
) : Serializable
