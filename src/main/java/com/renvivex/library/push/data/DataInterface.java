/*
 * Stores notification builder strings in the push preferences under a fixed prefix followed by the
 * builder id, and reads them back into a SparseArray keyed by that id.
 */
package com.renvivex.library.push.data;

import android.util.SparseArray;

import com.renvivex.library.push.core.RenvivexPushCore;

import java.util.Map;

public class DataInterface {
  private static final String KEY_NOTIFICATION_BUILDER = "notification_builder";

  private DataInterface() {
  }

  public static void setNotificationBuilder(int id, String builder) {
    // Save notificationBuilder to SharedPreference
    String key = KEY_NOTIFICATION_BUILDER + id;
    PreferencesHelper.put(RenvivexPushCore.getApplicationContext(), key, builder);
  }

  public static SparseArray<String> getNotificationBuilders() {
    // Collect saved notification builders keyed by their id
    SparseArray<String> sparseArray = new SparseArray<>();
    Map<String, ?> map = PreferencesHelper.getAll(RenvivexPushCore.getApplicationContext());
    if (map != null) {
      for (String key : map.keySet()) {
        if (key.startsWith(KEY_NOTIFICATION_BUILDER)) {
          // The key "notification_builder7" gives id 7. A prefixed key with a non-numeric rest
          // throws NumberFormatException, and a null value is stored as an empty string.
          int id = Integer.parseInt(key.replace(KEY_NOTIFICATION_BUILDER, ""));
          Object object = map.get(key);
          String value = object == null ? "" : String.valueOf(object);
          sparseArray.put(id, value);
        }
      }
    }
    return sparseArray;
  }

}
