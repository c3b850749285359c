/*
 * Checks the push interface end to end under Robolectric: connecting to MessageCenterServer, alias
 * and tag operations, message and notification delivery, taps, stopping and resuming, and
 * notification builders. Each test starts from LibraryProcess.restart, which resets the libraries'
 * statics and the server. connect then inits and connects with the test Application and idles the
 * main looper so the broadcasts arrive. Results are read back from the Application's sent
 * broadcasts: last finds the newest intent for an action. alias and tags read the newest
 * OPERATION_RESULT after checking its operation type, and send fires a notification's content
 * intent as a tap would.
 */
package com.renvivex.library.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.renvivex.library.LibraryProcess;
import com.renvivex.library.mc.RenvivexMessageCenter;
import com.renvivex.library.push.core.RenvivexPushCore;
import com.renvivex.library.push.model.NotificationModel;
import com.renvivex.library.push.notification.BasicPushNotificationBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import mcserver.MessageCenterServer;

@RunWith(RobolectricTestRunner.class)
public class RenvivexPushInterfaceTest {
    /**
     * Action prefix for push broadcasts; connection changes use the separate message center
     * prefix.
     */
    private static final String PUSH = "com.renvivex.library.push.intent.";
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Restart runs before the Application is fetched, so every test connects its own
        // Application to fresh library statics.
        LibraryProcess.restart();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void connectHandsOutCidInitialisesPushAndChoosesVendor() {
        // With null options the connect uses defaults. Afterwards the connection broadcast says
        // connected and the server knows the client's CID.
        connect(null);
        assertTrue(last("com.renvivex.library.mc.intent.CONNECTION_CHANGED").getBooleanExtra("extra_is_connected", false));
        assertTrue(RenvivexMessageCenter.isConnected());
        assertTrue(MessageCenterServer.isConnected(RenvivexMessageCenter.getCID()));
        assertNotNull(last(PUSH + "PUSH_INITIALIZED").getStringExtra("extra_push_info"));
        // The vendor choice is visible only in the RenvivexPush log tag, which under Robolectric
        // confirms OTHER.
        assertTrue(ShadowLog.getLogsForTag("RenvivexPush").stream()
                .anyMatch(log -> log.msg.equals("Final confirm vendor: OTHER")));
    }

    @Test
    public void aliasAndTagCallsReachServerAndComeBackAsOperationResults() {
        String cid = connect(null);
        RenvivexPushInterface.setAlias("user-1");
        // Each result is read from the newest OPERATION_RESULT broadcast, so the checks follow the
        // calls in order.
        assertEquals("user-1", alias());
        assertEquals("user-1", MessageCenterServer.aliasOf(cid));
        RenvivexPushInterface.getAlias();
        assertEquals("user-1", alias());
        // After setAlias(null) the newest alias result still carries user-1.
        RenvivexPushInterface.setAlias(null);
        assertEquals("user-1", alias());
        // deleteAlias reports an empty alias and removes it on the server, where aliasOf then
        // gives null.
        RenvivexPushInterface.deleteAlias();
        assertEquals("", alias());
        assertNull(MessageCenterServer.aliasOf(cid));

        // LinkedHashSet keeps grade1 before class2, so after teacher is added the result reads
        // grade1, class2, teacher in insertion order.
        RenvivexPushInterface.setTags(new LinkedHashSet<>(Arrays.asList("grade1", "class2")));
        RenvivexPushInterface.addTags(Collections.singleton("teacher"));
        assertArrayEquals(new String[]{"grade1", "class2", "teacher"}, tags());
        RenvivexPushInterface.deleteTags(Collections.singleton("grade1"));
        assertArrayEquals(new String[]{"class2", "teacher"}, tags());
        assertEquals(Arrays.asList("class2", "teacher"), MessageCenterServer.tagsOf(cid));
        // cleanTags followed by getAllTags leaves the newest tag result as an empty array.
        RenvivexPushInterface.cleanTags();
        RenvivexPushInterface.getAllTags();
        assertArrayEquals(new String[0], tags());
    }

    @Test
    public void messageAndNotificationArriveAndTapIsReported() {
        connect(null);
        RenvivexPushInterface.setAlias("user-1");
        // The server returns 1 when the aliased client takes the message; the stop test sees 0
        // while push is stopped.
        assertEquals(1, MessageCenterServer.sendMessage("user-1", "{\"commandName\":\"hello\"}"));
        // Delivery runs through the main looper, so it is idled before the broadcast is looked up.
        idle();
        Intent message = last(PUSH + "MESSAGE_RECEIVED");
        assertEquals("{\"commandName\":\"hello\"}", message.getStringExtra("extra_message"));
        // The message id extra is a Long, which the tap check at the end relies on when it
        // compares ids.
        assertTrue(message.getExtras().get("extra_message_id") instanceof Long);

        assertEquals(1, MessageCenterServer.sendNotification("user-1", "Homework", "Due tomorrow", "{\"openPage\":\"x\"}"));
        idle();
        Intent received = last(PUSH + "NOTIFICATION_RECEIVED");
        long msgId = received.getLongExtra("extra_message_id", -1);
        assertEquals("{\"openPage\":\"x\"}", received.getStringExtra("extra_extra"));
        Notification notification = posted().get(0);
        assertEquals("RenvivexPush", notification.getChannelId());
        assertEquals("Homework", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Due tomorrow", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.getSmallIcon());

        // The tap broadcasts NOTIFICATION_OPENED with the same extra and reports exactly this
        // message id to the server once.
        send(notification);
        assertEquals("{\"openPage\":\"x\"}", last(PUSH + "NOTIFICATION_OPENED").getStringExtra("extra_extra"));
        assertEquals(Collections.singletonList(msgId), MessageCenterServer.openedReports());
    }

    @Test
    public void stopResumeAndCallsBeforeConnect() {
        // setAlias sent after init but before connect produces no operation result, and the server
        // holds no alias after the connect.
        RenvivexPushInterface.init(app);
        RenvivexPushInterface.setAlias("user-1");
        idle();
        assertNull(last(PUSH + "OPERATION_RESULT"));
        String cid = connect(null);
        assertNull(MessageCenterServer.aliasOf(cid));

        RenvivexPushInterface.setAlias("user-1");
        // While push is stopped the server reaches no client for user-1 and returns 0; after
        // resume it returns 1 again, this time addressed by CID.
        RenvivexPushInterface.stopPush();
        assertTrue(RenvivexPushInterface.isPushStopped());
        assertEquals(0, MessageCenterServer.sendMessage("user-1", "{}"));
        RenvivexPushInterface.resumePush();
        assertFalse(RenvivexPushInterface.isPushStopped());
        assertEquals(1, MessageCenterServer.sendMessage(cid, "{}"));
    }

    @Test
    public void withoutAppIdNothingConnects() {
        // An empty app id stops the connection: no connection or init broadcast is sent and the
        // center stays disconnected.
        connect(Collections.singletonMap("RENVIVEX_MC_APP_ID", ""));
        assertNull(last("com.renvivex.library.mc.intent.CONNECTION_CHANGED"));
        assertNull(last(PUSH + "PUSH_INITIALIZED"));
        assertFalse(RenvivexMessageCenter.isConnected());
    }

    @Test
    public void disabledNotificationsAreNotPosted() {
        connect(null);
        // With notifications disabled the receipt broadcast still goes out, but nothing is posted.
        RenvivexPushInterface.setNotificationEnabled(false);
        MessageCenterServer.sendNotification(RenvivexMessageCenter.getCID(), "t", "text", null);
        idle();
        assertNotNull(last(PUSH + "NOTIFICATION_RECEIVED"));
        assertTrue(posted().isEmpty());
    }

    /** A builder set for an id is kept, and after a restart used for that id again. */
    @Test
    public void cachedBuilderIsUsedForItsIdAfterRestart() throws Exception {
        connect(null);
        // The group homework can only come from GroupBuilder, so a posted notification carrying it
        // shows builder 5 was found again after the restart and reconnect.
        RenvivexPushInterface.setPushNotificationBuilder(5, new GroupBuilder(app));
        LibraryProcess.restart();
        connect(null);
        NotificationModel model = new NotificationModel();
        model.setAlert("text");
        model.setBuilderId(5);
        model.setNotificationId(9);
        RenvivexPushCore.sendNotification(model);
        assertEquals("homework", posted().get(0).getGroup());
    }

    /** A notification without alert text is not posted, and nothing throws. */
    @Test
    public void notificationWithoutAlertIsNotPosted() {
        connect(null);
        NotificationModel model = new NotificationModel();
        model.setAlert("");
        RenvivexPushCore.sendNotification(model);
        assertTrue(posted().isEmpty());
    }

    /** A tap on a notification that took an earlier one's id reports its own message. */
    @Test
    public void reusedNotificationIdTapReportsNewMessage() {
        connect(null);
        // Both notifications use id 3, with server ids 7 and then 8; the second replaces the first
        // under id 3, so the tap must report 8.
        for (long msgId : new long[]{7, 8}) {
            NotificationModel model = new NotificationModel();
            model.setAlert("text " + msgId);
            model.setNotificationId(3);
            model.setServerMessageId(msgId);
            RenvivexPushCore.sendNotification(model);
        }
        send(posted().get(0));
        assertEquals(8, last(PUSH + "NOTIFICATION_OPENED").getLongExtra("extra_message_id", -1));
    }

    /**
     * Builds the default notification, then rebuilds it with group homework, so a test can tell
     * from the group alone that this builder was used.
     */
    public static class GroupBuilder extends BasicPushNotificationBuilder {
        public GroupBuilder(android.content.Context context) {
            super(context);
        }

        @Override
        public Notification buildNotification(NotificationModel model) {
            Notification notification = super.buildNotification(model);
            return Notification.Builder.recoverBuilder(RenvivexPushCore.getApplicationContext(), notification)
                    .setGroup("homework").build();
        }
    }

    /**
     * Inits, connects with the given options and idles so the connection broadcasts are delivered,
     * then returns the CID the message center now holds.
     */
    private String connect(Map<String, String> options) {
        RenvivexPushInterface.init(app);
        RenvivexPushInterface.connect(app, options);
        idle();
        return RenvivexMessageCenter.getCID();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Walks the Application's sent broadcasts from newest to oldest; returns the latest one with
     * the action, or null if none was sent.
     */
    private Intent last(String action) {
        List<Intent> intents = shadowOf(app).getBroadcastIntents();
        for (int i = intents.size() - 1; i >= 0; i--) {
            if (action.equals(intents.get(i).getAction())) {
                return intents.get(i);
            }
        }
        return null;
    }

    private String alias() {
        Intent result = last(PUSH + "OPERATION_RESULT");
        // Operation type 1 marks an alias result, so a newest result of another type fails here.
        assertEquals(1, result.getIntExtra("extra_operation_type", -1));
        return result.getStringExtra("extra_alias");
    }

    private String[] tags() {
        Intent result = last(PUSH + "OPERATION_RESULT");
        // Operation type 0 marks a tag result.
        assertEquals(0, result.getIntExtra("extra_operation_type", -1));
        return result.getStringArrayExtra("extra_tags");
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * Any exception from send becomes an AssertionError so the test fails on it; the looper is
     * then idled so the tap's broadcast is delivered.
     */
    private static void send(Notification notification) {
        try {
            notification.contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        idle();
    }
}
