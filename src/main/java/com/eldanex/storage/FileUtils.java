/*
 * Static file helpers: checking a file's MD5 against an expected hash, copying a named asset into
 * a storage directory, creating folders, reading free space on a path, and testing that a path is
 * an existing non-empty regular file. copyAssets streams through copyFile, and checkMd5 relies on
 * StorageUtils.getFileMD5.
 */
package com.eldanex.storage;

import android.content.res.AssetManager;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import app.util.StringUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    public static final String TAG = TAGUtils.buildLogTAG("FileUtils");

    /**
     * 检查文件有效性 对比md5值
     */
    public static boolean checkMd5(File filePath, String md5) {
        // getFileMD5 returns "" when the file cannot be read, so an unreadable file matches only
        // an expected value of "".
        String md5Local = StorageUtils.getFileMD5(filePath);
        return TextUtils.equals(md5Local, md5);
    }

    /**
    * @Description 将assets拷贝进storage
    * @Param [am, assetsName, storageDir]
    * @return java.lang.String
    */
    public static String copyAssets(AssetManager am, String assetsName, String storageDir) {
        String path = null;
        String[] allFileName = null;
        try {
            // The asset root listing only acts as a gate. If listing fails, the copy is skipped
            // and null is returned. The listed names are never checked against assetsName.
            allFileName = am.list("");
        } catch (IOException e) {
            Log.e("TAG", "Failed to get asset file list.", e);
        }
        if (allFileName != null) {
            InputStream in = null;
            OutputStream out = null;
            try {
                Log.d("TAG", "Copying asset file: " + assetsName + " to cacheDir: " + storageDir);
                in = am.open(assetsName);
                // A file of the same name is overwritten. storageDir must already exist, otherwise
                // opening the output stream throws and null is returned.
                File outFile = new File(storageDir, assetsName);
                out = new FileOutputStream(outFile);
                copyFile(in, out);
                // path is set only after the whole copy succeeds, so any IOException before this
                // point leaves the result null.
                path = outFile.getAbsolutePath();
                Log.i("ZQ", "file:::" + outFile.getAbsolutePath()+"   "+outFile.exists());
            } catch(IOException e) {
                Log.e("TAG", "Failed to copy asset file: " + assetsName, e);
            }
            finally {
                // Each stream is closed in its own try, so a failure closing one still lets the
                // other close. Close errors are ignored.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // NOOP
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // NOOP
                    }
                }
            }
        }
        return path;
    }

    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1024-byte chunks until read returns -1. Neither stream is flushed or closed
        // here; the caller does that.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
    * @Description 创建文件夹
    * @Param [folder]
    * @return boolean
    */
    public static final boolean createDir(File folder){
        // An existing path returns true even when it is a regular file and not a directory.
        if (folder.exists()){
            return true;
        }
        boolean result = false;
        try {
            // mkdirs also creates missing parent folders. Any exception is caught and counts as
            // failure.
            result = folder.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!result){
            Log.w(TAG, StringUtils2.newBuilder("createDir[")
                    .append(folder.getAbsolutePath())
                    .append("]fail").toString());
        }
        return result;
    }

    /**
     * 获取 指定路径下 剩余空间
     */
    public static long getAvailableSpace(String path) {
        // Returns the bytes free to the app on the filesystem holding path. StatFs throws
        // IllegalArgumentException for an invalid path, and that is not caught here.
        return new StatFs(path).getAvailableBytes();
    }

    /**
     * 检查文件有效性
     */
    public static final boolean isAccessableFile(File file){
        // Checks run in order: null, existence, regular file, then length. Only a length above 0
        // passes, and each failure logs its reason at info level.
        String errorInfo = null;
        if (file == null){
            errorInfo = "isAccessableFile:file is null";
        } else if (!file.exists()){
            errorInfo = "isAccessableFile:file not exists";
        } else if (!file.isFile()){
            errorInfo = "isAccessableFile:file is not file";
        } else if (file.length() > 0){
            return true;
        } else{
            errorInfo = "isAccessableFile:file length <=0";
        }
        Log.i(TAG, errorInfo);
        return false;
    }
}
