/*
 * Column converter that stores TrashType as an INTEGER through value() and reads it back with the
 * int-based valueOf.
 */
package com.norradex.appmarket.bean;

import android.database.Cursor;

import com.norradex.appmarket.bean.Trash.TrashType;
import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.sqlite.ColumnDbType;

public class TrashTypeConverter implements ColumnConverter<TrashType>{

	@Override
	public TrashType getFieldValue(Cursor cursor, int index) {
		return TrashType.valueOf(cursor.getInt(index));
	}

	@Override
	public TrashType getFieldValue(String fieldStringValue) {
		// String input is resolved by constant name, such as "APP", not by number, and an unknown
		// name throws.
		if(fieldStringValue == null)
			return null;
		return TrashType.valueOf(fieldStringValue);
	}

	@Override
	public Object fieldValue2ColumnValue(TrashType fieldValue) {
		return fieldValue.value();
	}

	@Override
	public ColumnDbType getColumnDbType() {
		return ColumnDbType.INTEGER;
	}

}
