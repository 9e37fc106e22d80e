package com.mobile.android.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 미리보기 영역. 비율이 주어지면 세로 화면에서 높이 / 넓이 가 그 비율이 되도록 줄이고, 없으면 주어진
 * 영역을 다 채운다.
 */
public class PreviewFrameLayout extends FrameLayout {
    private double mAspectRatio;

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 사진의 넓이 / 높이 (예: 4000x3000 이면 1.333).
     */
    public void setAspectRatio(double ratio) {
        mAspectRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (height > width * mAspectRatio) {
                height = (int) (width * mAspectRatio);
            } else {
                width = (int) (height / mAspectRatio);
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
