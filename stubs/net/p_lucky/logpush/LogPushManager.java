// Small replacement for the LogPush SDK (not served): starts LogPush from its settings.
package net.p_lucky.logpush;

public class LogPushManager {
    public static LogPush initialize(LogPushParams params) {
        LogPush logPush = new LogPush(params);
        logPush.registerToken();
        return logPush;
    }
}
