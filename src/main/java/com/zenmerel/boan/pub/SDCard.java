package com.zenmerel.boan.pub;

import android.content.Context;

/**
 * 角色数据存储 (Level, ServerNo): the game stores them, the channel reads them.
 */
public class SDCard {

    private static final String NAME = "SDCard";

    /**
     * A key that was never stored gives null.
     */
    public static String getString(String key, Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void putString(String key, String value, Context context) {
        // apply writes to disk later, but a getString right after already sees the new value.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
