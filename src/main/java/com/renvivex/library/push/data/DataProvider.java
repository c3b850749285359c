/*
 * Gives other processes access to the app's preference store through ContentProvider calls, where
 * the URI path carries an operation or value type followed by a key. getType is reused as a read
 * call that returns the stored value as a string. insert and update save the ContentValues entry
 * "value" under the key, delete removes one key or clears all, and query returns every entry as
 * rows. The storage itself is handled by PreferencesHelper.
 */
package com.renvivex.library.push.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

/**
 * Desc: SharedPreferences 跨进程通信
 */
public class DataProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    // demo: DataProvider.delete("content://packagename.PushDataProvider/clean/开关名字", null, null)
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) return 0;

        // The leading slash makes s[0] empty, so "/clean/flag" splits into "", "clean", "flag":
        // type is s[1] and key is s[2]; "/clean/" has no key segment, so key is empty.
        String s[] = path.split("/");
        String type = s[1];
        String key = s.length > 2 ? s[2] : "";
        if ("clean".equals(type)) {// 没有 key 时清空全部，否则删除该 key
            if (TextUtils.isEmpty(key)) {
                PreferencesHelper.clear(getContext());
            } else {
                if (PreferencesHelper.contains(getContext(), key)) {
                    PreferencesHelper.remove(getContext(), key);
                }
            }
        }
        // Always 0, whether or not anything was removed.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) return null;

        String s[] = path.split("/");
        String type = s[1];
        String key = s[2];
        // "content://packagename.PushDataProvider/contain/key"
        if ("contain".equals(type)) {
            return String.valueOf(PreferencesHelper.contains(getContext(), key));
        }
        // Any segment other than "contain" is passed on as the value type, so "/boolean/push_on"
        // reads key push_on as a boolean and returns getValue's string result.
        return PreferencesHelper.getValue(getContext(), key, type);
    }


    // 插入数据时走这儿
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) return null;

        // The type segment is ignored here: "/long/count" and "/string/count" both save under key
        // count.
        String key = path.split("/")[2];

        Object o = values.get("value");
        // A null or absent "value" saves nothing, so writing null never removes an existing key.
        if (o != null) {
            PreferencesHelper.save(getContext(), key, o);
        }

        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) return null;

        String s[] = path.split("/");
        String type = s[1];
        // query 中只处理 getAll 的情况
        if ("get_all".equals(type)) {
            Map<String, ?> map = PreferencesHelper.getAll(getContext());
            if (map == null) return null;
            MatrixCursor cursor = new MatrixCursor(new String[]{"cursor_name", "cursor_type", "cursor_value"});
            for (String key : map.keySet()) {
                Object[] o = new Object[3];
                o[0] = key;
                o[2] = map.get(key);
                // These type labels are the ones MultiProcessPreferences.getAll tests for; a value
                // of any other class leaves the type column null.
                if (o[2] instanceof Integer) {
                    o[1] = "int";
                } else if (o[2] instanceof Long) {
                    o[1] = "long";
                } else if (o[2] instanceof String) {
                    o[1] = "string";
                } else if (o[2] instanceof Boolean) {
                    o[1] = "boolean";
                }
                cursor.addRow(o);
            }
            return cursor;
        }
        return null;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Writers call update, which delegates to insert; it reports 0 rows whatever the outcome.
        insert(uri, values);
        return 0;
    }
}
