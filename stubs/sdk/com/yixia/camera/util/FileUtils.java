package com.yixia.camera.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the VCamera SDK's file helpers.
 */
public class FileUtils {
	public static boolean checkFile(File f) {
		return f != null && f.exists();
	}

	public static String readFile(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}
}
