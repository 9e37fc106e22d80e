/*
 * Camera screen built on the Camera base class. onCreate wires the buttons, restores the stored
 * flash mode, sets a focus indicator, a save folder under external storage and a capture
 * animation, then starts the preview. A flash-switch listener keeps the flash button icon and the
 * stored flash code in step. A last-picture listener records the bucket id that the thumbnail
 * button hands back. Tapping the thumbnail returns RESULT_OK with an intent aimed at
 * GridAlbumActivity carrying that id and any used_count from the launching intent; the close
 * button finishes without setting a result.
 */
package com.brivivan.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brivivan.mobile.preference.PreferenceManager;
import com.mobile.android.camera.Camera;
import com.mobile.android.camera.ui.PreviewFrameLayout;
import com.mobile.android.camera.ui.RotateImageView;
import com.mobile.android.camera.ui.ShutterButton;

public class CameraActivity extends Camera implements View.OnClickListener {
    private RelativeLayout mControlBarRL;
    private PreviewFrameLayout mPreviewFrameLayout;
    private RotateImageView mCameraTypeButton;
    private RotateImageView mFlashButton;

    private RotateImageView mCloseButton;
    private ShutterButton mShutterButton;
    /**
     * Bucket id from the most recent onCallLastPicture callback; still 0 if none has arrived when
     * the thumbnail is tapped.
     */
    private long lastPictureBucketID;

    // 켑처용 깜빡이
    private ImageView mBlinkingView;

    // 스크린 화면 높이, 넓이를 Return 한다.
    private DisplayMetrics getScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_camera);

        mControlBarRL = (RelativeLayout) findViewById(R.id.control_bar);
        mPreviewFrameLayout = getCameraFrameLayout();

        mCameraTypeButton = (RotateImageView) findViewById(R.id.camera_type);
        mCameraTypeButton.setOnClickListener(this);
        findViewById(R.id.camera_review_thumbnail).setOnClickListener(this);

        mShutterButton = (ShutterButton) findViewById(R.id.camera_shutter);

        mCloseButton = (RotateImageView) findViewById(R.id.camera_close);
        mCloseButton.setOnClickListener(this);

        mFlashButton = (RotateImageView) findViewById(R.id.camera_flash);
        mFlashButton.setOnClickListener(this);

        setControllBarTop(findViewById(R.id.top));
        setControllBarBottom(mControlBarRL);

        setFlashType(PreferenceManager.CAMERA_FLASH_OFF);

        // Stored codes other than the three CAMERA_FLASH_ ones leave the flash mode untouched.
        // These codes must match the ones the listener below writes.
        switch (PreferenceManager.getCameraFlashType(CameraActivity.this)) {
            case PreferenceManager.CAMERA_FLASH_AUTO:
                setFlashMode("auto");
                break;
            case PreferenceManager.CAMERA_FLASH_ON:
                setFlashMode("on");
                break;
            case PreferenceManager.CAMERA_FLASH_OFF:
                setFlashMode("off");
                break;
        }

        // Each flash mode change swaps the button icon and stores its code, so the next launch
        // starts in that mode.
        setSwitchFlashListener(new OnSwitchFlashListener() {
            @Override
            public void OnOnMode() {
                mFlashButton.setImageResource(R.drawable.btn_flash_on);

                PreferenceManager.setCameraFlashType(CameraActivity.this, PreferenceManager.CAMERA_FLASH_ON);
            }

            @Override
            public void OnOffMode() {
                mFlashButton.setImageResource(R.drawable.btn_flash_off);

                PreferenceManager.setCameraFlashType(CameraActivity.this, PreferenceManager.CAMERA_FLASH_OFF);
            }

            @Override
            public void OnAutoMode() {
                mFlashButton.setImageResource(R.drawable.btn_flash_auto);

                PreferenceManager.setCameraFlashType(CameraActivity.this, PreferenceManager.CAMERA_FLASH_AUTO);
            }
        });

        ImageView focusView = new ImageView(this);
        focusView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        focusView.setImageDrawable(getResources().getDrawable(R.drawable.img_focus));

        // The focus indicator is an image view sized to its drawable and handed to the base class
        // to display.
        setmFocusView(focusView);

        // Pictures are saved in an i-baby folder at the root of external storage.
        String savePath = Environment.getExternalStorageDirectory().toString() + "/i-baby";
        setSavePicturePath(savePath);

        setFreviewScreenMode(1);

        // Only the latest bucket id is kept; each callback overwrites the previous one.
        setOnCallLastPictureListener(new OnCallLastPictureListener() {
            @Override
            public void onCallLastPicture(long bucketID) {
                lastPictureBucketID = bucketID;
            }
        });

        // 카메라 촬영시 애니메이션 처리
        mBlinkingView = (ImageView) findViewById(R.id.blinking_arrow);
        // The capture listener starts this animation on every capture; the animation's own
        // listener shows the blinking view at its start and hides it at its end.
        setCaptureAnimation(mBlinkingView, makeBlinkingAnimation(mBlinkingView));

        createCameraPreview();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_close:
                finish();
                break;
            case R.id.camera_review_thumbnail:
                // The intent is only returned through setResult and not started here, so the
                // launching activity decides whether to open the grid album.
                Intent intent = new Intent(CameraActivity.this, GridAlbumActivity.class);
                intent.putExtra("referer", "camera");
                intent.putExtra("last_picture", lastPictureBucketID);

                // used_count is forwarded only when the launching intent carried it, so an absent
                // value stays absent instead of becoming 0.
                if (getIntent().hasExtra("used_count")) {
                    int used_count = getIntent().getIntExtra("used_count", 0);
                    intent.putExtra("used_count", used_count);
                }

                // setResult must precede finish for the result to reach the caller.
                setResult(RESULT_OK, intent);
                finish();

                break;
            case R.id.camera_flash:
                switchFlash();
                break;
            case R.id.camera_type:
                switchCamera();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mControlBarRL.postInvalidate();
    }

    /**
     * 깜빡이 animation을 생성한다.
     */
    public Animation makeBlinkingAnimation(final View view) {
        Animation tempAnimation = AnimationUtils.loadAnimation(this, R.anim.blinking_anim);
        tempAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });
        return tempAnimation;
    }

    /**
     * 켑처용 Animation. Camera 켑처시 애니메이션 작동시킨다.
     */
    public void setCaptureAnimation(final View view, final Animation animation) {
        setOnCaptureListener(new OnCaptureListener() {
            @Override
            public void onCaptured(byte[] data) {
                view.startAnimation(animation);
            }
        });
    }
}
