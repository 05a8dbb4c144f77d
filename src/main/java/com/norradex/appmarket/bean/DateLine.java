/*
 * Day-and-month value built either from a millisecond timestamp or from a "month:day" string. It
 * prints back as "month:day" and compares by day and month only.
 */
package com.norradex.appmarket.bean;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class DateLine implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
	private SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
	
	private String day;
	private String month;
	
	private long timeStamp;

	public DateLine(long timeStamp) {
		// Both parts are two-digit, zero-padded strings taken in the default time zone.
		day = dayFormat.format(timeStamp);
		month = monthFormat.format(timeStamp);
		this.timeStamp = timeStamp;
	}
	
	/**
	 * Splits at the first colon, so "03:15" gives month "03" and day "15". With no colon, or one
	 * at index 0, both parts stay null and timeStamp stays 0.
	 */
	public DateLine(String dateLine){
		int index = dateLine.indexOf(":");
		if(index > 0 ){
			month = dateLine.substring(0, index);
			day = dateLine.substring(index+1, dateLine.length());
		}
	}
	
	public long getTimeStamp() {
		return timeStamp;
	}
	
	public String getDay() {
		return day;
	}
	
	public String getMonth(){
		return month;
	}
	
	
	@Override
	public String toString() {
		return month+":"+day;
	}
	
	/**
	 * Equal when the day and month strings match. The timestamp is ignored, in line with hashCode.
	 */
	@Override
	public boolean equals(Object o) {

		if (this == o) return true;
		if ((o == null) || (this.getClass() != o.getClass())) return false;
		DateLine de = null;
		try {
			de = (DateLine)o;
			if(day.equals(de.getDay())&&month.equals(de.getMonth())){
				return true;
			}
		} catch (Exception e) {
			
		}
		return false;
	}

	@Override
	public int hashCode() {
		int result = (day == null) ? 0 : day.hashCode();
		result = 31 * result + ((month == null) ? 0 : month.hashCode());
		return result;
	}
}
