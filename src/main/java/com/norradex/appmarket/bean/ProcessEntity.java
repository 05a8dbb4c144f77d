/*
 * Holds one row of the process lists: the package lives in an AppInfo created with the entity, so
 * callers fill it in place through getAppInfo(). The flags are plain values that the lists set and
 * read. equals and hashCode both read only that package name, which keeps them consistent for hash
 * sets and list lookups.
 */
package com.norradex.appmarket.bean;

import android.graphics.drawable.Drawable;

/**
 * A running app as the speed-up and whitelist lists show it: its package (in appInfo), process,
 * memory, icon and the row's state. Two entities of one package are equal, so a package with
 * several processes is one row.
 */
public class ProcessEntity {

	/**
	 * Final and created here, so getAppInfo() never returns null and the package is set on this
	 * object rather than by replacing it.
	 */
	private final AppInfo appInfo = new AppInfo();
	private int pid;
	private int uid;
	private String processName;
	/** 占用内存，字节 */
	private int memory;
	private Drawable icon;
	private boolean system;
	private boolean checked;
	private boolean whiteProcess;
	private boolean running;
	private boolean whiteProcessUserAdd;

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public void setMemory(int memory) {
		this.memory = memory;
	}

	/**
	 * Returns the value given to setMemory, unchanged.
	 */
	public int getMemoryAll() {
		return memory;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public boolean isSystem() {
		return system;
	}

	public void setSystem(boolean system) {
		this.system = system;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isWhiteProcess() {
		return whiteProcess;
	}

	public void setWhiteProcess(boolean whiteProcess) {
		this.whiteProcess = whiteProcess;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public boolean isWhiteProcessUserAdd() {
		return whiteProcessUserAdd;
	}

	public void setWhiteProcessUserAdd(boolean whiteProcessUserAdd) {
		this.whiteProcessUserAdd = whiteProcessUserAdd;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ProcessEntity)) return false;
		String pkgName = appInfo.getPkgName();
		// With no package name, an entity equals only itself. Two entities that both lack a name
		// are unequal, because the identity check above is the only way they can match.
		return pkgName != null && pkgName.equals(((ProcessEntity) o).appInfo.getPkgName());
	}

	@Override
	public int hashCode() {
		// Zero when the package name is missing; equal entities share a name, so they share this
		// hash.
		return appInfo.getPkgName() == null ? 0 : appInfo.getPkgName().hashCode();
	}
}
