// Stand-in for the host's query API: a column of a table.
package com.adventnet.ds.query;

public class Column {
	public final String tableName;
	public final String columnName;

	public Column(String tableName, String columnName) {
		this.tableName = tableName;
		this.columnName = columnName;
	}

	public static Column getColumn(String tableName, String columnName) {
		return new Column(tableName, columnName);
	}
}
