// Stand-in for the host's persistence: one in-memory store of rows by table.
package com.adventnet.persistence;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Persistence {
	private final Map<String, List<Row>> tables = new HashMap<>();

	public void add(DataObject dataObject) throws DataAccessException {
		for (Row row : dataObject.rows) {
			rows(row.getOriginalTableName()).add(row.copy());
		}
	}

	public DataObject get(String tableName, Criteria criteria) throws DataAccessException {
		DataObject result = new DataObject();
		for (Row row : rows(tableName)) {
			if (same(row.get(criteria.column.columnName), criteria.value)) {
				result.addRow(row.copy());
			}
		}
		return result;
	}

	public DataObject get(List<String> tableNames, Criteria criteria) throws DataAccessException {
		DataObject result = get(criteria.column.tableName, criteria);
		List<Row> matched = new ArrayList<>(result.rows);
		for (String tableName : tableNames) {
			if (!tableName.equals(criteria.column.tableName)) {
				for (Row row : rows(tableName)) {
					if (matched.stream().anyMatch(match -> match.getColumns().stream().anyMatch(column -> same(match.get(column), row.get(column))))) {
						result.addRow(row.copy());
					}
				}
			}
		}
		return result;
	}

	public DataObject get(SelectQuery selectQuery) throws DataAccessException {
		SelectQueryImpl query = (SelectQueryImpl) selectQuery;
		List<Map<String, Row>> combinations = new ArrayList<>();
		for (Row row : rows(query.table.tableName)) {
			if (query.criteria == null || same(row.get(query.criteria.column.columnName), query.criteria.value)) {
				Map<String, Row> combination = new HashMap<>();
				combination.put(query.table.tableName, row);
				combinations.add(combination);
			}
		}
		for (Join join : query.joins) {
			List<Map<String, Row>> joined = new ArrayList<>();
			for (Map<String, Row> combination : combinations) {
				Row base = combination.get(join.baseTable);
				boolean found = false;
				for (Row row : base == null ? new ArrayList<Row>() : rows(join.referencedTable)) {
					boolean match = true;
					for (int i = 0; i < join.baseColumns.length; i++) {
						match &= same(base.get(join.baseColumns[i]), row.get(join.referencedColumns[i]));
					}
					if (match) {
						Map<String, Row> next = new HashMap<>(combination);
						next.put(join.referencedTable, row);
						joined.add(next);
						found = true;
					}
				}
				if (!found && join.joinType == Join.LEFT_JOIN) {
					joined.add(combination);
				}
			}
			combinations = joined;
		}
		Map<Row, Row> selected = new LinkedHashMap<>();
		for (Map<String, Row> combination : combinations) {
			for (Column column : query.selectColumns) {
				Row stored = combination.get(column.tableName);
				if (stored != null) {
					Row row = selected.computeIfAbsent(stored, key -> new Row(key.getOriginalTableName()));
					row.values.put(column.columnName, stored.get(column.columnName));
				}
			}
		}
		DataObject result = new DataObject();
		selected.values().forEach(result::addRow);
		return result;
	}

	public void update(DataObject dataObject) throws DataAccessException {
		for (Row row : dataObject.updatedRows) {
			row.source.values.putAll(row.values);
		}
	}

	private List<Row> rows(String tableName) {
		return tables.computeIfAbsent(tableName, key -> new ArrayList<>());
	}

	private static boolean same(Object value, Object otherValue) {
		return value != null && otherValue != null && String.valueOf(value).equals(String.valueOf(otherValue));
	}
}
