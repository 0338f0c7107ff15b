/*
 * Checks the local-notification path: Init binds the plugin to a launched UnityActivity,
 * AddNotification schedules an alarm whose PendingIntent carries the message, id and channel to
 * NotificationReceiver, RemoveNotification cancels by id, and a fired alarm posts a notification
 * under that id. Each test starts from the activity that initFromUnity sets up, so Init always
 * runs before the plugin's other calls. Alarms and notifications are read back through
 * Robolectric's shadows of the system services. Broadcasts are delivered only when the main looper
 * is idled, so tests that fire or send an intent idle it before checking.
 */
package dralaria.engine.pushplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import net.belnelio.logpushlib.UnityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

/** Local notifications as Unity's C# schedules and cancels them, shown when the alarm fires. */
@RunWith(RobolectricTestRunner.class)
public class AlarmNotificationPushTest {
    /**
     * Application context Robolectric builds for each test, used for the package manager and to
     * send broadcasts straight to the receiver.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private UnityActivity activity;

    @Before
    public void initFromUnity() {
        // The launcher intent from the app's own package, so the activity starts as the device
        // would start it; setup() then runs it through create, start and resume.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = Robolectric.buildActivity(UnityActivity.class, launch).setup().get();
        AlarmNotificationPush.Init(activity);
    }

    /**
     * Only alarms still scheduled are listed, so after a cancel its size counts the alarms left.
     */
    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * The intent saved in the alarm's PendingIntent, that is, the extras NotificationReceiver will
     * get when the alarm fires.
     */
    private static Intent carried(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    private NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void addNotificationSetsOneWakeUpAlarmThatTheSameIdReplaces() {
        // Taking the time before the call and again after it bounds the trigger time: a delay of
        // 60 seconds must land within 60000 ms of that window.
        long before = System.currentTimeMillis();
        AlarmNotificationPush.AddNotification("Stamina is full", 60, 3, "stamina");
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
        Intent intent = carried(alarm);
        assertEquals(NotificationReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals("Stamina is full", intent.getStringExtra("push_msg"));
        assertEquals(3, intent.getIntExtra("push_id", 0));
        assertEquals("stamina", intent.getStringExtra("push_channelId"));

        // Same id 3 with a new message: the test expects one alarm, now carrying "Bonus", so the
        // id and not the message identifies the alarm.
        AlarmNotificationPush.AddNotification("Bonus", 120, 3, "bonus");
        assertEquals(1, alarms().size());
        assertEquals("Bonus", carried(alarms().get(0)).getStringExtra("push_msg"));
    }

    @Test
    public void removeNotificationCancelsEachIdGiven() {
        AlarmNotificationPush.AddNotification("a", 60, 3, "c");
        AlarmNotificationPush.AddNotification("b", 60, 7, "c");
        AlarmNotificationPush.AddNotification("c", 60, 9, "c");
        // Ids are joined by underscores, so "3_7" cancels both 3 and 7 and leaves only the alarm
        // for 9.
        AlarmNotificationPush.RemoveNotification("3_7");
        assertEquals(1, alarms().size());
        assertEquals(9, carried(alarms().get(0)).getIntExtra("push_id", 0));
    }

    @Test
    public void firedAlarmShowsTheNotificationUnderItsId() throws Exception {
        AlarmNotificationPush.AddNotification("Stamina is full", 60, 3, "stamina");
        // Sending the PendingIntent acts as the alarm going off; the broadcast reaches the
        // receiver only when the looper is idled next.
        alarms().get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The notification is looked up under 3, the same number given as push_id.
        Notification shown = shadowOf(notifications()).getNotification(3);
        assertEquals("LogPush Plugin", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Stamina is full", shown.extras.getString(Notification.EXTRA_TEXT));
        // The small icon is expected to be the app's own icon, and tapping the notification is
        // expected to open UnityActivity.
        assertEquals(app.getApplicationInfo().icon, shown.getSmallIcon().getResId());
        assertEquals(UnityActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void alarmFiredInAFreshProcessStillShowsTheNotification() {
        // Clearing these static fields imitates a process started by the alarm after Init has
        // gone, so the receiver must post the notification with no Init in this process.
        ReflectionHelpers.setStaticField(AlarmNotificationPush.class, "mContext", null);
        ReflectionHelpers.setStaticField(AlarmNotificationPush.class, "notifyManager", null);
        // Built by hand with push_local set; the next test shows that without that flag nothing is
        // posted, and no channel id is given here.
        app.sendBroadcast(new Intent(app, NotificationReceiver.class).putExtra("push_local", true).putExtra("push_msg", "Stamina is full").putExtra("push_id", 3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Stamina is full", shadowOf(notifications()).getNotification(3).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void broadcastWithoutPushLocalShowsNothing() {
        // Message and id alone are not enough: with no push_local extra, the test expects no
        // notification at all.
        app.sendBroadcast(new Intent(app, NotificationReceiver.class).putExtra("push_msg", "x").putExtra("push_id", 3));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }
}
