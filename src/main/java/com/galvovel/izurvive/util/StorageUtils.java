/*
 * Reads the external storage state. Readable covers mounted and mounted read-only, while writable
 * covers only mounted. isExternalStorageMounted returns the readable answer, so a read-only mount
 * counts as mounted.
 */
package com.galvovel.izurvive.util;

import android.os.Environment;

/**
 * The state of the external storage, where the map files live.
 */
public class StorageUtils {

    public static boolean isExternalStorageMounted() {
        return isExternalStorageReadable();
    }

    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
