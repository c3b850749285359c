package com.renvivex.cc.service.net.constant

class NetworkConstant {

    companion object {
        // Appended as the last part of the request signature input
        val OPTION_NUM: String = ""
    }

}
