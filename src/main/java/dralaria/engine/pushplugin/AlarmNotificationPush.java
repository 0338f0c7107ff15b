/*
 * Schedules one-shot local notifications through AlarmManager and shows them when the alarm fires.
 * AddNotification puts the message, id and channel into a broadcast for NotificationReceiver and
 * sets an RTC_WAKEUP alarm. When that broadcast arrives, the receiver calls sendLocalNotification,
 * which reads the extras back and posts a notification that opens the app. The id is the
 * PendingIntent request code for both the alarm and the tap action, and it is also the
 * notification id. The static context and NotificationManager are shared by every method.
 */
package dralaria.engine.pushplugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;

/**
 * ローカル通知プッシュ
 */
@SuppressLint("NewApi")
public class AlarmNotificationPush {
    /**
     * Set by Init; every other method reads it, so Init must run first. AddNotification and
     * RemoveNotification cast it to Activity, so an application context fails there. An alarm that
     * fires in a process started for it inits with the application context.
     */
    private static Context mContext;
    private static NotificationManager notifyManager;

    /**
     * Stores the context and caches the NotificationManager that sendLocalNotification posts
     * through; calling again replaces both.
     */
    public static void Init(Context context) {
        mContext = context;
        notifyManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 通知スケジュールの新規追加
     * @param msg 通知メッセージ
     * @param secondTime 何秒後に通知するか(秒)
     * @param id 通知スケジュール管理ＩＤ
     * @param channelId 通知に付与するチャンネルＩＤ
     */
    public static void AddNotification(String msg, int secondTime, int id, String channelId) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());

        // 秒後を指定する
        cal.add(Calendar.SECOND, secondTime);

        Activity activity = (Activity)mContext;

        Intent intent = new Intent(activity, NotificationReceiver.class);
        intent.setClass(activity, NotificationReceiver.class);
        // NotificationReceiver drops any broadcast without this marker.
        intent.putExtra("push_local", true);
        intent.putExtra("push_msg", msg);
        intent.putExtra("push_id", id);
        intent.putExtra("push_channelId", channelId);

        // The id as request code keeps alarms apart per id; reusing an id replaces the stored
        // extras, and set with an equal PendingIntent replaces the earlier alarm, so adding id 3
        // twice keeps only the latest message and time.
        PendingIntent pi = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager)activity.getSystemService(Activity.ALARM_SERVICE);
        // set is inexact on newer Android, so delivery may be somewhat later than the requested
        // time.
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
    }

    /**
     * 通知スケジュールを削除する
     * @param idStr AddNotificationでセットしたＩＤ(複数指定したい場合はIDを_で区切って指定)
     */
    public static void RemoveNotification(String idStr) {
        // 複数ＩＤ対応
        String[] ids = idStr.split("_");

        // For example, "1_2_5" cancels ids 1, 2 and 5; a piece that is not a number, including an
        // empty string, throws NumberFormatException after the earlier ids are already cancelled.
        for (String id : ids) {
            Activity activity = (Activity)mContext;

            // No extras are needed, because PendingIntent matching ignores extras and compares the
            // component and the request code.
            Intent intent = new Intent(activity, NotificationReceiver.class);
            PendingIntent pi = PendingIntent.getBroadcast(activity, Integer.parseInt(id), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager am = (AlarmManager)activity.getSystemService(Activity.ALARM_SERVICE);
            am.cancel(pi);
        }
    }

    /*
     * AndroidアプリのAppNameを読み込む処理
     */
    public static String getAppName() {
        try {
            // Resolves the label resource id from the package info; null is returned only when
            // NameNotFoundException is caught.
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            int resId = pi.applicationInfo.labelRes;

            return mContext.getResources().getString(resId);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 受信処理からの呼び出し
     * @param context 受信時のContext
     * @param intent 受信したIntent
     */
    public static void sendLocalNotification(Context context, Intent intent) {
        // Covers a process started only for the alarm, where Init was never called.
        if (mContext == null) Init(context.getApplicationContext());
        String msg = intent.getStringExtra("push_msg");
        // A missing id falls back to 0.
        int id = intent.getIntExtra("push_id", 0);
        String channelId = intent.getStringExtra("push_channelId");

        sendLocalNotification(msg, id, channelId);
    }

    /**
     * 受信後の通知表示を行う
     * @param msg 表示メッセージ
     * @param id 通知スケジュールのId
     * @param channelId チャンネルＩＤ
     */
    public static void sendLocalNotification(String msg, int id, String channelId) {
        // The launch intent of this package, so tapping opens the app; using id as the request
        // code gives each notification its own tap intent.
        Intent intentActivity = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getApplicationInfo().packageName);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                mContext, id, intentActivity, PendingIntent.FLAG_UPDATE_CURRENT);

      NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
              .setAutoCancel(true)
              .setContentIntent(pendingIntent)
              .setSmallIcon(mContext.getApplicationInfo().icon)
              .setContentTitle(getAppName())
            .setContentText(msg)
            .setOngoing(true);
    
        Notification notification = builder.build();
        // Plain assignment overwrites every flag the builder set, including the ongoing flag,
        // leaving the notification cancellable and cleared on tap.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Requests the default sound, vibration and lights.
        notification.defaults = Notification.DEFAULT_ALL;

        // A notification already shown with the same id is replaced.
        notifyManager.notify(id, notification);
    }

}
