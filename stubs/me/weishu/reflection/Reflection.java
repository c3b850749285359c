/*
 * Stand-in for FreeReflection (me.weishu.reflection): the real one lifts Android's hidden-API
 * restrictions for the process. On this JVM host there is nothing to unseal.
 */
package me.weishu.reflection;

import android.content.Context;

public final class Reflection {
    private Reflection() {
    }

    /** 0: success, as the real call reports when nothing blocks reflection. */
    public static int unseal(Context context) {
        return 0;
    }
}
