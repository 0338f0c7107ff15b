/*
 * Unity player activity that starts the LogPush client and connects it to the game. onCreate reads
 * the app id, secret key, sender id and debug flag from the manifest meta-data and builds the
 * client. Its listeners forward custom fields, device tokens and token errors to the Unity object
 * "LogPush" through UnitySendMessage. The static methods let game scripts set and delete tags and
 * read the token through the shared client, so they rely on onCreate having finished. The debug
 * flag gates logging throughout the class and also selects the environment.
 */
package net.belnelio.logpushlib;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.Date;
import java.util.Set;

import net.p_lucky.logpush.CustomFieldHandler;
import net.p_lucky.logpush.LPEnvironment;
import net.p_lucky.logpush.LogPush;
import net.p_lucky.logpush.LogPushManager;
import net.p_lucky.logpush.LogPushParams;
import net.p_lucky.logpush.OnErrorTokenListener;
import net.p_lucky.logpush.OnGetTokenListener;

import org.json.JSONObject;

public class UnityActivity extends UnityPlayerNativeActivity {
    /**
     * Read from meta-data in onCreate; true selects the Development environment and enables
     * logging, and false selects Production.
     */
    private static boolean debugMode = false;
    /**
     * Stays null if onCreate returns early, and every static method then throws
     * NullPointerException.
     */
    private static LogPush mLogPush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationInfo ai = null;
        try {
            // GET_META_DATA is needed for ai.metaData to be filled.
            ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("logpush", "exeption", e);
        }
        // An empty Bundle makes the lookups below return false and null instead of throwing when
        // the manifest has no meta-data.
        if (ai.metaData == null) ai.metaData = new Bundle();
        debugMode = ai.metaData.getBoolean("net.belnelio.logpush.debug");
        String appId = ai.metaData.getString("net.belnelio.logpush.appId");
        String secretKey = ai.metaData.getString("net.belnelio.logpush.secretKey");
        String senderId = ai.metaData.getString("senderId");
        // Removes an "id:" marker from the value, so "id:12345" becomes "12345".
        if (appId != null) appId = appId.replace("id:", "");
        if (senderId != null) senderId = senderId.replace("id:", "");
        if (debugMode) {
            Log.d("logpush", "[LOGPUSH] LogPush onCreate");
        }
        // Returning here leaves the activity running but without a LogPush client.
        if (appId == null || secretKey == null || senderId == null) {
            Log.e("logpush", "[LOGPUSH] appId or secretKey or senderId are null");
            return;
        }
        if (debugMode) {
            Log.d("logpush", "[LOGPUSH] appId : " + appId);
            // Only the secret key is masked in the log.
            Log.d("logpush", "[LOGPUSH] secretKey : ***");
            Log.d("logpush", "[LOGPUSH] senderId : " + senderId);
        }
        // Each listener passes its value to a method on the Unity object "LogPush", and the custom
        // field JSON is sent as its string form.
        LogPushParams params = LogPushParams.builder().activity(this).applicationId(appId).secretKey(secretKey).senderId(senderId).environment(debugMode ? LPEnvironment.Development : LPEnvironment.Production).customFieldHandler(new CustomFieldHandler() {
            @Override
            public void handleCustomField(@NonNull JSONObject customField) {
                if (UnityActivity.debugMode) {
                    Log.d("logpush", "[LOGPUSH] customField: " + customField);
                }
                UnityPlayer.UnitySendMessage("LogPush", "ReceiveCustomField", customField.toString());
            }
        }).onGetTokenListener(new OnGetTokenListener() {
            @Override
            public void onGetToken(String deviceToken) {
                if (UnityActivity.debugMode) {
                    Log.d("logpush", "[LOGPUSH] deviceToken: " + deviceToken);
                }
                UnityPlayer.UnitySendMessage("LogPush", "ReceiveDeviceToken", deviceToken);
            }
        }).onErrorTokenListener(new OnErrorTokenListener() {
            @Override
            public void onErrorToken(String message) {
                if (UnityActivity.debugMode) {
                    Log.d("logpush", "[LOGPUSH] onErrorToken: " + message);
                }
                UnityPlayer.UnitySendMessage("LogPush", "DeviceTokenError", message);
            }
        }).build();
        mLogPush = LogPushManager.initialize(params);
        mLogPush.setDeviceTags();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (debugMode) {
            Log.d("logpush", "[LOGPUSH] We called onNewIntent");
            Bundle extras = intent.getExtras();
            DebugShowBundle(extras);
        }
        // Unlike the static methods, this checks for null, so an activity that failed setup still
        // receives new intents.
        if (mLogPush != null) mLogPush.onNewIntent(intent);
    }

    /**
     * The static methods are called from the game side and log only when debug is on.
     */
    public static void SetTag(String key, String value) {
        if (debugMode) {
            Log.d("logpush", "[LOGPUSH] SetTag key : " + key + " value : " + value);
        }
        mLogPush.setTag(key, value);
    }

    public static void SetTagWithCurrentTime(String key) {
        if (debugMode) {
            Log.d("logpush", "[LOGPUSH] SetTagWithCurrentTime key : " + key);
        }
        mLogPush.setTagWithCurrentTime(key);
    }

    public static void SetTagWithDate(String key, double value) {
        // Takes seconds since the epoch; the cast drops the fraction before scaling, so 1.9
        // becomes 1000 ms.
        Date date = new Date(1000 * ((long) value));
        if (debugMode) {
            Log.d("logpush", "[LOGPUSH] SetTagWithDate key : " + key + " date : " + date.toString());
        }
        mLogPush.setTag(key, date);
    }

    public static void DeleteTag(String key) {
        if (debugMode) {
            Log.d("logpush", "[LOGPUSH] DeleteTag key : " + key);
        }
        mLogPush.deleteTag(key);
    }

    /**
     * Returns the token exactly as the client reports it.
     */
    public static String GetToken() {
        return mLogPush.getToken();
    }

    /**
     * Writes each key and value of the bundle to the log; onNewIntent calls this only in debug
     * mode.
     */
    private void DebugShowBundle(Bundle bundle) {
        if (bundle == null) {
            Log.d("logpush", "[LOGPUSH] Bundle is null");
            return;
        }
        Log.d("logpush", "[LOGPUSH] Bundle log");
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            Log.d("logpush", "> " + key + " = " + bundle.get(key));
        }
    }
}
