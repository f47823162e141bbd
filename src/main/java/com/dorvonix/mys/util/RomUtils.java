/*
 * Compares the device manufacturer with two names, ignoring case.
 */
package com.dorvonix.mys.util;

import android.os.Build;

public class RomUtils {

    public static boolean isOppo() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
