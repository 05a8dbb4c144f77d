/*
 * Collection entry with id and name; bDel and bMove both default to true.
 */
package com.norradex.appmarket.entity;

import java.io.Serializable;

public class CollectionItem implements Serializable {
	public String Id;
	public String Name;
	public boolean bDel = true;//是否可以删除
	public boolean bMove = true;
}
