/*
 * Client side of the cross-process preference store. Each read or write becomes a ContentResolver
 * call on a URI built from the package name plus "/type/key", and DataProvider answers it. Reads
 * go through getType, which returns the value as a string, or through a get_all query. Writes send
 * the value in a ContentValues entry named "value" via update.
 */
package com.renvivex.library.push.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.renvivex.library.push.RenvivexPushContext;

import java.util.HashMap;
import java.util.Map;

class MultiProcessPreferences {

    private static String baseUri;

    static Map<String, ?> getAll() {
        Map<String, Object> map = new HashMap<>();
        Cursor cursor = RenvivexPushContext.appContext.getContentResolver().query(Uri.parse(getBaseUri() + "/get_all"), null, null, null, null);
        // moveToFirst is false for an empty cursor, so no rows yields an empty map.
        if (cursor != null && cursor.moveToFirst()) {
            int keyNameIndex = cursor.getColumnIndex("cursor_name");
            int keyTypeIndex = cursor.getColumnIndex("cursor_type");
            int keyValueIndex = cursor.getColumnIndex("cursor_value");
            do {
                String keyName = cursor.getString(keyNameIndex);
                String keyType = cursor.getString(keyTypeIndex);
                Object value = null;
                if (keyType.equalsIgnoreCase("int")) {
                    value = cursor.getInt(keyValueIndex);
                } else if (keyType.equalsIgnoreCase("long")) {
                    value = cursor.getLong(keyValueIndex);
                } else if (keyType.equalsIgnoreCase("string")) {
                    value = cursor.getString(keyValueIndex);
                } else if (keyType.equalsIgnoreCase("boolean")) {
                    // Booleans come back in their string form, for example "true", not as Boolean
                    // objects.
                    value = cursor.getString(keyValueIndex);
                }
                map.put(keyName, value);
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }
        return map;
    }

    static boolean getBoolean(String key, boolean defValue) {
        String type = RenvivexPushContext.appContext.getContentResolver().getType(Uri.parse(getBaseUri() + "/boolean/" + key));
        // Boolean.parseBoolean is true only for "true" ignoring case; the default applies only
        // when the provider returns null.
        return type != null ? Boolean.parseBoolean(type) : defValue;
    }

    private static String getBaseUri() {
        // While packageName is empty this stays null and is retried on later calls; once built it
        // is never rebuilt, even if packageName changes.
        if (baseUri == null && !TextUtils.isEmpty(RenvivexPushContext.packageName)) {
            baseUri = "content://" + RenvivexPushContext.packageName + ".PushDataProvider";
        }
        return baseUri;
    }

    static String getString(String key, String defValue) {
        String type = RenvivexPushContext.appContext.getContentResolver().getType(Uri.parse(getBaseUri() + "/string/" + key));
        return type != null ? type : defValue;
    }

    /**
     * static synchronized locks on the class, so writes from this process run one at a time, but
     * other processes are not covered by this lock. The provider turns update into insert.
     */
    static synchronized void putBoolean(String key, Boolean currentValue) {
        ContentResolver contentResolver = RenvivexPushContext.appContext.getContentResolver();
        Uri uri = Uri.parse(getBaseUri() + "/boolean/" + key);
        ContentValues contentValues = new ContentValues(1);
        contentValues.put("value", currentValue);
        contentResolver.update(uri, contentValues, null, null);
    }

    static synchronized void putLong(String key, Long currentValue) {
        ContentResolver contentResolver = RenvivexPushContext.appContext.getContentResolver();
        Uri uri = Uri.parse(getBaseUri() + "/long/" + key);
        ContentValues contentValues = new ContentValues(1);
        contentValues.put("value", currentValue);
        contentResolver.update(uri, contentValues, null, null);
    }

    static synchronized void putString(String key, String currentValue) {
        ContentResolver contentResolver = RenvivexPushContext.appContext.getContentResolver();
        Uri uri = Uri.parse(getBaseUri() + "/string/" + key);
        ContentValues contentValues = new ContentValues(1);
        contentValues.put("value", currentValue);
        contentResolver.update(uri, contentValues, null, null);
    }

    static void remove(String key) {
        // An empty key is skipped because "/clean/" with no key makes the provider clear every
        // entry.
        if (!TextUtils.isEmpty(key)) {
            RenvivexPushContext.appContext.getContentResolver().delete(Uri.parse(getBaseUri() + "/clean/" + key), null, null);
        }
    }

}
