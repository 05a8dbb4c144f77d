package com.norradex.appmarket.bean;

import java.util.List;

/**
 * The photos of one day, under that day's header. Two groups of the same day are equal.
 */
public class DateLinePhoto {

	private long timeStamp;
	private DateLine dateLine;
	private List<PhotoInfo> list;

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public DateLine getDateLine() {
		return dateLine;
	}

	public void setDateLine(DateLine dateLine) {
		this.dateLine = dateLine;
	}

	public List<PhotoInfo> getList() {
		return list;
	}

	public void setList(List<PhotoInfo> list) {
		this.list = list;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DateLinePhoto && dateLine != null && dateLine.equals(((DateLinePhoto) o).dateLine);
	}

	@Override
	public int hashCode() {
		return String.valueOf(dateLine).hashCode();
	}
}
