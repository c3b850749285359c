/*
 * Tests the update-only check against the update service's routes: a newer release, no update, a
 * 4xx error body, a 5xx answer, no network, and empty answers. Each check goes through
 * UpdateTestSupport.check, which returns the update reported with the next status, and lastStatus
 * reads that status. The tests expect status 0 for an update, 1 for none, 10 for a 4xx with body,
 * 11 for a 5xx and 14 for an empty answer. With no network, error 4 goes to onUpdateError.
 */
package com.evrebex.myou.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.evrebex.myou.update.model.Update;
import com.evrebex.util.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

import stubserver.StubServer;
import stubserver.UpdateRoutes;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void updateOnlyCheckReturnsTheNewerRelease() throws Exception {
        UpdateTestSupport sdk = new UpdateTestSupport();
        Update update = sdk.check(UpdateTestSupport.APP_KEY, "49");

        assertEquals(0, sdk.lastStatus());
        assertTrue(update.hasUpdate);
        assertFalse(update.delta);
        assertEquals("1.3.25", update.versionName);
        File apk = new File("stubs/server-data/apk/cloud-class-1.3.25.apk");
        assertEquals(MD5.calculateMD5(apk), update.fileMd5);
        // For this full release, the file digest and the full-file digest are the same.
        assertEquals(update.fileMd5, update.fullFileMd5);
        assertEquals(apk.length(), update.fileSize);
        assertEquals("http://update-service.example/files/cloud-class-1.3.25.apk", update.downloadUrl);
    }

    @Test
    public void updateOnlyCheckReportsNoUpdateAndErrors() throws Exception {
        UpdateTestSupport sdk = new UpdateTestSupport();

        // Version code 51 gets no update and status 1.
        assertFalse(sdk.check(UpdateTestSupport.APP_KEY, "51").hasUpdate);
        assertEquals(1, sdk.lastStatus());

        // 4xx with the service's MengYouError body: an unknown appKey
        assertNull(sdk.check("unknown-app", "50"));
        assertEquals(10, sdk.lastStatus());

        // 5xx: the service fails on a version code that is no number
        assertNull(sdk.check(UpdateTestSupport.APP_KEY, "1.3.24"));
        assertEquals(11, sdk.lastStatus());

        ConnectivityManager connectivity = (ConnectivityManager) sdk.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the error comes through onUpdateError, so it is read from errors
        // rather than statuses.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        sdk.agent.updateOnlyCheck();
        assertEquals(Collections.singletonList(4), sdk.errors);
    }

    /** The update service answers every check with this code and no body. */
    private static Update checkAnsweredEmpty(int code) throws Exception {
        UpdateTestSupport sdk = new UpdateTestSupport();
        // Replaces the check route with an empty body under the given code. The finally
        // re-registers the normal routes so later checks in the process see them again.
        StubServer.route(UpdateRoutes.HOST, "/api/v1/update/", exchange -> StubServer.send(exchange, code, "application/json", ""));
        try {
            Update update = sdk.check(UpdateTestSupport.APP_KEY, "49");
            // Both 204 and 404 with no body are expected to give status 14 and a null update.
            assertEquals(14, sdk.lastStatus());
            return update;
        } finally {
            UpdateRoutes.register();
        }
    }

    @Test
    public void updateOnlyCheckReportsAnEmptySuccessAnswer() throws Exception {
        assertNull(checkAnsweredEmpty(204));
    }

    @Test
    public void updateOnlyCheckReportsAnEmptyClientErrorAnswer() throws Exception {
        assertNull(checkAnsweredEmpty(404));
    }
}
