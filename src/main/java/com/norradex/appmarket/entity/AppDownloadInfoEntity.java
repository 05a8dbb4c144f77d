/*
 * Download info response: status code, message and the APK URL.
 */
package com.norradex.appmarket.entity;

import java.io.Serializable;

public class AppDownloadInfoEntity implements Serializable {
	public int mCode;	
	public String mMessage;	
	public String mApkUrl;	
}
