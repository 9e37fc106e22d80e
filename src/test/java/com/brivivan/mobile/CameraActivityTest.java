/*
 * Robolectric tests driving CameraActivity against shadowed cameras and a stub MediaStore
 * provider. Before each test a rear camera 0 and a front camera 1 are registered, both at sensor
 * orientation 90, and the activity's private mCameraDevice is read by reflection. The main test
 * walks the flash cycle, the camera switch, a capture with its file and MediaStore insert, the
 * thumbnail result and MainActivity's reaction to it. The other two check that a stored flash type
 * is restored and the camera released on pause, and that a failing open shows the error toast and
 * finishes.
 */
package com.brivivan.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.brivivan.mobile.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    /** The device's MediaStore: one inserted row, whose folder is BUCKET. */
    public static class Media extends ContentProvider {
        /**
         * The bucket id the query returns for the inserted row; both result intents must carry it
         * back.
         */
        static final long BUCKET = 4242L;
        ContentValues values;
        Uri row;

        @Override public boolean onCreate() { return true; }
        /**
         * Keeps the inserted values for later checks and answers with the collection Uri plus "7",
         * which query then matches.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { values = v; return row = Uri.withAppendedPath(uri, "7"); }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.BUCKET_ID});
            // Only the inserted row's Uri yields a bucket row; any other query gets an empty
            // cursor.
            if (uri.equals(row)) c.addRow(new Object[]{BUCKET});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Makes every Camera.open throw, so the activity cannot get a device.
     */
    @Implements(Camera.class)
    public static class ShadowBusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) { throw new RuntimeException("busy"); }
    }

    @Before
    public void addCameras() {
        // Both report orientation 90, so the expected display orientations are 90 for rear and 270
        // for front.
        addCamera(0, CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, CameraInfo.CAMERA_FACING_FRONT);
    }

    /** Only the rear camera has a flash. Its parameters are kept per camera id, shared by every open. */
    private static Camera.Parameters rearWithFlash() {
        Camera camera = Camera.open(0);
        Camera.Parameters rear = camera.getParameters();
        // Only the rear parameters list flash modes, so applyFlashMode leaves the front camera's
        // flash untouched.
        shadowOf(rear).setSupportedFlashModes("auto", "on", "off");
        camera.release();
        return rear;
    }

    private static void addCamera(int id, int facing) {
        CameraInfo info = new CameraInfo();
        info.facing = facing;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static Camera device(Activity activity) {
        // Reads the current device from the private field, which points to a new camera after each
        // switch.
        return ReflectionHelpers.getField(activity, "mCameraDevice");
    }

    private static int icon(Activity activity) {
        // Identifies the flash icon by the drawable resource it was created from.
        return shadowOf(((ImageView) activity.findViewById(R.id.camera_flash)).getDrawable()).getCreatedFromResId();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void takesPictureSavesItAndReturnsItsBucket() {
        Camera.Parameters rear = rearWithFlash();
        // Registered under the "media" authority, so the activity's insert on MediaStore's
        // external images Uri reaches this stub.
        Media media = Robolectric.setupContentProvider(Media.class, "media");
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class,
                new Intent().putExtra("used_count", 2)).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) activity.findViewById(R.id.camera_preview)).getFakeSurfaceHolder();
        // The fake holder does not create the surface by itself, so each callback is told here;
        // the camera is already open from onResume, so this starts preview.
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
        }
        Camera camera = device(activity);
        assertTrue(shadowOf(camera).isPreviewing());
        // Rear camera at sensor 90 displays at 90.
        assertEquals(90, shadowOf(camera).getDisplayOrientation());

        // auto -> on -> off -> auto, on the camera, the icon and the stored type
        String[] modes = {"on", "off", "auto"};
        // These follow setFlashType's codes: 101 on, 102 off, 100 auto.
        int[] types = {101, 102, 100};
        int[] icons = {R.drawable.btn_flash_on, R.drawable.btn_flash_off, R.drawable.btn_flash_auto};
        for (int i = 0; i < 3; i++) {
            click(activity, R.id.camera_flash);
            // rear is the Parameters object the activity writes, so its flash mode shows what
            // reached the device.
            assertEquals(modes[i], rear.getFlashMode());
            assertEquals(types[i], PreferenceManager.getCameraFlashType(activity));
            assertEquals(icons[i], icon(activity));
        }

        click(activity, R.id.camera_type);
        // Switching releases the rear device and opens id 1, the front camera.
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        camera = device(activity);
        assertTrue(shadowOf(camera).isPreviewing());
        // Front camera: (360 - 90) % 360 = 270.
        assertEquals(270, shadowOf(camera).getDisplayOrientation());

        click(activity, R.id.camera_shutter);
        // Firing the focus callback issues takePicture, and the picture callback saves and inserts
        // the file before the checks below.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        File[] saved = new File(Environment.getExternalStorageDirectory(), "i-baby").listFiles();
        // Exactly one .jpg must be in the i-baby folder, and its absolute path must be the DATA
        // value sent to MediaStore.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        assertEquals(saved[0].getAbsolutePath(), media.values.getAsString(MediaStore.Images.Media.DATA));
        // The bucket callback sets an animation on blinking_arrow.
        assertNotNull(activity.findViewById(R.id.blinking_arrow).getAnimation());

        click(activity, R.id.camera_review_thumbnail);
        // The thumbnail click sets RESULT_OK with referer, bucket and used count, then finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("camera", result.getStringExtra("referer"));
        assertEquals(Media.BUCKET, result.getLongExtra("last_picture", -1));
        assertEquals(2, result.getIntExtra("used_count", 0));
        assertTrue(activity.isFinishing());

        // MainActivity then opens the grid on that bucket
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Feeding that result back must make MainActivity start GridAlbumActivity for
        // REQUEST_ALBUM_GRID, passing referer and bucket on.
        main.onActivityResult(MainActivity.REQUEST_CAMERA, Activity.RESULT_OK, result);
        ShadowActivity.IntentForResult grid = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_ALBUM_GRID, grid.requestCode);
        assertEquals(GridAlbumActivity.class.getName(), grid.intent.getComponent().getClassName());
        assertEquals("camera", grid.intent.getStringExtra("referer"));
        assertEquals(Media.BUCKET, grid.intent.getLongExtra("last_picture", -1));
    }

    @Test
    public void restoresStoredFlashAndReleasesCameraOnClose() {
        Camera.Parameters rear = rearWithFlash();
        // Type 101 stored before launch must come out as flash on with the on icon.
        PreferenceManager.setCameraFlashType(RuntimeEnvironment.getApplication(), 101);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity activity = controller.get();
        // Taken before closing, because the field is cleared once the camera closes.
        Camera camera = device(activity);
        assertEquals("on", rear.getFlashMode());
        assertEquals(R.drawable.btn_flash_on, icon(activity));

        // Closing only finishes; the camera is released in onPause, which the controller drives
        // here.
        click(activity, R.id.camera_close);
        assertTrue(activity.isFinishing());
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void busyCameraShowsMessageAndFinishes() {
        // With every open throwing, setup ends with the cannot_connect_camera toast and the
        // activity finishing.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertEquals(activity.getString(R.string.cannot_connect_camera), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
