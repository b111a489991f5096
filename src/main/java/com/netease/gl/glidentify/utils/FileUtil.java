package com.netease.gl.glidentify.utils;

import android.content.Context;

import java.io.File;

/**
 * Files of the face check: its recorded videos are kept in the cache folder "gl_identify_video".
 */
public class FileUtil {

    public static File getVideoDir(Context context) {
        return new File(context.getCacheDir(), "gl_identify_video");
    }

    /** Deletes the recorded videos, if any. */
    public static void cleanVideo() {
        Context context = GLIdentifyProfile.getContext();
        if (context == null) {
            return;
        }
        File[] files = getVideoDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
