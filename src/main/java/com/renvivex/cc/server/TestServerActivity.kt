/*
 * Provides a test screen with one button that pushes a fixed "testCallback" action to the Flutter
 * client through MainServerManager's bridge.
 */
package com.renvivex.cc.server

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.renvivex.cc.R
import com.renvivex.cc.server.container.flutter.MainServerManager
import org.json.JSONObject

class TestServerActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.server_test_activity)
        val sendMessageToClientBtn = findViewById<Button>(R.id.send_message_to_client_btn)
        // Sends a fixed test message straight to Flutter. It is silently dropped if
        // MainServerManager.init has not run yet.
        sendMessageToClientBtn.setOnClickListener { view: View? ->
            val jsonObject = JSONObject()
            // The payload uses the same action and params envelope that ServerManager.sendAction
            // builds. Here it is sent through MainServerManager rather than ServerManager.
            jsonObject.put("action", "testCallback")
            val paramsJo = JSONObject()
            paramsJo.put("name", "jdoe")
            jsonObject.put("params", paramsJo)
            val data = jsonObject.toString()
            MainServerManager.getBridge()?.executeActionToClient(data)
        }
    }
}
