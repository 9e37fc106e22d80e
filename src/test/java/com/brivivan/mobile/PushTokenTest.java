/*
 * Tests push token registration and the report of that token to the shop. token is read once from
 * FirebaseInstanceId and is the value expected in the preferences after a successful registration.
 * The change-tracking tests reset BrivivanApplication's registration info and seed "old-token",
 * then check which of the two registration services records a change. A plain Application is used
 * to reach the failure path. requestRegister starts LocalShop with a canned reply, triggers the
 * register request, waits for the confirm flag, and checks that exactly one GET was sent carrying
 * the session cookie.
 */
package com.brivivan.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.brivivan.mobile.network.NetworkManager;
import com.brivivan.mobile.preference.PreferenceManager;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

/** Push token registration and its report to the shop. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {
    /**
     * The tests run both services through identical checks in a loop, passing the service name as
     * the assertion message where one is taken.
     */
    private static final List<Class<? extends IntentService>> REGISTRATIONS =
            List.of(FirebaseRegistrationIntentService.class, GCMRegistrationIntentService.class);
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is read when the test instance is built, before any registration runs.
     */
    private final String token = FirebaseInstanceId.getInstance().getToken();

    private void register(Class<? extends IntentService> service) {
        Robolectric.buildIntentService(service, new Intent(app, service)).create().handleIntent();
    }

    @Test
    public void tokenRefreshStoresToken() {
        // The instance-id event only starts FirebaseRegistrationIntentService, so the test takes
        // that started intent and runs the service itself.
        Robolectric.buildService(FirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FirebaseRegistrationIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(FirebaseRegistrationIntentService.class, started).create().handleIntent();
        assertEquals(token, PreferenceManager.getPushID(app));
        // No token was stored beforehand in this test, and no change is expected to be recorded.
        assertFalse(((BrivivanApplication) app).isChangedRegistrationID());
    }

    @Test
    public void changedTokenIsRecordedOnApplication() {
        BrivivanApplication application = (BrivivanApplication) app;
        for (Class<? extends IntentService> service : REGISTRATIONS) {
            // Clearing the info first makes the flag reflect only the register call that follows.
            application.setRegistrationIdInfo(null);
            PreferenceManager.setPushID(app, "old-token");
            register(service);
            assertEquals(token, PreferenceManager.getPushID(app));
            assertTrue(application.isChangedRegistrationID());
            assertEquals("old-token", application.getOldRegistrationID());

            application.setRegistrationIdInfo(null);
            // The second run finds the same token already stored, so no change may be recorded.
            register(service);
            assertFalse(service.getName(), application.isChangedRegistrationID());
        }
    }

    /** A plain Application: recording a changed token fails, and the stored id is cleared. */
    @Test
    @Config(application = Application.class)
    public void failureStoresEmptyToken() {
        // Under this Config the application is not a BrivivanApplication, so recording the change
        // fails for both services.
        for (Class<? extends IntentService> service : REGISTRATIONS) {
            PreferenceManager.setPushID(app, "old-token");
            register(service);
            assertEquals(service.getName(), "", PreferenceManager.getPushID(app));
        }
    }

    private Map<String, Object> requestRegister(String reply) throws Exception {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences login = app.getSharedPreferences("login_info", 0);
        PreferenceManager.setSessionCookie(app, "memberNo=12; PHPSESSID=abc");
        VolleyHelper.init(app);
        List<Map<String, Object>> requests = LocalShop.start(reply);
        NetworkManager.getInstance().requestPushServiceRegister(app);
        // This waits until the reply's handling has written the key; a stored false also ends the
        // wait.
        LocalShop.await(() -> login.contains("push_register_comfirm"));
        assertEquals(1, requests.size());
        assertEquals("GET", requests.get(0).get("method"));
        assertEquals("memberNo=12; PHPSESSID=abc", requests.get(0).get("cookie"));
        return requests.get(0);
    }

    @Test
    public void registerSendsTokenAndStoresConfirm() throws Exception {
        Map<String, Object> request = requestRegister("{\"code\":\"200\"}");
        // The regid is the token just stored, matching the push id read on the next line.
        assertEquals("https://m.shop.example/mypage/push/android_push_info.php?regid=" + token, request.get("url"));
        assertEquals(token, PreferenceManager.getPushID(app));
        assertTrue(app.getSharedPreferences("login_info", 0).getBoolean("push_register_comfirm", false));
    }

    @Test
    public void otherReplyStoresFalseAndStoredIdIsSent() throws Exception {
        // The stored push id, not the freshly read token, is what the request sends.
        PreferenceManager.setPushID(app, "stored-id");
        Map<String, Object> request = requestRegister("{\"code\":\"500\"}");
        assertEquals("https://m.shop.example/mypage/push/android_push_info.php?regid=stored-id", request.get("url"));
        // The default is true, so only an explicitly stored false passes.
        assertFalse(app.getSharedPreferences("login_info", 0).getBoolean("push_register_comfirm", true));
    }
}
