package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for the Firebase instance id. No push server is reached: the token is issued here, once
 * for this run of the app.
 */
public class FirebaseInstanceId {
    private static FirebaseInstanceId sInstance;
    private final String mToken = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public String getToken() {
        return mToken;
    }
}
