// Stand-in for the RMM server's sync publisher: builds event rows from changed table rows and keeps those it published.
package com.me.rmm.dbsync;

import com.adventnet.persistence.Row;
import com.manageengine.ads.fw.dbsync.DBSyncModulesContainer;

import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class RmmPublisherImpl {
	protected Properties tableModuleMap = DBSyncModulesContainer.getTableModuleMap();
	private final JSONArray event = new JSONArray();
	private JSONObject eventRow;

	public JSONArray getEvent() {
		return event;
	}

	public void createRow(String moduleName, int operation) {
		eventRow = new JSONObject().put("MODULE_NAME", moduleName).put("OPERATION", operation).put("COLUMNS", new JSONObject());
	}

	public void addColumn(String name, Object value, Object originalValue) {
		eventRow.getJSONObject("COLUMNS").put(name, new JSONObject().put("VALUE", value).put("ORIGINAL_VALUE", originalValue));
	}

	public void addRowtoEvent() {
		event.put(eventRow);
	}

	public void createEventColumnForAllData(String moduleName, String tableName, int operation, Row row) {
		for (String column : row.getColumns()) {
			addColumn(column, row.get(column), row.getOriginalValue(column));
		}
		if (row.get("CUSTOMER_ID") != null) {
			addCustomerInfoColumns(Long.valueOf(String.valueOf(row.get("CUSTOMER_ID"))), operation);
		}
	}

	public void addCustomerInfoColumns(Long customerId, int operation) {
	}

	public JSONObject constructColumn(Row row, JSONObject columnSyncDetails) {
		String name = columnSyncDetails.getString("COLUMN_NAME");
		return new JSONObject().put("NAME", name).put("VALUE", row.get(name)).put("ORIGINAL_VALUE", row.getOriginalValue(name));
	}

	public void addRow(Row row) throws Exception {
		String tableName = row.getOriginalTableName();
		String moduleName = tableModuleMap.getProperty(tableName);
		createRow(moduleName, row.getOperationIndex());
		createEventColumnForAllData(moduleName, tableName, row.getOperationIndex(), row);
		addRowtoEvent();
	}

	public void addRow(Row row, List<String> columnList) throws Exception {
		String tableName = row.getOriginalTableName();
		createRow(tableModuleMap.getProperty(tableName), row.getOperationIndex());
		for (String column : columnList) {
			JSONObject columnSyncDetails = DBSyncModulesContainer.getColumnSyncDetails(tableName, column);
			if (columnSyncDetails != null) {
				JSONObject col = constructColumn(row, columnSyncDetails);
				addColumn(col.getString("NAME"), col.opt("VALUE"), col.opt("ORIGINAL_VALUE"));
			}
		}
		addRowtoEvent();
	}
}
