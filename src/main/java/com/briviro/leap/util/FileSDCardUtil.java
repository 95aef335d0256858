package com.briviro.leap.util;

import android.content.Context;

import java.io.File;

/**
 * Where the CSV exports are written: the app's private folder on external storage, which the
 * FileProvider paths cover.
 */
public class FileSDCardUtil {

    private static FileSDCardUtil instance;

    private FileSDCardUtil() {
    }

    public static synchronized FileSDCardUtil getInstance() {
        if (instance == null) {
            instance = new FileSDCardUtil();
        }
        return instance;
    }

    /**
     * Returns the path of the app's private external files folder, or of its internal files
     * folder while no external storage is mounted.
     */
    public String saveDownAppToSDcarPrivateFiles(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
