// Stand-in for the host's query API: a column compared with a value.
package com.adventnet.ds.query;

public class Criteria {
	public final Column column;
	public final Object value;

	public Criteria(Column column, Object value, int comparator) {
		this.column = column;
		this.value = value;
	}
}
