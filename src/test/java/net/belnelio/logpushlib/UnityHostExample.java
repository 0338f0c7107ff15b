/*
 * Runs the whole flow once, in order, and prints what happens; it asserts nothing. The activity
 * launches first so Unity gets the token, then the tag calls run, then the alarm plugin is
 * initialized with that activity, two notifications are scheduled and one removed, an opened push
 * is delivered, and the alarm left is fired. Setting ShadowLog.stream echoes every log line,
 * Unity's messages included, to standard output alongside the printlns.
 */
package net.belnelio.logpushlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import dralaria.engine.pushplugin.AlarmNotificationPush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Unity is not served, so this does Unity's part under Robolectric and prints the log,
 * what Unity received included. Run it with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<UnityActivity> controller = Robolectric.buildActivity(UnityActivity.class, launch).setup();
        UnityActivity activity = controller.get();

        System.out.println("GetToken() = " + UnityActivity.GetToken());
        UnityActivity.SetTag("level", "12");
        UnityActivity.SetTagWithCurrentTime("last_login");
        // Taken as seconds, as in the tag test, so it is stored multiplied by 1000.
        UnityActivity.SetTagWithDate("first_login", 1700000000);
        UnityActivity.DeleteTag("level");
        // The printed map holds what is left after the delete: last_login, first_login and the
        // device tags set on launch, but not level.
        System.out.println("tags = " + activity.getSharedPreferences("logpush_tags_Development", 0).getAll());

        AlarmNotificationPush.Init(activity);
        AlarmNotificationPush.AddNotification("Your stamina is full", 60, 3, "stamina");
        AlarmNotificationPush.AddNotification("A daily bonus is waiting", 3600, 7, "bonus");
        // Removing 7 leaves only the alarm for 3, so "alarms left" prints 1 and the next scheduled
        // alarm is the one fired below.
        AlarmNotificationPush.RemoveNotification("7");

        // A copy of the launcher intent with custom_field added, so Unity receives the stage
        // object as an opened push.
        controller.newIntent(new Intent(launch).putExtra("custom_field", "{\"stage\":5}"));

        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        System.out.println("alarms left = " + shadowOf(alarms).getScheduledAlarms().size());
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        // Idling delivers the broadcast, which is expected to post notification 3 before it is
        // read below.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getNotification(3);
        System.out.println("notification 3: " + shown.extras.getString(Notification.EXTRA_TITLE)
                + " / " + shown.extras.getString(Notification.EXTRA_TEXT));
    }
}
