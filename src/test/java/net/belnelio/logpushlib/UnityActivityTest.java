/*
 * Drives UnityActivity through Robolectric's activity lifecycle and checks what reaches Unity and
 * the tag store. Messages sent to Unity are read back from the log under the tag "Unity" as
 * "object.method: message", so each test compares against those lines. Tags sit in
 * SharedPreferences named "logpush_tags_" plus the environment name; these launches expect
 * Development filled and Production empty. Some tests edit the app's manifest meta-data before
 * launching, since the outcome of launch depends on the app id and sender id found there.
 */
package net.belnelio.logpushlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Launch, push opened, tags and token, as the device and Unity's C# start them. */
@RunWith(RobolectricTestRunner.class)
public class UnityActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The token hand-off and device tags are expected right after setup() returns, so each test
     * launches before checking them.
     */
    private ActivityController<UnityActivity> launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(UnityActivity.class, intent).setup();
    }

    /**
     * The app's live meta-data: a change takes effect only when it is made before launch().
     */
    private Bundle metaData() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    /**
     * Log entries come back in the order they were written, so the list keeps the order Unity
     * received them.
     */
    private static List<String> unityReceived() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private SharedPreferences tags(String environment) {
        return app.getSharedPreferences("logpush_tags_" + environment, 0);
    }

    @Test
    public void launchHandsTheTokenToUnityAndSetsDeviceTagsInDevelopment() {
        launch();
        String token = UnityActivity.GetToken();
        assertTrue(token.length() > 0);
        // Exactly one message reaches Unity on launch, and it carries the same token that GetToken
        // returns.
        assertEquals(Collections.singletonList("LogPush.ReceiveDeviceToken: " + token), unityReceived());
        assertEquals("1.0", tags("Development").getString("app_version", null));
        assertTrue(tags("Development").contains("os_version"));
        assertTrue(tags("Production").getAll().isEmpty());
    }

    @Test
    public void launchWithoutAppIdInitializesNothing() {
        // With the app id gone, Unity gets nothing, and the logged line names all three settings
        // even though only one is missing.
        metaData().remove("net.belnelio.logpush.appId");
        launch();
        assertTrue(unityReceived().isEmpty());
        assertTrue(ShadowLog.getLogsForTag("logpush").stream()
                .anyMatch(item -> item.msg.equals("[LOGPUSH] appId or secretKey or senderId are null")));
    }

    @Test
    public void launchWithSenderIdNotANumberSendsTheTokenError() {
        // "id:sender" is not made only of digits, so the single message to Unity is the token
        // error instead of the token.
        metaData().putString("senderId", "id:sender");
        launch();
        List<String> received = unityReceived();
        assertEquals(1, received.size());
        assertTrue(received.get(0), received.get(0).startsWith("LogPush.DeviceTokenError: ") && received.get(0).contains("sender"));
    }

    @Test
    public void pushOpenedHandsItsCustomFieldToUnity() {
        ActivityController<UnityActivity> controller = launch();
        // An intent with no custom_field is expected to send nothing; subList(1, ...) skips the
        // token message from launch.
        controller.newIntent(new Intent().putExtra("other", "x"));
        controller.newIntent(new Intent().putExtra("custom_field", "{\"stage\":5}"));
        List<String> received = unityReceived();
        assertEquals(Collections.singletonList("LogPush.ReceiveCustomField: {\"stage\":5}"), received.subList(1, received.size()));
    }

    @Test
    public void tagCallsChangeTheTagStore() {
        launch();
        UnityActivity.SetTag("level", "12");
        // The date is given in seconds and the fraction is dropped: 1.9 becomes 1 second, stored
        // as 1000 ms, as checked below.
        UnityActivity.SetTagWithDate("first_login", 1.9);
        long before = System.currentTimeMillis();
        UnityActivity.SetTagWithCurrentTime("last_login");
        // The current-time tag is stored as milliseconds, bounded by the times read before and
        // after the call.
        long now = tags("Development").getLong("last_login", 0);
        assertTrue(now >= before && now <= System.currentTimeMillis());
        assertEquals("12", tags("Development").getString("level", null));
        assertEquals(1000, tags("Development").getLong("first_login", 0));
        UnityActivity.DeleteTag("level");
        assertFalse(tags("Development").contains("level"));
    }
}
