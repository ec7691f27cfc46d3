package com.dalrevex.pufa.zip;

import java.io.IOException;

/**
 * Implementations compress sourceFiles into destFile, and extract unzipFile into destDir.
 */
public interface UnionZip {


    /**
     * 压缩文件
     * @param sourceFiles 待压缩的文件路径
     * @param destFile  目标文件路径
     * @throws IOException
     */
    void zip(String sourceFiles,String destFile) throws IOException;

    /**
     * unzip a file
     * @param unzipFile the file to be decompressed
     * @param destDir the target dir
     * @throws IOException
     */
    void unzip(String unzipFile, String destDir) throws IOException;
}
