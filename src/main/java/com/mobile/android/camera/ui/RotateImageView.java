/*
 * A plain ImageView subclass with only the inflation constructor; it adds no behavior of its own.
 */
package com.mobile.android.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 카메라 화면의 버튼 아이콘.
 */
public class RotateImageView extends ImageView {
    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
