/*
 * Writes each given file into a new zip as one entry named by its bare file name; two files with
 * the same name make putNextEntry throw ZipException.
 */
package com.quavalor.base.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs files into a zip, each under its own name.
 */
public class ZipUtils {
	public static void zipFiles(Collection<File> files, File zipFile) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			for (File f : files) {
				out.putNextEntry(new ZipEntry(f.getName()));
				Files.copy(f.toPath(), out);
				out.closeEntry();
			}
		} finally {
			// Closing in finally writes the zip's directory and frees the file even if a copy
			// fails.
			out.close();
		}
	}
}
