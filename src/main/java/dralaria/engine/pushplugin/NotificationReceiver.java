/*
 * Receives the alarm broadcasts set by AddNotification and passes them on to show the
 * notification.
 */
package dralaria.engine.pushplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 通知を受けとった時の処理を制御するクラス
 */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // 独自のBundleのExtraが設定されているのでないかチェックします。
        if (!intent.hasExtra("push_local")) {
            // Ignores broadcasts that AddNotification did not build.
            return;
        }

        AlarmNotificationPush.sendLocalNotification(context, intent);
    }
}
