// Stand-in for the host's query API: the select query that the persistence stand-in runs.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class SelectQueryImpl implements SelectQuery {
	public final Table table;
	public final List<Column> selectColumns = new ArrayList<>();
	public final List<Join> joins = new ArrayList<>();
	public Criteria criteria;

	public SelectQueryImpl(Table table) {
		this.table = table;
	}

	public void addSelectColumn(Column column) {
		selectColumns.add(column);
	}

	public void addJoin(Join join) {
		joins.add(join);
	}

	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}
}
