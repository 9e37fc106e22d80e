/*
 * Fetches the current Firebase push token in the background and saves it through
 * PreferenceManager. Before saving, it compares the token with the one already stored; when a
 * non-empty stored value differs, both are recorded in BrivivanApplication as a RegistrationIdInfo
 * marked changed. Any exception clears the saved push ID to an empty string, which the next run
 * treats as not registered.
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

public class GCMRegistrationIntentService extends IntentService {
	private static final String TAG = "GCMRegIntentService";

	public static final String SENDER_ID = "YOUR_SENDER_ID";
	
	public GCMRegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(@Nullable Intent intent) {
		try {
			
			InstanceID.getInstance(this);
			String token = FirebaseInstanceId.getInstance().getToken();
			// Only a non-empty saved ID can count as a change, so a first registration records
			// nothing in the application object.
			if(isAlreadyRegistrair(this)){
				if(!getRegistrationId(this).equals(token)){
					// get old Device Token
					String old_token = PreferenceManager.getPushID(this);
					BrivivanApplication brivivanApplication = (BrivivanApplication) this.getApplication();
					brivivanApplication.setRegistrationIdInfo(new BrivivanApplication.RegistrationIdInfo(token, old_token, true));

					Log.d("SSY", "Old Device Token : " + old_token + ", New Device Token : " + token);
				}
			}
			Log.d("SSY", "Newest Device Token : " + token);
			// Saved last so the comparison above still sees the previous value.
			PreferenceManager.setPushID(this, token);
		} catch (Exception e) {
			PreferenceManager.setPushID(this, "");
		}

	}

	private boolean isAlreadyRegistrair(Context context) {
		boolean result = false;
		
		String registrationId = PreferenceManager.getPushID(context);
		if(registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found");
			result = false;
		} else {
			result = true;
		}
		
		return result;
	}
	
	private String getRegistrationId(Context context) {
		return PreferenceManager.getPushID(context);
	}

}
