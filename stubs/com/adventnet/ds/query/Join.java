// Stand-in for the host's query API: a join of a referenced table to a base table on pairs of columns.
package com.adventnet.ds.query;

public class Join {
	public static final int INNER_JOIN = 2;
	public static final int LEFT_JOIN = 1;

	public final String baseTable;
	public final String referencedTable;
	public final String[] baseColumns;
	public final String[] referencedColumns;
	public final int joinType;

	public Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns, int joinType) {
		this.baseTable = baseTable;
		this.referencedTable = referencedTable;
		this.baseColumns = baseColumns;
		this.referencedColumns = referencedColumns;
		this.joinType = joinType;
	}
}
