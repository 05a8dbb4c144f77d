/* Replacement for the maker's SDK (com.jinher.gold.dto): a server answer's code (0 = success) and message. */
package com.jinher.gold.dto;

public class ReturnInfoDTO {

	/** Not 0 until an answer says it succeeded. */
	private int code = -1;
	private String message;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
