/*
 * Detailed app response with status, description, version, category and modify time; developer,
 * share URL and image list start as null.
 */
package com.norradex.appmarket.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class AppDetailEntity implements Serializable {
	public int mCode;
	public String mMessage;
	public String mId;
	public String mDescription;
	public String mModifyOn;
	public String mPublicVesion;
	public String mCategoryName;
	public String mDeveloper = null;
	public String mShareUrl = null;
	public ArrayList<String> mImages = null;
}
