// Stand-in for afinal's DbModel: one row of a free SQL query, keyed by the column names of the select.
package net.tsz.afinal.db.sqlite;

import java.util.HashMap;

public class DbModel {
	private final HashMap<String, Object> dataMap = new HashMap<>();

	public void set(String column, Object value) {
		dataMap.put(column, value);
	}

	public HashMap<String, Object> getDataMap() {
		return dataMap;
	}
}
