package com.norradex.appmarket.bean;

/**
 * A group header of the cleaning lists: its name and how many rows it holds.
 */
public class ProcessType {

	private int count;
	private String processType;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getProcessType() {
		return processType;
	}

	public void setProcessType(String processType) {
		this.processType = processType;
	}
}
