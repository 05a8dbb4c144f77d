/*
 * Pairs a table name with a list of operation entries that starts empty.
 */
package com.norradex.appmarket.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class OperationData implements Serializable {
	public String table;
	public ArrayList<OperationDataEntity> mData = new ArrayList<OperationDataEntity>();
}
