package com.google.android.gms.iid;

import android.content.Context;

/**
 * Stand-in for the GCM instance id: one per app, holding nothing the app reads.
 */
public class InstanceID {
    private static InstanceID sInstance;

    public static synchronized InstanceID getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InstanceID();
        }
        return sInstance;
    }
}
