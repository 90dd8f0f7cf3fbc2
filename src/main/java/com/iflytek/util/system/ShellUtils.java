/*
 * Shell helpers: a root check that looks for an "su" binary in a fixed list of directories, and a
 * command runner that returns the command's standard output as text.
 */
package com.iflytek.util.system;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Shell 相关工具类
 */
public final class ShellUtils {

    /** 超级用户文件路径 */
    private static final String[] SU_PATHS = {"/system/bin/"};

    private ShellUtils() {}

    /**
     * 判断系统是否Root
     */
    public static boolean isRootSystem() {
        boolean isRoot = false;
        // The check looks only at the listed directories, and the first existing "su" file decides
        // the result.
        for (String spath : SU_PATHS) {
            File file = new File(spath, "su");
            if (file.exists()) {
                isRoot = true;
                break;
            }
        }
        return isRoot;
    }

    /**
     * 执行cmd命令
     * 
     * @param cmd cmd命令
     * @return 命令返回值
     */
    public String executeCmd(String cmd) {
        String result = null;
        if (!TextUtils.isEmpty(cmd)) {
            BufferedReader reader = null;
            try {
                // exec splits the command on whitespace and runs it without a shell, so pipes and
                // redirections in cmd are not interpreted.
                Process process = Runtime.getRuntime().exec(cmd);
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String line = null;
                // Only standard output is read, until it ends; each line is followed by '\n', so
                // output "a" then "b" gives "a\nb\n". An empty cmd or an IOException gives null.
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append('\n');
                }
                result = builder.toString();
            } catch (IOException e) {

            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return result;
    }

}
