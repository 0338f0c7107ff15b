// Small replacement for the LogPush SDK (not served): the settings LogPushManager.initialize takes.
package net.p_lucky.logpush;

import android.app.Activity;

public class LogPushParams {
    Activity activity;
    String applicationId;
    String secretKey;
    String senderId;
    LPEnvironment environment;
    CustomFieldHandler customFieldHandler;
    OnGetTokenListener onGetTokenListener;
    OnErrorTokenListener onErrorTokenListener;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final LogPushParams params = new LogPushParams();

        public Builder activity(Activity activity) {
            params.activity = activity;
            return this;
        }

        public Builder applicationId(String applicationId) {
            params.applicationId = applicationId;
            return this;
        }

        public Builder secretKey(String secretKey) {
            params.secretKey = secretKey;
            return this;
        }

        public Builder senderId(String senderId) {
            params.senderId = senderId;
            return this;
        }

        public Builder environment(LPEnvironment environment) {
            params.environment = environment;
            return this;
        }

        public Builder customFieldHandler(CustomFieldHandler customFieldHandler) {
            params.customFieldHandler = customFieldHandler;
            return this;
        }

        public Builder onGetTokenListener(OnGetTokenListener onGetTokenListener) {
            params.onGetTokenListener = onGetTokenListener;
            return this;
        }

        public Builder onErrorTokenListener(OnErrorTokenListener onErrorTokenListener) {
            params.onErrorTokenListener = onErrorTokenListener;
            return this;
        }

        public LogPushParams build() {
            return params;
        }
    }
}
