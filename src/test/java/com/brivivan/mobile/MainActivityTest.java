/*
 * Launches MainActivity under Robolectric and checks the web screen through the WebView's shadow:
 * the last loaded URL, the registered JavaScript bridges, the history and the chrome client.
 * Bridge methods are called by reflection, the way page script calls them, and the main looper is
 * then idled so posted work runs. Network calls go to LocalShop, whose start() sets the reply and
 * clears the request record that a test reads; LocalShop.await polls until asynchronous results
 * land. Permission answers, started activities and their results are fed back by hand through the
 * activity's shadow.
 */
package com.brivivan.mobile;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivan.mobile.preference.PreferenceManager;
import com.brivivan.mobile.view.AdvancedWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The web screen, as Robolectric launches MainActivity and the page calls its bridges. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Form fields as the page sends them to openImage; the same text is expected back as the
     * fileMessage extra and as an upload part.
     */
    private static final String FORM = "[{\"name\":\"title\",\"value\":\"t\"},{\"name\":\"imageNo\",\"value\":\"4,5,6\"}]";

    /**
     * setup() runs create, start and resume, so the first page load and the bridge registration
     * are done on return.
     */
    private static MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private MainActivity launch() {
        return launch(new Intent(app, MainActivity.class));
    }

    private static WebView web(Activity a) {
        // The WebView sits inside AdvancedWebView; every shadow check goes to the inner view.
        return ((AdvancedWebView) a.findViewById(R.id.webview)).getWebview();
    }

    private static String url(Activity a) {
        // javascript: calls made through loadUrl also show here, which the location and upload
        // tests rely on.
        return shadowOf(web(a)).getLastLoadedUrl();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls a bridge method as the page does (the objects are package-private or private classes). */
    private static Object page(Activity a, String bridge, String method, Object... args) throws Exception {
        // Looks the object up by the name the page uses, then takes the first declared method with
        // that name without checking parameter types, so overloads are not told apart.
        Object o = shadowOf(web(a)).getJavascriptInterface(bridge);
        for (Method m : o.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                // setAccessible is needed because the bridge classes are not public.
                m.setAccessible(true);
                Object result = m.invoke(o, args);
                // Idling lets work the bridge posts to the main thread, such as dialogs or page
                // loads, finish before the caller asserts.
                idle();
                return result;
            }
        }
        // Reaching here means the bridge has no method by that name; the name becomes the failure
        // message.
        throw new AssertionError(method);
    }

    private static Intent next(Activity a) {
        // Pops the oldest started activity not yet read, or null when none is left.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void chooseFromAddDialog(Activity a, int item) throws Exception {
        page(a, "brivivan", "openImage", FORM);
        // Item 0 of the add dialog leads to the camera and item 1 to the gallery, as the
        // permission tests show.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    @Test
    public void launchOpensShopWithBridgesPrefsAndAd() {
        MainActivity a = launch();
        idle();
        assertEquals("https://m.shop.example/", url(a));
        assertTrue(web(a).getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(web(a)).getJavascriptInterface("brivivan"));
        assertNotNull(shadowOf(web(a)).getJavascriptInterface("DanalCreditApp"));
        assertTrue(app.getSharedPreferences("push_info", 0).getBoolean("push_confirm", false));
        SharedPreferences login = app.getSharedPreferences("login_info", 0);
        // The -9 default tells a missing key apart from a stored value.
        assertEquals(1, login.getInt("push_type", -9));
        assertFalse(login.getBoolean("setting_init", true));
        // endingDialog already exists after launch but stays hidden until back is pressed on the
        // home page.
        assertFalse(a.endingDialog.isShowing());
        // The test expects the ad load failure, with code 3, to be logged under the tag "@@@".
        assertTrue(ShadowLog.getLogsForTag("@@@").stream().anyMatch(l -> l.msg.equals("onAdFailedToLoad 3")));
    }

    @Test
    public void returningLoginWritesCookiesAndUpdatesLastLogin() throws Exception {
        // start() clears the record, so the one-request check below counts only this launch.
        List<Map<String, Object>> requests = LocalShop.start("lastLoginUpdater ok");
        PreferenceManager.setSessionCookie(app, "memberNo=12; nick=kim");
        PreferenceManager.setAutoLogin(app, true);
        launch();
        // The stored session string is split into separate cookies for the .shop.example domain.
        String cookies = CookieManager.getInstance().getCookie(".shop.example");
        assertTrue(cookies, cookies.contains("memberNo=12") && cookies.contains("nick=kim"));
        // The update request runs off the main thread; await idles the main looper until the
        // success line reaches the log.
        LocalShop.await(() -> ShadowLog.getLogsForTag("SSY").stream()
                .anyMatch(l -> l.msg.startsWith("requestLastLoginUpdater Success>lastLoginUpdater ok")));
        assertEquals(1, requests.size());
        assertEquals("GET", requests.get(0).get("method"));
        assertEquals("https://m.shop.example/member/lastLoginUpdater.php", requests.get(0).get("url"));
        // The stored session goes with the request as its Cookie header, unchanged.
        assertEquals("memberNo=12; nick=kim", requests.get(0).get("cookie"));

        // auto-login off: the session is dropped and no cookie is written
        PreferenceManager.setSessionCookie(app, "memberNo=12");
        PreferenceManager.setAutoLogin(app, false);
        launch();
        // With auto-login off the stored session is emptied, and the null below needs the first
        // launch's cookies to be gone as well.
        assertEquals("", PreferenceManager.getSessionCookie(app));
        assertNull(CookieManager.getInstance().getCookie(".shop.example"));
    }

    @Test
    public void pushedLinkIsLoaded() {
        // A url extra replaces the start page.
        MainActivity a = launch(new Intent(app, MainActivity.class).putExtra("url", "https://m.shop.example/note/7"));
        assertEquals("https://m.shop.example/note/7", url(a));
    }

    @Test
    public void pushedLinkMustBeHttpOnShopHost() {
        // newIntent reuses the running activity, so each rejected link must leave the last
        // accepted URL on screen.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Accepted: scheme http or https, and host shop.example or any subdomain of it, matched
        // without regard to case.
        for (String ok : new String[]{"http://SHOP.example/a", "https://x.m.shop.example/b"}) {
            c.newIntent(new Intent().putExtra("url", ok));
            assertEquals(ok, url(c.get()));
        }
        // Each of these breaks one rule: shop.example is not the end of the host, the host only
        // shares a suffix string, the shop host appears only in the query, or the scheme is
        // javascript, ftp, missing or intent.
        for (String bad : new String[]{"https://shop.example.evil.com/", "https://evilshop.example/",
                "http://evil.com/?u=https://m.shop.example/", "javascript:alert(1)", "ftp://m.shop.example/",
                "m.shop.example/a", "intent://m.shop.example/#Intent;end"}) {
            c.newIntent(new Intent().putExtra("url", bad));
            // The bad link is the assertion message, so a failure names the case that got through.
            assertEquals(bad, "https://x.m.shop.example/b", url(c.get()));
        }
    }

    @Test
    public void bottomNavigationLoadsItsPages() {
        MainActivity a = launch();
        int[] ids = {R.id.IB_navi_setting, R.id.IB_navi_myitem, R.id.IB_navi_msg, R.id.IB_navi_gallery, R.id.IB_navi_home};
        // Home is loaded without a trailing slash, unlike the start page.
        String[] urls = {"https://m.shop.example/mypage/push/android_push_setting.php", "https://m.shop.example/mypage/mypost/",
                "https://m.shop.example/note/", "https://m.shop.example/comm/list.php?b=CP", "https://m.shop.example"};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            assertEquals(urls[i], url(a));
        }
        a.findViewById(R.id.IB_navi_reload).performClick();
        // Reload calls WebView.reload rather than loading a URL.
        assertEquals(1, shadowOf(web(a)).getReloadInvocations());
    }

    @Test
    public void pageBridgeCalls() throws Exception {
        MainActivity a = launch();
        assertEquals("A", page(a, "brivivan", "requestMarketId"));

        File picture = new File(app.getFilesDir(), "popup.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // popupImage takes a file URI string and starts PopupImageActivity with it; the image
        // loads asynchronously, hence the await on the drawable.
        page(a, "brivivan", "popupImage", Uri.fromFile(picture).toString());
        Intent popup = next(a);
        assertEquals(PopupImageActivity.class.getName(), popup.getComponent().getClassName());
        ImageView view = Robolectric.buildActivity(PopupImageActivity.class, popup).setup().get().findViewById(R.id.popup_image);
        LocalShop.await(() -> view.getDrawable() != null);
        // Width 30 matches the PNG written above.
        assertEquals(30, view.getDrawable().getIntrinsicWidth());

        // locationPermission returns "A" at once and asks for fine location with
        // REQUEST_PERMISSION_LOCATION.
        assertEquals("A", page(a, "brivivan", "locationPermission"));
        PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(MainActivity.REQUEST_PERMISSION_LOCATION, asked.requestCode);
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        // A denial leaves the page as it was.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_DENIED});
        assertEquals("https://m.shop.example/", url(a));
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_GRANTED});
        // A grant makes the page run geocodeGetArea(setArea) through a javascript: URL.
        assertEquals("javascript:geocodeGetArea(setArea)", url(a));

        page(a, "brivivan", "close");
        assertTrue(a.isFinishing());
    }

    @Test
    public void openImageOffersCameraAndGallery() throws Exception {
        // With storage already granted, the gallery choice starts the grid without a permission
        // request.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        MainActivity a = launch();
        page(a, "brivivan", "openImage", FORM);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog items come from the array_do_add resource, in order.
        assertEquals(Arrays.asList(a.getResources().getStringArray(R.array.array_do_add)), Arrays.asList(shadowOf(dialog).getItems()));
        shadowOf(dialog).clickOnItem(1);
        Intent grid = next(a);
        assertEquals(GridAlbumActivity.class.getName(), grid.getComponent().getClassName());
        // The grid gets referer register, a cap of 3 and the form text to carry through.
        assertEquals("register", grid.getStringExtra("referer"));
        assertEquals(3, grid.getIntExtra("select_count_max", 0));
        assertEquals(FORM, grid.getStringExtra("fileMessage"));
    }

    @Test
    public void addPhotoPermissionsRequestedThenResultsStartScreens() throws Exception {
        // Nothing is granted here, so each choice first asks for permissions.
        MainActivity a = launch();
        chooseFromAddDialog(a, 0);
        PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(MainActivity.REQUEST_PERMISSION_CAMERA, asked.requestCode);
        assertArrayEquals(new String[]{CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // Clears starts left over from launch, so the null check below sees only what the denial
        // caused.
        shadowOf(a).clearNextStartedActivities();
        // 0 is PERMISSION_GRANTED; one denied entry is enough to start nothing.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_DENIED, 0, 0});
        assertNull(next(a));
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0, 0});
        Intent camera = next(a);
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(3, camera.getIntExtra("select_count_max", 0));

        chooseFromAddDialog(a, 1);
        asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(MainActivity.REQUEST_PERMISSION_GALLERY, asked.requestCode);
        // The gallery asks only for the two storage permissions.
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        shadowOf(a).clearNextStartedActivities();
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        assertEquals(GridAlbumActivity.class.getName(), next(a).getComponent().getClassName());

        // a form that is not JSON still opens the dialog and keeps the earlier max count
        shadowOf(app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        page(a, "brivivan", "openImage", "title=t");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        camera = next(a);
        // The cap stays 3, and the raw text is passed on as fileMessage even though it is not
        // JSON.
        assertEquals(3, camera.getIntExtra("select_count_max", 0));
        assertEquals("title=t", camera.getStringExtra("fileMessage"));
    }

    @Test
    public void pickedPhotosAreResizedAndUploaded() throws Exception {
        // The server reply is JSON; it is expected back inside the javascript: call below.
        List<Map<String, Object>> requests = LocalShop.start("{\"files\":[\"a.jpg\",\"b.jpg\"]}");
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        MainActivity a = launch();
        chooseFromAddDialog(a, 1);
        Intent grid = next(a);

        ArrayList<String> picked = new ArrayList<>();
        // Two 60x20 JPEGs, the second tagged as rotated 90 degrees, to see that resizing follows
        // the EXIF tag.
        for (int orientation : new int[]{ExifInterface.ORIENTATION_NORMAL, ExifInterface.ORIENTATION_ROTATE_90}) {
            File jpeg = new File(app.getFilesDir(), "pick" + orientation + ".jpg");
            try (FileOutputStream out = new FileOutputStream(jpeg)) {
                Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ExifInterface exif = new ExifInterface(jpeg.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
            picked.add(Uri.fromFile(jpeg).toString());
        }
        // Delivering the grid's result starts resizing into the external cache dir as
        // resize_temp_<index>.jpg, followed by the upload.
        shadowOf(a).receiveResult(grid, Activity.RESULT_OK, new Intent().putExtra("selected_list", picked));

        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(a.getExternalCacheDir(), "resize_temp_0.jpg").getPath(), size);
        // The untagged picture keeps 60x20; the rotated one is written as 20x60, turned upright.
        assertEquals("60x20", size.outWidth + "x" + size.outHeight);
        BitmapFactory.decodeFile(new File(a.getExternalCacheDir(), "resize_temp_1.jpg").getPath(), size);
        assertEquals("20x60", size.outWidth + "x" + size.outHeight);
        // A progress dialog shows while the upload runs.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        LocalShop.await(() -> url(a).startsWith("javascript:"));
        // The reply is embedded as a JSON string literal, its quotes escaped, as the argument of
        // androidUploadedImage.
        assertEquals("javascript:androidUploadedImage(\"{\\\"files\\\":[\\\"a.jpg\\\",\\\"b.jpg\\\"]}\")", url(a));
        assertFalse(progress.isShowing());
        assertEquals(1, requests.size());
        Map<String, Object> post = requests.get(0);
        assertEquals("POST", post.get("method"));
        assertEquals("http://stuff.shop.example/scripts/android_used_sale_image_upload.php", post.get("url"));
        assertTrue(((String) post.get("contentType")).startsWith("multipart/form-data; boundary="));
        // ISO-8859-1 maps each byte to one char, so the JPEG bytes cannot break the search for the
        // text parts.
        String body = new String((byte[]) post.get("body"), StandardCharsets.ISO_8859_1);
        for (int i = 0; i < 2; i++) {
            // Each file part is named uploadImage[i], with the cache file's name and the type
            // image/jpg.
            assertTrue(body.contains("name=\"uploadImage[" + i + "]\"; filename=\"resize_temp_" + i + ".jpg\"\r\nContent-Type: image/jpg"));
        }
        assertTrue(body.contains("name=\"fileMessage\"\r\n\r\n" + FORM + "\r\n"));
        assertTrue(body.contains("name=\"imageCount\"\r\n\r\n2\r\n"));
        // After the two uploads, the activity's mMaxCount field reads 1.
        assertEquals(1, (int) ReflectionHelpers.getField(a, "mMaxCount"));

        // a retry asks for the body again and gets the same parts
        MultipartRequest retry = new MultipartRequest((String) post.get("url"), null, null, null);
        retry.addFileBody("uploadImage[0]", new File(a.getExternalCacheDir(), "resize_temp_0.jpg"));
        retry.addStringParts("imageCount", "1");
        // getBody must build the same bytes each time it is called, so Volley can resend the
        // request.
        assertArrayEquals(retry.getBody(), retry.getBody());

        // a server error closes the progress dialog too
        LocalShop.start(null);
        shadowOf(a).receiveResult(grid, Activity.RESULT_OK, new Intent().putExtra("selected_list", picked));
        Dialog failing = ShadowDialog.getLatestDialog();
        // Each upload opens its own progress dialog; the error path must dismiss this new one.
        assertTrue(failing != progress && failing.isShowing());
        LocalShop.await(() -> !failing.isShowing());
        // The one request is the failed POST, since start() emptied the record.
        assertEquals(1, requests.size());
    }

    @Test
    public void refusedPermissionIsExplainedWithSettingsAndCancel() throws Exception {
        MainActivity a = launch();
        // Each row holds the permission, the add dialog item to choose (-1 for the location
        // bridge), the rationale message, the toast after Settings and the toast after cancel.
        Object[][] kinds = {
                {CAMERA, 0, R.string.message_camera_external_read_permission, R.string.message_camera_external_read_permission_active, R.string.message_camera_external_read_denied_permission},
                {WRITE_EXTERNAL_STORAGE, 1, R.string.message_external_read_permission, R.string.message_external_read_permission_active, R.string.message_external_read_denied_permission},
                {ACCESS_FINE_LOCATION, -1, R.string.message_location_permission, R.string.message_location_permission_active, R.string.message_location_denied_permission}};
        for (Object[] kind : kinds) {
            // With a rationale due, the activity shows its explanation dialog instead of asking.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale((String) kind[0], true);
            for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                if ((int) kind[1] < 0) page(a, "brivivan", "locationPermission");
                else chooseFromAddDialog(a, (int) kind[1]);
                android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
                assertTrue(dialog.isShowing());
                assertEquals("i-baby", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
                assertEquals(a.getString((int) kind[2]), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
                dialog.getButton(button).performClick();
                idle();
                assertFalse(dialog.isShowing());
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    // The positive button opens this app's details page in system settings.
                    Intent settings = next(a);
                    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
                    assertEquals("package:com.brivivan.mobile", settings.getDataString());
                }
                assertEquals(a.getString((int) kind[button == DialogInterface.BUTTON_POSITIVE ? 3 : 4]), ShadowToast.getTextOfLatestToast());
            }
            // Reset so only one kind at a time has a rationale due; the camera row's request also
            // covers storage.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale((String) kind[0], false);
        }
        // No step reached a permission request: every path went through the explanation dialog.
        assertNull(shadowOf(a).getLastRequestedPermission());
    }

    /** The device's WebView provider, which Robolectric lacks: parseResult as Chromium implements it. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        /**
         * Robolectric uses this in place of the static method when a test's Config names this
         * shadow.
         */
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // Only RESULT_OK with data counts; an intent carrying only ClipData gives null here.
            Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
            return uri == null ? null : new Uri[]{uri};
        }
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void fileInputGetsOnePickSeveralOrNull() {
        MainActivity a = launch();
        WebChromeClient chrome = shadowOf(web(a)).getWebChromeClient();
        List<Uri[]> page = new ArrayList<>();
        Uri one = Uri.parse("content://media/external/images/media/1");
        Uri two = Uri.parse("content://media/external/images/media/2");
        ClipData clip = ClipData.newRawUri("", one);
        clip.addItem(new ClipData.Item(two));
        Intent several = new Intent();
        several.setClipData(clip);
        Intent[] results = {new Intent().setData(one), several, null};
        for (Intent result : results) {
            // Returning true tells the WebView that the activity took the callback and will answer
            // it.
            assertTrue(chrome.onShowFileChooser(web(a), page::add, null));
            Intent chooser = next(a);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            assertEquals("image/*", pick.getType());
            // The picker asks for images and allows several.
            assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
            // A null result is delivered as a cancel.
            shadowOf(a).receiveResult(chooser, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        }
        assertArrayEquals(new Uri[]{one}, page.get(0));
        // The second intent has no data, so this pair comes from MainActivity reading its
        // ClipData, not from parseResult.
        assertArrayEquals(new Uri[]{one, two}, page.get(1));
        assertNull(page.get(2));
        // Each chooser answers its callback exactly once, three in all.
        assertEquals(3, page.size());
    }

    @Test
    public void backOnHomeAsksToExitElsewhereGoesBack() {
        MainActivity a = launch();
        ShadowWebView shadow = shadowOf(web(a));
        // Two history entries, home then note, make back go one step back.
        shadow.pushEntryToHistory("https://m.shop.example/");
        shadow.pushEntryToHistory("https://m.shop.example/note/");
        a.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals("https://m.shop.example/", web(a).getUrl());
        assertFalse(a.endingDialog.isShowing());

        a.onBackPressed();
        // On the home page, with nothing behind it, back shows the exit dialog.
        assertTrue(a.endingDialog.isShowing());
        a.endingDialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(a.endingDialog.isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        a.endingDialog.findViewById(R.id.btnConfirm).performClick();
        // Confirm kills the app's own process rather than only finishing the activity.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // the start page is the home page; another page with no history behind it: the activity closes
        MainActivity b = launch();
        b.onBackPressed();
        assertTrue(b.endingDialog.isShowing());
        // A fresh launch on the start page counts as home; a pushed note page with empty history
        // closes instead.
        b = launch(new Intent(app, MainActivity.class).putExtra("url", "https://m.shop.example/note/7"));
        b.onBackPressed();
        assertTrue(b.isFinishing());
    }

    @Test
    public void paymentBridgeOpensInstalledIspElseStore() throws Exception {
        MainActivity a = launch();
        // Installs add up across rounds: none, then a package flagged FLAG_SYSTEM, then a plain
        // one.
        String[] installed = {null, "kvp.jjy.MispAndroid320.sys", "kvp.jjy.MispAndroid320"};
        String[] opened = {"market://details?id=kvp.jjy.MispAndroid", "market://details?id=kvp.jjy.MispAndroid", "ispmobile://pay?id=1"};
        for (int i = 0; i < installed.length; i++) {
            if (installed[i] != null) {
                PackageInfo info = new PackageInfo();
                info.packageName = installed[i];
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = installed[i];
                info.applicationInfo.flags = installed[i].endsWith(".sys") ? ApplicationInfo.FLAG_SYSTEM : 0;
                shadowOf(app.getPackageManager()).installPackage(info);
            }
            // runISP takes the payment URL and the package to look for.
            page(a, "DanalCreditApp", "runISP", "ispmobile://pay?id=1", "kvp.jjy.MispAndroid");
            Intent view = next(a);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // With only the FLAG_SYSTEM package present, the store page for the package is still
            // opened; after the plain install, the payment URL itself is viewed.
            assertEquals(opened[i], view.getDataString());
        }
    }
}
