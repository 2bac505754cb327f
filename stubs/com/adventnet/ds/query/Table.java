// Stand-in for the host's query API: a table named in a query.
package com.adventnet.ds.query;

public class Table {
	public final String tableName;

	public Table(String tableName) {
		this.tableName = tableName;
	}

	public static Table getTable(String tableName) {
		return new Table(tableName);
	}
}
