/*
 * A FrameLayout that inflates activity_camera into itself only when built through the two-argument
 * constructor used for XML inflation; the other constructors leave it empty.
 */
package com.mobile.android.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.mobile.android.camera.R;

public class CameraFreviewLayout extends FrameLayout {
	public CameraFreviewLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public CameraFreviewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext())
				.inflate(R.layout.activity_camera, this, true);

	}

	public CameraFreviewLayout(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
}
