/* A small replacement of xUtils 2's database part (com.lidroid.xutils): the converters registered per field type. */
package com.lidroid.xutils.db.converter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ColumnConverterFactory {

	private static final Map<Class<?>, ColumnConverter<?>> converters = new ConcurrentHashMap<Class<?>, ColumnConverter<?>>();

	public static void registerColumnConverter(Class<?> columnType, ColumnConverter<?> converter) {
		converters.put(columnType, converter);
	}

	/** The converter registered for type, or null. */
	public static ColumnConverter<?> getColumnConverter(Class<?> type) {
		return converters.get(type);
	}

	/** value as it is stored: through its type's converter when one is registered. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Object toColumnValue(Object value) {
		if (value == null) {
			return null;
		}
		Class<?> type = value instanceof Enum ? ((Enum<?>) value).getDeclaringClass() : value.getClass();
		ColumnConverter converter = getColumnConverter(type);
		return converter == null ? value : converter.fieldValue2ColumnValue(value);
	}
}
