/*
 * Holds one stored result set: its engine data, the job that produced it, its batch info, its
 * result set ID and whether the last request was a procedure. Every field is set once in the
 * constructor and only read through getters.
 */
package com.lanronia.ui.internal.resultsview.storage;

import com.lanronia.sqlengine.BatchInfoCollection;
import com.lanronia.sqlengine.DataStorage;
import com.lanronia.talon.ui.jobs.ETSQLEngineRequestJobBase;

public class ResultSetItem {
	private DataStorage sqlEngineData;
	private ETSQLEngineRequestJobBase sqlRequestJob;
	private BatchInfoCollection sqlEngineBatchInfo;
	/**
	 * May be null, and ResultSetQueue matches IDs with Objects.equals, so a null ID matches only
	 * other null IDs.
	 */
	private Integer resultSetID;
	private boolean lastRequestProcedure;
	
	public ResultSetItem(DataStorage sqlEngineData,
			ETSQLEngineRequestJobBase sqlRequestJob,
			BatchInfoCollection sqlEngineBatchInfo, Integer resultSetID, boolean lastRequestProcedure) {		
		this.sqlEngineData = sqlEngineData;
		this.sqlRequestJob = sqlRequestJob;
		this.sqlEngineBatchInfo = sqlEngineBatchInfo;
		this.resultSetID = resultSetID;
		this.lastRequestProcedure = lastRequestProcedure;
	}
	
	public DataStorage getSqlEngineData() {
		return sqlEngineData;
	}
	
	public ETSQLEngineRequestJobBase getSqlRequestJob() {
		return sqlRequestJob;
	}
	
	public BatchInfoCollection getSqlEngineBatchInfo() {
		return sqlEngineBatchInfo;
	}
	
	public Integer getResultSetID() {
		return resultSetID;
	}
	
	public boolean isLastRequestProcedure() {
		return lastRequestProcedure;
	}
}
