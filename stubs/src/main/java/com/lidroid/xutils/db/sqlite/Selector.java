/* A small replacement of xUtils 2's database part (com.lidroid.xutils): a query on one bean's table. */
package com.lidroid.xutils.db.sqlite;

import java.util.List;

public class Selector {

	private final Class<?> entityType;
	private WhereBuilder where;
	private String orderBy;
	private boolean desc;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		where = WhereBuilder.b(columnName, op, value);
		return this;
	}

	/** desc true sorts the largest value first. */
	public Selector orderBy(String columnName, boolean desc) {
		this.orderBy = columnName;
		this.desc = desc;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The SELECT on tableName; the where-value goes to bindArgs. */
	public String toSql(String tableName, List<Object> bindArgs) {
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(tableName);
		if (where != null) {
			sql.append(" WHERE ");
			where.appendTo(sql, bindArgs);
		}
		if (orderBy != null) {
			sql.append(" ORDER BY ").append(orderBy).append(desc ? " DESC" : " ASC");
		}
		return sql.toString();
	}
}
