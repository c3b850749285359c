/*
 * Numeric error codes from the server, grouped into session errors (1001, 1006) and register/login
 * errors (3001 to 3014).
 */
package com.renvivex.cc.constant

class ErrorCode {
    companion object {
        const val TOKEN_INVALID = 1001            // 需要重新登录

        const val PREEMPTIVE_LOGIN = 1006             // 异地登录

        /* register & login */
        const val USER_NOT_EXIST = 3001
        const val GET_VERIFY_NEED_PIC = 3010
        const val GET_VERIFY_PIC_ERROR = 3011
        const val DYNAMIC_CODE_ERROR = 3012
        const val DYNAMIC_CODE_INVALID = 3013
        const val PASSWORD_ERROR = 3014
    }
}
