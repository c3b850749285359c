/*
 * Stand-in for Flutter's io.flutter.embedding.android.FlutterActivity (the engine cannot draw
 * here): takes the engine from provideFlutterEngine or creates its own, lets configureFlutterEngine
 * set it up (by default the app's GeneratedPluginRegistrant registers its plugins), runs the Dart
 * entry point, shows an empty view for the Flutter UI and calls onFlutterUiDisplayed once that view
 * is up (its "first frame"). The engine's DartSide plays the Flutter UI.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class FlutterActivity extends Activity {
    private static final String DEFAULT_DART_ENTRYPOINT = "main";

    private FlutterEngine flutterEngine;
    private boolean ownsEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = provideFlutterEngine(this);
        if (flutterEngine == null) {
            flutterEngine = new FlutterEngine(this);
            ownsEngine = true;
        }
        configureFlutterEngine(flutterEngine);
        DartExecutor executor = flutterEngine.getDartExecutor();
        if (!executor.isExecutingDart()) {
            executor.executeDartEntrypoint(new DartExecutor.DartEntrypoint(
                    FlutterInjector.instance().flutterLoader().findAppBundlePath(), DEFAULT_DART_ENTRYPOINT));
        }
        FrameLayout flutterView = new FrameLayout(this);
        setContentView(flutterView);
        // Runs once the view is attached to the shown window.
        flutterView.post(this::onFlutterUiDisplayed);
    }

    /** An engine for this activity, or null to let it create its own. */
    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
    }

    public void onFlutterUiDisplayed() {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ownsEngine) {
            flutterEngine.destroy();
        }
    }
}
