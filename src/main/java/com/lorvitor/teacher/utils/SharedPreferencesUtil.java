/*
 * Reads and writes typed values in one private SharedPreferences file, opened through the
 * application instance on every call so callers need no context. Each getter has a form with a
 * fixed default (false, "", 0 or an empty set), and most types also have a form that takes the
 * caller's default. Each setter commits synchronously, so the value has been written when the call
 * returns.
 */
package com.lorvitor.teacher.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvitor.teacher.GrainApplication;

import java.util.HashSet;
import java.util.Set;

public class SharedPreferencesUtil {

    /**
     * Name of the single preferences file that every method uses. Changing it would leave all
     * values stored under the old file unread.
     */
    private final static String PREFS_NAME = "PREFS_NAME";

    /**
     * Preference key. The stored flag is found only by this exact text, so changing it loses what
     * was saved.
     */
    public final static String isReadGuide = "isReadGuide";

    /**
     * Preference key, matched by exact text like isReadGuide.
     */
    public static final String KEY_isTeacherFragmentChecked = "isTeacherFragmentChecked";


    /**
     * A missing key reads as false. As with every getter here, a key stored under a different type
     * makes SharedPreferences throw ClassCastException.
     */
    public static boolean getBoolean(String key) {
        SharedPreferences settings = GrainApplication.getInstance().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        boolean value = settings.getBoolean(key, false);
        return value;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences settings = GrainApplication.getInstance().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        boolean value = settings.getBoolean(key, defaultValue);
        return value;
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences settings = GrainApplication.getInstance().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        // commit writes on the calling thread and blocks until the write finishes, unlike apply.
        editor.commit();
    }

    public static String getString(String key) {
        SharedPreferences settings = GrainApplication.getInstance().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // A missing key gives an empty string, not null.
        String content = settings.getString(key, "");
        return content;
    }

    public static String getString(String key, String defaultValue) {
        SharedPreferences settings = GrainApplication.getInstance().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        String content = settings.getString(key, defaultValue);
        return content;
    }

    public static void putString(String key, String content) {
        SharedPreferences settings = GrainApplication.getInstance().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, content);
        editor.commit();
    }

    public static long getLong(String key) {
        SharedPreferences settings = GrainApplication.getInstance().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Returns 0 for a missing key, so a stored 0 and an absent key look the same to the
        // caller.
        long content = settings.getLong(key, 0);
        return content;
    }

    public static long getLong(String key, long defaultValue) {
        SharedPreferences settings = GrainApplication.getInstance().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        long content = settings.getLong(key, defaultValue);
        return content;
    }

    public static void putLong(String key, long content) {
        SharedPreferences settings = GrainApplication.getInstance().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, content);
        editor.commit();
    }

    public static int getInt(String key) {
        SharedPreferences settings = GrainApplication.getInstance().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // As with getLong, 0 is returned both for a stored 0 and for a missing key.
        int content = settings.getInt(key, 0);
        return content;
    }

    public static int getInt(String key, int defaultValue) {
        SharedPreferences settings = GrainApplication.getInstance().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        int content = settings.getInt(key, defaultValue);
        return content;
    }

    public static void putInt(String key, int content) {
        SharedPreferences settings = GrainApplication.getInstance().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, content);
        editor.commit();
    }

    public static Set<String> getStringSet(String key) {
        SharedPreferences settings = GrainApplication.getInstance().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // The new HashSet is returned only when the key is missing. Otherwise the preferences' own
        // set comes back, and Android documents that this set must not be modified.
        Set<String> content = settings.getStringSet(key, new HashSet<String>());
        return content;
    }

    public static void putStringSet(String key, Set<String> content) {
        SharedPreferences settings = GrainApplication.getInstance().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Build a new set, or a copy of the one from getStringSet, before saving changed entries
        // under the same key.
        editor.putStringSet(key, content);
        editor.commit();
    }
}
