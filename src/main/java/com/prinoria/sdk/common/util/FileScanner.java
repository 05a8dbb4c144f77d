package com.prinoria.sdk.common.util;

import java.io.File;
import java.util.ArrayList;

/**
 * Finds the files with a given suffix in a list of folders, on the calling thread. The listener
 * hears the progress after each folder and always gets onComplete with the files found.
 */
public class FileScanner {

	public interface FileScannerListener {
		/** files: every match, possibly none. */
		void onComplete(ArrayList<File> files);

		/** progress: percent of the folders scanned; files: the matches so far. */
		void onProgress(int progress, ArrayList<File> files);
	}

	private FileScannerListener listener;

	public void setFileScannerListener(FileScannerListener listener) {
		this.listener = listener;
	}

	/**
	 * Scans each folder of dirs (missing ones are skipped), into its subfolders too when recursive,
	 * for files whose name ends with suffix, in any case. A file is reported once even when two of
	 * the folders hold it.
	 */
	public void scanFile(String[] dirs, boolean recursive, String suffix) {
		ArrayList<File> files = new ArrayList<File>();
		String end = suffix.toLowerCase();
		for (int i = 0; i < dirs.length; i++) {
			if (dirs[i] != null) {
				scan(new File(dirs[i]), recursive, end, files);
			}
			if (listener != null) {
				listener.onProgress((i + 1) * 100 / dirs.length, files);
			}
		}
		if (listener != null) {
			listener.onComplete(files);
		}
	}

	private void scan(File dir, boolean recursive, String end, ArrayList<File> files) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				if (recursive) {
					scan(child, true, end, files);
				}
			} else if (child.getName().toLowerCase().endsWith(end) && !files.contains(child)) {
				files.add(child);
			}
		}
	}
}
