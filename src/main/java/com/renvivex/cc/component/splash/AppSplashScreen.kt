/*
 * Implements the Flutter embedding SplashScreen contract, which asks for a splash view and for a
 * hook that receives a completion callback when control passes to Flutter.
 */
package com.renvivex.cc.component.splash

import android.content.Context
import android.os.Bundle
import android.view.View

import io.flutter.embedding.android.SplashScreen

class AppSplashScreen : SplashScreen {
    override fun createSplashView(context: Context, savedInstanceState: Bundle?): View? {
        TODO("Not yet implemented")
    }

    override fun transitionToFlutter(onTransitionComplete: Runnable) {
        TODO("Not yet implemented")
    }
}
