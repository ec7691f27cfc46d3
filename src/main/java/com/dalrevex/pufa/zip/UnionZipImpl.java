/*
 * Packs a file or a directory tree into one zip file and unpacks a zip into a directory, through
 * the JDK zip streams. zip walks directories recursively, adding an entry for each folder and each
 * file. Entry names are built from a growing prefix, so the archive holds paths relative to the
 * source. unzip rebuilds the tree entry by entry, and both directions share one copy loop.
 */
package com.dalrevex.pufa.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * UnionZip with java.util.zip.
 */
public class UnionZipImpl implements UnionZip {

    /** 
     * 压缩文件或目录（含子目录），条目名相对于该目录
     */  
    public void zip(String sourceFiles, String destFile) throws IOException {
        File source = new File(sourceFiles);
        // Try-with-resources closes the zip stream even when an entry fails, which also writes the
        // archive's central directory.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(destFile))) {
            if (source.isDirectory()) {
                // An empty prefix leaves the source directory's own name out of the entries, so
                // "1.0.2/app.txt" is stored as "app.txt".
                zipDirectory(out, source, "");
            } else {
                zipFile(out, source, source.getName());
            }
        }
    }

    private void zipDirectory(ZipOutputStream out, File dir, String prefix) throws IOException {
        // listFiles gives null when the path can't be read as a directory; the check turns that
        // into an IOException instead of a NullPointerException.
        File[] list = dir.listFiles();//得到file列表
        if (list == null)
            throw new IOException("无法读取目录: " + dir);
        for (File f : list) {
            String name = prefix + f.getName();
            if (f.isDirectory()) {
                // 目录条目以/结尾，空目录也能保留
                out.putNextEntry(new ZipEntry(name + "/"));
                out.closeEntry();
                zipDirectory(out, f, name + "/");
            } else {
                zipFile(out, f, name);
            }
        }
    }

    private void zipFile(ZipOutputStream out, File file, String name) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            out.putNextEntry(new ZipEntry(name));
            copy(in, out);
            out.closeEntry();
        }
    }

    /** 
     * 解压到目标目录，按需建立子目录
     */  
    public void unzip(String unzipFile, String destDir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(unzipFile))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Entry names are resolved under destDir, with "/" separators becoming nested
                // folders.
                File f = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    f.mkdirs();
                    continue;
                }
                // Parent folders are made first, because an entry like "lib/core.bin" may come
                // before or without its "lib/" entry.
                f.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(f)) {
                    // ZipInputStream.read returns -1 at the end of the current entry, so copy
                    // writes exactly one entry's bytes.
                    copy(in, out);
                }
            }
        }
    }

    private void copy(InputStream in, OutputStream out) throws IOException {
        // Buffer of 5120 bytes; the loop writes only the len bytes each read filled.
        byte[] b = new byte[1024 * 5];
        int len;
        while ((len = in.read(b)) != -1) {
            out.write(b, 0, len);
        }
    }
}
