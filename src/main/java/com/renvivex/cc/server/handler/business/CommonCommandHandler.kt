package com.renvivex.cc.server.handler.business

import com.renvivex.cc.server.handler.base.BaseCommandHandler
import com.renvivex.cc.server.handler.base.ICommandReplier

class CommonCommandHandler @JvmOverloads constructor(defaultReplier: ICommandReplier? = null) :
    BaseCommandHandler(defaultReplier) {

    /**
     * Calls init() after BaseCommandHandler is constructed with the optional default replier.
     */
    init {
        init()
    }

    override fun init() {

    }

    companion object {

    }
}
