/*
 * Completion listener that sends one of two messages to zzdn on the service, depending on whether
 * the task succeeded, and then passes the service and null to access$6900 in either case.
 */
package com.google.android.gms.cast;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class zzaa implements OnCompleteListener<Void> {
    private CastRemoteDisplayLocalService zzeke;

    zzaa(CastRemoteDisplayLocalService service) {
        this.zzeke = service;
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public final void onComplete(@NonNull Task<Void> task) {
        if (!task.isSuccessful()) {
            this.zzeke.zzdn("Unable to stop the remote display, result unsuccessful");
        } else {
            this.zzeke.zzdn("remote display stopped");
        }
        CastRemoteDisplayLocalService.access$6900(this.zzeke, null);
    }
}
