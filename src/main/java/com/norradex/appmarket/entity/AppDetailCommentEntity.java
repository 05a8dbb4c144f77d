/*
 * Comment list response: status code, message and a comment list that starts as null.
 */
package com.norradex.appmarket.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class AppDetailCommentEntity implements Serializable {
	public int mCode;
	public String mMessage;
	public ArrayList<AppCommentComment> mData = null;
}
