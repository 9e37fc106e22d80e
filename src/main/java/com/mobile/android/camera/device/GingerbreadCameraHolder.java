/*
 * Wraps the platform Camera API. The constructor caches a CameraInfo for each camera, which
 * isFrontFacing and getCameraOrientation then read by id, while the front and rear id lookups
 * query the platform again. open holds one device at a time and reuses it through reconnect when
 * the same id is asked for again. The Parameters captured on a fresh open are re-applied on
 * reconnect and feed getAspectRatio, so open must run before getAspectRatio.
 */
package com.mobile.android.camera.device;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;

import com.mobile.android.camera.CameraHardwareException;
import com.mobile.android.camera.util.CameraLoger;

import java.io.IOException;

/**
 * {@code GingerbreadCameraHolder} holds the camera instance and caches the
 * CameraInfo and Parameters to reduce the time used to access them.
 *
 * <p/>
 * 用于管理 {@link Camera} 的工具类，这个类持有 {@code
 * Camera} 实例。
 */
public class GingerbreadCameraHolder extends CameraHolder {
    private static final String TAG = "GingerbreadCameraHolder";
    protected Parameters mParameters;
    /**
     * Indexed by camera id, from 0 to mNumberOfCameras - 1.
     */
    protected CameraInfo[] mInfo;

    public GingerbreadCameraHolder() {
        mNumberOfCameras = android.hardware.Camera.getNumberOfCameras();
        mInfo = new CameraInfo[mNumberOfCameras];
        for (int i = 0; i < mNumberOfCameras; i++) {
            mInfo[i] = new CameraInfo();
            android.hardware.Camera.getCameraInfo(i, mInfo[i]);
        }
    }

    @Override
    public int getNumberOfCameras() {
        return mNumberOfCameras;
    }

    @Override
    public int getFrontFacingCameraId() {
        int number = getNumberOfCameras();
        CameraInfo info = new CameraInfo();
        for (int i = 0; i < number; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        // Falls back to id 0 when no camera reports front facing, so the caller cannot tell this
        // from a real front camera at index 0.
        return 0;
    }

    @Override
    public int getRearFacingCameraId() {
        int number = getNumberOfCameras();
        CameraInfo info = new CameraInfo();
        for (int i = 0; i < number; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public boolean isFrontFacing(int cameraId) {
        return mInfo[cameraId].facing == CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * The sensor value is ignored; the result is the fixed mounting angle cached in the
     * constructor.
     */
    @Override
    public int getCameraOrientation(int cameraId, int orientationSensorValue) {
        return mInfo[cameraId].orientation;
    }

    @Override
    public Camera open(int cameraId) throws CameraHardwareException {
        // Asking for a different id releases the current device and resets mCameraId, so the
        // branch below opens afresh.
        if (mCameraDevice != null && mCameraId != cameraId) {
            mCameraDevice.release();
            mCameraDevice = null;
            mCameraId = -1;
        }
        if (mCameraDevice == null) {
            try {
                mCameraDevice = Camera.open(cameraId);
                CameraLoger.d(TAG, "open camera " + cameraId);
                mCameraId = cameraId;
            } catch (RuntimeException e) {
                throw new CameraHardwareException(e);
            }
            // Snapshot taken once per fresh open; the reconnect path below restores the device to
            // it.
            mParameters = mCameraDevice.getParameters();
        } else {
            try {
                mCameraDevice.reconnect();
            } catch (IOException e) {
                throw new CameraHardwareException(e);
            }
            mCameraDevice.setParameters(mParameters);
        }
        // Reached on every successful open, fresh or reconnected; a failure throws before this
        // line.
        mUsers++;
        return mCameraDevice;
    }

    @Override
    public double getAspectRatio() {
        // For example, a 4000x3000 picture size gives 1.333.
        Size size = mParameters.getPictureSize();
        CameraLoger.d(TAG, "getAspectRatio>" + size.width + ":" + size.height + "/" + ((double) size.width) / size.height);
        return ((double) size.width) / size.height;
    }
}
