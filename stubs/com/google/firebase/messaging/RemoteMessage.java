package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * Stand-in for a Firebase message: the data of the intent it came in.
 */
public class RemoteMessage {
    private final Bundle mData;

    public RemoteMessage(Bundle data) {
        mData = data;
    }
}
