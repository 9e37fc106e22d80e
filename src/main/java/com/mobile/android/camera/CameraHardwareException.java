package com.mobile.android.camera;

/**
 * Thrown when a {@code Camera} cannot be connected or has failed.
 *
 * <p/>如果camera遇到错误时，抛出此异常.
 */
public class CameraHardwareException extends Exception {

    /**
     * Keeps the underlying failure as the cause, such as the RuntimeException thrown by
     * Camera.open.
     */
    public CameraHardwareException(Throwable e) {
        super(e);
    }

}
