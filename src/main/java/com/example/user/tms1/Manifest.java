/*
 * Holds the app's custom permission name strings as constants, including one for push messages.
 */
package com.example.user.tms1;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.example.user.tms1.permission.JPUSH_MESSAGE";
        public static final String permission = "com.example.user.tms1.permission";
    }
}
