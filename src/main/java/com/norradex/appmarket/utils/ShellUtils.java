package com.norradex.appmarket.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShellUtils {

	/**
	 * Runs a command without root and returns its output lines joined with "\n"; "" when it
	 * cannot run. Its error output is read and dropped, so that a full pipe cannot stall it.
	 */
	public static String runCmd(String cmd) {
		StringBuilder out = new StringBuilder();
		try {
			Process process = Runtime.getRuntime().exec(cmd);
			drain(process.getErrorStream());
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			try {
				for (String line; (line = reader.readLine()) != null;) {
					if (out.length() > 0) {
						out.append('\n');
					}
					out.append(line);
				}
				process.waitFor();
			} finally {
				reader.close();
				process.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out.toString();
	}

	static void drain(final InputStream in) {
		new Thread() {
			@Override
			public void run() {
				byte[] buf = new byte[4096];
				try {
					while (in.read(buf) >= 0) {
					}
				} catch (IOException e) {
				}
			}
		}.start();
	}
}
