// Small replacement for the LogPush SDK (not served): receives why no device token was had.
package net.p_lucky.logpush;

public interface OnErrorTokenListener {
    void onErrorToken(String message);
}
