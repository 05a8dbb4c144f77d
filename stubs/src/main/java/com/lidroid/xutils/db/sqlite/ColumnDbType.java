/* A small replacement of xUtils 2's database part (com.lidroid.xutils): the SQLite type of a column. */
package com.lidroid.xutils.db.sqlite;

public enum ColumnDbType {
	INTEGER, REAL, TEXT, BLOB
}
