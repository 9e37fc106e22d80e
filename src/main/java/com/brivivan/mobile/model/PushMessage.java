/*
 * Holds one push payload as Gson fills it from JSON, field by name. Every value, including the
 * numeric-looking unreadCount and noticeNo, stays a String, and a key missing from the JSON leaves
 * its field null.
 */
package com.brivivan.mobile.model;

public class PushMessage {
	
	String pushKind;
	String alarm;
	String linkUrl;
	String msg;
	String unreadCount;
	String noticeNo;
	
	public String getPushKind() {
		return pushKind;
	}

	public void setPushKind(String pushKind) {
		this.pushKind = pushKind;
	}

	public String getAlarm() {
		return alarm;
	}

	public void setAlarm(String alarm) {
		this.alarm = alarm;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(String unreadCount) {
		this.unreadCount = unreadCount;
	}

    public String getNoticeNo() {
        return noticeNo;
    }

    public void setNoticeNo(String noticeNo) {
        this.noticeNo = noticeNo;
    }


}
