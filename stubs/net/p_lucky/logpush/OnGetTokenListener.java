// Small replacement for the LogPush SDK (not served): receives the device token.
package net.p_lucky.logpush;

public interface OnGetTokenListener {
    void onGetToken(String deviceToken);
}
