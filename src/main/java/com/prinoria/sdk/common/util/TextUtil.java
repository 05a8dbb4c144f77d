package com.prinoria.sdk.common.util;

public class TextUtil {

	/**
	 * Drops the byte-order marks that some servers put in front of a JSON answer, which the
	 * JSON parser would reject.
	 */
	public static String replaceSpecialChar(String text) {
		return text.replace("\uFEFF", "");
	}
}
