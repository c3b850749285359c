package com.renvivex.library.push.plugin.oppo;

public final class R {
    private R() {}

    public static final class string {
        public static final int app_name = 2131755083;

        private string() {}
    }
}
