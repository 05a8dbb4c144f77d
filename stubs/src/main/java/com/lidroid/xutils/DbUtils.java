/* A small replacement of xUtils 2's database part (com.lidroid.xutils): stores annotated beans in
 * SQLite through android.database.sqlite, one table per bean class, made when first written. The
 * field of column "_id" is the auto-increment row id; 0 means not saved yet. Every value is bound
 * as a parameter. */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.annotation.Unique;
import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.sqlite.ColumnDbType;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.IOUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps bean classes to SQLite tables by reflection. A static map, shared by every instance, caches
 * each class's EntityTable, and each instance separately remembers which table names already exist
 * in its own database. Writes go from save, saveOrUpdate and update into store. Store creates the
 * table if needed, runs an UPDATE by id when that is allowed and the id is set, and otherwise
 * falls back to an INSERT; columnValue first stores any unsaved linked bean. Reads build SQL from
 * a Selector, bind its arguments inside a cursor factory, and turn each row into a new bean
 * through load, which runs one more query for every linked bean.
 */
public class DbUtils {

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private static final String TAG = "DbUtils";
	private static final String ID = "_id";
	private static final Map<Class<?>, EntityTable> tables = new ConcurrentHashMap<Class<?>, EntityTable>();

	private final SQLiteDatabase database;
	private final Set<String> existingTables = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	private boolean debug;
	private boolean allowTransaction;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/** Opens, or creates, the database file dbDir/dbName; a version change goes to listener. */
	public static DbUtils create(Context context, String dbDir, String dbName, int dbVersion, DbUpgradeListener listener) {
		File dir = new File(dbDir);
		dir.mkdirs();
		// Each call opens a new instance; xUtils 2 instead keeps one DbUtils per database name and
		// returns it again on later calls.
		DbUtils db = new DbUtils(SQLiteDatabase.openOrCreateDatabase(new File(dir, dbName), null));
		int oldVersion = db.database.getVersion();
		// Unlike xUtils 2, this calls the listener even for a freshly created file (old version
		// 0). It also keeps every table when the version changes and no listener is given, where
		// xUtils 2 drops all of them.
		if (oldVersion != dbVersion) {
			if (listener != null) {
				listener.onUpgrade(db, oldVersion, dbVersion);
			}
			db.database.setVersion(dbVersion);
		}
		return db;
	}

	/** With debug on, every statement is logged. */
	public DbUtils configDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	/** With transactions allowed, a save and the saves of its unsaved linked beans commit together. */
	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	/** Every row of the table, or null when the table does not exist yet. */
	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	/** The rows the selector picks, or null when the table does not exist yet. */
	public <T> List<T> findAll(Selector selector) throws DbException {
		return query(selector, "");
	}

	/** The first row the selector picks, or null when there is none or no table yet. */
	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = query(selector, " LIMIT 1");
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	/** Inserts the bean and writes the new row id into it. */
	public void save(Object entity) throws DbException {
		store(entity, true, false, null);
	}

	/** Inserts an unsaved bean (id 0); otherwise updates its row, inserting it when it is gone. */
	public void saveOrUpdate(Object entity) throws DbException {
		store(entity, true, true, null);
	}

	/** Updates the bean's row by id: the named columns only, or all when none is named. */
	public void update(Object entity, String... columnNames) throws DbException {
		store(entity, false, true, columnNames);
	}

	/** Deletes the bean's row by id. */
	public void delete(Object entity) throws DbException {
		EntityTable table = table(entity.getClass());
		if (tableExists(table)) {
			execute("DELETE FROM " + table.name + " WHERE " + ID + " = ?", Arrays.asList((Object) table.getId(entity)));
		}
	}

	/** Deletes the rows of entityType's table that match where. */
	public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
		EntityTable table = table(entityType);
		if (tableExists(table)) {
			StringBuilder sql = new StringBuilder("DELETE FROM ").append(table.name).append(" WHERE ");
			List<Object> args = new ArrayList<Object>();
			where.appendTo(sql, args);
			execute(sql.toString(), args);
		}
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Selector selector, String limit) throws DbException {
		EntityTable table = table(selector.getEntityType());
		if (!tableExists(table)) {
			return null;
		}
		List<Object> args = new ArrayList<Object>();
		String sql = selector.toSql(table.name, args) + limit;
		List<T> result = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = rawQuery(sql, args);
			while (cursor.moveToNext()) {
				result.add((T) load(table, cursor));
			}
		} catch (SQLException e) {
			throw new DbException(e);
		} finally {
			IOUtils.closeQuietly(cursor);
		}
		return result;
	}

	/** A bean from the cursor's current row; a @Foreign column loads its linked bean. */
	private Object load(EntityTable table, Cursor cursor) throws DbException {
		Object entity;
		try {
			entity = table.type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new DbException(e);
		}
		for (Field field : table.columns) {
			int index = cursor.getColumnIndex(columnName(field));
			if (index < 0 || cursor.isNull(index)) {
				continue;
			}
			Foreign foreign = field.getAnnotation(Foreign.class);
			Object value = foreign == null ? read(field.getType(), cursor, index)
					: findFirst(Selector.from(field.getType()).where(foreign.foreign(), "=", cursor.getLong(index)));
			set(field, entity, value);
		}
		return entity;
	}

	private static Object read(Class<?> type, Cursor cursor, int index) {
		ColumnConverter<?> converter = ColumnConverterFactory.getColumnConverter(type);
		if (converter != null) {
			return converter.getFieldValue(cursor, index);
		}
		if (type == boolean.class || type == Boolean.class) {
			return cursor.getInt(index) != 0;
		}
		if (type == int.class || type == Integer.class) {
			return cursor.getInt(index);
		}
		if (type == long.class || type == Long.class) {
			return cursor.getLong(index);
		}
		if (type == float.class || type == Float.class) {
			return cursor.getFloat(index);
		}
		if (type == double.class || type == Double.class) {
			return cursor.getDouble(index);
		}
		if (type == byte[].class) {
			return cursor.getBlob(index);
		}
		return cursor.getString(index);
	}

	/**
	 * Updates the bean's row when mayUpdate and its id is set (columnNames, when given, limit the
	 * update); else, when mayInsert, inserts it. Unsaved linked beans are saved first.
	 */
	private void store(Object entity, boolean mayInsert, boolean mayUpdate, String[] columnNames) throws DbException {
		EntityTable table = table(entity.getClass());
		if (allowTransaction) {
			database.beginTransaction();
		}
		try {
			createTableIfNotExists(table);
			long id = table.getId(entity);
			boolean updated = mayUpdate && id != 0 && update(table, entity, id, columnNames);
			if (!updated && mayInsert) {
				insert(table, entity, id);
			}
			if (allowTransaction) {
				database.setTransactionSuccessful();
			}
		} finally {
			if (allowTransaction) {
				database.endTransaction();
			}
		}
	}

	private void insert(EntityTable table, Object entity, long id) throws DbException {
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Field field : table.columns) {
			if (field == table.id && id == 0) {
				continue;
			}
			names.append(names.length() == 0 ? "" : ", ").append(columnName(field));
			marks.append(marks.length() == 0 ? "?" : ", ?");
			args.add(columnValue(field, entity));
		}
		String sql = "INSERT INTO " + table.name + " (" + names + ") VALUES (" + marks + ")";
		SQLiteStatement statement = statement(sql, args);
		try {
			set(table.id, entity, statement.executeInsert());
		} catch (SQLException e) {
			throw new DbException(e);
		} finally {
			statement.close();
		}
	}

	/** Updates the row with the bean's id; false when there is no such row. */
	private boolean update(EntityTable table, Object entity, long id, String[] columnNames) throws DbException {
		List<Field> fields = table.columns;
		if (columnNames != null && columnNames.length > 0) {
			fields = new ArrayList<Field>();
			for (String name : columnNames) {
				fields.add(table.column(name));
			}
		}
		StringBuilder sql = new StringBuilder("UPDATE ").append(table.name).append(" SET ");
		List<Object> args = new ArrayList<Object>();
		for (Field field : fields) {
			if (field != table.id) {
				sql.append(args.isEmpty() ? "" : ", ").append(columnName(field)).append(" = ?");
				args.add(columnValue(field, entity));
			}
		}
		sql.append(" WHERE ").append(ID).append(" = ?");
		args.add(id);
		return execute(sql.toString(), args) > 0;
	}

	/** The field's value as stored: a linked bean gives its foreign column's value. */
	private Object columnValue(Field field, Object entity) throws DbException {
		Object value = get(field, entity);
		Foreign foreign = field.getAnnotation(Foreign.class);
		if (foreign != null && value != null) {
			EntityTable linked = table(value.getClass());
			if (linked.getId(value) == 0) {
				store(value, true, false, null);
			}
			value = get(linked.column(foreign.foreign()), value);
		}
		return ColumnConverterFactory.toColumnValue(value);
	}

	private boolean tableExists(EntityTable table) throws DbException {
		if (existingTables.contains(table.name)) {
			return true;
		}
		Cursor cursor = null;
		try {
			cursor = rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
					Arrays.asList((Object) "table", table.name));
			if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
				existingTables.add(table.name);
				return true;
			}
			return false;
		} catch (SQLException e) {
			throw new DbException(e);
		} finally {
			IOUtils.closeQuietly(cursor);
		}
	}

	private void createTableIfNotExists(EntityTable table) throws DbException {
		if (tableExists(table)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.name).append(" (")
				.append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : table.columns) {
			if (field != table.id) {
				sql.append(", ").append(columnName(field)).append(' ').append(dbType(field))
						.append(field.isAnnotationPresent(Unique.class) ? " UNIQUE" : "");
			}
		}
		execute(sql.append(')').toString(), Collections.emptyList());
		existingTables.add(table.name);
	}

	private static ColumnDbType dbType(Field field) {
		Class<?> type = field.getType();
		ColumnConverter<?> converter = ColumnConverterFactory.getColumnConverter(type);
		if (converter != null) {
			return converter.getColumnDbType();
		}
		if (field.isAnnotationPresent(Foreign.class) || type == boolean.class || type == Boolean.class
				|| type == int.class || type == Integer.class || type == long.class || type == Long.class) {
			return ColumnDbType.INTEGER;
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return ColumnDbType.REAL;
		}
		return type == byte[].class ? ColumnDbType.BLOB : ColumnDbType.TEXT;
	}

	private Cursor rawQuery(String sql, final List<Object> args) {
		log(sql, args);
		return database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				bind(query, args);
				return new SQLiteCursor(driver, editTable, query);
			}
		}, sql, null, null);
	}

	/** Runs a statement; returns the number of rows it changed. */
	private int execute(String sql, List<Object> args) throws DbException {
		SQLiteStatement statement = statement(sql, args);
		try {
			return statement.executeUpdateDelete();
		} catch (SQLException e) {
			throw new DbException(e);
		} finally {
			statement.close();
		}
	}

	private SQLiteStatement statement(String sql, List<Object> args) throws DbException {
		log(sql, args);
		try {
			SQLiteStatement statement = database.compileStatement(sql);
			bind(statement, args);
			return statement;
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	private static void bind(SQLiteProgram program, List<Object> args) {
		for (int i = 0; i < args.size(); i++) {
			DatabaseUtils.bindObjectToProgram(program, i + 1, args.get(i));
		}
	}

	private void log(String sql, List<Object> args) {
		if (debug) {
			Log.d(TAG, sql + " " + args);
		}
	}

	private static String columnName(Field field) {
		Column column = field.getAnnotation(Column.class);
		if (column != null) {
			return column.column();
		}
		Foreign foreign = field.getAnnotation(Foreign.class);
		return foreign != null ? foreign.column() : field.getName();
	}

	private static Object get(Field field, Object entity) throws DbException {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private static void set(Field field, Object entity, Object value) throws DbException {
		try {
			field.set(entity, value);
		} catch (IllegalAccessException | IllegalArgumentException e) {
			throw new DbException(e);
		}
	}

	private static EntityTable table(Class<?> type) throws DbException {
		EntityTable table = tables.get(type);
		if (table == null) {
			table = new EntityTable(type);
			tables.put(type, table);
		}
		return table;
	}

	/** A bean class's table: its name and its stored fields, superclass fields first. */
	private static final class EntityTable {
		final Class<?> type;
		final String name;
		final List<Field> columns = new ArrayList<Field>();
		final Field id;

		EntityTable(Class<?> type) throws DbException {
			this.type = type;
			Table annotation = type.getAnnotation(Table.class);
			name = annotation != null ? annotation.name() : type.getSimpleName();
			List<Class<?>> hierarchy = new ArrayList<Class<?>>();
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				hierarchy.add(0, c);
			}
			for (Class<?> c : hierarchy) {
				for (Field field : c.getDeclaredFields()) {
					int modifiers = field.getModifiers();
					if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
							&& !field.isAnnotationPresent(Transient.class)) {
						field.setAccessible(true);
						columns.add(field);
					}
				}
			}
			id = column(ID);
		}

		Field column(String columnName) throws DbException {
			for (Field field : columns) {
				if (columnName(field).equals(columnName)) {
					return field;
				}
			}
			throw new DbException(type.getName() + " has no column " + columnName);
		}

		long getId(Object entity) throws DbException {
			return ((Number) get(id, entity)).longValue();
		}
	}
}
