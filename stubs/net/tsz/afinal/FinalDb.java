// Stand-in for afinal's FinalDb: keeps plain beans in an SQLite database of the app (one table per class).
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.db.sqlite.DbModel;

public class FinalDb {
	private static final String TAG = "FinalDb";
	private final SQLiteDatabase db;
	private final boolean debug;
	private final Set<String> tables = new HashSet<>();

	private FinalDb(Context context, String dbName, boolean debug) {
		db = context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		this.debug = debug;
	}

	public static FinalDb create(Context context, String dbName, boolean isDebug) {
		return new FinalDb(context, dbName, isDebug);
	}

	public void save(Object entity) {
		String table = table(entity.getClass());
		ContentValues values = values(entity);
		log("INSERT INTO " + table + " " + values);
		long id = db.insertOrThrow(table, null, values);
		Field f = idField(entity.getClass());
		if (f != null) {
			try {
				if (f.getType() == long.class || f.getType() == Long.class) {
					f.set(entity, id);
				} else {
					f.set(entity, (int) id);
				}
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public void update(Object entity, String strWhere) {
		String table = table(entity.getClass());
		ContentValues values = values(entity);
		log("UPDATE " + table + " SET " + values + " WHERE " + strWhere);
		db.update(table, values, strWhere, null);
	}

	public void deleteByWhere(Class<?> clazz, String strWhere) {
		String table = table(clazz);
		log("DELETE FROM " + table + " WHERE " + strWhere);
		db.delete(table, strWhere, null);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return find(clazz, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return find(clazz, strWhere);
	}

	public List<DbModel> findDbModelListBySQL(String strSQL) {
		log(strSQL);
		List<DbModel> list = new ArrayList<>();
		Cursor c = db.rawQuery(strSQL, null);
		try {
			while (c.moveToNext()) {
				DbModel model = new DbModel();
				for (int i = 0; i < c.getColumnCount(); i++) {
					model.set(c.getColumnName(i), value(c, i));
				}
				list.add(model);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private <T> List<T> find(Class<T> clazz, String where) {
		String sql = "SELECT * FROM " + table(clazz) + (where == null ? "" : " WHERE " + where);
		log(sql);
		List<T> list = new ArrayList<>();
		Cursor c = db.rawQuery(sql, null);
		try {
			while (c.moveToNext()) {
				T bean = newInstance(clazz);
				for (Field f : fields(clazz)) {
					int i = c.getColumnIndex(f.getName());
					// An SQL NULL leaves a primitive field at its default.
					if (i >= 0 && !(c.isNull(i) && f.getType().isPrimitive())) {
						f.set(bean, read(c, i, f.getType()));
					}
				}
				list.add(bean);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	/** Table name of the class; the table is created on first use. */
	private synchronized String table(Class<?> clazz) {
		Table t = clazz.getAnnotation(Table.class);
		String name = t != null ? t.name() : clazz.getName().replace('.', '_');
		if (tables.add(name)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
			String sep = "";
			for (Field f : fields(clazz)) {
				sql.append(sep).append(f.getName()).append(' ');
				sql.append(f.getName().equals("id") ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(f.getType()));
				sep = ", ";
			}
			log(sql.append(')').toString());
			db.execSQL(sql.toString());
		}
		return name;
	}

	/** Non-static fields of a type SQLite can hold, the class's own and its superclasses'. */
	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<>();
		for (Class<?> k = clazz; k != null && k != Object.class; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic() && sqlType(f.getType()) != null) {
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}

	private static Field idField(Class<?> clazz) {
		for (Field f : fields(clazz)) {
			if (f.getName().equals("id")) {
				return f;
			}
		}
		return null;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		return null;
	}

	/** Every column but the id, nulls included. */
	private static ContentValues values(Object entity) {
		ContentValues cv = new ContentValues();
		try {
			for (Field f : fields(entity.getClass())) {
				if (f.getName().equals("id")) {
					continue;
				}
				Object v = f.get(entity);
				String k = f.getName();
				if (v == null) {
					cv.putNull(k);
				} else if (v instanceof Boolean) {
					cv.put(k, (Boolean) v ? 1 : 0);
				} else if (v instanceof String) {
					cv.put(k, (String) v);
				} else if (v instanceof Integer || v instanceof Long) {
					cv.put(k, ((Number) v).longValue());
				} else {
					cv.put(k, ((Number) v).doubleValue());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return cv;
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (c.isNull(i)) {
			return null;
		}
		if (t == String.class) {
			return c.getString(i);
		}
		if (t == int.class || t == Integer.class) {
			return c.getInt(i);
		}
		if (t == long.class || t == Long.class) {
			return c.getLong(i);
		}
		if (t == boolean.class || t == Boolean.class) {
			return c.getInt(i) != 0;
		}
		if (t == float.class || t == Float.class) {
			return c.getFloat(i);
		}
		return c.getDouble(i);
	}

	private static Object value(Cursor c, int i) {
		switch (c.getType(i)) {
			case Cursor.FIELD_TYPE_NULL:
				return null;
			case Cursor.FIELD_TYPE_INTEGER:
				return c.getLong(i);
			case Cursor.FIELD_TYPE_FLOAT:
				return c.getDouble(i);
			case Cursor.FIELD_TYPE_BLOB:
				return c.getBlob(i);
			default:
				return c.getString(i);
		}
	}

	private static <T> T newInstance(Class<T> clazz) {
		try {
			java.lang.reflect.Constructor<T> k = clazz.getDeclaredConstructor();
			k.setAccessible(true);
			return k.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void log(String sql) {
		if (debug) {
			Log.d(TAG, sql);
		}
	}
}
