/*
 * Drives push messages through three entry paths and checks the notification each one posts. The
 * paths are a broadcast that the receiver enqueues for PushJobService, FirebaseIntentService, and
 * GCMIntentService. assertPosted is the shared check: it reads the notification back from the
 * shadow NotificationManager by id and verifies the title, text, channel vibration and tap intent.
 * json ties the notice number, the text and the link to one number, so a single integer identifies
 * the expected notification. Further tests cover a service run with its static Context cleared,
 * messages lacking noticeNo or alarm, absent or malformed messages, and GCM registration logging.
 */
package com.brivivan.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.JobIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Push messages become notifications. At sdk 35 the channel "default" decides sound and
 * vibration: NotificationCompat clears the builder's sound and vibrate when a channel id is given,
 * so alarm shows nowhere.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /**
     * The broadcast path and the GCM path both use this action, so both are fed the same kind of
     * intent.
     */
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);

    /**
     * A null message leaves the "message" extra out entirely, which is how the tests model a push
     * with no payload.
     */
    private static Intent push(String action, String message) {
        Intent intent = new Intent(action);
        return message == null ? intent : intent.putExtra("message", message);
    }

    /**
     * json(7) gives msg "Sale 7", a linkUrl ending in /n/7, noticeNo "7" and alarm "vibrate", and
     * assertPosted(7) expects all three to agree.
     */
    private static String json(int no) {
        return "{\"msg\":\"Sale " + no + "\",\"linkUrl\":\"https://m.shop.example/n/" + no
                + "\",\"noticeNo\":\"" + no + "\",\"alarm\":\"vibrate\"}";
    }

    /**
     * The host broadcasts; the receiver enqueues; the scheduler runs the work.
     * JobIntentService keeps the first test's JobScheduler in a static map: emptied as in a new process.
     */
    private void broadcast(String message) throws Exception {
        // The field is static, so get(null) on the next line reads the map without an instance.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        // This same intent object is later passed to onHandleWork, so the work sees exactly what
        // the receiver got.
        Intent intent = push(RECEIVE, message).addCategory(app.getPackageName());
        app.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast, so the receiver has run before the
        // scheduler is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        // If the receiver enqueued nothing under JOB_ID, job is null and the next line fails.
        JobInfo job = shadowOf(app.getSystemService(JobScheduler.class)).getPendingJob(PushJobService.JOB_ID);
        assertEquals(PushJobService.class.getName(), job.getService().getClassName());
        // The work is run by calling onHandleWork on a freshly created service with the broadcast
        // intent.
        Robolectric.buildService(PushJobService.class).create().get().onHandleWork(intent);
    }

    private void firebase(String message) {
        // startCommand(0, 1) delivers the messaging event through onStartCommand with flags 0 and
        // start id 1.
        Robolectric.buildService(FirebaseIntentService.class,
                push("com.google.firebase.MESSAGING_EVENT", message)).create().startCommand(0, 1);
    }

    private void gcm(Intent intent) {
        // handleIntent runs the service's onHandleIntent on the test thread, so the notification
        // exists when this returns.
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
    }

    /** Notification no: title app name, text msg, vibrating channel, tap opens MainActivity with the link. */
    private void assertPosted(int no) {
        // The notification id is expected to equal noticeNo; a missing notification gives null and
        // fails on the next line.
        Notification n = shadowOf(nm).getNotification(no);
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Sale " + no, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The channel is looked up by the id the notification carries, so a notification posted
        // without that channel fails here.
        NotificationChannel channel = nm.getNotificationChannel(n.getChannelId());
        assertTrue(channel.shouldVibrate());
        assertArrayEquals(new long[]{100, 300, 100, 300, 100}, channel.getVibrationPattern());
        // getSavedIntent unwraps the PendingIntent that a tap would fire.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://m.shop.example/n/" + no, open.getStringExtra("url"));
    }

    @Test
    public void broadcastPushPostsNotification() throws Exception {
        broadcast(json(7));
        assertPosted(7);
    }

    @Test
    public void firebasePushPostsNotification() {
        firebase(json(11));
        assertPosted(11);
    }

    @Test
    public void gcmPushPostsNotification() {
        gcm(push(RECEIVE, json(21)));
        assertPosted(21);
    }

    /** Work redelivered after a restart reaches the service without setEnqueueWork: no static Context set. */
    @Test
    public void redeliveredWorkPostsNotification() throws Exception {
        // field.set(null, null) succeeds only on static fields, so this loop passes only while
        // every Context-typed field of PushJobService is static.
        for (Field field : PushJobService.class.getDeclaredFields()) {
            if (field.getType() == Context.class) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        // With the Context fields cleared, the service must still reach its Context on its own
        // before it can post.
        Robolectric.buildService(PushJobService.class).create().get().onHandleWork(push(RECEIVE, json(9)));
        assertPosted(9);
    }

    /** No noticeNo and no alarm: notification 0 on each path. */
    @Test
    public void pushWithoutNumberOrAlarmPostsNotificationZero() throws Exception {
        String bare = "{\"msg\":\"Sale 0\",\"linkUrl\":\"https://m.shop.example/n/0\"}";
        broadcast(bare);
        assertPosted(0);
        // Cancelling between paths means each assertPosted(0) fails if that path posts nothing,
        // instead of finding the previous path's notification with the same id.
        nm.cancelAll();
        firebase(bare);
        assertPosted(0);
        nm.cancelAll();
        gcm(push(RECEIVE, bare));
        assertPosted(0);
    }

    @Test
    public void noMessageOrBadJsonPostsNothing() throws Exception {
        // The five inputs are an absent extra, truncated JSON, plain text, the JSON literal null,
        // and an empty string, and each is sent through all three paths.
        for (String message : new String[]{null, "{\"msg\":", "not json", "null", ""}) {
            broadcast(message);
            firebase(message);
            gcm(push(RECEIVE, message));
        }
        // Fifteen deliveries in all must leave no notification.
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void gcmRegistrationIntentsAreLogged() {
        String registration = "com.google.android.c2dm.intent.REGISTRATION";
        // A registration intent with an empty id produces no log line, which is why the expected
        // list has three entries for four calls.
        gcm(push(registration, null).putExtra("registration_id", ""));
        gcm(push(registration, null).putExtra("registration_id", "reg-1"));
        gcm(push(registration, null).putExtra("unregistered", app.getPackageName()));
        gcm(push(registration, null).putExtra("error", "SERVICE_NOT_AVAILABLE"));
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GCM")) {
            logged.add(item.msg);
        }
        assertEquals(List.of("onRegistered!! reg-1", "onUnregistered!! " + app.getPackageName(),
                "onError!! SERVICE_NOT_AVAILABLE"), logged);
    }
}
