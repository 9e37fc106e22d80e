/*
 * On each token refresh, starts FirebaseRegistrationIntentService so the new token is fetched and
 * stored in preferences.
 */
package com.brivivan.mobile;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "FirebaseInstanceID";

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, FirebaseRegistrationIntentService.class);
        startService(intent);
    }
}
