/*
 * Runnable that, when run, passes the service and NotificationSettings given to its constructor to
 * CastRemoteDisplayLocalService.access$5900.
 */
package com.google.android.gms.cast;

final class zzy implements Runnable {
    private CastRemoteDisplayLocalService zzeke;
    private CastRemoteDisplayLocalService.NotificationSettings zzekh;

    zzy(CastRemoteDisplayLocalService service, CastRemoteDisplayLocalService.NotificationSettings settings) {
        this.zzeke = service;
        this.zzekh = settings;
    }

    @Override // java.lang.Runnable
    public final void run() {
        CastRemoteDisplayLocalService.access$5900(this.zzeke, this.zzekh);
    }
}
