/*
 * Carries one app's data between the server list, the tables and the screens, and can be passed in
 * an Intent because it is Serializable. Every field is a plain value whose getter and setter
 * neither check nor convert it. Size and download count are held as text, while progress and speed
 * are floats, so callers parse the text values themselves. The installed icon is transient and is
 * null after deserializing.
 */
package com.norradex.appmarket.entity;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * One app of the market, as the server lists it, the tables keep it and the screens show it.
 * appStatus: 0 download, 1 downloading, 2 waiting, 3 paused, 4 downloaded (install), 5 update,
 * 6 installed (open), 8 network error. Sizes and progress are in bytes.
 */
public class AppInfoEntity implements Serializable {

	/**
	 * Kept at 1 so that a serialized copy still reads back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String description;
	private String icon;
	private String packageId;
	private String packageName;
	/**
	 * Byte count as text; callers parse it, and an empty or non-numeric value is theirs to handle.
	 */
	private String totalBytes;
	private String downLoadCount;
	/**
	 * The package's integer version, compared with the installed one's to tell whether a newer
	 * version exists.
	 */
	private int versionCode;
	private String versionName;
	private int templateType;
	private int appStatus;
	/**
	 * Bytes downloaded so far, held as a float.
	 */
	private float downloadProgress;
	private String downloadTime;
	/** The APK's address; read directly by the list adapters and the detail screen. */
	public String mApkUrl;
	private String adId;
	private int goldCount;
	private int goldDeliverStatus;
	/** bit 0: the user ignores this app's updates. */
	private int flag;
	private String savedFilePath;
	/** The installed version's name, shown beside the new one. */
	private String againstVersion;
	/** Download speed in MB/s. */
	private float speed;
	/** The installed package's icon; not carried in an Intent. */
	private transient Drawable defaultDrawableIcon;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(String totalBytes) {
		this.totalBytes = totalBytes;
	}

	/**
	 * Returns downLoadCount; the getter is spelled differently from setDownLoadCount, so both
	 * names must be used as they stand.
	 */
	public String getDwnLoadCount() {
		return downLoadCount;
	}

	public void setDownLoadCount(String downLoadCount) {
		this.downLoadCount = downLoadCount;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getTemplateType() {
		return templateType;
	}

	public void setTemplateType(int templateType) {
		this.templateType = templateType;
	}

	public int getAppStatus() {
		return appStatus;
	}

	public void setAppStatus(int appStatus) {
		this.appStatus = appStatus;
	}

	public float getdownloadProgress() {
		return downloadProgress;
	}

	public void setdownloadProgress(float downloadProgress) {
		this.downloadProgress = downloadProgress;
	}

	public String getDownloadTime() {
		return downloadTime;
	}

	public void setDownloadTime(String downloadTime) {
		this.downloadTime = downloadTime;
	}

	/**
	 * Reads the same variable as the public mApkUrl field, so direct reads and this accessor
	 * always agree.
	 */
	public String getmApkUrl() {
		return mApkUrl;
	}

	public void setmApkUrl(String apkUrl) {
		mApkUrl = apkUrl;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public int getGoldCount() {
		return goldCount;
	}

	public void setGoldCount(int goldCount) {
		this.goldCount = goldCount;
	}

	public void setGoldDeliverStatus(int goldDeliverStatus) {
		this.goldDeliverStatus = goldDeliverStatus;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getSavedFilePath() {
		return savedFilePath;
	}

	public void setSavedFilePath(String savedFilePath) {
		this.savedFilePath = savedFilePath;
	}

	public String getAgainstVersion() {
		return againstVersion;
	}

	public void setAgainstVersion(String againstVersion) {
		this.againstVersion = againstVersion;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	/**
	 * Null after deserialization, since the field is transient and Java serialization skips it.
	 */
	public Drawable getDefaultDrawableIcon() {
		return defaultDrawableIcon;
	}

	/**
	 * Spelled setDefaultDrawwableIcon; stores the icon that getDefaultDrawableIcon returns.
	 */
	public void setDefaultDrawwableIcon(Drawable defaultDrawableIcon) {
		this.defaultDrawableIcon = defaultDrawableIcon;
	}
}
