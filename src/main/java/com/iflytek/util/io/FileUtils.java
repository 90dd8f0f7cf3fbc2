/*
 * Static helpers for Android file work: path and suffix checks, copying files, directories and app
 * assets, deleting trees, reading and writing bytes, text and serialized objects, and choosing
 * unused file names. Most writes end in the five-argument saveStreamToFile(File, ...), which
 * creates missing parent directories, copies in 8 KB chunks and deletes a partly written file on
 * failure unless it was appending to an existing one. copyRealFile, copySingleFileFromAssets and
 * the asset copier all reach it through the path-based overloads. Readers go through
 * readByteArrayFromStream, which holds a whole stream in memory. Most failures come back as false,
 * null or an empty array rather than as exceptions.
 */
package com.iflytek.util.io;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StreamCorruptedException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.zip.Adler32;

public final class FileUtils {

	/**
	 * Chunk size for every stream copy loop below, and for the read buffer in
	 * readByteArrayFromStream.
	 */
	private final static int DEFAULT_BUFFER_SIZE = 8 * 1024;
	/**
	 * isImageFileName compares these case-insensitively against the text after the last dot, so
	 * "Photo.JPG" matches.
	 */
	private final static String[] IMAGE_FILE_SUFFIX = { "png", "gif", "jpg",
			"ico", "tiff", "tif", "bmp", "dib", "jfif", "jpe", "jpeg" };
	/**
	 * chooseUniqueFilename puts this between the base name and the number it picks, giving names
	 * such as "report-1".
	 */
	private static final String FILENAME_SEQUENCE_SEPARATOR = "-";

	/**
	 * 文件工具类，Private默认构造方法
	 */
	private FileUtils() {
	}

	/**
	 * 从文件的绝对路径获得文件名
	 * path 绝对路径
	 *@return 成功返回：文件名，失败：返回null
	 */
	public static String getFileNameFromPath(String path) {
		String fileName = null;
		if (path == null) {
			return fileName;
		}
		fileName = path;
		// Keeps the text after the last separator. With Android's "/", "/sdcard/a/b.txt" gives
		// "b.txt", "/sdcard/a/" gives an empty string, and a path with no separator comes back
		// unchanged.
		if (fileName.contains(File.separator))
			fileName = fileName.substring(path.lastIndexOf(File.separator) + 1);
		return fileName;
	}

	/**
	 * 获得程序的程序数据目录
	 * @param context   Activity
	 * @return Android程序数据父目录
	 */
	public static String getFilesParentDir(Context context) {
		String parentDir;
		// The hard-coded fallback runs only when getFilesDir() returns null. It ends with a
		// separator, while the getParent() result does not.
		if (context.getFilesDir() != null) {
			parentDir = context.getFilesDir().getParent();
		} else {
			// 系统预设目录
			parentDir = "/data/data/" + context.getPackageName() + "/";
		}
		return parentDir;
	}

	/**
	 * 获得程序的程序数据目录-Files目录
	 * 
	 * @param context
	 *            程序上下文
	 * @return Android程序数据Files目录
	 */
	public static String getFilesDirStr(Context context) {
		String parentDir;
		// Same fallback rule as getFilesParentDir, but it points at the files subdirectory itself.
		if (context.getFilesDir() != null) {
			parentDir = context.getFilesDir().getAbsolutePath();
		} else {
			// 系统预设目录
			parentDir = "/data/data/" + context.getPackageName() + "/files";
		}
		return parentDir;
	}

	/**
	 * 获得程序的程序数据目录-Files目录
	 * 
	 * @param context
	 *            程序上下文
	 * @return Android程序数据Files目录
	 */
	public static File getFilesDir(Context context) {
		File parentDir = context.getFilesDir();
		if (parentDir == null) {
			// 系统预设目录
			parentDir = new File("data/data/" + context.getPackageName()
					+ "/files");
		}
		return parentDir;
	}

	/**
	 * 判断此filePath的文件是否存在
	 * @param filePath  文件路径
	 * @return 存在:true;不存在:false;
	 */
	public static boolean isExist(String filePath) {
		boolean result = false;
		// Null or empty paths count as absent without touching the file system.
		if (TextUtils.isEmpty(filePath)) {
			return result;
		}
		File file = new File(filePath);
		result = file.exists();
		return result;
	}

	/**
	 * 是否是图像文件后缀
	 * @param fileName   图像文件名
	 * @return true: 文件名是图片文件; false：文件名不是图片文件 
	 */
	public static boolean isImageFileName(String fileName) {
		// Names with no dot or a trailing dot are rejected first, so the suffix taken below always
		// has at least one character.
		if (TextUtils.isEmpty(fileName) || !fileName.contains(".")
				|| fileName.endsWith(".")) {
			return false;
		}
		// Only the text after the last dot counts. "a.tar.png" gives "png" and matches; "png" has
		// no dot and fails above.
		String suffix = fileName.substring(fileName.lastIndexOf(".") + 1,
				fileName.length());
		for (String imageSuffix : IMAGE_FILE_SUFFIX) {
			if (suffix.equalsIgnoreCase(imageSuffix))
				return true;
		}
		return false;
	}

	/**
	 * 判断此文件名，是否带后缀
	 * @param fileName   文件名
	 * @return true: 文件名带后缀; false:文件名不带后缀 
	 */
	public static boolean isHasSuffix(String fileName) {
		// A dot anywhere counts, including a leading one, so ".nomedia" is true. The path is not
		// split first, so "dir.v2/file" is also true.
		if (TextUtils.isEmpty(fileName) || !fileName.contains(".")
				|| fileName.endsWith(".")) {
			return false;
		}
		return true;
	}

	/**
	 * 获得文件后缀名
	 * @param fileName  文件名或者文件路径
	 * @return  文件名的后缀名
	 */
	public static String getSuffixName(String fileName) {
		// Precondition: fileName must be non-null, because null throws NullPointerException here.
		// No dot or a trailing dot gives null; "a.b.txt" gives "txt".
		int index = fileName.lastIndexOf('.');
		if (-1 == index || index + 1 == fileName.length()) {
			return null;
		}

		return fileName.substring(index + 1);
	}

	/**
	 * 切除掉文件名的后缀名
	 * fileName 文件名
	 * @return 文件名
	 */
	public static String cutSuffix(String fileName) {
		// Uses the same test as isHasSuffix. "archive.tar.gz" becomes "archive.tar", and "name."
		// is returned unchanged.
		if (isHasSuffix(fileName)) {
			return fileName.substring(0, fileName.lastIndexOf("."));
		} else {
			return fileName;
		}
	}

	/**
	 * 从一个文件copy数据到另外一个文件
	 * @param src   被copy的源文件或文件夹路径
	 * @param dest  将数据copy到的目标文件或文件夹路径
	 * @param cover 是否覆盖dest路径下所有文件
	 * @return 是否copy成功
	 */
	public static boolean copyFile(String src, String dest, boolean cover) {
		boolean result = false;
		if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dest)) {
			return result;
		}

		// A missing source gives false. A directory is walked recursively, and a plain file goes
		// to copyRealFile.
		File srcFile = new File(src);
		if (srcFile.exists()) {
			if (srcFile.isDirectory()) {

				// Both paths get a trailing separator so child names can be appended directly:
				// "in" and "out" become "in/x.txt" and "out/x.txt".
				if (!src.endsWith(File.separator)) {
					src += File.separator;
				}

				if (!dest.endsWith(File.separator)) {
					dest += File.separator;
				}
				result = true;
				// The && short-circuits, so once one child copy fails the later children are not
				// copied and the result stays false. An empty directory returns true without
				// creating dest.
				for (String subFile : srcFile.list()) {
					result = result
							&& copyFile(src + subFile, dest + subFile, cover);
				}
				return result;
			} else {
				return copyRealFile(src, dest, cover);
			}
		}
		return result;
	}

	/**
	 * 真实的copy文件
	 * @param src   被copy的源文件路径
	 * @param dest  将数据copy到的目标文件路径
	 * @param cover 是否覆盖dest路径下所有文件
	 * @return true: 成功; false:失败
	 */
	public static boolean copyRealFile(String src, String dest, boolean cover) {
		InputStream is = null;
		boolean result = true;
		if (src == null || dest == null) {
			return false;
		}
		File srcFile = new File(src);
		if (!srcFile.exists() || !srcFile.isFile()) {
			return false;
		}
		// 相同文件，不copy
		try {
			File destFile = new File(dest);
			// Canonical paths are compared ignoring case. On a match the method reports success
			// without copying, so the source is never opened for output while it is being read.
			if (srcFile.getCanonicalPath().equalsIgnoreCase(
					destFile.getCanonicalPath())) {
				return result;
			}
		} catch (IOException e) {
			// 出现异常，不处理
		} catch(NoSuchElementException e){
		    //出现异常，不处理
		    return result;
		}
		// If canonical resolution threw IOException, the copy still goes ahead. saveStreamToFile
		// is told to close the stream, and the finally below closes it again; a second close of a
		// FileInputStream has no effect.
		try {
			is = new FileInputStream(srcFile);
			// cover is passed as overWrite, so an existing dest with cover false gives false.
			result = saveStreamToFile(dest, is, true, cover);
		} catch (FileNotFoundException e) {
			// 出现异常，不处理
			return false;
		} finally {
			if (is != null) {
				// 不可能出现异常
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	/**
	 *  从Assets中copy文件
	 * @param context 上下文
	 * @param src  被copy的源文件路径,如果src是文件夹，将copy目录下的所有文件夹和文件
	 * @param dest 将数据copy到的目标文件路径
	 * @param cover 是否覆盖dest路径下所有文件
	 * @return true: 成功; false:失败
	 */
	public static boolean copyFileFromAssets(Context context, String src,
			String dest, boolean cover) {
		boolean result = false;
		if (src == null || dest == null) {
			return result;
		}

		// Asset paths are relative to the assets root, so a leading separator is stripped.
		// Trailing separators are stripped from both paths because the helper builds each child
		// path as separator plus name.
		if (src.startsWith(File.separator)) {
			src = src.substring(1);
		}
		if (src.endsWith(File.separator)) {
			src = src.substring(0, src.length() - 1);
		}

		if (dest.endsWith(File.separator)) {
			dest = dest.substring(0, dest.length() - 1);
		}

		// The empty subPath makes the helper start at src itself. For src "data/" and dest
		// "/sdcard/x/", it starts with src "data" and dest "/sdcard/x".
		result = copyFileFromAssets(context, src, dest, "", cover);
		return result;
	}

	/**
	 * 从Assets中copy文件
	 * 
	 * @param context
	 *            上下文
	 * @param src
	 *            被copy的源文件路径
	 * @param dest
	 *            将数据copy到的目标文件路径
	 * @param cover
	 *            是否覆盖dest路径下所有文件
	 * @return true: 成功; false:失败
	 */
	@SuppressWarnings("unused")
	private static boolean copyFileFromAssets(Context context, String src,
			String dest, String subPath, boolean cover) {
		boolean result = false;
		String temp = "";

		// subPath grows by a separator and a name per level. For src "data" and subPath
		// "/img/a.png", it reads asset "data/img/a.png" and writes dest + "/img/a.png".
		String currentSrcPath = src + subPath;
			String[] filesname;
			try {
				// AssetManager.list gives an empty array for a plain file, and that is how a file
				// is told apart from a directory here. An empty asset directory also takes the
				// file branch.
				filesname = context.getAssets().list(currentSrcPath);
			} catch (IOException e) {
				// 源路径不存，退出
				return result;
			}
			if (filesname.length > 0) {
				for (String name : filesname) {
					temp = subPath + File.separator + name;
					// Each recursive call keeps src and dest fixed and only extends subPath, so
					// the layout below src is rebuilt under dest.
					copyFileFromAssets(context, src, dest, temp, cover);
				}
				return true;
			} else {
				// 如果执行到这里说明src是文件路径
				// 需要保存的文件路径
				temp = dest.concat(subPath);
				
				InputStream is = null;
				try {
					is = context.getAssets().open(currentSrcPath);
					// closeInStream is false because the finally block below closes the asset
					// stream. cover decides whether an existing target is replaced.
					boolean save = saveStreamToFile(temp, is, false, cover);
					if (save) {
						result = true;
					} else {
						return result;
					}
				} catch (IOException e) {
					// 不存，退出
					return result;
				} finally {
					// 不可能出现异常
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}

			}
		return result;
	}

	 /**
     * 从assets目录下拷贝文件
     * 
     * @param context 当前的上下文
     * @param srcFilePath assets目录中源文件名称
     * @param destFilePath 要保存文件完整路径。
     * @param isAppend 是否以追加模式保存文件。
     * @param isCover 是否进行覆盖目标文件。
     * @return true:成功，false:失败。
     */
    public static boolean copySingleFileFromAssets(Context context, String srcFilePath,
            String  destFilePath, boolean isAppend, boolean isCover) {
        boolean result = false;
        if (srcFilePath == null || destFilePath == null) {
            return result;
        } // end of if
        InputStream srcIS;
        try {
            // The opened asset stream is passed to saveStreamToFile with closeInStream true, so
            // its finally block closes it.
            srcIS = context.getAssets().open(srcFilePath);
        } catch (IOException e) {
            return result;
        }
        // isAppend lets an existing file be extended even when isCover is false. The lower method
        // refuses an existing file only when both flags are false.
        result = saveStreamToFile(destFilePath, srcIS, true, isCover, isAppend);
        
        return result;
    }
	/**
	 * 删除文件或者文件夹，如果删除文件夹，会迭代删除
	 * file  文件或者文件夹的File对象
	 * @return true:成功，false:失败。
	 */
	public static boolean deleteFile(File file) {
		boolean result = false;
		// 文件夹是否存在
		if (file != null && file.exists()) {
			// 删除文件夹
			if (file.isDirectory()) {
				// Children are removed first because File.delete only removes empty directories.
				// Subdirectories recurse; files are deleted directly.
				File[] files = file.listFiles();

				// listFiles returns null on an I/O error. Then only the final delete of the
				// directory itself is tried.
				if (files != null) {
					// 参数有File
					for (File item : files) {
						if (item != null) {
							// Item是文件夹，迭代删除
							if (item.isDirectory()) {
								deleteFile(item);
								// Item是文件，删除
							} else {
								item.delete();
							}
						}
					}
				}
			}
			// 删除文件和文件夹
			file.delete();
			// The result reports only that the path existed on entry. The booleans returned by
			// delete are not consulted.
			result = true;
		}

		return result;
	}

	/**
	 * 删除文件或者文件夹，如果删除文件夹，会迭代删除
	 * @param filePath 文件或者文件夹的路径
	 * @return true:成功，false:失败。
	 */
	public static boolean deleteFile(String filePath) {
		boolean result = false;
		if (filePath == null) {
			return result;
		}
		File file = new File(filePath);
		result = deleteFile(file);
		return result;
	}

	/**
	 * 从Asset中获取文件的输入流
	 * @param context 上下文
	 * @param fileName Asset中文件名
	 * @return 输入流
	 */
	public static InputStream getAssetsInputStream(Context context, String fileName) {
		InputStream in = null;

		// A null context, an empty name or any IOException while opening gives null, so callers
		// check for null instead of catching. The caller owns the returned stream and must close
		// it.
		if (context == null || TextUtils.isEmpty(fileName)) return null;

		try {
			in = context.getAssets().open(fileName);
		} catch (IOException e) {
			in = null;
		}
		return in;
	}

	/**
	 * 实现一个简单的比较器，根据文件名排序
	 */
	private static Comparator<File> mSimpleComparator = new Comparator<File>() {
		// Nulls sort first; otherwise files are ordered by a case-sensitive compare of getName, so
		// siblings "B" and "a" sort as "B", "a". calcChecksum sorts with this so the checksum does
		// not depend on listFiles order.
		@Override
		public int compare(File lhs, File rhs) {
			// 如果两个文件句柄相同，默认相等。也包含两个句柄都是null的情况
			if (lhs == rhs) {
				return 0;
			} else {
				if (lhs == null) {
					return -1;
				} else if (rhs == null) {
					return 1;
				} else {
					return lhs.getName().compareTo(rhs.getName());
				}
			}
		}
	};

	/**
	 * 获取文件或目录下文件的简单校验和,不考虑文件的内容，直接累加文件大小
	 * @param filePath 文件或者目录的地址
	 * @param exclFileName 排除文件名
	 * @return 实际校验和
	 */
	public long getFileSimpleChecksum(String filePath, String exclFileName) {
		// Gives 0 for an empty path or a missing file. Otherwise it returns the Adler32 value over
		// the length of each included file.
		long checksum = 0;
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists()) {
				Adler32 adler = new Adler32();
				// Eight bytes, room for one long. The buffer is reused for every file, so each
				// length is fed to Adler32 as a fixed-width big-endian record.
				byte[] convertCache = new byte[Long.SIZE / Byte.SIZE];
				Comparator<File> comparator = mSimpleComparator;
				// 迭代计算文件或目录
				calcChecksum(adler, file, convertCache, comparator, exclFileName);
				checksum = adler.getValue();
			}
		}
		return checksum;
	}

	/**
	 * 递归计算文件校验和
	 * @param adler  计算的Adler32对象
	 * @param file   计算文件或者目录File对象
	 * @param cache  辅助缓冲区
	 * @param comparator 目录下文件排序比较器对象
	 * @param exclFileName 排除文件名
	 */
	private static void calcChecksum(Adler32 adler, File file, byte[] cache,
			Comparator<File> comparator, String exclFileName) {
		// Only sizes are hashed, not names or contents. An edit that keeps the length leaves the
		// value unchanged, while adding, removing or resizing a file changes it. Empty directories
		// add nothing.
		if (file.isDirectory()) {
			// 如果目录下有文件,按文件名排序，这样扫描的目录下文件，顺序是一致的
			File[] fileList = file.listFiles();
			// When listFiles returns null, nothing is hashed for this directory. The exclusion
			// test applies only to files, so a directory with that name is still walked.
			if (null != fileList) {
				Arrays.sort(fileList, comparator);
				for (File subFile : fileList) {
					calcChecksum(adler, subFile, cache, comparator, exclFileName);
				}
				return;
			}
		} else if ((null != exclFileName) && exclFileName.equals(file.getName())) {
			//排除此文件
		}else{
			// A 1024-byte file is fed as the bytes 00 00 00 00 00 00 04 00.
			long2Bytes(cache, file.length());
			adler.update(cache);
		}
	}

	/**
	 * long数值按字节转换byte
	 * @param byteNum byte数组
	 * @param num Long值
	 */
	private static void long2Bytes(byte[] byteNum, long num){
		// Writes big-endian. i = 0 takes bits 56..63 (offset 56) and i = 7 takes bits 0..7, so
		// 0x0102 puts 01 and 02 at indexes 6 and 7. byteNum must hold at least eight bytes.
		for (int i = 0; i < 8; ++i) {
			int offset = 64 - (i + 1) * 8;
			byteNum[i] = (byte) ((num >> offset) & 0xff);
		}
	}

	/**
	 * long数值按字节转换byte
	 * @param num Long值
	 * @return long值的byte数组
	 */
	public static byte[] long2Bytes(long num){
		// A fresh array, so the caller never shares the buffer that calcChecksum reuses.
		byte[] byteNum = new byte[8];
		long2Bytes(byteNum, num);
		return byteNum;
	}

	/**
	 * 获得文件大小
	 * f:文件
	 * @return 0：异常，其他数值：文件大小
	 */
	public static long getFileSizes(File f) {
		FileInputStream fis = null;
		long fileSizes = 0;
		try {
			// The size comes from FileInputStream.available(). A missing file or a read error
			// gives 0, the same as an empty file.
			fis = new FileInputStream(f);
			fileSizes = fis.available();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			if (null != fis) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return fileSizes;
	}

	/**
	 * 将输入流中的数据保存到文件中
	 * @param file  文件File
	 * @param is   输入流
	 * @param closeInStream 是否关闭输入流
	 * @param overWrite 文件存在时，是否覆盖源文件；true:覆盖源文件; false:不覆盖源文件
	 * @return true:存储成功，false:存储失败
	 */
	public static boolean saveStreamToFile(File file, InputStream is,
			boolean closeInStream, boolean overWrite ) {
		// Makes the same exists/overWrite check as the five-argument version, then delegates with
		// append false, so overWrite true truncates existing content.
		if (file == null || is == null) {
			return false;
		} else if (file.exists() && !overWrite) {
			return false;
		}
		boolean append = false;
		return saveStreamToFile(file, is, closeInStream, overWrite, append);
	}

	/**
	 * 将输入流中的数据保存到文件中
	 * @param fileName  文件地址
	 * @param is    输入的数字
	 * @param closeInStream 是否关闭输入流
	 * @param overWrite 文件存在时，是否替换源文件
	 * @return true:存储成功，false:存储失败
	 */
	public static boolean saveStreamToFile(String fileName, InputStream is,
			boolean closeInStream, boolean overWrite) {

		boolean result = false;
		// Null arguments give false without closing the stream, even when closeInStream is true.
		if (fileName == null || is == null) {
			result = false;
		} else {
			File file = new File(fileName);
			result = saveStreamToFile(file, is, closeInStream, overWrite, false);
		}
		return result;
	}

	/**
	 * 保存文件
	 * @param filePath 文件地址
	 * @param is 数据
	 * @return true 保存成功，false，保存失败
	 */
	public static boolean saveFile(String filePath, InputStream is){
		boolean result = false;
		if (filePath == null || is == null) {
			return false;
		}
		File file = new File(filePath);
		OutputStream os = null;
		try {
			// Unlike saveStreamToFile, this creates no parent directories, always truncates an
			// existing file and leaves the stream open for the caller. On any exception a partial
			// file is deleted.
			os = new FileOutputStream(file);
			byte buffer[] = new byte[DEFAULT_BUFFER_SIZE];
			int count;
			while ((count = is.read(buffer)) != -1) {
				os.write(buffer, 0, count);
			}
			os.flush();
			result = true;
		} catch (Exception e) {
			if (file.isFile()) {
				deleteFile(filePath);
			}
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	/**
	 * 将输入流中的数据保存到文件中
	 * @param fileName  文件地址
	 * @param is    输入的数字
	 * @param closeInStream 是否关闭输入流
	 * @param overWrite 文件存在时，是否替换源文件
	 * @param append 是否在文件尾追加
	 * @return true:存储成功，false:存储失败
	 */
	public static boolean saveStreamToFile(String fileName, InputStream is,
			boolean closeInStream, boolean overWrite, boolean append) {

		boolean result = false;
		if (fileName == null || is == null) {
			result = false;
		} else {
			File file = new File(fileName);
			result = saveStreamToFile(file, is, closeInStream, overWrite,
					append);
		}
		return result;
	}

	/**
	 * 将输入流中的数据保存到文件中
	 * @param file  文件File
	 * @param is   输入流
	 * @param closeInStream 是否关闭输入流
	 * @param overWrite 文件存在时，是否覆盖源文件; true:覆盖源文件; false:不覆盖源文件
	 * @param append 是否在文件尾追加
	 * @return true:存储成功，false:存储失败
	 */
	public static boolean saveStreamToFile(File file, InputStream is,
			boolean closeInStream, boolean overWrite, boolean append) {

		boolean result = false;
		if (file == null || is == null) {
			return false;
		} else {
			// 则先判断一下，目标文件夹是否存在，如果不存在，则创建目标文件夹
			if (file.exists()) {
				// An existing target is accepted when either flag is set: overWrite truncates
				// below and append extends. With both false the call returns false before the
				// stream is read.
				if (overWrite || append) {
				} else {
					return false;
				}
			} else {
				// Parent directories are created only for a new file. The result of mkdirs is not
				// checked; if it fails, the FileOutputStream constructor throws and the catch
				// leaves result false.
				String parentFileStr = file.getParent();
				if (null != parentFileStr) {
					File parenFile = new File(parentFileStr);
					if (!parenFile.exists()) {
						parenFile.mkdirs();
					}
				}
			}
			// Taken before the stream is opened, because opening creates the file. It marks
			// whether earlier data must survive a failure.
			boolean keepOld = append && file.exists();
			OutputStream os = null;
			try {
				os = new FileOutputStream(file, append);
				byte buffer[] = new byte[DEFAULT_BUFFER_SIZE];
				int count;
				while ((count = is.read(buffer)) != -1) {
					os.write(buffer, 0, count);
				}
				os.flush();
				result = true;
			} catch (Exception e) {
				// 清除残留文件
				if (!keepOld && file.isFile()) {
					// Deleting covers new files and truncated ones. A file being appended to keeps
					// its old bytes plus whatever was written before the error.
					deleteFile(file);
				}
			} finally {
				// 关闭打开的流
				if (os != null) {
					try {
						os.close();
					} catch (Exception e) {
					}
				}
				// The input stream is closed only on request, so callers passing false keep
				// ownership. This runs whether or not the copy succeeded.
				if (closeInStream) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return result;
	}

	/**
	 * 将一个对象保存到文件里
	 * @param file 文件对象
	 * @param object 要保存的对象
	 * @param overWrite 文件存在时，是否覆盖源文件; true:覆盖源文件; false:不覆盖源文件
	 * @return true:存储成功，false:存储失败
	 */
	public static boolean saveObjectToFile(File file, Object object,
			boolean overWrite) {
		boolean result = false;
		if (file == null || object == null) {
			return result;
		}
		// 文件存在
		if (file.exists()) {
			// With overWrite the old file is deleted first. A failed serialization then leaves no
			// file or a partial one, not the previous object.
			if (overWrite) {
				// 删除原有文件
				file.delete();
			} else {
				return result;
			}
		}

		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// No parent directories are created. A missing parent makes createNewFile throw
			// IOException, and the method returns false.
			file.createNewFile();
			fos = new FileOutputStream(file);
			// The object and everything it references must be Serializable. Otherwise writeObject
			// throws NotSerializableException, which is an IOException, and false is returned.
			oos = new ObjectOutputStream(fos);
			// 将对象写入文件
			oos.writeObject(object);
			oos.flush();
			result = true;
		} catch (FileNotFoundException e) {
		} catch (StreamCorruptedException e) {
		} catch (IOException e) {
		} finally {
			// Closing oos also closes fos, so the second close has no effect.
			if (null != oos) {
				try {
					oos.close();
				} catch (IOException e) {
				}
			}
			if (null != fos) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}

		return result;
	}

	/**
	 * 将一个对象保存到文件里
	 * @param fileName  文件完整路径
	 * @param object 要保存的对象
	 * @param overWrite 文件存在时，是否覆盖源文件
	 * @return true:存储成功，false:存储失败
	 */
	public static boolean saveObjectToFile(String fileName, Object object,
			boolean overWrite) {
		boolean result = false;

		// 参数null检查
		if (fileName == null || object == null) {
			return result;
		} else {
			File file = new File(fileName);
			result = saveObjectToFile(file, object, overWrite);
		}
		return result;
	}

	/**
	 * 从一个文件里，通过readObject()读取通过writeObject存入的对象
	 * @param file 对象文件
	 * @return 对象实例，读取失败：null,成功：返回读取到对象。
	 */
	public static Object readObjectFromFile(File file) {
		Object result = null;
		// 参数检查
		if (file == null || !file.exists()) {
			return result;
		}

		FileInputStream fis = null;
		ObjectInputStream ois = null;
		// 读取对象
		try {
			fis = new FileInputStream(file);
			ois = new ObjectInputStream(fis);
			// Only the first object in the file is read. Any read or class-resolution failure
			// gives null, so null cannot tell a failed read from a stored null.
			result = ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (StreamCorruptedException e) {
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		} catch (IllegalArgumentException e) {
		} finally {
			// 关闭使用过的流
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}

		}

		return result;
	}

	/**
	 * 从一个文件里，通过readObject()读取通过writeObject存入的对象
	 * @param fileName 对象文件路径
	 * @return 对象实例，读取失败：null,成功：返回读取到对象。
	 */
	public static Object readObjectFromFile(String fileName) {
		Object result = null;
		// 参数检查
		if (fileName == null) {
			return result;
		} else {
			File file = new File(fileName);
			result = readObjectFromFile(file);
		}
		return result;
	}

	/**
	 * 从流中，通过readObject()读取通过writeObject存入的对象
	 * @param is 输入流
	 * @return 对象实例，读取失败：null,成功：返回读取到对象。
	 */
	public static Object readObjectFromStream(InputStream is) {
		Object result = null;
		// 参数检查
		if (is == null) {
			return result;
		} else {
			ObjectInputStream ois = null;
			// 读取对象
			try {
				// The caller's stream is closed through ois in finally whatever the outcome, so it
				// cannot be reused. If the ObjectInputStream constructor throws, ois stays null
				// and the stream is left open.
				ois = new ObjectInputStream(is);
				result = ois.readObject();
			} catch (StreamCorruptedException e) {
			} catch (IOException e) {
			} catch (ClassNotFoundException e) {
			} finally {
				// 关闭使用过的流
				if (ois != null) {
					try {
						ois.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return result;
	}

	/**
	 * 从Assets文件中读取一个文本文件
	 * 
	 * @param context
	 *            上下文
	 * @param fileName
	 *            文本文件名
	 * @return 文本内容
	 */
	public static String readStringFromAssetsFile(Context context,
			String fileName) {
		// A null stream from getAssetsInputStream passes through as null. Bytes are decoded with
		// the platform default charset, which is UTF-8 on Android.
		byte[] buffer = readByteArrayFromStream(getAssetsInputStream(context,
				fileName), true);
		return buffer == null ? null : new String(buffer);
	}

	/**
	 * 从文件中读取一个文本文件
	 * 
	 * @param file
	 *            文本文件
	 * @return 文本内容
	 */
	public static String readStringFromFile(File file) {
		String result = null;
		// Directories and missing files give null. An empty file gives an empty string, not null.
		if (file != null && file.exists() && !file.isDirectory()) {
			byte[] buffer = readByteArrayFromFile(file);
			if (buffer != null) {
				result = new String(buffer);
			}
		}
		return result;
	}

	/**
	 * 从文件中读取一个文本文件
	 * 
	 * @param fileName
	 *            文本文件名称
	 * @return 文本内容
	 */
	public static String readStringFromFile(String fileName) {
		String result = null;
		if (TextUtils.isEmpty(fileName)) {
			return result;
		} else {
			File file = new File(fileName);
			result = readStringFromFile(file);
		}

		return result;
	}

	/**
	 * 从文件中读取一段字节码 异常时返回null
	 */
	public static byte[] readByteArrayFromFile(File file) {
		byte[] result = null;
		// 检查文件是否存在
		if (file == null || !file.exists()) {
		} else {
			FileInputStream fileInputStream = null;
			try {
				fileInputStream = new FileInputStream(file);
				// readByteArrayFromStream closes this stream, and the finally closes it again with
				// no effect. A missing file skips all of this and leaves result null.
				result = readByteArrayFromStream(fileInputStream, true);
			} catch (FileNotFoundException e) {
			} finally {
				if (fileInputStream != null) {
					try {
						fileInputStream.close();
					} catch (IOException e) {
					}
				}
			}
		}

		return result;
	}

	/**
	 * 从文件中读取一段字节码 异常时返回null
	 * 
	 * @param fileName
	 *            文件名称
	 * @return 字节数组
	 */
	public static byte[] readByteArrayFromFile(String fileName) {
		byte[] result = null;
		// 文件是否合法
		if (fileName == null) {
			return result;
		} else {
			File file = new File(fileName);
			result = readByteArrayFromFile(file);
		}
		return result;
	}

	
	/**
	 * 从流中读取一段字节码 异常时返回null
	 * 
	 * @param inputStream
	 *            从那个流中读取
	 * @param closeInputStream
	 *            本次操作是否需要关闭流
	 * @return 读取到的字节数组，异常时返回null
	 */
	public static byte[] readByteArrayFromStream(InputStream inputStream,
			boolean closeInputStream) {
		byte[] result = null;
		// 检查参数
		if (inputStream == null) {
			return result;
		}
		// 字节只流的缓冲区
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		// 通过while预读取一部分字节，直到InputStream.read()==-1时表示读取完毕
		try {
			// Reads in 8 KB chunks into a growing in-memory buffer, so the whole stream must fit
			// in the heap. An empty stream gives a zero-length array; an IOException gives null
			// and drops any partial data.
			byte[] reader = new byte[DEFAULT_BUFFER_SIZE];
			int nRead = 0;
			while ((nRead = inputStream.read(reader)) != -1) {
				// 将流读到的缓存数据写入缓存输出流
				byteArrayOutputStream.write(reader, 0, nRead);
			}
			// 在}之前的代码都是把字节码流的数据存到了内存中。
			result = byteArrayOutputStream.toByteArray();
		} catch (IOException e) {
		} finally {
			try {
				// Closing a ByteArrayOutputStream has no effect. The input stream is closed only
				// when the caller asked for it.
				byteArrayOutputStream.close();
			} catch (IOException e) {
			}
			// 如果否管读取成功，或者是否失败，都需要关闭流
			if (closeInputStream) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}

		return result;
	}
	
	/**
	 * 将字节频数组写入文件中
	 * @param fileFull 文件路径
	 * @param buffer   需被写入文件的字节频数组
	 * @param overWrite 文件存在时，是否覆盖源文件，true:覆盖源文件
	 * @param isAppend 是否在文件尾追加
	 * @return true:写入成功，false:写入失败
	 */
	public static boolean writeByteArrayToFile(String fileFull,
			byte[] buffer, boolean overWrite, boolean isAppend) {
		boolean result = false;
		// 文件路径合法化检查
		if (fileFull == null || buffer == null) {
			return result;
		} else {
			File file = new File(fileFull);
			// An existing file is refused only when both flags are false. With overWrite true and
			// isAppend false, the FileOutputStream truncates it.
			if (file.exists() && !overWrite && !isAppend) {
				return result;
			}
			FileOutputStream fos = null;
			try {
				// No parent directories are made, so a missing parent throws IOException here and
				// the method returns false. An empty buffer still creates or truncates the file
				// and returns true.
				file.createNewFile();
				fos = new FileOutputStream(file, isAppend);
				fos.write(buffer);
				fos.flush();
				result = true;
			} catch (FileNotFoundException e) {
			} catch (StreamCorruptedException e) {
			} catch (IOException e) {
			} finally {
				if (null != fos) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
		}

		return result;
	}

	/**
	 * 将字符串写入文件中
	 * @param content 字符串内容
	 * @param fileFull 文件路径
	 * @param isAppend 是否在文件尾追加
	 * @return true:写入成功，false:写入失败
	 */
	public static boolean writeStringToFile(String content, String fileFull,
			boolean isAppend) {
		// overWrite is fixed to false, so with isAppend false an existing file is left alone and
		// false is returned. content must be non-null and is encoded with the platform default
		// charset.
		return writeByteArrayToFile(fileFull, content.getBytes(), false,
				isAppend);
	}

	/**
	 * 读取整型数组，数组标记为false时返回null
	 * @param inputStream 数据流
	 * @return 整型数组。无数组：返回null
	 * @throws IOException 流读取异常
	 */
	public static int[] readArrayIntFromStream(DataInputStream inputStream)
			throws IOException {
		int[] result;
		// Reads the layout written by writeArrayIntToStream: a boolean presence flag, an int
		// length, then that many big-endian ints. A negative length makes the allocation throw
		// NegativeArraySizeException; a stream that ends early throws EOFException.
		if (inputStream.readBoolean()) {
			int length = inputStream.readInt();
			int i;
			result = new int[length];
			for (i = 0; i < length; i++) {
				result[i] = inputStream.readInt();
			}
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * 将整型数组写入流中
	 * @param outputStream 写入的数据流
	 * @param array 要写入的整型数字
	 * @throws IOException 流写入异常
	 */
	public static void writeArrayIntToStream(DataOutputStream outputStream,
			int[] array) throws IOException {
		// For {5, 7} this writes 13 bytes: 01, then 00 00 00 02, then 00 00 00 05 and 00 00 00 07.
		// null writes the single byte 00, and an empty array writes 01 and a zero length, so the
		// reader can tell null from empty.
		if (array == null) {
			outputStream.writeBoolean(false);
		} else {
			outputStream.writeBoolean(true);
			int length = array.length;
			outputStream.writeInt(length);
			int i;
			for (i = 0; i < length; i++) {
				outputStream.writeInt(array[i]);
			}
		}
	}

	/**
	 * 通过文件地址获得文本的OutPutWriter
	 * @param filePath 文件路径
	 * @param isCover 文件已存在时是否覆盖文件
	 * @return 文本的OutPutWriter
	 */
	public static PrintWriter getOutWriterFromPath(String filePath,
			boolean isCover) {

		PrintWriter result = null;
		if (TextUtils.isEmpty(filePath)) {
			// 文件路径为null直接返回。
			return result;
		}else{
			File fullPath = new File(filePath);
			result = getOutWriterFromPath(fullPath, isCover);
		}
		return result;
	}

	/**
	 * 通过文件地址获得文本的OutPutWriter
	 * @param fullPath 文件路径File
	 * @param isCover 文件已存在时是否覆盖文件
	 * @return 文本的OutPutWriter
	 */
	public static PrintWriter getOutWriterFromPath(File fullPath, boolean isCover) {
		PrintWriter result = null;
		if (fullPath == null) {
			// 文件路径为null直接返回。
			return result;
		}
		// 如果文件不存在，或者不是普通文件，或者允许覆盖文件
		if ((!fullPath.exists()) || !fullPath.isFile() || isCover) {
			File parentDir = fullPath.getParentFile();
			// 如果文件的父目录不存在，创建父目录
			if ((parentDir != null) && !parentDir.exists()) {
				parentDir.mkdirs();
			}
			try {
				result = new PrintWriter(fullPath);
			} catch (FileNotFoundException e) {
			}
		}
		return result;
	}

	/**
	 * 将字节码写入文件
	 * @param bytes  待写入的字节码
	 * @param filePath  写入文件地址
	 */
	public static void byteArrayToFile(byte[] bytes, String filePath) {
		File saveDir = new File(filePath);
		// getParentFile is null for a bare name such as "a.bin", which throws NullPointerException
		// here. A path with a directory part gets its parents created.
		if (!saveDir.getParentFile().exists()) {
			saveDir.getParentFile().mkdirs();
		}

		OutputStream out = null;
		InputStream in = null;
		try {
			saveDir.createNewFile();
			// IOExceptions are caught and ignored, so the caller gets no result. The array is
			// copied to the file in 8 KB chunks through a ByteArrayInputStream.
			out = new FileOutputStream(saveDir);
			in = new ByteArrayInputStream(bytes);

			byte[] cache = new byte[DEFAULT_BUFFER_SIZE];

			int nRead = 0;
			while ((nRead = in.read(cache)) != -1) {
				out.write(cache, 0, nRead);
			}
			out.flush();
		} catch (IOException e) {
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 读取文件，然后写成byte
	 * @param filePath 文件路径
	 * @return 文件内容的byte
	 */
	public static byte[] fileToByteArray(String filePath) {
		File file = new File(filePath);
		// A missing file and a read error both give an empty array, the same as an empty file;
		// readByteArrayFromFile gives null instead.
		if (!file.exists()) {
			return new byte[0];
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(file);
			out = new ByteArrayOutputStream(2048);
			byte[] cache = new byte[DEFAULT_BUFFER_SIZE];
			int nRead = 0;
			while ((nRead = in.read(cache)) != -1) {
				out.write(cache, 0, nRead);
			}
			out.flush();
			// The finally block still runs after this return and closes both streams. Closing the
			// byte-array stream does not affect the array already returned.
			return ((ByteArrayOutputStream)out).toByteArray();
		} catch (IOException e) {
			return new byte[0];
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * 返回一个和现有文件唯一的文件名
	 * 
	 * @param fileName 文件名
	 * @param extension 后缀名
	 * @param tmpExt 临时文件名后缀
	 * @return 返回唯一的文件名
	 */
	public static String chooseUniqueFilename(String fileName, String extension, String tmpExt) {

		// Returns the base name without the extension. A name counts as taken if either the final
		// file or its temporary counterpart exists.
		String fullFilename = fileName + extension;
		String fullTmpFileName = fileName + tmpExt;

		if (!new File(fullFilename).exists() && !new File(fullTmpFileName).exists()) {
			return fileName;
		}
		// sequence是下一个要尝试对文件名，在根文件之间增加的数字部分。注意该逻辑应该有利于比较小的数字
		fileName += FILENAME_SEQUENCE_SEPARATOR;
		// Nine tries are made for each magnitude 1, 10, ..., 100000000, 81 in all, and each step
		// adds a random 1..magnitude. While magnitude is 1 the step is always 1, so "name-1" to
		// "name-9" are tried first, then the jumps grow.
		int sequence = 1;
		Random sRandom = new Random(SystemClock.uptimeMillis());
		for (int magnitude = 1; magnitude < 1000000000; magnitude *= 10) {
			for (int iteration = 0; iteration < 9; iteration++) {
				String newName = fileName + sequence;
				fullFilename = newName + extension;
				fullTmpFileName = newName + tmpExt;
				if (!new File(fullFilename).exists() && !new File(fullTmpFileName).exists()) {
					return newName;
				}
				sequence += sRandom.nextInt(magnitude) + 1;
			}
		}
		// null once all 81 candidates were taken, so callers must handle it.
		return null;
	}

	/**
	 * 根据目录路径创建目录
	 * @param path 文件路径
	 */
	public static void mkDirs(String path) {
		File file = new File(path);
		
		// The result of mkdirs is not reported; callers that care must check that the directory
		// exists.
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	
	/**
	 * 根据目录路径创建文件
	 * @param dirPath 目录路径
	 * @param fileName 文件名
	 * @return true-创建成功 false-创建失败
	 */
	public static boolean createNewFile(String dirPath, String fileName) {
		boolean result;
		File file = new File(dirPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		// Joined with File.separator. A dirPath that already ends in a separator gives a doubled
		// separator, which File treats as one.
		String path = dirPath + File.separator + fileName;
		result = createNewFile(path);

		return result;
	}
	
	/**
	 * 根据文件路径创建文件
	 * @param filepath 文件路径
	 * @return true-创建成功 false-创建失败
	 */
	public static boolean createNewFile(String filepath) {
		boolean result = false;
		File file = new File(filepath);
		// An existing path counts as success, even a directory. false comes only from
		// createNewFile, for example when the parent directory is missing and it throws
		// IOException.
		if (!file.exists()) {
			try {
				result = file.createNewFile();
			} catch (IOException e) {
				result = false;
			}
		} else {
			result = true;
		}
	
		return result;
	}

}
