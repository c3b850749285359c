/*
 * Keeps one FlutterEngineGroup for the process and starts engines from it that run the Dart
 * entrypoint flutterContainer from the app bundle. init must run first; otherwise
 * createFlutterEngine throws UninitializedPropertyAccessException from the lateinit field.
 */
package com.renvivex.cc.server.container.flutter

import android.app.Activity
import android.content.Context
import io.flutter.FlutterInjector
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineGroup
import io.flutter.embedding.engine.dart.DartExecutor

object FlutterContainerHelper {

    private lateinit var mFlutterEngineGroup: FlutterEngineGroup

    fun init(context: Context) {
        mFlutterEngineGroup = FlutterEngineGroup(context)
    }

    fun createFlutterEngine(activity: Activity): FlutterEngine {
        val engineEntrypoint = DartExecutor.DartEntrypoint(
            FlutterInjector.instance().flutterLoader().findAppBundlePath(),
            "flutterContainer"
        )
        return mFlutterEngineGroup.createAndRunEngine(activity, engineEntrypoint)
    }

}
