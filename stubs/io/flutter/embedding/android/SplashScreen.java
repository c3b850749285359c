/*
 * Stand-in for Flutter's io.flutter.embedding.android.SplashScreen: a view shown until the Flutter
 * UI is up, then a transition.
 */
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public interface SplashScreen {

    View createSplashView(Context context, Bundle savedInstanceState);

    void transitionToFlutter(Runnable onTransitionComplete);
}
