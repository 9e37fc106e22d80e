/*
 * Base activity for a still-camera screen built on android.hardware.Camera, reached through a
 * CameraHolder. A subclass supplies a layout with frame_layout, camera_preview, focus_layout and
 * camera_shutter, hands in its bars, focus view, save path and listeners, and calls
 * createCameraPreview last. onResume then opens the chosen camera and onPause closes it. Preview
 * starts once both the device is open and the surface exists, whichever happens second. A shutter
 * click focuses, takes the JPEG, passes the bytes to the capture listener, writes a file, inserts
 * it into MediaStore, reports the new row's bucket id, then restarts preview and re-enables the
 * bars.
 */
package com.mobile.android.camera;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.mobile.android.camera.device.CameraHolder;
import com.mobile.android.camera.device.GingerbreadCameraHolder;
import com.mobile.android.camera.ui.PreviewFrameLayout;
import com.mobile.android.camera.util.CameraLoger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 카메라 화면의 기반 Activity. 하위 클래스는 activity_camera 를 품은 화면을 올리고 값들을 설정한 뒤
 * 마지막에 createCameraPreview() 를 부른다. 카메라는 onResume 에서 열고 onPause 에서 놓는다.
 */
public abstract class Camera extends Activity implements SurfaceHolder.Callback {
    private static final String TAG = "Camera";

    /**
     * Told the current mode after each switchFlash and once from createCameraPreview; any mode
     * other than on or off is reported as auto.
     */
    public interface OnSwitchFlashListener {
        void OnOnMode();

        void OnOffMode();

        void OnAutoMode();
    }

    /**
     * Receives the MediaStore BUCKET_ID of the folder the latest picture was inserted into.
     */
    public interface OnCallLastPictureListener {
        void onCallLastPicture(long bucketID);
    }

    /**
     * Gets the raw JPEG bytes before they are written to disk and before preview restarts.
     */
    public interface OnCaptureListener {
        void onCaptured(byte[] data);
    }

    /**
     * Created in createCameraPreview and used by every open and release, so createCameraPreview
     * must run before onResume.
     */
    private CameraHolder mCameraHolder;
    /**
     * Non-null only between a successful openCamera and closeCamera; setFlashMode and
     * surfaceCreated use this to decide whether to touch the device.
     */
    private android.hardware.Camera mCameraDevice;
    /**
     * Id of the camera to open; switchCamera changes it only while the device is closed.
     */
    private int mCameraId;
    // surfaceCreated 부터 surfaceDestroyed 까지만 있다
    private SurfaceHolder mSurfaceHolder;

    /**
     * Both bars must be set before the first capture, because setControllBarEnabled dereferences
     * them.
     */
    private View mControllBarTop;
    private View mControllBarBottom;
    /**
     * Must be set before createCameraPreview, which hides it and adds it to focus_layout.
     */
    private ImageView mFocusView;
    /**
     * Kept even while the camera is closed so openCamera can reapply it; defaults to auto.
     */
    private String mFlashMode = Parameters.FLASH_MODE_AUTO;
    /**
     * Must be non-null before a capture, since savePicture builds a File from it.
     */
    private String mSavePicturePath;
    // 1: 화면 가득, 그 외: 사진 비율
    private int mFreviewScreenMode;

    private OnSwitchFlashListener mSwitchFlashListener;
    private OnCallLastPictureListener mOnCallLastPictureListener;
    private OnCaptureListener mOnCaptureListener;

    public PreviewFrameLayout getCameraFrameLayout() {
        return (PreviewFrameLayout) findViewById(R.id.frame_layout);
    }

    /**
     * 촬영 중에는 위, 아래 바의 버튼을 막는다.
     */
    public void setControllBarTop(View view) {
        mControllBarTop = view;
    }

    public void setControllBarBottom(View view) {
        mControllBarBottom = view;
    }

    /**
     * 100: auto, 101: on, 102: off
     */
    public void setFlashType(int type) {
        // Any other code is ignored and the current mode stays.
        switch (type) {
            case 100:
                setFlashMode(Parameters.FLASH_MODE_AUTO);
                break;
            case 101:
                setFlashMode(Parameters.FLASH_MODE_ON);
                break;
            case 102:
                setFlashMode(Parameters.FLASH_MODE_OFF);
                break;
        }
    }

    /**
     * "auto", "on", "off". 카메라가 열려 있으면 바로 적용한다.
     */
    public void setFlashMode(String flashMode) {
        // Stored first, so a closed camera picks the mode up on its next openCamera.
        mFlashMode = flashMode;
        if (mCameraDevice != null) {
            // The parameters are read, changed and written back as a whole object.
            Parameters parameters = mCameraDevice.getParameters();
            applyFlashMode(parameters);
            mCameraDevice.setParameters(parameters);
        }
    }

    public void setSwitchFlashListener(OnSwitchFlashListener listener) {
        mSwitchFlashListener = listener;
    }

    /**
     * auto -> on -> off -> auto 순으로 바꾸고 리스너에 알린다.
     */
    public void switchFlash() {
        // Any mode other than auto or on falls back to auto.
        if (Parameters.FLASH_MODE_AUTO.equals(mFlashMode)) {
            setFlashMode(Parameters.FLASH_MODE_ON);
        } else if (Parameters.FLASH_MODE_ON.equals(mFlashMode)) {
            setFlashMode(Parameters.FLASH_MODE_OFF);
        } else {
            setFlashMode(Parameters.FLASH_MODE_AUTO);
        }
        notifyFlashMode();
    }

    /**
     * 전면이면 후면으로, 아니면 전면으로 다시 연다.
     */
    public void switchCamera() {
        int cameraId = mCameraHolder.isFrontFacing(mCameraId)
                ? mCameraHolder.getRearFacingCameraId() : mCameraHolder.getFrontFacingCameraId();
        // The old device goes through the holder's release before the new id opens, so the
        // holder's user count drops back to zero first.
        closeCamera();
        mCameraId = cameraId;
        openCamera();
    }

    /**
     * 초점을 맞추는 동안 focus_layout 가운데에 보인다.
     */
    public void setmFocusView(ImageView view) {
        mFocusView = view;
    }

    public void setSavePicturePath(String path) {
        mSavePicturePath = path;
    }

    public void setFreviewScreenMode(int mode) {
        mFreviewScreenMode = mode;
    }

    public void setOnCallLastPictureListener(OnCallLastPictureListener listener) {
        mOnCallLastPictureListener = listener;
    }

    public void setOnCaptureListener(OnCaptureListener listener) {
        mOnCaptureListener = listener;
    }

    /**
     * 설정이 끝난 뒤 부른다. 후면 카메라를 고르고 미리보기와 셔터를 잇는다. 카메라는 onResume 에서 열린다.
     */
    public void createCameraPreview() {
        // Choosing the rear id here means each new screen starts on the rear camera.
        mCameraHolder = new GingerbreadCameraHolder();
        mCameraId = mCameraHolder.getRearFacingCameraId();

        SurfaceView preview = (SurfaceView) findViewById(R.id.camera_preview);
        // Registering this activity as the surface callback lets surfaceCreated start preview if
        // the camera opened first.
        preview.getHolder().addCallback(this);

        // The view stays hidden until a capture starts focusing; addView fails if the view already
        // has a parent.
        mFocusView.setVisibility(View.GONE);
        ((ViewGroup) findViewById(R.id.focus_layout)).addView(mFocusView);

        findViewById(R.id.camera_shutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });

        // 복원된 플래시 모드를 버튼에도 알린다
        notifyFlashMode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The surface may not exist yet; openCamera then leaves starting preview to
        // surfaceCreated.
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing here frees the device whenever the screen leaves the foreground.
        closeCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so an openCamera that runs later can attach the preview to it.
        mSurfaceHolder = holder;
        if (mCameraDevice != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing it stops a later openCamera from starting preview on a destroyed surface.
        mSurfaceHolder = null;
    }

    private void openCamera() {
        try {
            // On failure mCameraDevice stays null, and showCameraError shows a toast and finishes.
            mCameraDevice = mCameraHolder.open(mCameraId);
        } catch (CameraHardwareException e) {
            CameraLoger.e(TAG, "open camera fail", e);
            showCameraError();
            return;
        }
        // 세로 화면 고정. 전면 카메라는 좌우가 뒤집혀 보이므로 반대로 돌린다.
        int orientation = mCameraHolder.getCameraOrientation(mCameraId, 0);
        // For example, sensor orientation 90 displays at 90 on a rear camera and at (360 - 90) %
        // 360 = 270 on a front one; the % 360 turns 0 into 0 rather than 360.
        mCameraDevice.setDisplayOrientation(mCameraHolder.isFrontFacing(mCameraId) ? (360 - orientation) % 360 : orientation);

        Parameters parameters = mCameraDevice.getParameters();
        // setRotation asks the driver to rotate or tag the saved JPEG by the same angle as the
        // portrait display.
        parameters.setRotation(orientation);
        applyFlashMode(parameters);
        mCameraDevice.setParameters(parameters);

        // Mode 1 leaves the frame filling its parent; any other value fits it to the holder's
        // picture ratio.
        if (mFreviewScreenMode != 1) {
            getCameraFrameLayout().setAspectRatio(mCameraHolder.getAspectRatio());
        }
        // Preview starts here only when the surface already exists; otherwise surfaceCreated
        // starts it.
        if (mSurfaceHolder != null) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            // setPreviewDisplay must come before startPreview; an IOException ends the screen
            // through showCameraError.
            mCameraDevice.setPreviewDisplay(mSurfaceHolder);
        } catch (IOException e) {
            CameraLoger.e(TAG, "preview display fail", e);
            showCameraError();
            return;
        }
        mCameraDevice.startPreview();
    }

    private void closeCamera() {
        if (mCameraDevice != null) {
            // Preview is stopped before the holder's release, which frees the device only when its
            // user count reaches zero.
            mCameraDevice.stopPreview();
            mCameraHolder.release();
            mCameraDevice = null;
        }
    }

    private void showCameraError() {
        Toast.makeText(this, R.string.cannot_connect_camera, Toast.LENGTH_LONG).show();
        // After finish, onPause runs closeCamera, which does nothing because a failed open leaves
        // the device null.
        finish();
    }

    /**
     * 플래시가 없는 카메라(대개 전면)는 지원 목록이 null 이라 그대로 둔다.
     */
    private void applyFlashMode(Parameters parameters) {
        List<String> modes = parameters.getSupportedFlashModes();
        // A mode missing from the list is skipped, so the device keeps its earlier flash setting
        // while mFlashMode still holds the requested one.
        if (modes != null && modes.contains(mFlashMode)) {
            parameters.setFlashMode(mFlashMode);
        }
    }

    private void notifyFlashMode() {
        if (mSwitchFlashListener == null) {
            return;
        }
        if (Parameters.FLASH_MODE_ON.equals(mFlashMode)) {
            mSwitchFlashListener.OnOnMode();
        } else if (Parameters.FLASH_MODE_OFF.equals(mFlashMode)) {
            mSwitchFlashListener.OnOffMode();
        } else {
            mSwitchFlashListener.OnAutoMode();
        }
    }

    /**
     * 초점을 맞춘 뒤 찍는다. 사진이 저장되고 미리보기가 다시 시작될 때까지 바의 버튼을 막는다.
     */
    private void capture() {
        // The bars are disabled first, so their buttons cannot be used between focusing and the
        // restart of preview.
        setControllBarEnabled(false);
        mFocusView.setVisibility(View.VISIBLE);
        // takePicture is issued from the focus callback whether or not focus succeeded, so a
        // failed focus still takes the picture.
        mCameraDevice.autoFocus(new AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, android.hardware.Camera camera) {
                mFocusView.setVisibility(View.GONE);
                camera.takePicture(null, null, mPictureCallback);
            }
        });
    }

    private final PictureCallback mPictureCallback = new PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, android.hardware.Camera camera) {
            // The listener gets the bytes even when saving fails afterwards.
            if (mOnCaptureListener != null) {
                mOnCaptureListener.onCaptured(data);
            }
            // A null file means the write failed and was already reported, so nothing goes into
            // MediaStore.
            File file = savePicture(data);
            if (file != null) {
                addToMediaStore(file);
            }
            // takePicture 뒤에는 미리보기가 멈춰 있다
            camera.startPreview();
            // The bars come back only after saving, the MediaStore insert and the preview restart
            // are done.
            setControllBarEnabled(true);
        }
    };

    /**
     * 저장 경로에 IMG_yyyyMMdd_HHmmss_SSS.jpg 로 쓴다. 실패하면 알리고 null.
     */
    private File savePicture(byte[] data) {
        // The result of mkdirs is ignored; a directory that cannot be made shows up as an
        // IOException when the file is opened.
        File dir = new File(mSavePicturePath);
        dir.mkdirs();
        // Locale.US keeps the digits ASCII whatever the device locale; the milliseconds keep
        // pictures taken within one second apart.
        String name = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(dir, name + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // The finally block closes the stream even when write throws; an IOException from
                // close is caught below too.
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            CameraLoger.e(TAG, "save picture fail", e);
            Toast.makeText(this, R.string.access_sd_fail, Toast.LENGTH_SHORT).show();
            return null;
        }
        return file;
    }

    /**
     * MediaStore 에 넣고, 그 줄의 BUCKET_ID(폴더)를 읽어 리스너에 넘긴다.
     */
    private void addToMediaStore(File file) {
        String name = file.getName();
        ContentValues values = new ContentValues();
        // Dropping the last four characters removes ".jpg", the only extension savePicture writes.
        values.put(MediaStore.Images.Media.TITLE, name.substring(0, name.length() - 4));
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // lastModified gives the file's write time in milliseconds, the unit DATE_TAKEN uses.
        values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // A null Uri means the insert failed; the bucket listener is then never called.
        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return;
        }

        // BUCKET_ID is not among the inserted values, so it is read back from the new row.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.BUCKET_ID}, null, null, null);
        if (cursor == null) {
            return;
        }
        // An empty cursor or a missing listener skips the callback, but the cursor is still
        // closed.
        if (cursor.moveToFirst() && mOnCallLastPictureListener != null) {
            mOnCallLastPictureListener.onCallLastPicture(cursor.getLong(0));
        }
        cursor.close();
    }

    private void setControllBarEnabled(boolean enabled) {
        // Both bars must be non-null here, or this throws.
        setEnabled(mControllBarTop, enabled);
        setEnabled(mControllBarBottom, enabled);
    }

    /**
     * Recurses so each button nested inside a bar is switched as well, not only the bar itself.
     */
    private static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabled(group.getChildAt(i), enabled);
            }
        }
    }
}
