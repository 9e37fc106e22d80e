/*
 * Fetches the current Firebase token on a background thread and stores it as the push id in
 * preferences. When a token was already stored and differs from the new one, the new and old
 * tokens are first handed to the application object with a changed flag. Any exception stores an
 * empty push id instead, which a later run treats as not registered.
 */
package com.brivivan.mobile;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.google.firebase.iid.FirebaseInstanceId;
import com.brivivan.mobile.preference.PreferenceManager;

public class FirebaseRegistrationIntentService extends IntentService {
    public static final String SENDER_ID = "YOUR_SENDER_ID"; // Firebase Server Application 등록 시 필요한 PROJECT_ID

    private static final String TAG = "GCMRegIntentService";

    public FirebaseRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        try {
            InstanceID.getInstance(this);
            String token = FirebaseInstanceId.getInstance().getToken();

            // 저장된 토큰이 새 토큰과 다르면 이전/새 토큰 정보를 애플리케이션에 보관
            if (isAlreadyRegistrair(this) && !getRegistrationId(this).equals(token)) {
                // Read before setPushID below, so it still holds the previous token.
                String preToken = PreferenceManager.getPushID(this);
                BrivivanApplication app = (BrivivanApplication) getApplication();
                app.setRegistrationIdInfo(new BrivivanApplication.RegistrationIdInfo(token, preToken, true));
                Log.d("SSY", "Device Token changed");
            }

            Log.d("SSY", "Newest Device Token stored");
            PreferenceManager.setPushID(this, token);
        } catch (Exception e) {
            PreferenceManager.setPushID(this, "");
        }
    }

    private boolean isAlreadyRegistrair(Context context) {
        String pushID = PreferenceManager.getPushID(context);
        // An empty stored id, as written by the exception branch, counts as no registration.
        if (pushID.isEmpty()) {
            Log.i(TAG, "Registration not found");
            return false;
        }

        return true;
    }

    private String getRegistrationId(Context context) {
        return PreferenceManager.getPushID(context);
    }
}
