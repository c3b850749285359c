/*
 * Key result whose success is an Int defaulting to 1. Its companion also supplies the -1 type
 * default used by CareSlideCaptchaVerifyModel.
 */
package com.renvivex.cc.repository.model

import java.io.Serializable

data class GT3SlideCaptchaKeyModel(
    val success: Int = GT3_SLIDE_CAPTCHA_KEY_SUCCESS,
    val challenge: String?,
    val gt: String?
) : Serializable {
    companion object {
        const val GT3_SLIDE_CAPTCHA_KEY_SUCCESS = 1
        const val GT3_DATA_DEFAULT_TYPE = -1
    }
}
