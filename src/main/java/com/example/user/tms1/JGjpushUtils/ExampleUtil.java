package com.example.user.tms1.JGjpushUtils;

/**
 * Small helpers for the push receiver.
 */
public class ExampleUtil {

    /**
     * True for null, for an empty string and for one made of blanks only.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
