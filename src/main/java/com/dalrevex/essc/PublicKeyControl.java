/*
 * Writes a key string to a file and copies a directory tree, logging IO failures instead of
 * passing most of them on. WriteKey is static and reports success through its return value;
 * copyFiles is an instance method that recurses into subdirectories and logs, then swallows, every
 * exception it meets.
 */
package com.dalrevex.essc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * RSA密钥文件控制
 */
public final class PublicKeyControl {

	static Logger logger = Logger.getLogger(PublicKeyControl.class);

	/**
	 * @Description:生成公钥
	 * @param keyValue
	 * @param filePath
	 * @return
	 * @throws Exception
	 */
	public static boolean WriteKey(String keyValue, String filePath)
			throws Exception {
		// Becomes true only after the write returns; an IOException while opening or writing
		// leaves it false, but errors from flush or close in the finally block escape through the
		// declared throws.
		boolean isWrite = false;
		OutputStream write = null;
		try {
			File file = new File(filePath);
			write = new FileOutputStream(file);
			// getBytes() uses the platform default charset, so non-ASCII key text can produce
			// different bytes on different machines.
			write.write(keyValue.getBytes());
			isWrite = true;
		} catch (IOException e) {
			logger.error("公钥写入文件失败: ", e);
		} finally {
			if (write != null) {
				write.flush();
				write.close();
			}
		}
		return isWrite;
	}

	/**
	 * @Description: 复制整个文件夹内容
	 * @param oldPath
	 *            String 原文件路径 如：c:/fqf
	 * @param newPath
	 *            String 复制后路径 如：f:/fqf/ff
	 */
	public void copyFiles(String oldPath, String newPath) {
		try {
			(new File(newPath)).mkdirs(); // 如果文件夹不存在 则建立新文件夹
			File oldDir = new File(oldPath);
			// If oldPath is not a directory, list() returns null, the loop throws, and the outer
			// catch only logs it, so nothing is copied.
			String[] file = oldDir.list();
			File temp = null;
			for (int i = 0; i < file.length; i++) {
				if (oldPath.endsWith(File.separator)) {
					temp = new File(oldPath + file[i]);
				} else {
					temp = new File(oldPath + File.separator + file[i]);
				}

				if (temp.isFile()) {
					// A file of the same name already in newPath is overwritten; only the byte
					// count each read returns is written.
					try (FileInputStream input = new FileInputStream(temp);
							FileOutputStream output = new FileOutputStream(newPath + "/"
									+ temp.getName())) {
						byte[] b = new byte[1024 * 5];
						int len;
						while ((len = input.read(b)) != -1) {
							output.write(b, 0, len);
						}
						output.flush();
					}
				}
				if (temp.isDirectory()) // 如果是子文件夹
				{
					// The nested call's mkdirs creates this subdirectory under newPath before its
					// contents are copied.
					copyFiles(oldPath + "/" + file[i], newPath + "/" + file[i]);
				}
			}
		} catch (Exception e) {
			logger.error("复制整个文件夹内容操作出错", e);
		}

	}

	/**
	 * @Description:测试方法
	 * @param args
	 */
	public static void main(String[] args) {
		PublicKeyControl control = new PublicKeyControl();
		control.copyFiles("F:/demo/tools/Scripts", "F:/demo/tools/xiaops");
	}
}
