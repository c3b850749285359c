/*
 * Slide-captcha key response whose success is an integer defaulting to 1; its constants also
 * supply the default for CareSlideCaptchaVerifyModel.type.
 */
package com.renvivex.cc.service.model

import java.io.Serializable

data class GT3SlideCaptchaKeyModel (

    val success: Int = GT3_SLIDE_CAPTCHA_KEY_SUCCESS,

    val challenge: String?,

    val gt: String?

) : Serializable {
    companion object {
        const val GT3_SLIDE_CAPTCHA_KEY_SUCCESS = 1
        const val GT3_DATA_DEFAULT_TYPE = -1
    }

}
