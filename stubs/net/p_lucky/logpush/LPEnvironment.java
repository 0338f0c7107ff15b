// Small replacement for the LogPush SDK (not served): the environment that keeps its tags apart.
package net.p_lucky.logpush;

public enum LPEnvironment {
    Development,
    Production
}
