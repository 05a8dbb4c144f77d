/*
 * Response of status code, message and an app list that starts empty rather than null.
 */
package com.norradex.appmarket.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class AppInfoData implements Serializable{
	public int code;
	public String message;
	public ArrayList<AppInfoEntity> entityList = new ArrayList<AppInfoEntity>();
}
