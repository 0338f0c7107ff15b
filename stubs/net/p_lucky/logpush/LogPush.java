// Small replacement for the LogPush SDK (not served): keeps the device token and the device's
// tags on the device and hands an opened push's custom field on; it talks to no server.
package net.p_lucky.logpush;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.UUID;

public class LogPush {
    private final LogPushParams params;
    private final SharedPreferences tags;
    private String token;

    LogPush(LogPushParams params) {
        this.params = params;
        this.tags = params.activity.getSharedPreferences("logpush_tags_" + params.environment.name(), 0);
    }

    /** A push sender id is a number; the token is made on first launch and kept. */
    void registerToken() {
        if (!params.senderId.matches("[0-9]+")) {
            params.onErrorTokenListener.onErrorToken("senderId is not a number: " + params.senderId);
            return;
        }
        SharedPreferences prefs = params.activity.getSharedPreferences("logpush", 0);
        token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        params.onGetTokenListener.onGetToken(token);
    }

    public String getToken() {
        return token;
    }

    public void setTag(String key, String value) {
        tags.edit().putString(key, value).apply();
    }

    public void setTag(String key, Date value) {
        tags.edit().putLong(key, value.getTime()).apply();
    }

    public void setTagWithCurrentTime(String key) {
        setTag(key, new Date());
    }

    public void deleteTag(String key) {
        tags.edit().remove(key).apply();
    }

    public void setDeviceTags() {
        setTag("os_version", Build.VERSION.RELEASE);
        setTag("device_model", Build.MODEL);
        try {
            String packageName = params.activity.getPackageName();
            setTag("app_version", params.activity.getPackageManager().getPackageInfo(packageName, 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("LogPush", "no package info", e);
        }
    }

    /** An opened push carries its custom field, a JSON object, as the extra "custom_field". */
    public void onNewIntent(Intent intent) {
        String customField = intent.getStringExtra("custom_field");
        if (customField == null) {
            return;
        }
        try {
            params.customFieldHandler.handleCustomField(new JSONObject(customField));
        } catch (JSONException e) {
            Log.e("LogPush", "custom_field is not a JSON object: " + customField, e);
        }
    }
}
