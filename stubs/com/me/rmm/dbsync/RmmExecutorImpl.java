// Stand-in for the RMM server's sync executor: applies an event row to its module's table as a new row.
package com.me.rmm.dbsync;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.ads.fw.dbsync.DBSyncModulesContainer;
import com.me.rmm.ads.util.AdsCommonUtilExtn;

import java.util.Properties;

import org.json.JSONObject;

public class RmmExecutorImpl {

	public JSONObject getRowDetails(JSONObject rowJSON) {
		JSONObject rowDetails = new JSONObject();
		JSONObject columns = rowJSON.getJSONObject("COLUMNS");
		for (String name : columns.keySet()) {
			rowDetails.put(name, columns.getJSONObject(name).opt("VALUE"));
		}
		return rowDetails;
	}

	public boolean canExecute(String moduleName) {
		return getTableName(moduleName) != null;
	}

	public String execute(JSONObject rowJSON) {
		JSONObject rowDetails = getRowDetails(rowJSON);
		Row row = new Row(getTableName(rowJSON.getString("MODULE_NAME")));
		for (String name : rowDetails.keySet()) {
			row.set(name, rowDetails.get(name));
		}
		DataObject dobj = new DataObject();
		dobj.addRow(row);
		try {
			AdsCommonUtilExtn.getPersistence().add(dobj);
		} catch (DataAccessException e) {
			return "Failed :: " + e.getMessage();
		}
		return "success";
	}

	private String getTableName(String moduleName) {
		Properties tableModuleMap = DBSyncModulesContainer.getTableModuleMap();
		for (String tableName : tableModuleMap.stringPropertyNames()) {
			if (tableModuleMap.getProperty(tableName).equals(moduleName)) {
				return tableName;
			}
		}
		return null;
	}
}
