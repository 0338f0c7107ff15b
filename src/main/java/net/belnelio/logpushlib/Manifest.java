/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package net.belnelio.logpushlib;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "jp.wwwave.jewel.permission.C2D_MESSAGE";
    }
}
