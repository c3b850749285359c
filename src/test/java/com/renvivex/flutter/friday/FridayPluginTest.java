/*
 * Drives the analytics SDK both through the Flutter method channel and directly under Robolectric,
 * then checks what reaches the report routes, the on-disk cache, session bookkeeping, crash
 * handling and ANR parsing. Before each test, startFlutter starts the StubServer, resets the SDK's
 * static state through newProcess, builds a FlutterActivity, and records how many requests
 * ReportRoutes has already taken. Channel calls go through call, which returns the answer that
 * get() gives back. awaitReported then pumps sendEvents and the main looper until a matching event
 * appears. The later tests reach the cache, record manager, trace parser and watchdog without the
 * channel.
 */
package com.renvivex.flutter.friday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.renvivex.fridayreport.AnalyzeConfig;
import com.renvivex.fridayreport.FridayAnalyzeAgent;
import com.renvivex.fridayreport.internal.ContextHelper;
import com.renvivex.fridayreport.internal.EventManager;
import com.renvivex.fridayreport.internal.IDataSourceCallBack;
import com.renvivex.fridayreport.internal.RecordDataManager;
import com.renvivex.fridayreport.internal.bean.CustomEvent;
import com.renvivex.fridayreport.internal.crash.JavaCrashHandler;
import com.renvivex.fridayreport.internal.crash.anr.ANRTrace;
import com.renvivex.fridayreport.internal.crash.anr.ANRTraceParser;
import com.renvivex.fridayreport.internal.crash.anr.ANRWatchDog;
import com.renvivex.fridayreport.internal.impl.DiskBasedCache;

import com.renvivex.library.LibraryProcess;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.dart.DartSide;
import io.flutter.plugin.common.MethodCall;
import stubserver.ReportRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FridayPluginTest {
    /**
     * Channel name the plugin answers on; both call and the receivedCalls lookup use it.
     */
    private static final String CHANNEL = "friday_plugin";

    private FlutterActivity activity;
    private DartSide dart;
    /**
     * Count of requests the report routes had taken before this test, so the strategy test can
     * slice off only its own requests from received().
     */
    private int receivedBefore;

    @Before
    public void startFlutter() throws Exception {
        // The server is started first so it is already up before any SDK code runs in this test.
        StubServer.start();
        // The reset runs before the activity exists, so this test's plugin sees none of the
        // previous test's SDK state.
        newProcess();
        activity = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartSide();
        receivedBefore = ReportRoutes.received().size();
    }

    /** Robolectric keeps the classes between tests: put the analytics SDK back to a new process's state. */
    private static void newProcess() throws Exception {
        // The earlier manager gets its release call before its reference is cleared; it is null
        // when no earlier test initialised the SDK.
        EventManager manager = (EventManager) LibraryProcess.field(FridayAnalyzeAgent.class, "sEventManager").get(null);
        if (manager != null) {
            manager.release();
        }
        // Puts the init flags and the crash handler's instance back to the values a new process
        // would start with.
        LibraryProcess.set(FridayAnalyzeAgent.class, "sEventManager", null);
        LibraryProcess.set(FridayAnalyzeAgent.class, "sIsInit", false);
        LibraryProcess.set(FridayEventHelper.class, "hasInitialized", false);
        LibraryProcess.set(JavaCrashHandler.class, "sInstance", null);
        AnalyzeConfig.release();
    }

    /**
     * Builds a mutable map from alternating keys and values, e.g. map("a", 1, "b", 2) gives {a=1,
     * b=2}; keys must be Strings, and a null value is kept, which the lesson_close test uses for
     * params.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Sends one method call on the plugin channel as the Dart side would, and returns the answer.
     */
    private Object call(String method, Map<String, Object> arguments) {
        return dart.invokeMethod(CHANNEL, method, arguments).get();
    }

    private void init() {
        // init must answer true; commonProps school=s1 later shows up in both the callback params
        // and the uploaded event.
        assertEquals(true, call("init", map("isDebug", true, "key", "friday-key", "commonProps", map("school", "s1"))));
    }

    /** Runs the main looper (where the answers land) until the report service has taken a matching event. */
    private JsonObject awaitReported(Predicate<JsonObject> matches) throws Exception {
        // Up to 200 rounds with a 50 ms sleep each, about 10 seconds, before failing with the list
        // of events the service did take.
        for (int i = 0; i < 200; i++) {
            // Each round asks the SDK to flush, then idles the main looper so answers posted there
            // run before the events are checked.
            FridayAnalyzeAgent.sendEvents();
            shadowOf(Looper.getMainLooper()).idle();
            for (JsonObject event : ReportRoutes.events()) {
                if (matches.test(event)) {
                    return event;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not reported; the service took " + ReportRoutes.events());
    }

    /**
     * Matches events whose $code field equals the given code.
     */
    private static Predicate<JsonObject> code(String code) {
        return event -> code.equals(event.get("$code").getAsString());
    }

    @Test
    public void eventsOverTheChannelAreCachedThenUploadedWithTheCommonProps() throws Exception {
        init();
        // Added after init, so grade=g3 ends up in the uploaded event's $cp object but not in the
        // callback params.
        call("addCommonProps", map("key", "grade", "value", "g3"));
        call("onEvent", map("action", "lesson_open", "params", map("lesson", "l7")));

        // The first call the plugin makes back to Dart is the event callback; its params merge the
        // event's own lesson=l7 with the init commonProps school=s1.
        MethodCall callback = dart.receivedCalls(CHANNEL).get(0);
        assertEquals("onFridayEventCallback", callback.method);
        assertEquals("lesson_open", callback.argument("action"));
        assertEquals(map("lesson", "l7", "school", "s1"), callback.argument("params"));

        JsonObject event = awaitReported(code("lesson_open"));
        assertEquals("l7", event.get("lesson").getAsString());
        assertEquals("s1", event.get("school").getAsString());
        assertEquals(FridayAnalyzeAgent.getSession(), event.get("session_id").getAsString());
        assertEquals("g3", event.getAsJsonObject("$cp").get("grade").getAsString());
        // The test never passes package_name, version_code or app_version, so these $cp values are
        // filled in by the SDK.
        assertEquals("com.renvivex.cc", event.getAsJsonObject("$cp").get("package_name").getAsString());
        assertEquals("50", event.getAsJsonObject("$cp").get("version_code").getAsString());
        assertEquals("1.3.24", event.getAsJsonObject("$cp").get("app_version").getAsString());

        // After the upload, the friday_cache directory under the files dir is polled for up to 100
        // rounds of 50 ms until it is empty, which shows the sent event left the cache.
        File cache = new File(FridayAnalyzeAgent.getApplicationContext().getFilesDir(), "friday_cache");
        for (int i = 0; i < 100 && cache.list().length > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(0, cache.list().length);
    }

    @Test
    public void withAnAppCodeTheStrategyServiceGivesTheReportAddressFirst() throws Exception {
        init();
        // Set after init but before the event, so the first request this test makes goes to the
        // strategy endpoint with the appcode in its body.
        AnalyzeConfig.setAppCode("cloud-class");
        call("onEvent", map("action", "lesson_close", "params", null));

        awaitReported(code("lesson_close"));
        List<String> paths = new ArrayList<>();
        // Each received entry is a path and body pair, and only entries from receivedBefore on
        // belong to this test.
        for (String[] entry : ReportRoutes.received().subList(receivedBefore, ReportRoutes.received().size())) {
            paths.add(entry[0]);
        }
        assertEquals("/buz/strategy/ip", paths.get(0));
        assertTrue(ReportRoutes.received().get(receivedBefore)[1].contains("\"appcode\":\"cloud-class\""));
        assertTrue(paths.contains("/friday/agent/api/app/v2/report"));
    }

    @Test
    public void aResumeAfterTheSessionTimeRecordsTheLastSessionsDuration() throws Exception {
        init();
        // First session: 5 s pass between resume and pause, so its recorded duration is 5000 ms.
        FridayAnalyzeAgent.onResume(activity);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        FridayAnalyzeAgent.onPause(activity);
        String firstSession = FridayAnalyzeAgent.getSession();

        // A 10 s gap is short enough that the next resume keeps the same session.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        FridayAnalyzeAgent.onResume(activity);
        FridayAnalyzeAgent.onPause(activity);
        assertEquals(firstSession, FridayAnalyzeAgent.getSession());

        // A 31 s gap ends the session, so the resume starts a new one and reports app_duration for
        // the old one. The second resume/pause pair took no time, so the total stays 5000 + 0 =
        // 5000 ms.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        FridayAnalyzeAgent.onResume(activity);
        assertNotEquals(firstSession, FridayAnalyzeAgent.getSession());
        JsonObject duration = awaitReported(code("app_duration"));
        assertEquals(firstSession, duration.get("session_id").getAsString());
        assertEquals(5000, duration.get("duration").getAsLong());
    }

    @Test
    public void theJavaCrashHandlerRecordsTheCrashThenHandsItOn() throws Exception {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // A recording handler is installed before init, so the SDK's handler has an earlier
        // default to hand the crash on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.add(throwable));
        try {
            AnalyzeConfig.setCatchUncaughtException(true);
            init();
            // Because catching was switched on before init, init replaced the default handler with
            // the JavaCrashHandler instance.
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            assertSame(JavaCrashHandler.getInstance(), handler);

            RuntimeException crash = new IllegalStateException("lesson player broke");
            // Called directly rather than by throwing, so the test thread survives. The crash must
            // reach the earlier handler exactly once and also be reported as a crash event named
            // JavaCrash.
            handler.uncaughtException(Thread.currentThread(), crash);

            assertEquals(List.of(crash), handedOn);
            JsonObject event = awaitReported(code("crash"));
            assertEquals("JavaCrash", event.get("name").getAsString());
            assertTrue(event.get("value").getAsString().contains("lesson player broke"));
        } finally {
            // The default handler is JVM-wide, so the earlier one is restored whatever the
            // outcome.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void anAnrTraceFileIsParsed() throws Exception {
        // A minimal trace file: a header with the pid and time, a Cmd line with the process name,
        // and one thread block for main ending at an end marker.
        File trace = File.createTempFile("traces", ".txt");
        Files.write(trace.toPath(), String.join("\n",
                "----- pid 4242 at 2026-12-17 10:00:05 -----",
                "Cmd line: com.renvivex.cc",
                "",
                "\"main\" prio=5 tid=1 Blocked",
                "  | group=\"main\" sCount=1 dsCount=0",
                "  | sysTid=4242 nice=-10 cgrp=default",
                "  | state=S schedstat=( 0 0 0 ) utm=10 stm=5 core=0",
                "  at com.renvivex.cc.Lesson.open(Lesson.java:42)",
                "",
                "----- end 4242 -----",
                "").getBytes(StandardCharsets.UTF_8));

        ANRTrace parsed = new ANRTraceParser().parse(trace.getPath(), true);

        assertNotNull(parsed);
        assertEquals(4242, parsed.getPid());
        assertEquals("com.renvivex.cc", parsed.getProcessName());
        // Both sides parse the header time with SimpleDateFormat in the default time zone, so they
        // agree as epoch milliseconds.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2026-12-17 10:00:05").getTime(),
                parsed.getTimeStamp());
        // Thread stacks are String arrays keyed by thread name; for main, index 1 holds the frame
        // text.
        String[] main = parsed.getThreadStacks().get("main");
        assertTrue(main[1].contains("Lesson.open"));
        assertEquals("1", main[2]);
    }

    @Test
    public void withNoCrashFileARequestAnswersOnceWithTheCachedEvents() {
        // Set before the cache is built, since DiskBasedCache is created with no context argument.
        ContextHelper.setApplicationContext(activity);
        DiskBasedCache cache = new DiskBasedCache();
        List<Integer> answers = new ArrayList<>();
        cache.setDataSourceCallBack(new IDataSourceCallBack() {
            @Override
            public void onResult(int stateCode, List<String> list) {
                answers.add(stateCode);
            }

            @Override
            public void onFull() {
            }
        });
        cache.onConsume(new CustomEvent("lesson_open", "s1"));

        // With one event consumed and no crash file, requestData must call onResult exactly once,
        // with state code 1001; a second answer would make the list longer than one.
        cache.requestData();

        assertEquals(List.of(1001), answers);
    }

    @Test
    public void aRecordTheConsumerFailsOnLeavesTheLaterRecordsConsumed() throws Exception {
        // The consumer may write on another thread while the test thread polls, hence a
        // copy-on-write list.
        List<Object> consumed = new CopyOnWriteArrayList<>();
        // The consumer throws for "broken". The test checks that the manager still hands the later
        // "lesson_open" to it, and that only that record arrives.
        RecordDataManager manager = new RecordDataManager(record -> {
            if ("broken".equals(record)) {
                throw new IllegalStateException("broken record");
            }
            consumed.add(record);
        });
        manager.record("broken");
        manager.record("lesson_open");
        // Waits up to 100 rounds of 20 ms, about 2 s, for the first consumed record before
        // releasing the manager.
        for (int i = 0; i < 100 && consumed.isEmpty(); i++) {
            Thread.sleep(20);
        }
        manager.release();

        assertEquals(List.of("lesson_open"), consumed);
    }

    @Test
    public void theAnrStateLookupWaitsBetweenTriesWhileThePlatformHasNoList() throws Exception {
        // The private lookup is reached by reflection.
        Method lookup = ANRWatchDog.class.getDeclaredMethod("getErrorStateInfo", Context.class, long.class);
        lookup.setAccessible(true);
        long start = System.currentTimeMillis();

        // Under Robolectric the platform gives no error-state list, so the lookup returns null.
        // With 1000L passed it must take at least 1000 ms, which shows it waited between tries
        // rather than returning at once.
        Object info = lookup.invoke(ANRWatchDog.getInstance(), activity, 1000L);

        assertEquals(null, info);
        assertTrue(System.currentTimeMillis() - start >= 1000);
    }
}
