/*
 * Result of removing an app from collections: code, message and string payload.
 */
package com.norradex.appmarket.entity;

import java.io.Serializable;

public class DelAppCollectResultEntity implements Serializable{
	public int mCode;	
	public String mMessage;	
	public String mData;	
}
