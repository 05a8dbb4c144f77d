package com.norradex.appmarket.bean;

import java.io.Serializable;

/**
 * One photo of an album: its media store id, its day and its file.
 */
public class PhotoInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private DateLine dateLine;
	private String name;
	private int imageId;
	/** "file://" and the path. */
	private String filePath;
	private String absolutePath;
	/** Checked in edit mode. */
	private boolean choose;

	public DateLine getDateLine() {
		return dateLine;
	}

	public void setDateLine(DateLine dateLine) {
		this.dateLine = dateLine;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}
}
