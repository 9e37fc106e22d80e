/*
 * Receives push broadcasts and passes each intent to PushJobService.setEnqueueWork, which handles
 * it outside the receiver.
 */
package com.brivivan.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * GCM 메세지 BroadCastReceiver.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("SSY", "start GCMBoardcastReceiver");
		PushJobService.setEnqueueWork(context, intent);
	}
}
