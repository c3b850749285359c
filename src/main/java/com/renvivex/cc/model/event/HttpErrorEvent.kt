/*
 * Serializable event carrying an HTTP error code and an optional message.
 */
package com.renvivex.cc.model.event

import java.io.Serializable

data class HttpErrorEvent(val errorCode: Int, val message: String?) : Serializable
