/*
 * Checks the audio plugin's channel answers against Robolectric's AudioManager shadow.
 * startFlutter builds a FlutterActivity and keeps its Dart side and AudioManager; each test sets
 * up the shadow, calls the channel, then inspects the answer and the shadow.
 */
package com.renvivex.mcc.plugins.audio_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.dart.DartSide;
import io.flutter.plugin.common.FlutterException;

@RunWith(RobolectricTestRunner.class)
public class AudioPluginTest {
    private static final String CHANNEL = "renvivex.flutter/audio";

    private DartSide dart;
    private AudioManager audioManager;

    @Before
    public void startFlutter() {
        FlutterActivity activity = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartSide();
        audioManager = activity.getSystemService(AudioManager.class);
    }

    @Test
    public void stopMusicTakesAudioFocusAndGetRingerModeAnswersTheMode() {
        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

        // getRingerMode answers the mode set on the AudioManager before the call, vibrate here.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, dart.invokeMethod(CHANNEL, "getRingerMode", null).get());
        // stopMusic answers true after asking for gain focus on the music stream; the shadow's
        // last focus request shows both values.
        assertEquals(true, dart.invokeMethod(CHANNEL, "stopMusic", null).get());
        ShadowAudioManager.AudioFocusRequest focus = shadowOf(audioManager).getLastAudioFocusRequest();
        assertEquals(AudioManager.STREAM_MUSIC, focus.streamType);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, focus.durationHint);
        // playMusic's answer is empty.
        assertTrue(dart.invokeMethod(CHANNEL, "playMusic", null).isEmpty());
    }

    @Test
    public void stopMusicWithoutFocusAnswersAnError() {
        // The shadow fails the next focus request, so stopMusic must answer with error code
        // STOP_MUSIC_ERROR instead of success.
        shadowOf(audioManager).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);

        try {
            dart.invokeMethod(CHANNEL, "stopMusic", null).get();
            fail("stopMusic answered success without audio focus");
        } catch (FlutterException e) {
            assertEquals("STOP_MUSIC_ERROR", e.code);
        }
    }
}
