package com.rentevel.ydt.common;

import android.os.Environment;

import java.io.File;

/**
 * The app's folder on external storage.
 */
public class SDcardUtility {

    /**
     * The folder's path ending in "/", made when missing.
     */
    public static String getRootDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "ydt");
        // The result is ignored because the folder may already exist.
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }
}
