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

	/**
	 * Writes the new row id back into an int field named id, which afinal's save does not do (only
	 * its saveBindId does).
	 */
	public void save(Object entity) {
		String table = table(entity.getClass());
		ContentValues values = values(entity);
		log("INSERT INTO " + table + " " + values);
		long id = db.insertOrThrow(table, null, values);
		Field f = idField(entity.getClass());
		if (f != null) {
			try {
				f.set(entity, (int) id);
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
					model.set(c.getColumnName(i), c.getString(i));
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
					f.set(bean, f.getType() == int.class ? c.getInt(i) : c.getString(i));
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

	/** The class's non-static int and String fields. */
	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<>();
		for (Field f : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && sqlType(f.getType()) != null) {
				f.setAccessible(true);
				list.add(f);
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
		return t == String.class ? "TEXT" : t == int.class ? "INTEGER" : null;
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
				if (v instanceof Integer) {
					cv.put(f.getName(), (Integer) v);
				} else {
					cv.put(f.getName(), (String) v);
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return cv;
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
