/*
 * Static wrapper around one private SharedPreferences file named "SweepingRobot", opened from the
 * App instance on first use. Every method opens it lazily, then reads with a default or writes
 * through apply, which updates memory at once and saves to disk in the background. The
 * one-argument getters fall back to -1, -1f, false or an empty string when the key is absent.
 */
package com.selrano.vnm.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrano.vnm.App;

/**
 * SharedPreferences 工具类
 */

public class SPUtil {

    //声明一个SharedPreferences变量
    private static SharedPreferences mSharedPreferences;

    /**
     * Relies on App.getInstance() returning a usable context, so the first call must come after
     * that instance exists.
     */
    private static void init() {
        if (mSharedPreferences == null) {
            mSharedPreferences = App.getInstance().getSharedPreferences("SweepingRobot", Context.MODE_PRIVATE);
        }
    }

    //写int类型的数据
    public static void setInt(String key, int msg) {
        if (mSharedPreferences == null) {
            init();
        }
        mSharedPreferences.edit().putInt(key, msg).apply();
    }

    //读取int类型的数据
    public static int getInt(String key) {
        if (mSharedPreferences == null) {
            init();
        }
        // A stored -1 and a missing key read the same. Use the two-argument form with another
        // default to tell them apart.
        return getInt(key, -1);
    }

    public static int getInt(String key, int defValue) {
        if (mSharedPreferences == null) {
            init();
        }
        // A key stored with another type, such as a String, makes SharedPreferences throw
        // ClassCastException here.
        return mSharedPreferences.getInt(key, defValue);
    }

    //写float类型的数据
    public static void setFloat(String key, float msg) {
        if (mSharedPreferences == null) {
            init();
        }
        mSharedPreferences.edit().putFloat(key, msg).apply();
    }

    //读取float的数据
    public static Float getFloat(String key) {
        if (mSharedPreferences == null) {
            init();
        }
        // The int -1 widens to -1f, and the result is boxed into a Float.
        return getFloat(key, -1);
    }

    public static Float getFloat(String key, float defValue) {
        if (mSharedPreferences == null) {
            init();
        }
        return mSharedPreferences.getFloat(key, defValue);
    }

    //写boolean类型的数据
    public static void setBoolean(String key, boolean msg) {
        if (mSharedPreferences == null) {
            init();
        }
        mSharedPreferences.edit().putBoolean(key, msg).apply();
    }

    //读取boolean的数据
    public static boolean getBoolean(String key) {
        if (mSharedPreferences == null) {
            init();
        }
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        if (mSharedPreferences == null) {
            init();
        }
        return mSharedPreferences.getBoolean(key, defValue);
    }

    //写String类型的数据
    public static void setString(String key, String msg) {
        if (mSharedPreferences == null) {
            init();
        }
        mSharedPreferences.edit().putString(key, msg).apply();
    }

    //读取String的数据
    public static String getString(String key) {
        if (mSharedPreferences == null) {
            init();
        }
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        if (mSharedPreferences == null) {
            init();
        }
        return mSharedPreferences.getString(key, defValue);
    }

    //清除对应key的数据
    public static void remove(String key) {
        if (mSharedPreferences == null) {
            init();
        }
        mSharedPreferences.edit().remove(key).apply();
    }

    //清除所有数据
    static void clearAll() {
        if (mSharedPreferences == null) {
            init();
        }
        mSharedPreferences.edit().clear().apply();
    }
}
