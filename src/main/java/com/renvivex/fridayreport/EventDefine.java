/*
 * Groups string constants for events: event property keys, the built-in event codes, and the crash
 * type labels passed to FridayAnalyzeAgent.onError.
 */
package com.renvivex.fridayreport;

public interface EventDefine {

    /**
     * Because it is nested in an interface, this class and its siblings are implicitly public and
     * static and are reached as EventDefine.EventProps and so on.
     */
    class EventProps {

        /**
         * Protected, so a subclass would compile, but any construction still throws.
         */
        protected EventProps() {
            throw new IllegalAccessError(Define.UTILITY_CLASS);
        }

        public static final String SDK = "$sdk";
        public static final String TS = "$ts";
        public static final String CODE = "$code";
        public static final String SESSION_ID = "session_id";
        public static final String VALUE = "value";
        public static final String DURATION = "duration";
        public static final String NAME = "name";
    }

    class EventCode {

        protected EventCode() {
            throw new IllegalAccessError(Define.UTILITY_CLASS);
        }

        public static final String PAGE_VIEW = "page_view";
        public static final String APP_DURATION = "app_duration";
        public static final String BUTTON_CLICK = "button_click";
        public static final String CRASH = "crash";
    }

    class CrashType {

        protected CrashType() {
            throw new IllegalAccessError(Define.UTILITY_CLASS);
        }

        public static final String JAVA_CRASH = "JavaCrash";
        public static final String ANR = "ANR";
    }
}
