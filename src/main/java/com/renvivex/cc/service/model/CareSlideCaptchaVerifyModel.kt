package com.renvivex.cc.service.model

import java.io.Serializable

/**
 * type defaults to -1. The other fields are nullable and have no default.
 */
data class CareSlideCaptchaVerifyModel (

    var type: Int = -1,

    var key: String?,

    var validate: String?,

    var seccode: String?,

    var phone: String?

) : Serializable
