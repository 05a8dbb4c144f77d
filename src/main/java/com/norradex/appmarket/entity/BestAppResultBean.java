/*
 * Best-app response with code, message and an app list initialised empty, so it can be iterated
 * without a null check.
 */
package com.norradex.appmarket.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class BestAppResultBean implements Serializable {
	public int code;
	public String message;
	public ArrayList<AppInfoEntity> entityList = new ArrayList<AppInfoEntity>();

}
