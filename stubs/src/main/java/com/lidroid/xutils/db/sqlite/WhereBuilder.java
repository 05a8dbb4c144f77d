/* A small replacement of xUtils 2's database part (com.lidroid.xutils): one condition "column op value", the value bound
 * as a parameter after its type's converter. */
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.converter.ColumnConverterFactory;

import java.util.List;

public class WhereBuilder {

	private final String columnName;
	private final String op;
	private final Object value;

	private WhereBuilder(String columnName, String op, Object value) {
		this.columnName = columnName;
		this.op = op;
		this.value = value;
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder(columnName, op, value);
	}

	/** Appends "column op ?" to sql and the stored form of the value to bindArgs. */
	public void appendTo(StringBuilder sql, List<Object> bindArgs) {
		sql.append(columnName).append(' ').append(op).append(" ?");
		bindArgs.add(ColumnConverterFactory.toColumnValue(value));
	}
}
