/*
 * Reads and writes whole text files. writeDataFile and readDataFile resolve names under
 * StoragePaths.dataDir, while writeFile and readFile take full paths. The writers create missing
 * directories and the file, then replace its contents with the string's bytes in the platform
 * default charset; I/O errors are printed and swallowed. The readers return null when the path is
 * missing, is a directory or reading fails. Otherwise they join all lines with their line breaks
 * removed.
 */
package com.zaltatro.moe.base.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class FileUtils {

	// 主目录
	public static final String rootDir = StoragePaths2.getCacheRootPath() + File.separator;
	// 下载目录
	public static final String downloadDir = rootDir + File.separator + "cosama" + File.separator + "download" + File.separator;
	// 下载缓存目录
	public static final String downloadCacheDir = downloadDir + ".cache" + File.separator;
	// 错误日志目录
	public static final String errorDir = StoragePaths2.getCacheRootPath() + File.separator + "cosama" + File.separator + "error" + File.separator;


	// 录音目录
	public static final String recordDir = StoragePaths2.getCacheRootPath() + File.separator + "cosama" + File.separator + "record" + File.separator;


	// 录音缓存目录
	public static final String recordCacheDir = StoragePaths2.getCacheRootPath() + File.separator + "cosama" + File.separator + "record" + File.separator + ".cache" + File.separator;

	// 录音的make缓存文件目录
	public static final String makeDir = recordCacheDir + "make" + File.separator;

	/**
	 * 将字符串写入到文本文件中
	 */
	public static void writeDataFile(String strings, String fileName) {
		// dataDir itself is created first; the parent check below also covers names that include
		// subdirectories.
		File dstFiledir = new File(StoragePaths.dataDir);
		if (!dstFiledir.exists()) {
			dstFiledir.mkdirs();
		}
		try {
			File dstFile = new File(StoragePaths.dataDir + fileName);
			if (!dstFile.exists()) {
				File parentDir = new File(dstFile.getParent());
				parentDir.mkdirs();
				dstFile.createNewFile();
			}
			FileOutputStream out;
			// FileOutputStream truncates an existing file, so earlier contents are replaced, not
			// appended to.
			out = new FileOutputStream(dstFile);
			try {
				byte[] bytes = strings.getBytes();
				out.write(bytes);
			} finally {
				// Closing in finally releases the file even when write throws; that exception then
				// reaches the outer catch.
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从文本文件中读出数据
	 */
	public static String readDataFile(String fileName) {
		String result = null;
		BufferedReader reader = null;
		File srcFile = new File(StoragePaths.dataDir + fileName);
		if (srcFile.exists()) {
			if (srcFile.isFile()) {
				try {
					reader = new BufferedReader(new FileReader(srcFile));
					StringBuffer strBuffer = new StringBuffer();
					String str;
					while (true) {
						str = reader.readLine();
						if (str == null)
							break;
						// readLine strips line terminators, so a file holding "a\nb" comes back as
						// "ab".
						strBuffer.append("" + str);
					}

					// An IOException skips this assignment, leaving result null rather than
					// returning partial text.
					result = strBuffer.toString();

				} catch (IOException e) {

				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else if (srcFile.isDirectory()) {
			}
		}
		return result;
	}

	public static boolean ensureDir(String dir) {
		File f = new File(dir);
		// mkdirs returns false when the directory already exists, so isDirectory reports that case
		// as success; a regular file at the path gives false.
		return f.mkdirs() || f.isDirectory();
	}

	public static void writeFile(String fileName, String strings) {

		try {
			File dstFile = new File(fileName);
			if (!dstFile.exists()) {
				File parentDir = new File(dstFile.getParent());
				parentDir.mkdirs();
				dstFile.createNewFile();
			}
			FileOutputStream out;
			// As in writeDataFile, an existing file is truncated before writing.
			out = new FileOutputStream(dstFile);
			try {
				byte[] bytes = strings.getBytes();
				out.write(bytes);
			} finally {
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 读出数据
	public static String readFile(String fileName) {
		String result = null;
		BufferedReader reader = null;
		File srcFile = new File(fileName);
		if (srcFile.exists()) {
			if (srcFile.isFile()) {
				try {
					reader = new BufferedReader(new FileReader(srcFile));
					StringBuffer strBuffer = new StringBuffer();
					String str;
					while (true) {
						str = reader.readLine();
						if (str == null) {
							break;
						}
						strBuffer.append("" + str);
					}

					// An empty existing file gives "" here, unlike a missing file, which gives
					// null.
					result = strBuffer.toString();

				} catch (IOException e) {

				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else if (srcFile.isDirectory()) {
			}
		}
		return result;
	}

}
