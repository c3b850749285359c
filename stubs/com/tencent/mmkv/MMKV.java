/*
 * Stand-in for the MMKV key-value store (com.tencent:mmkv): its served AAR holds only Android native
 * libraries, which cannot load on this JVM. Only the members the app calls: initialize, defaultMMKV,
 * the typed get/put calls and commit. Values are kept in one properties file, "mmkv.default", under
 * the root folder given to initialize; every put writes the file at once.
 */
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class MMKV {
    private static String sRootDir;
    private static MMKV sDefault;

    private final File mFile;
    private final Properties mValues = new Properties();

    private MMKV(File file) {
        mFile = file;
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                mValues.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
        }
    }

    public static synchronized String initialize(Context context, String rootDir) {
        if (!rootDir.equals(sRootDir)) {
            sRootDir = rootDir;
            sDefault = null;
        }
        new File(rootDir).mkdirs();
        return rootDir;
    }

    public static synchronized MMKV defaultMMKV() {
        if (sRootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        if (sDefault == null) {
            sDefault = new MMKV(new File(sRootDir, "mmkv.default"));
        }
        return sDefault;
    }

    public boolean getBoolean(String key, boolean defValue) {
        String value = mValues.getProperty(key);
        return value == null ? defValue : Boolean.parseBoolean(value);
    }

    public long getLong(String key, long defValue) {
        String value = mValues.getProperty(key);
        return value == null ? defValue : Long.parseLong(value);
    }

    public String getString(String key, String defValue) {
        return mValues.getProperty(key, defValue);
    }

    public MMKV putBoolean(String key, boolean value) {
        return put(key, String.valueOf(value));
    }

    public MMKV putLong(String key, long value) {
        return put(key, String.valueOf(value));
    }

    public MMKV putString(String key, String value) {
        if (value == null) {
            mValues.remove(key);
            return save();
        }
        return put(key, value);
    }

    /** Every put is already written; true when the file holds the values. */
    public boolean commit() {
        return mFile.isFile();
    }

    private MMKV put(String key, String value) {
        mValues.setProperty(key, value);
        return save();
    }

    private synchronized MMKV save() {
        mFile.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(mFile)) {
            mValues.store(out, null);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + mFile, e);
        }
        return this;
    }
}
