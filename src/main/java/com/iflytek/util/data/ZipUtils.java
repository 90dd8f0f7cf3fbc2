/*
 * Provides static helpers for in-memory GZIP compression and for building and extracting ZIP
 * archives on disk. gZip and unGZip work on byte arrays and return null instead of throwing when
 * something fails. zip walks a file or directory tree through the recursive zipFile helper, writes
 * one entry per regular file into a single ZipOutputStream, and deletes the partial archive if
 * anything fails. Both unZip overloads delegate to the streaming extractor. Both extractors take
 * the first entry's leading path segment as the archive's root name, skip entries that match the
 * filter or resolve outside the destination (checked through isInsideDir), and return null on any
 * I/O error.
 */
package com.iflytek.util.data;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {

    /**
     * Chunk size used by unGZip and the streaming extractor; the other copy loops use an equal
     * literal, 8 * 1024.
     */
    private static final int DEFAULT_BUFFER_SIZE = 8192;

    /**
     * Together with the final class, this leaves only the static methods usable.
     */
    private ZipUtils() {
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved first; with destDir
     * "/out/", an entry named "../etc/x" resolves to "/etc/x" and is rejected.
     */
    private static boolean isInsideDir(File file, String destDir) throws IOException {
        String basePath = new File(destDir).getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Requiring a trailing separator stops "/data/out" from accepting a sibling such as
        // "/data/outside/x".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // The equality case accepts an entry that resolves to the destination itself, such as
        // "./".
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    /**
     * 对数据内容进行gzip压缩
     *
     * @param bContent 要进行压缩的数组
     * @return 返回压缩后的数组，如果压缩失败，返回null
     */
    public static byte[] gZip(byte[] bContent) {
        byte[] bs = null;
        // Null input skips all work and returns null, the same value used for failure.
        if (bContent != null) {
            ByteArrayOutputStream bOut = null;
            GZIPOutputStream gOut = null;
            try {
                int ctLen = bContent.length;
                // Sizing the buffer to the input length avoids regrowth when the data barely
                // compresses.
                bOut = new ByteArrayOutputStream(ctLen);
                gOut = new GZIPOutputStream(bOut);
                gOut.write(bContent, 0, ctLen);
                // finish flushes the remaining deflated data and the GZIP trailer into bOut;
                // without it toByteArray would return an incomplete stream. The later close adds
                // nothing more.
                gOut.finish();
                // Reached only if every prior step succeeded, so any caught exception leaves bs
                // null.
                bs = bOut.toByteArray();
            } catch (IOException e) {
            } catch (NumberFormatException num) {
            } finally {
                if (null != gOut) {
                    try {
                        gOut.close();
                    } catch (IOException e) {
                    }
                }
                if (null != bOut) {
                    try {
                        bOut.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return bs;
    }

    /**
     * 对gzip格式的数组进行解压缩
     *
     * @param bContent 要进行解压缩的数组
     * @return 返回解压缩后的数组, 解压缩失败, 返回null
     */
    public static byte[] unGZip(byte[] bContent) {
        byte[] bs = null;
        if (bContent != null) {
            ByteArrayInputStream in = null;
            GZIPInputStream pIn = null;
            ByteArrayOutputStream bos = null;
            try {
                in = new ByteArrayInputStream(bContent);
                // The constructor reads the GZIP header at once, so input without a GZIP header
                // fails here and the method returns null.
                pIn = new GZIPInputStream(in);
                // 将未压缩数据读入字节数组
                bos = new ByteArrayOutputStream();
                int count;
                byte[] data = new byte[DEFAULT_BUFFER_SIZE];
                // Reads in 8192-byte chunks until -1, so the output can be any size regardless of
                // the input length.
                while ((count = pIn.read(data)) != -1) {
                    bos.write(data, 0, count);
                }
                bos.flush();
                // A truncated or corrupt stream throws during read before this point, so partial
                // output is discarded and null returned.
                bs = bos.toByteArray();
            } catch (IOException e) {
            } finally {
                if (null != bos) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                    }
                }
                if (null != in) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                if (null != pIn) {
                    try {
                        pIn.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return bs;
    }

    /**
     * 解压zip到指定的路径,返回的解析出来的zip的根目录
     *
     * @param sourceFile 输入文件
     * @param destDir    输出root目录
     * @return 解压zip包中的文件所属的根目录，解析错误时返回null;
     */
    public static String unZip(String sourceFile, String destDir) {
        // A null filter means no entry is skipped by name; root detection and path checks still
        // apply.
        return unZip(sourceFile, destDir, null);
    }

    /**
     * 将整个文件夹打成zip包
     *
     * @param sourceDir  完整的需要压缩的文件夹路径
     * @param desZipFile 完整的目标文件路径
     * @return 压缩成功返回true, 压缩失败返回false
     */
    public static boolean zip(String sourceDir, String desZipFile) {
        boolean isSucess = false;
        File sourceFile = new File(sourceDir);
        // A missing source returns false before any output file is created.
        if (!sourceFile.exists()) {
            return isSucess;
        }
        OutputStream outStream = null;
        BufferedOutputStream bufOutStream = null;
        ZipOutputStream zipOutStream = null;
        try {
            File desPath = new File(desZipFile);
            // Creates the archive's parent directories so the FileOutputStream below can open.
            if (!desPath.getParentFile().exists()) {
                desPath.getParentFile().mkdirs();
            }
            outStream = new FileOutputStream(desZipFile);
            bufOutStream = new BufferedOutputStream(outStream, 8 * 1024);
            zipOutStream = new ZipOutputStream(bufOutStream);
            // For a directory, its children are added with an empty prefix, so the directory's own
            // name does not appear in entry paths.
            if (!sourceFile.isFile()) {
                File[] files = sourceFile.listFiles();
                // For an empty source directory the loop never runs, isSucess stays false, and the
                // finally block removes the empty archive, so false is returned.
                for (int i = 0; i < files.length; i++) {
                    isSucess = zipFile(files[i], "", zipOutStream);
                    // Stops at the first child that fails; the result remains false, so the
                    // archive is deleted.
                    if (!isSucess) {
                        break;
                    }
                }
            } else {
                isSucess = zipFile(sourceFile, "", zipOutStream);
            }
        } catch (IOException e) {
            // The finally block still runs after this return, and its deletion check reads
            // isSucess as it stood when the exception occurred.
            return false;
        } finally {
            if (null != zipOutStream) {
                try {
                    // Closing the zip stream writes the central directory; if that fails the
                    // archive is unreadable, so the result is forced to false.
                    zipOutStream.close();
                } catch (IOException e) {
                    isSucess = false;
                }
            }

            if (null != bufOutStream) {
                try {
                    bufOutStream.close();
                } catch (IOException e) {
                }
            }

            if (null != outStream) {
                try {
                    outStream.close();
                } catch (IOException e) {
                }
            }
            // On any failure the partially written archive is removed, so callers never see a
            // half-built file.
            if (!isSucess) {
                File temFile = new File(desZipFile);
                if (temFile.exists()) {
                    temFile.delete();
                }
            }
        }
        return isSucess;
    }

    /**
     * 压缩文件或者文件夹到输出流中
     *
     * @param sourceFile   需要压缩的文件或者文件夹
     * @param curPath      要压缩文件在压缩文件中的路径
     * @param zipOutStream 压缩文件的输出流
     * @return 压缩是否成功
     */
    private static boolean zipFile(File sourceFile, String curPath, ZipOutputStream zipOutStream) {
        // Directories add no entry of their own, so an empty subdirectory leaves no trace in the
        // archive.
        if (sourceFile.isDirectory()) {
            File[] files = sourceFile.listFiles();
            for (int i = 0; i < files.length; i++) {
                // Example: zip("/a", ...) with /a/b/c.txt calls zipFile(b, "") and then
                // zipFile(c.txt, "b/"), producing the entry "b/c.txt".
                boolean isSucess = zipFile(files[i], curPath + sourceFile.getName() + "/", zipOutStream);
                if (!isSucess) {
                    return false;
                }
            }
        } else {
            InputStream inputStram = null;
            int length;
            byte[] buffer = new byte[8 * 1024];
            try {
                inputStram = new FileInputStream(sourceFile);
                // Entry names are joined with '/' through the recursion above, independent of the
                // platform separator.
                ZipEntry zipEntry = new ZipEntry(curPath + sourceFile.getName());
                zipOutStream.putNextEntry(zipEntry);
                while ((length = inputStram.read(buffer)) != -1) {
                    zipOutStream.write(buffer, 0, length);
                }
                // Each entry must be closed before putNextEntry opens the next one on the shared
                // stream.
                zipOutStream.closeEntry();
            } catch (IOException e) {
                // Returns false to the caller, which stops the walk and leads zip to delete the
                // archive.
                return false;
            } finally {
                if (null != inputStram) {
                    try {
                        inputStram.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return true;
    }

    /**
     * 解压zip到指定的路径,并且以filter特征过滤文件,返回的解析出来的zip的根目录
     *
     * @param sourceFile 输入文件
     * @param destDir    输出root目录
     * @param filter     过滤文件特征,可以为换根目录下面每个文件的相对路径,或者文件的物理路径
     * @return 解压zip包中的文件所属的根目录，解析错误时返回null
     */
    public static String unZip(String sourceFile, String destDir, String filter) {
        return unZipUseZipInputStream(sourceFile, destDir, filter);
    }

    /**
     * 解压zip到指定的路径,并且以filter特征过滤文件,返回的解析出来的zip的根目录
     *
     * @param sourceFile 输入文件
     * @param destDir    输出root目录
     * @param filter     过滤文件特征,可以为换根目录下面每个文件的相对路径,或者文件的物理路径
     * @return 解压zip包中的文件所属的根目录，解析错误时返回null
     */
    private static String unZipUseZipFile(String sourceFile, String destDir, String filter) {
        if (sourceFile != null && destDir != null) {
            // Appending the separator makes destDir + zipName a valid child path and keeps the
            // isInsideDir prefix check consistent.
            if (!destDir.endsWith(File.separator)) {
                destDir += File.separator;
            }
            String result = null;
            ZipFile readZipFile = null;
            InputStream inputStram = null;
            OutputStream outStream = null;
            BufferedOutputStream bufOutStream = null;
            byte[] b = new byte[8 * 1024];
            try {
                readZipFile = new ZipFile(new File(sourceFile));
                Enumeration<?> entries = readZipFile.entries();
                boolean isFirst = true;
                while (entries.hasMoreElements()) {
                    ZipEntry zipEntry = (ZipEntry) entries.nextElement();
                    String zipName = zipEntry.getName();
                    // Only the first entry decides the returned root name; later entries are
                    // assumed to share it.
                    if (isFirst) {
                        // Splits on the platform separator; an entry with no separator is used
                        // whole as the root name.
                        int indexSeparator = zipName.indexOf(File.separator);
                        if (indexSeparator >= 0) {
                            result = zipName.substring(0, indexSeparator);
                        } else {
                            result = zipName;
                        }
                        isFirst = false;
                        if (null != filter) {
                            // The filter is prefixed once with the root name. Example: root "pkg"
                            // and filter "tmp" give "pkg/tmp" (on a '/' platform), so entries
                            // "pkg/tmp/a.txt" and "pkg/tmpfile" both contain it and are skipped.
                            filter = result + File.separator + filter;
                        }
                    }
                    // A substring match skips the entry entirely; matching files and directories
                    // are not extracted.
                    if (null != filter && zipName.contains(filter)) {
                        continue;
                    }
                    File outPutFile = new File(destDir + zipName);
                    // Entries that resolve outside destDir are skipped silently rather than
                    // failing the extraction.
                    if (!isInsideDir(outPutFile, destDir)) {
                        continue;
                    }
                    // Directory entries only create directories; their contents arrive as separate
                    // entries.
                    if (zipEntry.isDirectory()) {
                        outPutFile.mkdirs();
                        continue;
                    }
                    // File entries can come before their directory entries, so missing parents are
                    // created here.
                    if (!outPutFile.getParentFile().exists()) {
                        outPutFile.getParentFile().mkdirs();
                    }
                    int count = -1;
                    try {
                        // Opening the FileOutputStream truncates any existing file at that path.
                        outStream = new FileOutputStream(outPutFile);
                        bufOutStream = new BufferedOutputStream(outStream, 8 * 1024);
                        inputStram = readZipFile.getInputStream(zipEntry);
                        while ((count = inputStram.read(b)) > 0) {
                            bufOutStream.write(b, 0, count);
                        }
                        bufOutStream.flush();
                    } catch (IOException ex) {
                        // A failure on one entry aborts the whole extraction with null; files
                        // written earlier are left on disk.
                        return null;
                    } finally {
                        if (null != inputStram) {
                            try {
                                inputStram.close();
                            } catch (IOException e) {
                            }
                        }
                        if (null != bufOutStream) {
                            try {
                                bufOutStream.close();
                            } catch (IOException e) {
                            }
                        }
                        if (null != outStream) {
                            try {
                                outStream.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            } catch (IOException ex) {
                return null;
            } finally {
                if (null != readZipFile) {
                    try {
                        readZipFile.close();
                    } catch (IOException e) {
                    }
                }
            }
            // This is the root name, or null if the archive holds no entries.
            return result;
        }
        return null;
    }

    /**
     * 解压zip到指定的路径,并且以filter特征过滤文件,返回的解析出来的zip的根目录
     *
     * @param sourceFile 输入文件
     * @param destDir    输出root目录
     * @param filter     过滤文件特征,可以为换根目录下面每个文件的相对路径,或者文件的物理路径
     * @return 解压zip包中的文件所属的根目录，解析错误时返回null
     */
    private static String unZipUseZipInputStream(String sourceFile, String destDir, String filter) {
        if (sourceFile != null && destDir != null) {
            if (!destDir.endsWith(File.separator)) {
                destDir += File.separator;
            }
            String result = null;
            FileInputStream sourceFileInputStream = null;
            BufferedInputStream sourceBufferedInputStream = null;
            ZipInputStream zipInputStream = null;
            OutputStream outStream = null;
            BufferedOutputStream bufOutStream = null;
            byte[] b = new byte[DEFAULT_BUFFER_SIZE];
            try {
                sourceFileInputStream = new FileInputStream(sourceFile);
                sourceBufferedInputStream = new BufferedInputStream(sourceFileInputStream);
                zipInputStream = new ZipInputStream(sourceBufferedInputStream);
                ZipEntry zipEntry;
                boolean isFirst = true;
                // getNextEntry positions the stream at the start of the next entry's data and
                // returns null after the last entry.
                while (null != (zipEntry = zipInputStream.getNextEntry())) {
                    String zipName = zipEntry.getName();
                    if (isFirst) {
                        // Splits on '/', the separator that ZIP entry names use, regardless of
                        // platform.
                        int indexSeparator = zipName.indexOf('/');
                        if (indexSeparator >= 0) {
                            result = zipName.substring(0, indexSeparator);
                        } else {
                            result = zipName;
                        }
                        isFirst = false;
                        if (null != filter) {
                            // The prefixed filter persists for every later entry. Example: root
                            // "pkg" and filter "tmp" skip any entry whose name contains "pkg/tmp".
                            filter = result + "/" + filter;
                        }
                    }
                    if (null != filter && zipName.contains(filter)) {
                        continue;
                    }
                    // The entry name is appended directly to destDir; the containment check below
                    // rejects names that step outside it.
                    File outPutFile = new File(destDir + zipName);
                    if (!isInsideDir(outPutFile, destDir)) {
                        continue;
                    }
                    if (zipEntry.isDirectory()) {
                        outPutFile.mkdirs();
                        continue;
                    }
                    if (!outPutFile.getParentFile().exists()) {
                        outPutFile.getParentFile().mkdirs();
                    }
                    int count = -1;
                    try {
                        outStream = new FileOutputStream(outPutFile);
                        bufOutStream = new BufferedOutputStream(outStream, 8 * 1024);
                        // read returns -1 at the end of the current entry, not at the end of the
                        // archive, so each file receives only its own bytes.
                        while ((count = zipInputStream.read(b)) != -1) {
                            bufOutStream.write(b, 0, count);
                        }
                        bufOutStream.flush();
                    } catch (IOException ex) {
                        // A write or read failure on any entry abandons extraction with null and
                        // leaves already-extracted files in place.
                        return null;
                    } finally {
                        if (null != bufOutStream) {
                            try {
                                bufOutStream.close();
                            } catch (IOException e) {
                            }
                        }
                        if (null != outStream) {
                            try {
                                outStream.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            } catch (IOException ex) {
                return null;
            } finally {
                // Closing the zip stream also closes the streams it wraps; the explicit closes
                // that follow do nothing further.
                if (null != zipInputStream) {
                    try {
                        zipInputStream.close();
                    } catch (IOException e) {
                    }
                }
                if (null != sourceBufferedInputStream) {
                    try {
                        sourceBufferedInputStream.close();
                    } catch (IOException e) {
                    }
                }
                if (null != sourceFileInputStream) {
                    try {
                        sourceFileInputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
            // This is the first entry's root segment, or null when the archive is empty.
            return result;
        }
        return null;
    }
}
