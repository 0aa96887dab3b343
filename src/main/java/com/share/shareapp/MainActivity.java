/*
 * Static helpers that post Android work to the main thread and return a fixed string at once,
 * before that work has run. The helpers share an image and text, schedule a notification alarm,
 * cancel that alarm, and clear shown notifications. Scheduling and cancelling both send a
 * broadcast aimed at TimeAlarm, and both use the notification id as the PendingIntent request
 * code, so a cancel matches the alarm set for the same id. Clearing hands off to TimeAlarm's
 * static methods. Every method reads UnityPlayer.currentActivity, so it must be set before any
 * call.
 */
package com.share.shareapp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Calendar;

public class MainActivity extends UnityPlayerActivity {

	/**
	 * These extra keys must match the ones TimeAlarm reads, or onReceive gets 0 or null instead of
	 * the data.
	 */
	private static final String kId = "id";
	private static final String kTitle = "title";
	private static final String kContent = "content";

	public static String share(final String uriImage, final String sharingText)
	{
		// The send intent starts 2000 ms after the call on the main looper, while the method has
		// already returned "".
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				Uri imageUri = Uri.parse(uriImage);
				Intent sharingIntent = new Intent();
				sharingIntent.setAction(Intent.ACTION_SEND);

				sharingIntent.putExtra(Intent.EXTRA_TEXT, sharingText);
				sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
				sharingIntent.setType("image/*");

				UnityPlayer.currentActivity.startActivity(sharingIntent);
			}
		}, 2000);
		
		return "";
	}
	
    /*Show local notification after the given seconds, minutes and hours.*/
    public static String showLocalNotification(final int seconds, final int minutes, final int hours,final int notificationId, final String notificationTitle, final String notificationContent)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {


                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                
                // The offsets add onto the current time and Calendar carries any overflow, so
                // seconds=90, minutes=1, hours=0 fires 150 s from now.
                calendar.add(Calendar.SECOND, seconds);
                calendar.add(Calendar.MINUTE, minutes);
                calendar.add(Calendar.HOUR_OF_DAY, hours);
                
                // here we create an Intent for our BroadcastReceiver (TimeAlarm class)
                AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                
                Intent intent = new Intent(UnityPlayer.currentActivity, TimeAlarm.class);
                intent.putExtra(kId, notificationId);
                // Concatenating with "" turns a null title or content into the text "null" instead
                // of a null extra.
                intent.putExtra(kTitle, "" + notificationTitle);
                intent.putExtra(kContent, "" + notificationContent);               
                
                // the alarm delivers the data to TimeAlarm, which shows the notification
                PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity.getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // RTC_WAKEUP takes wall-clock milliseconds and wakes the device to deliver the
                // broadcast.
                am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }

        }); 

        // "ok" only means the work was posted, not that the alarm was set.
        return "ok";
    }

    public static String cancelNotification(final int notificationId)
    {

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);                	
                
                // PendingIntent matching ignores extras, so this intent only needs the same target
                // class and the same id as request code to find the scheduled alarm.
                Intent intent = new Intent(UnityPlayer.currentActivity, TimeAlarm.class);
                intent.putExtra(kId, notificationId);
                intent.putExtra(kTitle, "" + notificationId);
                intent.putExtra(kContent, "" + notificationId);
                
                PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity.getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // This only drops the pending alarm; a notification already on screen stays until
                // clearNotification removes it.
                am.cancel(pendingIntent);                                 
                
            }

        });

        return "ok";
    }
    
    /**
     * This removes a notification already shown under this id, and has no effect on an alarm still
     * pending for that id.
     */
    public static String clearNotification(final int notificationId)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	TimeAlarm.clearNotification(notificationId);                
            }
        });

        return "ok";
    }

    public static String clearAllNotification(final int zero)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// This removes every shown notification, while scheduled alarms still fire later.
            	TimeAlarm.clearAllNotifications();
            }
        });

        return "ok";
    }
    
}
