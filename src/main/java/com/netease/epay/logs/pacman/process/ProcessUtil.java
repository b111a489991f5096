/*
 * Finds the name of the running process by reading the NUL-terminated command line that Linux
 * exposes for the current pid, and caches it in a static field. isMainProcess compares that name
 * with the app's package name, which is the name of the app's default process.
 */
package com.netease.epay.logs.pacman.process;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ProcessUtil {
    static String processName;

    //获取当前进程的名字
    public static String getProcessName() {

        // An empty cached value counts as unset, so an empty read is tried again on the next call.
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + android.os.Process.myPid() + "/cmdline"), "iso-8859-1"));
            int c;
            StringBuilder processName = new StringBuilder();
            // read returns 0 at the NUL ending the first argument and -1 at end of file, so the
            // loop keeps only the process name.
            while ((c = reader.read()) > 0) {
                processName.append((char) c);
            }
            ProcessUtil.processName = processName.toString();


            return ProcessUtil.processName;
        } catch (Exception e) {
            // A failed read returns null and caches nothing, so the next call retries the file.
            return null;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                //ignore
            }
        }
    }


    /**
     * 当前进程是否为主进程
     */
    public static boolean isMainProcess(Context context) {
        return TextUtils.equals(context.getPackageName(), getProcessName());
    }
}
