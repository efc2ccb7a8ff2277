package com.veltevio.jni.loader;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LoaderUtils {

    /** The application's files folder, ending in "/". */
    public static String getDataFilesDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/";
    }

    /**
     * Copies src to dst; an existing dst is kept unless overwrite is set. Returns true once dst
     * holds the file, false when src is missing or the copy fails.
     */
    public static boolean copyFile(String src, String dst, boolean overwrite) {
        File srcFile = new File(src);
        File dstFile = new File(dst);
        // A missing src, or a directory, returns false before dst is opened.
        if (!srcFile.isFile()) {
            return false;
        }
        // An existing dst counts as done without comparing contents. A copy that stopped midway
        // leaves dst partly written, and calls without overwrite then keep that file.
        if (dstFile.exists() && !overwrite) {
            return true;
        }
        // FileOutputStream truncates dst first. Both streams close on every path, including the
        // IOException one.
        try (InputStream in = new FileInputStream(srcFile); OutputStream out = new FileOutputStream(dstFile)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
