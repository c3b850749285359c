/*
 * Stores typed key/value settings in a content provider named after the app's package, so separate
 * processes read and write the same values. Each key becomes a URI of the form base/type/key.
 * Reads go through ContentResolver.getType, whose returned string is the stored value itself.
 * Writes go through update with a single "value" column. Writers share the class lock and readers
 * take no lock.
 */
package com.renvivex.library.mc.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.renvivex.library.mc.MCContext;

class MultiProcessPreferences {
    /**
     * Stays null until MCContext.packageName is non-empty; until then getBaseUri tries again on
     * every call, and once built the value is reused for the life of the process.
     */
    private static String authority;

    // the provider returns the stored value as the result of getType()
    static boolean getBoolean(String key, boolean def) {
        String type = MCContext.appContext.getContentResolver().getType(Uri.parse(getBaseUri() + "/boolean/" + key));
        return type != null ? Boolean.parseBoolean(type) : def;
    }

    private static String getBaseUri() {
        if (authority == null && !TextUtils.isEmpty(MCContext.packageName)) {
            authority = "content://" + MCContext.packageName + ".MessageCenterDataProvider";
        }

        return authority;
    }

    static String getString(String key, String def) {
        String type = MCContext.appContext.getContentResolver().getType(Uri.parse(getBaseUri() + "/string/" + key));
        // The returned type string is the value; null falls back to def, which callers pass as ""
        // or null.
        return type != null ? type : def;
    }

    /**
     * Each setter is synchronized on the class, so two writes from this process reach the provider
     * one after another; the provider alone decides how the one-entry ContentValues is saved.
     */
    static synchronized void setBoolean(String key, Boolean value) {
        ContentResolver contentResolver = MCContext.appContext.getContentResolver();
        Uri contentUri = Uri.parse(getBaseUri() + "/boolean/" + key);
        ContentValues cv = new ContentValues(1);
        cv.put("value", value);
        contentResolver.update(contentUri, cv, null, null);
    }

    static synchronized void setInt(String key, Integer value) {
        ContentResolver contentResolver = MCContext.appContext.getContentResolver();
        Uri contentUri = Uri.parse(getBaseUri() + "/int/" + key);
        ContentValues cv = new ContentValues(1);
        cv.put("value", value);
        contentResolver.update(contentUri, cv, null, null);
    }

    static synchronized void setString(String key, String value) {
        ContentResolver contentResolver = MCContext.appContext.getContentResolver();
        Uri contentUri = Uri.parse(getBaseUri() + "/string/" + key);
        ContentValues cv = new ContentValues(1);
        cv.put("value", value);
        contentResolver.update(contentUri, cv, null, null);
    }
}
