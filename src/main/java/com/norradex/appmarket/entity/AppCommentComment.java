/*
 * One comment on an app: id, user name, phone type, submit time and text.
 */
package com.norradex.appmarket.entity;

import java.io.Serializable;

public class AppCommentComment implements Serializable {
	public String mId;
	public String mUserName;
	public String mPhoneType;
	public String mSubTime;
	public String mContent;
}
