package com.evrebex.myou.update;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.evrebex.myou.update.model.Update;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The update SDK as the app sets it up (UpgradeHelper), with the system's service binding played here. */
public final class UpdateTestSupport {
    static final String APP_KEY = "cloud-class-android";
    static final String PACKAGE = "com.renvivex.cc";

    final Application app = RuntimeEnvironment.getApplication();
    final IBinder serviceBinder;
    final MengYouUpdateAgent agent;
    final List<Integer> statuses = new ArrayList<>();
    final List<Update> updates = new ArrayList<>();
    final List<Integer> errors = new ArrayList<>();

    UpdateTestSupport() throws Exception {
        StubServer.start();
        serviceBinder = setUpHost(app);
        agent = new MengYouUpdateAgent(app, false);
        agent.setUpdateOnlyWifi(false);
        agent.setUpdateListener(new MengYouUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, Update update) {
                statuses.add(updateStatus);
                updates.add(update);
            }

            @Override
            public void onUpdateError(int errorCode) {
                errors.add(errorCode);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets up what the device would give; returns DownLoadService's binder, which bindService hands over. */
    public static IBinder setUpHost(Application app) throws Exception {
        // What the system does on bindService(DownLoadService): create the service and hand over its binder.
        IBinder binder = Robolectric.buildService(DownLoadService.class).create().get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownLoadService.class), binder);
        // the installed app's APK, release 1.3.24 (versionCode 50), which a delta release patches
        app.getApplicationInfo().sourceDir = new File("stubs/server-data/apk/cloud-class-1.3.24.apk").getAbsolutePath();
        // the device's free storage (Robolectric reports none unless told)
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 100000, 50000, 50000);
        // FileProvider keeps the roots it resolved in a static cache; each test has new app folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        return binder;
    }

    /** Runs the main looper until done, or fails after timeoutMs. */
    public static void waitFor(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Checks with the given version (null: the app's own) and returns the one answer. */
    Update check(String appKey, String versionCode) throws InterruptedException {
        int before = statuses.size();
        if (versionCode == null) {
            agent.updateOnlyCheck();
        } else {
            agent.updateOnlyCheck(appKey, PACKAGE, versionCode);
        }
        waitFor(() -> statuses.size() > before, 10000);
        return updates.get(before);
    }

    int lastStatus() {
        return statuses.get(statuses.size() - 1);
    }
}
