/*
 * Keeps, for the life of the application process, the push registration ID record that
 * GCMRegistrationIntentService stores when a freshly fetched token differs from the one saved in
 * preferences; other code reads it through the two query methods, which fall back to false and an
 * empty string while no record is set.
 */
package com.brivivan.mobile;

import android.app.Application;

public class BrivivanApplication extends Application{
	
	private RegistrationIdInfo mRegistrationIdInfo;
	
	@Override
	public void onCreate() {
		super.onCreate();

	}
	
	/**
	 * Reports false until setRegistrationIdInfo has stored a record; after that the stored flag
	 * decides.
	 */
	public boolean isChangedRegistrationID(){
		return mRegistrationIdInfo == null ? false : mRegistrationIdInfo.isChangedRegistrationID();
	}
	
	/**
	 * Gives an empty string only when no record is set; once set, the record's old ID is returned
	 * exactly as the caller passed it.
	 */
	public String getOldRegistrationID(){
		return mRegistrationIdInfo == null ? "" : mRegistrationIdInfo.getOldRegistrationID();
	}
	
	/**
	 * Replaces any earlier record; passing null sends both query methods back to their defaults.
	 */
	public void setRegistrationIdInfo(RegistrationIdInfo data){
		mRegistrationIdInfo = data;
	}
	
	
	/**
	 * 최신 Registration ID 와 이전 ID를 관리하기 위한 클래스
	 * 최신ID(newRegistrationID), 이전 ID(oldRegistrationID), ID 변경 여부(isChangedRegistrationID)를 가진다.
	 */
	public static class RegistrationIdInfo {

		private String newRegistrationID;					//최신 Registration ID
		private String oldRegistrationID;					//이전에 사용되었던 Registration ID
		private boolean isChangedRegistrationID;			//Registration ID가 변경 되었는지 여부
		
		/**
		 * GCMRegistrationIntentService builds this from the fresh token, the previously saved
		 * token and true.
		 */
		public RegistrationIdInfo(String newRegistrationID, String oldRegistrationID, boolean isChangedRegistrationID) {
			this.newRegistrationID = newRegistrationID;
			this.oldRegistrationID = oldRegistrationID;
			this.isChangedRegistrationID = isChangedRegistrationID;
		}
		
		public String getNewRegistrationID() {
			return newRegistrationID;
		}
		
		public void setNewRegistrationID(String newRegistrationID) {
			this.newRegistrationID = newRegistrationID;
		}

		public String getOldRegistrationID() {
			return oldRegistrationID;
		}

		public void setOldRegistrationID(String oldRegistrationID) {
			this.oldRegistrationID = oldRegistrationID;
		}

		public boolean isChangedRegistrationID() {
			return isChangedRegistrationID;
		}

		public void setIsChangedRegistrationID(boolean isChangedRegistrationID) {
			this.isChangedRegistrationID = isChangedRegistrationID;
		}

	}
}
