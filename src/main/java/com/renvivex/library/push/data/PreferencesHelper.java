/*
 * Static wrapper over one private SharedPreferences file named by DataConstants.SP_FILE_NAME.
 * Every method resolves the file through getPreferences, so a null context makes reads return
 * null, 0 or false and makes writes do nothing. Writes use apply, which queues the change instead
 * of finishing it before returning.
 */
package com.renvivex.library.push.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

class PreferencesHelper {
  private static SharedPreferences getPreferences(Context context) {
    if (context == null) {
      return null;
    }
    return context.getSharedPreferences(DataConstants.SP_FILE_NAME, Context.MODE_PRIVATE);
  }

  /**
   * Only Integer, Long, String and Boolean values are stored. Any other type, or null, is dropped
   * without a write.
   */
  synchronized static <T> void put(Context context, String key, T value) {
    SharedPreferences preferences = getPreferences(context);
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (value instanceof Integer) {
        editor.putInt(key, (Integer) value).apply();
      } else if (value instanceof Long) {
        editor.putLong(key, (Long) value).apply();
      } else if (value instanceof String) {
        editor.putString(key, (String) value).apply();
      } else if (value instanceof Boolean) {
        editor.putBoolean(key, (Boolean) value).apply();
      }
    }
  }

  /**
   * Returns text only if the key exists and type names one of the four types. For example, a
   * stored long 5 read with type "LONG" gives "5", while an unknown type name or a missing key
   * gives null.
   */
  static String get(Context context, String key, String type) {
    if (PreferencesHelper.contains(context, key)) {
      if (type.equalsIgnoreCase(DataConstants.TYPE_INT)) {
        return String.valueOf(getInt(context, key));
      } else if (type.equalsIgnoreCase(DataConstants.TYPE_LONG)) {
        return String.valueOf(getLong(context, key));
      } else if (type.equalsIgnoreCase(DataConstants.TYPE_STRING)) {
        return getString(context, key);
      } else if (type.equalsIgnoreCase(DataConstants.TYPE_BOOLEAN)) {
        return String.valueOf(getBoolean(context, key));
      }
    }
    return null;
  }

  static Map<String, ?> getAll(Context context) {
    SharedPreferences preferences = getPreferences(context);
    return preferences == null ? null : preferences.getAll();
  }

  static boolean contains(Context context, String key) {
    SharedPreferences preferences = getPreferences(context);
    return preferences != null && preferences.contains(key);
  }

  static void remove(Context context, String key) {
    SharedPreferences preferences = getPreferences(context);
    if (preferences != null) {
      preferences.edit().remove(key).apply();
    }
  }

  static void clear(Context context) {
    SharedPreferences preferences = getPreferences(context);
    if (preferences != null) {
      preferences.edit().clear().apply();
    }
  }

  private static String getString(Context context, String key) {
    SharedPreferences preferences = getPreferences(context);
    return preferences == null ? null : preferences.getString(key, null);
  }

  /**
   * The 0 default is reached only when the file is unavailable, because get checks contains first.
   */
  private static int getInt(Context context, String key) {
    SharedPreferences preferences = getPreferences(context);
    return preferences == null ? 0 : preferences.getInt(key, 0);
  }

  private static long getLong(Context context, String key) {
    SharedPreferences preferences = getPreferences(context);
    return preferences == null ? 0 : preferences.getLong(key, 0);
  }

  private static boolean getBoolean(Context context, String key) {
    SharedPreferences preferences = getPreferences(context);
    return preferences != null && preferences.getBoolean(key, false);
  }
}
