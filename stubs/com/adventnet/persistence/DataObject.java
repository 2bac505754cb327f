// Stand-in for the host's persistence: the rows a read gives or a write takes.
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataObject {
	final List<Row> rows = new ArrayList<>();
	final List<Row> updatedRows = new ArrayList<>();

	public void addRow(Row row) {
		rows.add(row);
	}

	public boolean isEmpty() {
		return rows.isEmpty();
	}

	public Row getFirstRow(String tableName) {
		return getRow(tableName);
	}

	public Row getRow(String tableName) {
		Iterator<Row> iterator = getRows(tableName);
		return iterator.hasNext() ? iterator.next() : null;
	}

	public Iterator<Row> getRows(String tableName) {
		return rows.stream().filter(row -> row.getOriginalTableName().equals(tableName)).iterator();
	}

	public void updateRow(Row row) {
		updatedRows.add(row);
	}
}
