/*
 * Drives update downloads through the download service's binder and checks what the agent reports
 * and which installer it starts. Each test builds a new UpdateTestSupport and takes an Update from
 * a check. It may then alter the update or the server routes before calling download. download
 * registers a listener that fills the three lists, then idles the main looper until a success or a
 * failure arrives. The lists are instance fields, so each test method starts with them empty. The
 * last test checks LinuxUtil.exec on its own.
 */
package com.evrebex.myou.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evrebex.myou.IDownloadInterface;
import com.evrebex.myou.update.model.Update;
import com.evrebex.util.LinuxUtil;
import com.evrebex.util.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import stubserver.UpdateRoutes;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Progress values in the order the listener got them; the resume test expects exactly 49 and
     * then 100.
     */
    private final List<Integer> progress = new ArrayList<>();
    private final List<String> downloaded = new ArrayList<>();
    /**
     * Codes from onDownloadFailed; both the checksum test and the wrong-base-APK test expect 12
     * here.
     */
    private final List<Integer> failures = new ArrayList<>();

    /** Downloads as UpgradeActivity does (doDownload type 0 on the bound service); the agent forwards the events. */
    private void download(UpdateTestSupport sdk, Update update) throws Exception {
        // Set before doDownload is called, so events from this download reach the lists.
        sdk.agent.setDownloadListener(new SimpleMengYouDownloadListener() {
            @Override
            public void onDownloadUpdate(int value, Update u) {
                progress.add(value);
            }

            @Override
            public void onDownloadSuccess(String apkPath, Update u) {
                downloaded.add(apkPath);
            }

            @Override
            public void onDownloadFailed(int errorCode, String errorMessage, Update u) {
                failures.add(errorCode);
            }
        });
        // asInterface wraps the binder that UpdateTestSupport got from onBind of the service it
        // built.
        IDownloadInterface.Stub.asInterface(sdk.serviceBinder).doDownload(0, update);
        // Waits up to 40 seconds for either outcome; on timeout waitFor fails the test rather than
        // returning.
        UpdateTestSupport.waitFor(() -> !downloaded.isEmpty() || !failures.isEmpty(), 40000);
    }

    private static void assertInstallerStartedFor(UpdateTestSupport sdk, String apkPath, File expected) {
        // Compares by MD5, so the downloaded file must match the expected release byte for byte
        // whatever its name.
        assertEquals(MD5.calculateMD5(expected), MD5.calculateMD5(new File(apkPath)));
        // getNextStartedActivity pops the next recorded intent, so a null here means no installer
        // was started and getAction would throw.
        Intent installer = shadowOf(sdk.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer gets a content URI for the myou_download folder, named as the downloaded
        // file, not a plain file path.
        assertEquals("content://com.renvivex.cc.WebViewFileProvider/external_files/myou_download/"
                + new File(apkPath).getName(), installer.getData().toString());
    }

    @Test
    public void downloadResumesAfterAnInterruptionThenStartsTheInstaller() throws Exception {
        UpdateTestSupport sdk = new UpdateTestSupport();
        // an older installed version gets the full APK
        Update update = sdk.check(UpdateTestSupport.APP_KEY, "49");
        // the transfer stalls halfway; the download times out, then resumes with Range and If-Range
        UpdateRoutes.stallNextTransferAfter((int) update.fileSize / 2);

        download(sdk, update);

        assertEquals(List.of(), failures);
        // Only two progress events: one before the stall and one at completion.
        assertEquals(List.of(49, 100), progress);
        assertInstallerStartedFor(sdk, downloaded.get(0), new File("stubs/server-data/apk/cloud-class-1.3.25.apk"));
    }

    @Test
    public void downloadWithWrongMd5FailsWithItsStatus() throws Exception {
        UpdateTestSupport sdk = new UpdateTestSupport();
        Update update = sdk.check(UpdateTestSupport.APP_KEY, "49");
        // Any 32-hex-digit value other than the file's digest; the test expects code 12, a toast
        // naming it, and no installer.
        update.fileMd5 = "0123456789abcdef0123456789abcdef";

        download(sdk, update);

        assertEquals(List.of(12), failures);
        assertEquals("Download failed, error 12", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sdk.app).getNextStartedActivity());
    }

    @Test
    public void deltaReleaseIsPatchedIntoTheFullApk() throws Exception {
        UpdateTestSupport sdk = new UpdateTestSupport();
        // the installed app, release 1.3.24, checks with its own version
        Update update = sdk.check(null, null);
        // A check with the installed app's own version yields a delta, which has to be patched
        // against the APK at sourceDir.
        assertTrue(update.delta);

        download(sdk, update);

        // The patched result must have the same MD5 as the full 1.3.25 APK.
        assertInstallerStartedFor(sdk, downloaded.get(0), new File("stubs/server-data/apk/cloud-class-1.3.25.apk"));
    }

    @Test
    public void downloadFromAServerWithoutETagCompletes() throws Exception {
        UpdateTestSupport sdk = new UpdateTestSupport();
        Update update = sdk.check(UpdateTestSupport.APP_KEY, "49");
        File apk = new File("stubs/server-data/apk/cloud-class-1.3.25.apk");
        byte[] bytes = Files.readAllBytes(apk.toPath());
        // a file server that takes ranges but sends no ETag
        StubServer.route(UpdateRoutes.HOST, "/no-etag/", exchange -> {
            // The route answers every request with 200 and the whole file, even a ranged one; for
            // HEAD, length -1 sends headers with no body.
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(200, head ? -1 : bytes.length);
            if (!head) {
                exchange.getResponseBody().write(bytes);
            }
        });
        // Points the download at this route instead of the URL the service returned.
        update.downloadUrl = "http://" + UpdateRoutes.HOST + "/no-etag/" + apk.getName();

        download(sdk, update);

        assertEquals(List.of(), failures);
        assertInstallerStartedFor(sdk, downloaded.get(0), apk);
    }

    @Test
    public void deltaReleaseOnAnotherInstalledApkFailsWithItsStatus() throws Exception {
        UpdateTestSupport sdk = new UpdateTestSupport();
        Update update = sdk.check(null, null);
        // the installed APK is not the release the patch was made from
        sdk.app.getApplicationInfo().sourceDir = new File("stubs/server-data/apk/cloud-class-1.3.25.apk").getAbsolutePath();

        download(sdk, update);

        // A wrong base APK ends with the same code 12 as the checksum failure, and no installer
        // starts.
        assertEquals(List.of(12), failures);
        assertNull(shadowOf(sdk.app).getNextStartedActivity());
    }

    @Test
    public void execReturnsAnOutputLongerThanThePipeHolds() throws Exception {
        // exec runs on another thread with a 10-second limit, so a hang on a full pipe fails the
        // test instead of blocking it.
        String out = CompletableFuture.supplyAsync(() -> LinuxUtil.exec(new String[]{"head", "-c", "200000", "/dev/zero"}))
                .get(10, TimeUnit.SECONDS);

        // Expects one character more than the 200000 bytes head writes.
        assertEquals(200001, out.length());
    }
}
