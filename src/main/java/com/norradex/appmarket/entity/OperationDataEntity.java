/*
 * One operation entry: garbage type, path and description, process description, app label and
 * package, selection flag and update time.
 */
package com.norradex.appmarket.entity;

import java.io.Serializable;

public class OperationDataEntity implements Serializable {
	// 垃圾类型
	public int garbageType;

	// 垃圾文件或者应用卸载路径路径
	public String garbagePath;

	// 垃圾类型描述信息
	public String garbageDescription;

	// 进程描述
	public String processDescription;

	// 程序label
	public String label;

	// 程序包名
	public String pkgName;

	// 是否被选中
	public boolean enable;

	// 更新时间，取值 :long类型的值
	public long updateTimestamp;

	/**
	 * Joins package name, process description, label and enabled flag with spaces; null fields
	 * print as "null".
	 */
	@Override
	public String toString() {
		return this.pkgName + "  " + this.processDescription + " " + this.label
				+ " " + this.enable;
	}
}
