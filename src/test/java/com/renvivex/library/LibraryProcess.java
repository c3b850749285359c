package com.renvivex.library;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;

import mcserver.MessageCenterServer;

/**
 * Robolectric gives each test a new Application but keeps the classes: this puts the push and
 * message center libraries back to the state of a new process (and the server stand-in to a fresh
 * one), so that each test starts them with its own Application.
 */
public final class LibraryProcess {
    private LibraryProcess() {
    }

    public static void restart() throws Exception {
        Class<?> core = Class.forName("com.renvivex.library.mc.core.MessageCenterCore");
        set(core, "applicationContext", null);
        ((Collection<?>) field(core, "onConnectionChangedListeners").get(null)).clear();
        set(Class.forName("com.renvivex.library.mc.core.RtmqBaseAdapter"), "sInstance", null);
        Class<?> push = Class.forName("com.renvivex.library.push.core.RenvivexPushCore");
        set(push, "sApplicationContext", null);
        set(push, "sNotificationHelper", null);
        set(push, "sConnectionListener", null);
        Class<?> adapter = Class.forName("com.renvivex.library.push.core.RtmqPushAdapter");
        Method getInstance = adapter.getDeclaredMethod("getInstance");
        getInstance.setAccessible(true);
        field(adapter, "mRtmqPushCallback").set(getInstance.invoke(null), null);
        set(Class.forName("com.renvivex.rtmq.push.jni.NativePush"), "sStopped", false);
        MessageCenterServer.reset();
    }

    public static Field field(Class<?> clazz, String name) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    public static void set(Class<?> clazz, String name, Object value) throws Exception {
        field(clazz, name).set(null, value);
    }
}
