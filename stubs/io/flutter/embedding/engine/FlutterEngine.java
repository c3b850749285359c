/*
 * Stand-in for Flutter's io.flutter.embedding.engine.FlutterEngine (the engine and its Dart VM
 * cannot run here): holds the DartExecutor (channels and the DartSide through which a run plays
 * the Flutter UI) and the plugins attached to this engine.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.dart.DartSide;
import io.flutter.embedding.engine.plugins.PluginRegistry;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PluginRegistry plugins;

    public FlutterEngine(Context context) {
        plugins = new PluginRegistry(context.getApplicationContext(), this);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    /** The Dart program's end of this engine's channels. */
    public DartSide getDartSide() {
        return dartExecutor.getDartSide();
    }

    /** Detaches every plugin; the engine is not used afterwards. */
    public void destroy() {
        plugins.removeAll();
    }
}
