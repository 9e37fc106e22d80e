package com.google.android.gms.cast;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for the Cast SDK's remote display service, with the members that zzaa and zzy call:
 * the log line, the session field that stopping clears, and the notification settings.
 */
public class CastRemoteDisplayLocalService extends Service {
    private static final String TAG = "CastRemoteDisplay";
    private Object mRemoteDisplaySession;
    private NotificationSettings mNotificationSettings;

    public static class NotificationSettings {
    }

    void zzdn(String message) {
        Log.d(TAG, message);
    }

    static void access$6900(CastRemoteDisplayLocalService service, Object remoteDisplaySession) {
        service.mRemoteDisplaySession = remoteDisplaySession;
    }

    static void access$5900(CastRemoteDisplayLocalService service, NotificationSettings settings) {
        service.mNotificationSettings = settings;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
