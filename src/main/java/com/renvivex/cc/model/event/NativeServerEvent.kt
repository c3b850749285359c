/*
 * Serializable event: a type code (1 for user agreement) and an optional payload.
 */
package com.renvivex.cc.model.event

import java.io.Serializable

data class NativeServerEvent(val type: Int, val data: Any? = null) : Serializable {

    companion object {

        const val TYPE_USER_AGREE = 1

    }

}
