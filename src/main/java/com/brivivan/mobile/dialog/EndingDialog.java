/*
 * Shows a full-screen, transparent dialog with confirm and cancel buttons and an ad banner. The
 * constructor runs init, which sets up the window, inflates the layout and wires cancel to
 * dismiss. The confirm action and the ad load are left to the caller through
 * setEndingConfirmClickListener and AdLoad, and both rely on the layout already being set.
 */
package com.brivivan.mobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.brivivan.mobile.R;

public class EndingDialog extends Dialog {

    private Button btnConfirm = null;
    private Button btnCancel = null;
    private Context mContext = null;
    private AdView mAdView;

    public EndingDialog(Context context) {
        super(context, R.style.CustomFullDialog2);
        mContext = context;
        init();
    }

    public void init() {

        // Must come before setContentView, since window features cannot be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog's window go to the windows behind it instead of being
        // consumed.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        // Neither the back key nor an outside touch closes the dialog, so only the buttons can.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        setContentView(R.layout.layout_ending_dialog);

        // Applied after the content is set.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setupView();
    }

    public void AdLoad() {

        // The view comes from the layout set in init, so this must run after construction.
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("@@@", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("@@@", "onAdFailedToLoad " + errorCode);
            }

            @Override
            public void onAdOpened() {
                Log.d("@@@", "onAdOpened");
            }

            @Override
            public void onAdClicked() {
                Log.d("@@@", "onAdClicked");
            }

            @Override
            public void onAdLeftApplication() {
                Log.d("@@@", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.d("@@@", "onAdClosed");
            }
        });
    }

    private void setupView() {

        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismiss dialog
                dismiss();
            }
        });

    }

    /**
     * Without this call the confirm button does nothing, while cancel already dismisses on its
     * own.
     */
    public void setEndingConfirmClickListener(View.OnClickListener onClickListener) {
        if (btnConfirm != null)
            btnConfirm.setOnClickListener(onClickListener);
    }
}
