package com.mobile.android.camera.device;

import android.hardware.Camera;

import com.mobile.android.camera.CameraHardwareException;

/**
 * 카메라 장치를 잡고 있는 클래스의 기반. open 한 횟수만큼 release 해야 장치를 놓는다.
 */
public abstract class CameraHolder {
    protected int mNumberOfCameras;
    protected Camera mCameraDevice;
    protected int mCameraId = -1;
    protected int mUsers;

    public abstract int getNumberOfCameras();

    public abstract int getFrontFacingCameraId();

    public abstract int getRearFacingCameraId();

    public abstract boolean isFrontFacing(int cameraId);

    public abstract int getCameraOrientation(int cameraId, int orientationSensorValue);

    public abstract Camera open(int cameraId) throws CameraHardwareException;

    public abstract double getAspectRatio();

    /**
     * 마지막 사용자가 놓으면 장치를 release 하고, 다음 open 은 새로 연다.
     */
    public void release() {
        mUsers--;
        if (mUsers == 0) {
            mCameraDevice.release();
            mCameraDevice = null;
            mCameraId = -1;
        }
    }
}
