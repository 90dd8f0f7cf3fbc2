package com.iflytek.util.system;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Random;

/**
 * filepath utils
 * 
 */
public final class FilePathUtils {

    private FilePathUtils() {
    }

    
    /**
     * create file path from filename and suffix
     * @param path     directory of the file, may be null
     * @param filename the name of file
     * @param suffix   filename suffix, such as ".txt"
     * @return    file full path
     */
    public static String createFilePath(String path, String filename, String suffix) {
        String filepath = filename;
        if (suffix != null) {
            filepath = filepath.concat(suffix);
        }

        if (path != null) {
            if (!path.endsWith(File.separator)) {
                path = path.concat(File.separator);
            }

            filepath = path.concat(filepath);
        }

        return filepath;
    }
    
    /**
     * generate unique file name
     * 
     * @param path the base name of file
     * @param shortname the extension of file
     * @param ext the extension of the temporary file
     * @return the unique base name, or null if none was found
     */
    public static String genUniqueFilename(String path, String shortname, String ext) {
        // path is the base name; shortname and ext are appended suffixes, and both files must be
        // absent for a name to be free.
        String filename = path + shortname;
        String tmpfilename = path + ext;

        File file = new File(filename);
        File tmpfile = new File(tmpfilename);
        if (!file.exists() && !tmpfile.exists()) {
            return path;
        }

        String realPath = path + '-';
        int startNum = 1;
        Random rand = new Random(SystemClock.uptimeMillis());
        int randRange = 1;
        final int maxRand = 1000000000;
        final int randQuantity = 9;
        final int randGrowthRatio = 10;

        // prevent integer out of range
        while (randRange < maxRand) {
            // try randQuantity numbers, each one 1..randRange above the previous
            for (int index = 0; index < randQuantity; ++index) {
                final String curPath = realPath + startNum;

                filename = curPath + shortname;
                tmpfilename = curPath + ext;

                file = new File(filename);
                tmpfile = new File(tmpfilename);

                if (!file.exists() && !tmpfile.exists()) {
                    return curPath;
                }

                // random growth
                startNum += rand.nextInt(randRange) + 1;
            }

            randRange *= randGrowthRatio;
        }

        return null;
    }
    
    /**
     * 取得path中的扩展名
     * @param path
     * @return
     */
    public static String getExtendName(String path) {
        String tmpstr = path;
        int index = path.lastIndexOf('.');
        // Returns null when there is no dot or the dot is the last character, for example "a."
        // gives null and "a.txt" gives "txt".
        if (-1 != index && (index + 1) != path.length()) {
            tmpstr = path.substring(index + 1);
        } else {
            tmpstr = null;
        }
        return tmpstr;
    }
    
    /**
     * 该方法是用于获取path中，除去扩展名的部分
     * @param path
     * @return
     */
    public static String getMainName(String path) {
        String tmpstr = path;
        int index = path.lastIndexOf('.');
        // Uses the same rule as getExtendName, so a name without an extension yields null, not the
        // whole path.
        if (-1 != index && (index + 1) != path.length()) {
            tmpstr = path.substring(0, index);
        } else {
            tmpstr = null;
        }

        return tmpstr;
    }
    
    /**
     * 在一个路径中获取到包含文件名的内容
     * @param path
     * @return
     */
    public static String getFileNameFromPath(String path) {
        String tmpstr = path;
        int index = path.lastIndexOf(File.separator);
        // A path ending in a separator, or one with no separator, yields null.
        if (-1 != index && (index + 1) != path.length()) {
            tmpstr = path.substring(index + 1);
        } else {
            tmpstr = null;
        }

        return tmpstr;
    }
    
    /**
     * 未实现，始终返回空字符串
     * @param path
     * @return
     */
    public String getParentDirNameFromPath(String path) {

        String tmpstr = "";

        return tmpstr;
    }
    
    /**
     * 该方法用于把路径拆分成主名和扩展名，把主名和扩展名 分别存到一个数组中
     * @param path
     * @return
     */
    public static String[] splitFileName(String path) {
        String tmpstr[] = null;
        int index = path.lastIndexOf('.');
        String mainstr;
        String extstr;
        // Returns null unless both a non-empty extension and a dot exist; the main part may be
        // empty, as in ".rc".
        if (-1 != index && (index + 1) != path.length()) {
            mainstr = path.substring(0, index);
            extstr = path.substring(index + 1);
            tmpstr = new String[] { mainstr, extstr };
        }

        return tmpstr;
    }
    
    /**
     * 该方法用于根据路径，以及路径下面的文件的扩展名， 返回一个文件名的 数组
     * 
     * @param path
     * @param extName
     *            if extName is null return all the files in folder path
     * @return
     */
    public static String[] getFilesFromDirectory(String path, final String extName) {
        String[] fileString = null;
        File dir = new File(path);
        // Null is returned when the directory does not exist; the match is a plain suffix test, so
        // "txt" also matches "atxt".
        if (dir.exists()) {
            fileString = dir.list(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    return TextUtils.isEmpty(extName) || filename.endsWith(extName);
                }
            });
        }
        return fileString;
    }
    
    /**
     * 该方法用于获取Android系统的应用程序空间的存取路径
     * @param context
     * @return
     */
    public static String getFilesDir(Context context) {
        String rootStr = null;

        if (context.getFilesDir() != null) {
            rootStr = context.getFilesDir().getAbsolutePath();
        } else {
            // This fallback assumes the conventional private data layout when getFilesDir returns
            // null.
            rootStr = "/data/data/" + context.getPackageName() + "/files";
        }

        return rootStr;
    }
    
    /**
     * get private file's dir
     * @param context
     * @return
     */
    public static String getPrivateFileDir(Context context) {
        String rootStr = null;

        if (context.getFilesDir() != null) {
            rootStr = context.getFilesDir().getParent();           
        } else {
        	rootStr = "/data/data/" + context.getPackageName() + "/";
        }

        return rootStr;
    }
    
    /**
     * 该方法用于获取 系统 的根 目录 /system 不需要sd卡权限，但是不能写入内容。
     * 
     * @return
     */
    public static String getRootDirectory() {
        File dir = Environment.getRootDirectory();

        return dir.getAbsolutePath();
    }
    
    /**
     * 该方法用于返回 SDcard 的路径
     * @return
     */
    public static String getExternalStorageDirectory() {
        File dir = Environment.getExternalStorageDirectory();

        return dir.getAbsolutePath();

    }
}
