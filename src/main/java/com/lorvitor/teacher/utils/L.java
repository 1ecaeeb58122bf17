/*
 * Short wrapper that sends error messages to Android's Log.e with the given tag.
 */
package com.lorvitor.teacher.utils;

import android.util.Log;

public class L {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
