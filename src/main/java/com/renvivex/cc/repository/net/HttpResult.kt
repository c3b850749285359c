package com.renvivex.cc.repository.net

/**
 * The backend's reply envelope: code 0 is success, message tells why not, data is the payload.
 */
class HttpResult<T>(val code: Int, val message: String?, val data: T)
