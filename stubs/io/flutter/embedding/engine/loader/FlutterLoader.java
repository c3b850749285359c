/*
 * Stand-in for Flutter's io.flutter.embedding.engine.loader.FlutterLoader: names the app bundle
 * (there is no compiled Dart bundle here).
 */
package io.flutter.embedding.engine.loader;

public class FlutterLoader {
    private static final String APP_BUNDLE_PATH = "flutter_assets";

    public String findAppBundlePath() {
        return APP_BUNDLE_PATH;
    }
}
