package com.brivivan.mobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.brivivan.mobile.model.PushMessage;
import com.brivivan.mobile.util.L;

/**
 * Older GCM path that builds the same notification as FirebaseIntentService from the "message"
 * JSON extra.
 */
public class GCMIntentService extends GCMBaseIntentService {
	public static final String SENDER_ID = "YOUR_SENDER_ID"; // GCM 서버 등록 시 필요한 PROJECT_ID

	private static final String TAG = "GCM";

	public GCMIntentService() {
		super(SENDER_ID);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// Only RECEIVE intents are shown. A null action throws here.
		if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			showMessage(context, intent);
		}
	}

	@Override
	protected void onError(Context context, String msg) {
		L.w(TAG, "onError!! " + msg);
	}

	@Override
	protected void onRegistered(Context context, String regID) {
		// Only non-empty ids are logged, and nothing is logged while L.DEBUG is false.
		if (regID != null && !regID.equals("")) {
			L.w(TAG, "onRegistered!! " + regID);
		}
	}

	@Override
	protected void onUnregistered(Context context, String regID) {
		L.w(TAG, "onUnregistered!! " + regID);
	}

	private void showMessage(Context context, Intent intent) {

		L.d("LYK", "push>message=" + intent.getStringExtra("message"));
		L.d("LYK", "push>alert=" + intent.getStringExtra("alert"));
		L.d("LYK", "push>unreadCount=" + intent.getStringExtra("unreadCount"));
		L.d("LYK", "push>mobilePushAlarmEventLogSeq=" + intent.getStringExtra("logSeq"));

		// Without a "message" extra, no notification is built.
		if (!intent.hasExtra("message")) {
			L.d("LYK", "no push message");

			return;
		}

		String message = intent.getStringExtra("message");
		PushMessage pushMessage = null;
		// A JSON syntax error is logged and dropped, as is a message that parses to null.
		try {
			pushMessage = new Gson().fromJson(message, PushMessage.class);
		} catch (JsonSyntaxException e) {
			L.e("LYK", "push message error=" + e.getMessage());
		}

		if( pushMessage == null ) {
			return;
		}

		Intent it = new Intent(context, MainActivity.class);

		String msg = pushMessage.getMsg();
		String linkUrl = pushMessage.getLinkUrl();
		String noticeNo = pushMessage.getNoticeNo();
		String alarm = pushMessage.getAlarm();
		// The same number becomes the request code and the notification id, so a repeated
		// noticeNo replaces the earlier notification. A missing or non-numeric noticeNo gives 0.
		int notifyNo = 0;
		try {
			notifyNo = Integer.parseInt(noticeNo);
		} catch (NumberFormatException e) {
			L.e("LYK", "push noticeNo error=" + e.getMessage());
		}

		it.putExtra("url", linkUrl);

		// FLAG_CANCEL_CURRENT replaces any pending tap action with this request code, so the
		// newest URL wins.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyNo, it,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		//기기의 NotificationManager 소환
		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The pattern in milliseconds is 100 off, 300 on, 100 off, 300 on, 100 off, 900 ms in
		// total.
		long[] pattern = {100, 300, 100, 300, 100}; // OFF / ON / OFF / ON  - 정해진 진동 패턴값으로 진동시킵니다.

		String id = "default";
		String title = "기본 알림";
		// Channels exist from API 26. There, the channel's vibration and lights settings override
		// the builder's sound and vibrate calls.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(id, title, NotificationManager.IMPORTANCE_DEFAULT);
			channel.enableVibration(true);
			channel.enableLights(true);
			channel.setVibrationPattern(pattern);
			notificationManager.createNotificationChannel(channel); // Channel 생성
		}

		NotificationCompat.Builder ncb = new NotificationCompat.Builder(context, id);
		ncb.setContentTitle(getString(R.string.app_name));//푸시알람의 따이틀 부분
		ncb.setContentText(msg);//푸시 알람내용의 전체 text값

		//ncb의 view 관련하여 셋팅해줍니다. (setSmallIcon 부터 아래 setAutoCancel 함수까지 )
		ncb.setSmallIcon(R.drawable.ic_launcher);//왼쪽 상단에 작은 아이콘 위치의 아이콘

		ncb.setAutoCancel(true);// 눌러서 실행한 후 없어지는 알람옵션
		// Any value other than "sound" or "vibrate", or no alarm, leaves the notification silent
		// apart from the channel defaults.
		if ("sound".equals(alarm)) {
			//소리 : 기본벨소리가 나오도록 셋팅됩니다.
			ncb.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));//기본 벨소리
		} else if ("vibrate".equals(alarm)) {
			// 진동 알람
			ncb.setVibrate(pattern);
		}

		ncb.setContentIntent(pendingIntent);
		Notification noti = ncb.build();

		notificationManager.notify(notifyNo, noti);
	}
}
