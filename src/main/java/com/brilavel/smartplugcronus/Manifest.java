/*
 * Holds the app's custom permission names as string constants, grouped under a nested permission
 * class for use from code.
 */
package com.brilavel.smartplugcronus;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.brilavel.smartplugcronus.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.brilavel.smartplugcronus.permission.MIPUSH_RECEIVE";
        public static final String MESSAGE = "com.brilavel.smartplugcronus.push.permission.MESSAGE";
    }
}
