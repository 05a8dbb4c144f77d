/*
 * Collections response: code, message and an entry list initialised empty.
 */
package com.norradex.appmarket.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CollectionParseData implements Serializable {
	public int code;
	public String message;
	public ArrayList<CollectionItem> data = new ArrayList<CollectionItem>();
}
