// Stand-in for the host's persistence: a row of a table that remembers what its columns held before they were set.
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Row {
	private final String tableName;
	private final Map<String, Object> originalValues = new HashMap<>();
	private int operationIndex;
	final Map<String, Object> values = new LinkedHashMap<>();
	Row source;

	public Row(String tableName) {
		this.tableName = tableName;
	}

	public Object get(String columnName) {
		return values.get(columnName);
	}

	public void set(String columnName, Object value) {
		if (!originalValues.containsKey(columnName)) {
			originalValues.put(columnName, values.get(columnName));
		}
		values.put(columnName, value);
	}

	public Object getOriginalValue(String columnName) {
		return originalValues.containsKey(columnName) ? originalValues.get(columnName) : values.get(columnName);
	}

	public String getOriginalTableName() {
		return tableName;
	}

	public int getOperationIndex() {
		return operationIndex;
	}

	public void setOperationIndex(int operationIndex) {
		this.operationIndex = operationIndex;
	}

	public List<String> getColumns() {
		return new ArrayList<>(values.keySet());
	}

	Row copy() {
		Row copy = new Row(tableName);
		copy.values.putAll(values);
		copy.source = this;
		return copy;
	}
}
