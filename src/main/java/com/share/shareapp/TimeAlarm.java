/*
 * Receives the alarm broadcast and posts a notification built from its id, title and content
 * extras. Tapping the notification opens UnityPlayerProxyActivity and dismisses the notification.
 * The NotificationManager is kept in a static field shared by onReceive and the two clear methods.
 * If the field is still null when a clear method runs, it is fetched from
 * UnityPlayer.currentActivity, so clearing works even before any alarm has fired.
 */
package com.share.shareapp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerProxyActivity;

/**
 * This class creates and fires the notification.
 */
public class TimeAlarm extends BroadcastReceiver {

    /**
     * Set in onReceive, or by a clear method when this process has shown no notification yet.
     */
    private static NotificationManager notificationManager = null;

    /**
     * These keys must equal the ones MainActivity puts on the alarm intent.
     */
    private static final String kId = "id";
    private static final String kTitle = "title";
    private static final String kContent = "content";

    @Override
    public void onReceive(Context context, Intent alarmIntent) {        
    	
    	// getInt gives 0 if the id extra is missing.
    	int id = alarmIntent.getExtras().getInt(kId);
    	String title = alarmIntent.getExtras().getString(kTitle);    	
    	String content = alarmIntent.getExtras().getString(kContent);
    	
        // The manager is kept in the static field so later clear calls reuse it.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                  
        // opens the game when the notification is clicked
        Intent intent = new Intent(context, UnityPlayerProxyActivity.class);
        
        // Every notification shares request code 0; since the intent carries no extras, updating
        // the shared PendingIntent changes nothing.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Resources res = context.getResources();
        // The icon is looked up by the resource name app_icon at runtime, and getIdentifier gives
        // 0 when no such drawable exists.
        int icon = res.getIdentifier("app_icon", "drawable", context.getPackageName());
               
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context)
        .setSmallIcon(icon)
        .setContentTitle(title)
        .setContentText(content);
        
        nBuilder.setContentIntent(pendingIntent);
        // dismiss the notification when the user clicks it
        nBuilder.setAutoCancel(true); 

        // Posting under the alarm's id means a later alarm with the same id replaces this
        // notification, and clearNotification(id) can remove it.
        notificationManager.notify(id, nBuilder.build());        
    }
    
    public static void clearNotification(int id){
    	// The manager is fetched lazily here; the second check guards against getSystemService
    	// returning null.
    	if ( notificationManager == null)
    		notificationManager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
    	if ( notificationManager != null) 
    		notificationManager.cancel(id);
    }
    
    public static void clearAllNotifications(){
    	if ( notificationManager == null)
    		notificationManager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
    	if ( notificationManager != null) 
    		notificationManager.cancelAll();
    }
}
