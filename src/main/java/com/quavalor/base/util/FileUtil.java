package com.quavalor.base.util;

import android.os.Environment;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

/**
 * The folders of a resume's recorded answers (each path ends with a separator) and file helpers.
 */
public class FileUtil {
	/** Where the answers of a resume are recorded: <storage>/offer/video/<resumeId>/. */
	public static String getVideoCachePath(String resumeId) {
		// May point at a folder that could not be created, because folder() ignores the result of
		// mkdirs.
		return folder(new File(Environment.getExternalStorageDirectory(), "offer/video/" + resumeId));
	}

	/** Where the zip of a resume's answers is put before it is sent: <DCIM>/offer/<resumeId>/. */
	public static String getDICMOfferPath(String resumeId) {
		return folder(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "offer/" + resumeId));
	}

	private static String folder(File dir) {
		dir.mkdirs();
		// The trailing separator lets callers append a file name directly, e.g.
		// ".../offer/video/42/" + "a.mp4".
		return dir.getPath() + File.separator;
	}

	/** Deletes a file, or a folder with all it holds. */
	public static boolean DeleteFolder(String path) {
		return delete(new File(path));
	}

	private static boolean delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			// Children go first, because File.delete fails on a non-empty folder; only the
			// top-level result is returned.
			delete(children[i]);
		}
		// false when the path does not exist or is not removed.
		return f.delete();
	}

	/** The files in a folder and its subfolders. */
	public static Collection<File> listLinkedFiles(String dir) {
		LinkedList<File> files = new LinkedList<File>();
		LinkedList<File> dirs = new LinkedList<File>();
		dirs.add(new File(dir));
		while (!dirs.isEmpty()) {
			// Breadth-first; listFiles returns null for a plain file or an unreadable folder,
			// which is then skipped. Folders themselves are never in the result.
			File[] children = dirs.removeFirst().listFiles();
			for (int i = 0; children != null && i < children.length; i++) {
				(children[i].isDirectory() ? dirs : files).add(children[i]);
			}
		}
		return files;
	}
}
