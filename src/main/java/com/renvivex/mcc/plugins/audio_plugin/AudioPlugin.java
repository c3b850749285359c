/*
 * Flutter plugin that answers two calls on its method channel: stopMusic requests permanent audio
 * focus for the music stream, and getRingerMode returns the device ringer mode. The channel and
 * the application context are set when the engine attaches and cleared when it detaches, so calls
 * only work in between.
 */
package com.renvivex.mcc.plugins.audio_plugin;

import android.content.Context;
import android.media.AudioManager;

import androidx.core.content.ContextCompat;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Answers "stopMusic" and "getRingerMode" on the "renvivex.flutter/audio" channel.
 */
public class AudioPlugin implements MethodChannel.MethodCallHandler, FlutterPlugin {
    private MethodChannel methodChannel;
    private Context applicationContext;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        onAttachedToEngine(binding.getApplicationContext(), binding.getBinaryMessenger());
    }

    private void onAttachedToEngine(Context context, BinaryMessenger binaryMessenger) {
        applicationContext = context;
        methodChannel = new MethodChannel(binaryMessenger, "renvivex.flutter/audio");
        methodChannel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Clearing the handler stops the channel from routing further calls to this instance.
        applicationContext = null;
        methodChannel.setMethodCallHandler(null);
        methodChannel = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("stopMusic")) {
            if (stopMusic()) {
                result.success(true);
            } else {
                result.error("STOP_MUSIC_ERROR", "stop music error", null);
            }
        } else if (call.method.equals("getRingerMode")) {
            // Returns the AudioManager ringer mode constant as an int.
            result.success(getRingerMode());
        } else {
            // Any other method name is reported as not implemented.
            result.notImplemented();
        }
    }

    private boolean stopMusic() {
        // Taking permanent focus with no listener makes other players that respect audio focus
        // stop; the result is whether the system granted it.
        int result = ContextCompat.getSystemService(applicationContext, AudioManager.class).requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private int getRingerMode() {
        return ContextCompat.getSystemService(applicationContext, AudioManager.class).getRingerMode();
    }
}
