/*
 * Reads and writes single String, int, boolean and long values in SharedPreferences through static
 * helpers that pick the file the same way. An empty or null file name selects the app's default
 * preferences, and any other name selects a private file of that name. Getters return the given
 * default when the context is null or the key is missing, and setters do nothing on a null
 * context. Every write uses commit, which saves before returning, so a read right after a setter
 * sees the value.
 */
package com.norbeto.novel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PreferenceUtil {

    /**
     * Unlike the other helpers this one has no null-context check, so the context must be
     * non-null; removing an absent key leaves the file unchanged.
     */
    public static void clearPrefs(Context context, String strPref, String strKey) {
        SharedPreferences settings = null;
        if (TextUtils.isEmpty(strPref)) {
            settings = PreferenceManager.getDefaultSharedPreferences(context);
        } else {
            settings = context.getSharedPreferences(strPref, Context.MODE_PRIVATE);
        }
        settings.edit().remove(strKey).commit();
    }

    /**
     * Example: getString(ctx, "", "k", "x") reads the default preferences and returns "x" when k
     * was never stored.
     */
    public static String getString(Context context, String strPref, String strKey, String strDefValue) {
        if (null != context) {
            SharedPreferences settings = null;
            if (TextUtils.isEmpty(strPref)) {
                settings = PreferenceManager.getDefaultSharedPreferences(context);
            } else {
                settings = context.getSharedPreferences(strPref, Context.MODE_PRIVATE);
            }
            if (null != settings) {
                return settings.getString(strKey, strDefValue);
            }
        }
        return strDefValue;
    }

    /**
     * A null strValue makes putString act as a removal of the key.
     */
    public static void setString(Context context, String strPref, String strKey, String strValue) {
        if (null != context) {
            SharedPreferences settings = null;
            if (TextUtils.isEmpty(strPref)) {
                settings = PreferenceManager.getDefaultSharedPreferences(context);
            } else {
                settings = context.getSharedPreferences(strPref, Context.MODE_PRIVATE);
            }
            if (null != settings) {
                SharedPreferences.Editor PE = settings.edit();
                PE.putString(strKey, strValue);
                PE.commit();
            }
        }
    }

    /**
     * SharedPreferences throws ClassCastException when the key holds another type, such as a
     * String written by setString, so a key must be read with the same type it was written with.
     */
    public static int getInt(Context context, String strPref, String strKey, int nDefValue) {
        if (null != context) {
            SharedPreferences settings = null;
            if (TextUtils.isEmpty(strPref)) {
                settings = PreferenceManager.getDefaultSharedPreferences(context);
            } else {
                settings = context.getSharedPreferences(strPref, Context.MODE_PRIVATE);
            }
            if (null != settings) {
                return settings.getInt(strKey, nDefValue);
            }
        }
        return nDefValue;
    }

    /**
     * Each setter opens an editor, puts one value and commits it, so writing several keys this way
     * means several separate saves.
     */
    public static void setInt(Context context, String strPref, String strKey, int nValue) {
        if (null != context) {
            SharedPreferences settings = null;
            if (TextUtils.isEmpty(strPref)) {
                settings = PreferenceManager.getDefaultSharedPreferences(context);
            } else {
                settings = context.getSharedPreferences(strPref, Context.MODE_PRIVATE);
            }
            if (null != settings) {
                SharedPreferences.Editor PE = settings.edit();
                PE.putInt(strKey, nValue);
                PE.commit();
            }
        }
    }

    /**
     * getBoolean(null, "p", "k", true) returns true without touching storage, as every getter here
     * does on a null context.
     */
    public static boolean getBoolean(Context context, String strPref, String strKey, boolean bDefValue) {
        if (null != context) {
            SharedPreferences settings = null;
            if (TextUtils.isEmpty(strPref)) {
                settings = PreferenceManager.getDefaultSharedPreferences(context);
            } else {
                settings = context.getSharedPreferences(strPref, Context.MODE_PRIVATE);
            }
            if (null != settings) {
                return settings.getBoolean(strKey, bDefValue);
            }
        }
        return bDefValue;
    }

    public static void setBoolean(Context context, String strPref, String strKey, boolean bValue) {
        if (null != context) {
            SharedPreferences settings = null;
            if (TextUtils.isEmpty(strPref)) {
                settings = PreferenceManager.getDefaultSharedPreferences(context);
            } else {
                settings = context.getSharedPreferences(strPref, Context.MODE_PRIVATE);
            }
            if (null != settings) {
                SharedPreferences.Editor PE = settings.edit();
                PE.putBoolean(strKey, bValue);
                PE.commit();
            }
        }
    }

    /**
     * A key written by setInt must be read with getInt, because getLong on an Integer value throws
     * ClassCastException.
     */
    public static long getLong(Context context, String strPref, String strKey, long nDefValue) {
        if (null != context) {
            SharedPreferences settings = null;
            if (TextUtils.isEmpty(strPref)) {
                settings = PreferenceManager.getDefaultSharedPreferences(context);
            } else {
                settings = context.getSharedPreferences(strPref, Context.MODE_PRIVATE);
            }
            if (null != settings) {
                return settings.getLong(strKey, nDefValue);
            }
        }
        return nDefValue;
    }

    public static void setLong(Context context, String strPref, String strKey, long nValue) {
        if (null != context) {
            SharedPreferences settings = null;
            if (TextUtils.isEmpty(strPref)) {
                settings = PreferenceManager.getDefaultSharedPreferences(context);
            } else {
                settings = context.getSharedPreferences(strPref, Context.MODE_PRIVATE);
            }
            if (null != settings) {
                SharedPreferences.Editor PE = settings.edit();
                PE.putLong(strKey, nValue);
                PE.commit();
            }
        }
    }
}
