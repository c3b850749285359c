package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's Flutter plugins with an engine (the file Flutter's tool generates into an
 * app); FlutterActivity's default configureFlutterEngine calls it.
 */
public final class GeneratedPluginRegistrant {

    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new com.renvivex.flutter.friday.FridayPlugin());
        flutterEngine.getPlugins().add(new com.renvivex.mcc.plugins.audio_plugin.AudioPlugin());
    }
}
