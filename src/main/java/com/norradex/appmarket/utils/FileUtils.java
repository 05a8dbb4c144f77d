/*
 * Helpers for files on device storage: downscaled bitmap previews, extension-to-MIME lookup,
 * locating the storage root, recursive searches that collect matching files, counting and sizing a
 * tree, recursive deletion, a shell command run with a five-second limit, and rename. The count,
 * size and list helpers share one rule: an existing plain file stands for itself, while any other
 * path containing "/data/" or "*" yields zero or an empty result without being read. getPathInfo
 * pairs getFileCount with getFileLength.
 */
package com.norradex.appmarket.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;

import com.norradex.appmarket.utils.action.ActionMessage;
import com.norradex.appmarket.utils.action.NorradexFilenameFilter;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

public class FileUtils {
	private static int THUMBNAIL_SIZE;
	static {
		THUMBNAIL_SIZE = 120;
	}

	public static Bitmap getPreview(File file) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);

		// Sizes stay -1 when the bounds-only decode can't read the file as an image, so null is
		// returned.
		if (options.outWidth != -1 && options.outHeight != -1) {
			int max = options.outHeight > options.outWidth ? options.outHeight
					: options.outWidth;
			options = new BitmapFactory.Options();
			// Example: a 1000x600 image gives 1000/120 = 8, so the decode comes out about 125x75;
			// images under 120 px give 0, which the decoder treats as no scaling.
			options.inSampleSize = max / THUMBNAIL_SIZE;
			bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		}
		return bitmap;
	}

	private static HashMap<String, String> mimeMap = null;

	/**
	 * Returns the text from the last dot, dot included ("a.JPG" gives ".JPG"), or null when there
	 * is no dot or the last dot is the first character.
	 */
	private static String getFileExtension(String file) {
		int mid = file.lastIndexOf(".");
		if (mid <= 0)
			return null;
		String ext = file.substring(mid, file.length());
		return ext;
	}

	public static String getMime(String file) {

		String extension = getFileExtension(file);
		// no extension falls back to the "" entry
		if (extension == null)
			extension = "";
		if (mimeMap == null) {
			mimeMap = new HashMap<String, String>();
			mimeMap.put(".3gp", "video/3gpp");
			mimeMap.put(".apk", "application/vnd.android.package-archive");
			mimeMap.put(".avi", "video/x-msvideo");
			mimeMap.put(".bmp", "image/bmp");
			mimeMap.put(".doc", "application/msword");
			mimeMap.put(".docx", "application/msword");
			mimeMap.put(".xls", "application/vnd.ms-excel");
			mimeMap.put(".xlsx", "application/vnd.ms-excel");
			mimeMap.put(".gif", "image/gif");
			mimeMap.put(".jpeg", "image/jpeg");
			mimeMap.put(".jpg", "image/jpeg");
			mimeMap.put(".mp4", "video/mp4");
			mimeMap.put(".mpeg", "video/mpeg");
			mimeMap.put(".mpg", "video/mpeg");
			mimeMap.put(".png", "image/png");
			mimeMap.put(".ppt", "application/vnd.ms-powerpoint");
			mimeMap.put(".pptx", "application/vnd.ms-powerpoint");
			mimeMap.put(".rar", "application/x-rar-compressed");
			mimeMap.put(".wav", "audio/x-wav");
			mimeMap.put(".wma", "audio/x-ms-wma");
			mimeMap.put(".wmv", "video/x-ms-wmv");
			mimeMap.put(".zip", "application/zip");
			mimeMap.put(".mp3", "audio/x-mpeg");
			mimeMap.put(".aac", "audio/x-aac");
			mimeMap.put(".mid", "audio/mid");
			mimeMap.put(".mkv", "video/x-matroska");
			mimeMap.put(".txt", "text/plain");
			mimeMap.put(".pdf", "application/pdf");
			mimeMap.put("", "*/*");
		}
		AnLog.e(FileUtils.class, extension + "-------getMime-----" + file
				+ " mime " + mimeMap.get(extension.toLowerCase()));
		return mimeMap.get(extension.toLowerCase());
	}

	/**
	 * @return if no sdcard then return null
	 */
	public static File getSdCardDir() {
		// Prefers the mounted external storage directory, then falls back to the first of two
		// fixed paths that exists, else null.
		File sdcard = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			sdcard = Environment.getExternalStorageDirectory();
		} else {
			sdcard = new File("/sdcard/");
			if (!sdcard.exists()) {
				sdcard = new File("/mnt/internal/");
				if (!sdcard.exists()) {
					sdcard = null;
				}
			}
		}
		return sdcard;
	}

	public static void searchAction(File dir, ArrayList<File> container,
			NorradexFilenameFilter.TYPE type, String key, Handler handler) {
		// Posts each directory's path before listing it, so a Handler can show progress for every
		// folder visited.
		if (handler != null)
			handler.sendMessage(ActionMessage.obtain(
					Constants.ACTION_SCANNING, dir.getPath()));
		// Subfolders and matching files are listed separately; this folder's matches are added
		// before descending, giving depth-first order. A null listing, as for an unreadable
		// folder, is skipped.
		File[] dirs = dir.listFiles(new NorradexFilenameFilter(NorradexFilenameFilter.TYPE.FOLDER, null));
		File[] files = dir.listFiles(new NorradexFilenameFilter(type, key));
		if (files != null)
			for (File f : files) {
				container.add(f);
			}

		if (dirs != null)
			for (File d : dirs) {
				searchAction(d, container, type, key, handler);
			}
	}

	public static void searchAction(File dir, ArrayList<File> container,
			NorradexFilenameFilter.TYPE type, String key) {
		File[] dirs = dir.listFiles(new NorradexFilenameFilter(NorradexFilenameFilter.TYPE.FOLDER, null));
		File[] files = dir.listFiles(new NorradexFilenameFilter(type, key));
		if (files != null)
			for (File f : files) {
				container.add(f);
			}

		if (dirs != null)
			for (File d : dirs) {
				searchAction(d, container, type, key);
			}
	}

	public static class PathInfo {
		public final int count;
		public final long size;

		public PathInfo(int count, long size) {
			this.count = count;
			this.size = size;
		}
	}

	public static PathInfo getPathInfo(String path) {
		File file = new File(path);
		if (file.exists() && !file.isDirectory()) {
			return new PathInfo(1, file.length());
		}

		int count = getFileCount(path);
		// Size is only summed when something was counted, so an empty directory or a skipped
		// "/data/" or "*" path yields (0, 0) after a single walk.
		if (count <= 0) {
			return new PathInfo(0, 0);
		}

		return new PathInfo(count, getFileLength(path));
	}

	/**
	 * Lists only direct children, not recursively; an unreadable folder gives an empty array.
	 */
	public static String[] list(String dir) {
		File file = new File(dir);
		if (file.exists() && !file.isDirectory()) {
			return new String[] { file.getPath() };
		}
		if (dir.contains("/data/") || dir.contains("*")) {
			return new String[0];
		}
		File[] files = new File(dir).listFiles();
		String[] ret = new String[files == null ? 0 : files.length];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = files[i].getPath();
		}
		return ret;
	}

	public static int getFileCount(String path) {
		File file = new File(path);
		if (file.exists() && !file.isDirectory()) {
			return 1;
		}
		if (path.contains("/data/") || path.contains("*")) {
			return 0;
		}
		return getFileCountSub(new File(path));
	}

	/**
	 * Counts entries but replaces each subdirectory by the count of its contents: a folder holding
	 * a.txt and sub/ with two files gives 2 + 2 - 1 = 3, and an empty subfolder adds 0. A path
	 * that is not a directory counts as 1.
	 */
	public static int getFileCountSub(File f) {
		int count = 0;
		if (f.isDirectory()) {
			File flist[] = f.listFiles();
			if (null == flist) {
				return 0;
			}
			count = flist.length;
			for (int i = 0; i < flist.length; i++) {
				if (flist[i].isDirectory()) {
					count += getFileCountSub(flist[i]);
					count--;
				}
			}
		} else {
			count = 1;
		}
		return count;
	}

	public static long getFileLength(String path) {
		File file = new File(path);
		if (file.exists() && !file.isDirectory()) {
			return file.length();
		}
		if (path.contains("/data/") || path.contains("*")) {
			return 0;
		}
		return getFileLengthSub(new File(path));
	}

	/**
	 * Sums the lengths of plain files across the whole tree; directory entries add nothing
	 * themselves.
	 */
	private static long getFileLengthSub(File f) {
		long len = 0;
		if (f.isDirectory()) {
			File fList[] = f.listFiles();
			if (null == fList) {
				return 0;
			}

			for (int i = 0; i < fList.length; i++) {
				if (fList[i].isDirectory()) {
					len += getFileLengthSub(fList[i]);
				} else {
					len += fList[i].length();
				}
			}
		} else {
			len = f.length();
		}
		return len;
	}

	/**
	 * Deletes children depth-first and then the item itself, since a non-empty folder can't be
	 * removed; for a plain file listFiles is null, so only the final delete runs. The first
	 * failure returns false, leaving whatever was already deleted gone.
	 */
	public static boolean recursiveDelete(File file, boolean toastOnError) {
		boolean ret = false;
		File files[] = file.listFiles();
		for (int x = 0; files != null && x < files.length; x++) {
			File childFile = files[x];
			if (childFile.isDirectory()) {
				ret = recursiveDelete(childFile, toastOnError);
				if (ret == false)
					return false;
			} else {
				ret = childFile.delete();
				if (ret == false) {
					AnLog.e(FileUtils.class, file.getPath() + " 删除失败");
					return false;
				}
			}
		}
		ret = file.delete();
		if (ret == false) {
			AnLog.e(FileUtils.class, file.getPath() + " 删除失败");
			return false;
		}
		return true;
	}

	/**
	 * Returns false for a path that doesn't exist. Because of &&, after the first failed child no
	 * further deletes are tried and the folder itself is kept.
	 */
	public static boolean deleteRecursive(File path)
			throws FileNotFoundException {
		if (path.exists()) {
			boolean r = true;

			if (path.isDirectory()) {
				File[] children = path.listFiles();
				for (File f : children != null ? children : new File[0]) {
					r = r && deleteRecursive(f);
				}
			}
			r = r && path.delete();
			return r;
		} else {
			return false;
		}
	}

	/**
	 * Waits for the process on its own thread so the caller can bound the wait with join; exit
	 * stays null until the process ends.
	 */
	private static class Worker extends Thread {
		private final Process process;
		private Integer exit;

		private Worker(Process process) {
			this.process = process;
		}

		@Override
		public void run() {
			try {
				exit = Integer.valueOf(process.waitFor());
			} catch (InterruptedException ignore) {
				return;
			}
		}
	}

	/**
	 * @param cmd
	 *            The command to execute
	 * @return true if the command exited with code 0 within five seconds
	 */
	public static boolean runCmdWithoutResult(String cmd) {
		boolean b = false;
		Process process = null;
		Worker worker = null;
		try {
			process = Runtime.getRuntime().exec(cmd);
			worker = new Worker(process);
			worker.start();
			worker.join(5000);
			// A null exit means the 5000 ms join ran out before waitFor returned.
			if (worker.exit != null) {
				b = worker.exit.intValue() == 0 ? true : false;
			} else {
				b = false;
			}
		} catch (Throwable t) {
			LogUtils.e(t.getMessage(), t);
			// A worker exists only if exec succeeded, so this covers start or join failing, such
			// as the caller being interrupted: the worker stops waiting and the caller's interrupt
			// status is set again.
			if (worker != null) {
				worker.interrupt();
				Thread.currentThread().interrupt();
			}
		} finally {
			try {
				// Runs whether or not the command finished, so one still running after the limit
				// is stopped.
				if (process != null) {
					process.destroy();
				}
			} catch (Throwable e) {
			}
		}
		return b;
	}

	static public boolean mv(String oldFilePath, String newFilePath) {
		File oldFile = new File(oldFilePath);
		File newFile = new File(newFilePath);
		boolean success = false;
		try {
			success = oldFile.renameTo(newFile);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return success;
	}

}
