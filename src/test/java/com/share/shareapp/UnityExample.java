/*
 * A single Robolectric test that runs as a demo: it reads its inputs from system properties,
 * launches MainActivity, then calls each plug-in method in the order a game would and prints what
 * Android did in response. Each step depends on the one before it: the send intent is read only
 * after the main looper runs, the alarm is fired and the looper idled before the notification with
 * that id can be read, and the second schedule comes right before cancelNotification so that there
 * is an alarm to remove.
 */
package com.share.shareapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

/** The start: plays Unity's part with Robolectric as Android; its inputs are -D properties (README). */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() {
        String image = System.getProperty("image", "content://media/external/images/media/1");
        String text = System.getProperty("text", "Look at my cube!");
        // Integer.getInteger returns the default both when the property is absent and when its
        // value is not a valid integer.
        int id = Integer.getInteger("id", 1);
        String title = System.getProperty("title", "Come back");
        String content = System.getProperty("content", "Your cubes are waiting");
        // Delay parts are read in the same order showLocalNotification takes them: seconds,
        // minutes, hours.
        int seconds = Integer.getInteger("seconds", 30);
        int minutes = Integer.getInteger("minutes", 0);
        int hours = Integer.getInteger("hours", 0);

        // Unity launches its player activity, which MainActivity is.
        Activity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

        MainActivity.share(image, text);
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        // This is null if share started nothing, in which case the print below throws
        // NullPointerException.
        Intent sent = shadowOf(game).getNextStartedActivity();
        System.out.println("share: started " + sent.getAction() + " type " + sent.getType() + ", stream "
                + sent.getParcelableExtra(Intent.EXTRA_STREAM) + ", text " + sent.getStringExtra(Intent.EXTRA_TEXT));

        MainActivity.showLocalNotification(seconds, minutes, hours, id, title, content);
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Intent fires = shadowOf(alarm.operation).getSavedIntent();
        // Adding 500 before dividing rounds milliseconds to the nearest second: with the default
        // 30 s, 29,998 ms left gives (29998 + 500) / 1000 = 30.
        System.out.println("showLocalNotification: alarm in " + (alarm.getTriggerAtMs() - System.currentTimeMillis() + 500) / 1000
                + " s, to " + fires.getComponent().getClassName() + " with " + fires.getExtras());

        // Android's alarm clock fires the alarm when it is due.
        alarms.fireAlarm(alarm);
        // Idling delivers the fired broadcast to TimeAlarm, which must happen before
        // getNotification(id) can find anything.
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = notifications.getNotification(id);
        // getResourceEntryName turns the icon's resource id back into its drawable name, which is
        // what the test suite expects to be app_icon.
        System.out.println("alarm fired: notification " + id + " " + shown.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                + shown.extras.getCharSequence(Notification.EXTRA_TEXT) + ", icon " + app.getResources().getResourceEntryName(shown.getSmallIcon().getResId())
                + ", auto-cancel " + ((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                + ", click opens " + shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // Clears only the notification with this id; the printed count then shows how many posted
        // notifications remain.
        MainActivity.clearNotification(id);
        System.out.println("clearNotification: notifications left " + notifications.size());
        MainActivity.showLocalNotification(seconds, minutes, hours, id, title, content);
        MainActivity.cancelNotification(id);
        System.out.println("showLocalNotification, cancelNotification: alarms left " + alarms.getScheduledAlarms().size());
        MainActivity.clearAllNotification(0);
        System.out.println("clearAllNotification: notifications left " + notifications.size());
    }
}
