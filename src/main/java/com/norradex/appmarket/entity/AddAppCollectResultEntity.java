/*
 * Result of adding an app to collections: status code, message and string payload.
 */
package com.norradex.appmarket.entity;

import java.io.Serializable;

public class AddAppCollectResultEntity implements Serializable {
	public int mCode;	
	public String mMessage;	
	public String mData;	
}
