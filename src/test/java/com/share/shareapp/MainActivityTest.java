/*
 * Robolectric tests that call MainActivity's static plug-in methods the way game scripts do, then
 * check the results through the shadow alarm and notification managers instead of the real system
 * services. Every test starts from launch(), which builds the activity and takes the shadows. Most
 * tests follow one path: showLocalNotification schedules an alarm aimed at TimeAlarm, firing that
 * alarm and idling the main looper delivers it, and only then does a notification exist to
 * inspect, clear or click. Sharing also needs the main looper run before its intent appears.
 */
package com.share.shareapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Looper;

import com.landara.games.kubelite.Manifest;
import com.unity3d.player.UnityPlayerProxyActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

/** Launches MainActivity as Unity does and calls its static methods as the game's scripts do. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The launched MainActivity; share's started intent is read from this activity's shadow, not
     * from the application.
     */
    private Activity activity;
    private Application app;
    /**
     * Shadows record what was scheduled and posted, so tests can read and fire alarms and count
     * notifications without a device.
     */
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void launch() {
        // setup() takes the activity through create, start and resume before any static method is
        // called, as a running game would.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
    }

    /** Schedules a notification and fires its alarm, as Android does when it is due. */
    private void showNow(int id, String title, String content) {
        // Arguments run seconds, minutes, hours, id, so this schedules id's alarm one second
        // ahead.
        MainActivity.showLocalNotification(1, 0, 0, id, title, content);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // The fired alarm's broadcast runs on the main looper, so idling is what makes TimeAlarm
        // post the notification before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shareStartsSendActivityWithImageAndText() {
        MainActivity.share("content://images/5", "Score");
        // share does not start the activity at once; the null check shows its work is queued on
        // the main looper, which runToEndOfTasks then runs.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/*", sent.getType());
        assertEquals(Uri.parse("content://images/5"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Score", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void showLocalNotificationSetsOneAlarmPerIdForTimeAlarm() {
        long before = System.currentTimeMillis();
        // Same id twice: the second call must replace the first alarm, so only one alarm remains
        // and it carries the newer title and content.
        MainActivity.showLocalNotification(90, 1, 2, 7, "Old", "Old");
        MainActivity.showLocalNotification(90, 1, 2, 7, "Back", "Play");
        long after = System.currentTimeMillis();

        assertEquals(1, alarms.getScheduledAlarms().size());
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // 90 s, 1 min and 2 h add up to 2 h 2 min 30 s, which is ((2 × 60 + 2) × 60 + 30) s = 7350
        // s, or 7,350,000 ms.
        long delay = ((2 * 60 + 2) * 60 + 30) * 1000L;
        // The trigger time is computed from the clock during the calls, so it is bracketed by the
        // times read before and after them.
        assertTrue(alarm.getTriggerAtMs() >= before + delay && alarm.getTriggerAtMs() <= after + delay);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(TimeAlarm.class.getName(), intent.getComponent().getClassName());
        assertEquals(7, intent.getIntExtra("id", 0));
        assertEquals("Back", intent.getStringExtra("title"));
        assertEquals("Play", intent.getStringExtra("content"));
    }

    @Test
    public void firedAlarmShowsNotificationThatOpensTheGame() {
        showNow(3, "Back", "Play");

        Notification shown = notifications.getNotification(3);
        assertEquals("Back", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Play", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getIdentifier gives 0 when no such drawable exists, so the next check guards against
        // comparing two zeros.
        int icon = app.getResources().getIdentifier("app_icon", "drawable", app.getPackageName());
        assertNotEquals(0, icon);
        assertEquals(icon, shown.getSmallIcon().getResId());
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // The click opens Unity's proxy; creating the proxy with that intent shows that it
        // forwards to MainActivity and finishes itself.
        Intent click = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerProxyActivity.class.getName(), click.getComponent().getClassName());
        Activity proxy = Robolectric.buildActivity(UnityPlayerProxyActivity.class, click).create().get();
        assertEquals(MainActivity.class.getName(), shadowOf(proxy).getNextStartedActivity().getComponent().getClassName());
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void cancelNotificationRemovesOnlyThatIdsAlarm() {
        MainActivity.showLocalNotification(60, 0, 0, 1, "One", "1");
        MainActivity.showLocalNotification(60, 0, 0, 2, "Two", "2");
        MainActivity.cancelNotification(1);

        assertEquals(1, alarms.getScheduledAlarms().size());
        // The remaining alarm's request code is 2, so alarms are keyed by id, which is how
        // cancelling id 1 leaves id 2 alone.
        assertEquals(2, shadowOf(alarms.peekNextScheduledAlarm().operation).getRequestCode());
    }

    @Test
    public void clearNotificationRemovesOnlyThatShownNotification() throws Exception {
        // Passing null as the target works only on a static field: this resets TimeAlarm's
        // notificationManager, so the first clearNotification runs as if no alarm had fired yet,
        // and the test fails if that call throws.
        Field manager = TimeAlarm.class.getDeclaredField("notificationManager");
        manager.setAccessible(true);
        manager.set(null, null);
        MainActivity.clearNotification(1);

        showNow(1, "One", "1");
        showNow(2, "Two", "2");
        MainActivity.clearNotification(1);

        assertNull(notifications.getNotification(1));
        assertEquals("Two", notifications.getNotification(2).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void clearAllNotificationRemovesEveryShownNotification() {
        showNow(1, "One", "1");
        showNow(2, "Two", "2");
        MainActivity.clearAllNotification(0);

        assertEquals(0, notifications.getAllNotifications().size());
    }

    @Test
    public void manifestDeclaresTheC2dMessagePermission() throws Exception {
        // The package of the Manifest class must match the application's package, so the
        // permission looked up below is this app's own.
        assertEquals(Manifest.class.getPackage().getName(), app.getPackageName());
        PermissionInfo permission = app.getPackageManager().getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0);
        assertEquals(app.getPackageName(), permission.packageName);
        // Signature protection means only apps signed with the same certificate can be granted
        // this permission.
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, permission.getProtection());
    }
}
