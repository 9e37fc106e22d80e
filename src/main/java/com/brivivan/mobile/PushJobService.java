/*
 * Turns a push payload into a system notification that opens MainActivity. Work is queued through
 * setEnqueueWork and handled on JobIntentService's background thread by onHandleWork, which passes
 * the intent to showMessage. There the message extra is parsed as JSON into a PushMessage. Its
 * text becomes the notification body, its link goes to the activity as the url extra, its noticeNo
 * picks the notification slot and its alarm chooses sound or vibration. On Android 8 and later a
 * default channel is created before each post.
 */
package com.brivivan.mobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.brivivan.mobile.model.PushMessage;
import com.brivivan.mobile.util.L;

public class PushJobService extends JobIntentService{

    /**
     * JobIntentService requires every enqueueWork call for this class to use the same job id.
     */
    public static final int JOB_ID = 0x01;
    private static final String TAG = "GCM";

public static void setEnqueueWork(Context context, Intent work) {
        enqueueWork(context, PushJobService.class, JOB_ID, work);
    }
    
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if (intent != null) {
            // The service itself: work redelivered after a restart comes without setEnqueueWork.
            showMessage(this, intent);
        }
        
    }
    
    private void showMessage(Context context, Intent intent){
        // A missing extra is only logged, and no notification is posted.
        if(!intent.hasExtra("message")){
            L.dd("SSY","no push message");
        }else{

            String strJson = intent.getStringExtra("message");
            
            PushMessage pushMessage = null;
            try {
                // Malformed JSON is logged and leaves pushMessage null, so nothing is shown.
                pushMessage = new Gson().fromJson(strJson, PushMessage.class);
            } catch (JsonSyntaxException e) {
                L.e("SSY", "push message error=" + e.getMessage());
            }
            
            if(pushMessage!=null){
                
                Intent resultIntent = new Intent(context, MainActivity.class);
                int icon = R.drawable.ic_launcher;
                
                String msg = pushMessage.getMsg();
                String link = pushMessage.getLinkUrl();
                String strNoticeNo = pushMessage.getNoticeNo();
                String alarm= pushMessage.getAlarm();

                // noticeNo is both the PendingIntent request code and the notification id, so a
                // repeated number replaces the earlier notification and cancels its pending
                // intent. A missing or non-numeric noticeNo gives 0.
                int notifyno = 0;
                try {
                    notifyno = Integer.parseInt(strNoticeNo);
                } catch (NumberFormatException e) {
                    L.e("SSY", "push noticeNo error=" + e.getMessage());
                }
                resultIntent.putExtra("url", link);
                // With CLEAR_TOP, a running MainActivity lower in the task is brought forward and
                // the activities above it are finished.
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pi = PendingIntent.getActivity(context, notifyno, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE);
                
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                
                // Off and on durations in milliseconds: wait 100, buzz 300, wait 100, buzz 300,
                // wait 100.
                long[] vibrate = {100,300,100,300,100};
                NotificationChannel ch = null;
                String id = "default";
                String name = "기본 알림";
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                    
                    // When a channel with this id already exists, re-creating it keeps its current
                    // settings, so this vibration and light setup only counts the first time the
                    // channel is made.
                    ch = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
                    ch.enableVibration(true);
                    ch.enableLights(true);
                    ch.setVibrationPattern(vibrate);
                    
                    nm.createNotificationChannel(ch);
                    
                }
            
                
                // The channel id is ignored below Android 8.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, id);
                builder.setContentTitle(getString(R.string.app_name));
                builder.setContentText(msg);
                builder.setSmallIcon(icon); 
                // Tapping the notification removes it as well as firing the content intent.
                builder.setAutoCancel(true);
                
                
                // Any value other than "sound" or "vibrate", or no alarm, adds neither.
                // From Android 8 the channel settings decide sound and vibration instead.
                if("sound".equals(alarm)){
                    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                }else if("vibrate".equals(alarm)){
                    builder.setVibrate(vibrate);
                }
                builder.setContentIntent(pi);
                                
            
                Notification notification = builder.build();      
                nm.notify(notifyno, notification);
                
            }
            
        
        }

    }

}
