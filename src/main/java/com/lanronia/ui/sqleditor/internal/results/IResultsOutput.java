package com.lanronia.ui.sqleditor.internal.results;

import com.lanronia.sqlengine.BatchInfoCollection;
import com.lanronia.sqlengine.DataStorage;
import com.lanronia.sqlengine.SQLEngineException;
import com.lanronia.talon.core.db.IETSQLRequestParameters;
import com.lanronia.talon.ui.jobs.ETSQLEngineRequestJobBase;

public interface IResultsOutput
{

	/**
	 * This method is called before each SQL execution.  This is where
	 * the results format (query results view or to a fixed format file) is examined and
	 *  acted upon.
	 */
	public abstract boolean createResultsOutput();
	
	/**
	 * This method is called to configure various output options
	 * for the execution
	 */
	public abstract void configureResultsOutput(String resultsFormat, boolean resultsVisible, IETSQLRequestParameters sqlRequest);
	
	public abstract void requestBegin();

	/**
	 * This method is called after each SQL execution.
	 */
	public abstract void requestEnd();

	public abstract void resultSetBegin(DataStorage sqlEngineData,
			ETSQLEngineRequestJobBase sqlRequestJob,
			BatchInfoCollection sqlEngineBatchInfo, Integer resultSetID,
			boolean lastRequestProcedure);

	public abstract void addResultSet(DataStorage sqlEngineData,
			ETSQLEngineRequestJobBase sqlRequestJob,
			BatchInfoCollection sqlEngineBatchInfo, Integer resultSetID,
			boolean lastRequestProcedure);

	public abstract void openResultsOutput();

	public abstract void refreshResultsOutput(int resultSetID);

	public abstract Object getSqlRequestFamilyID();

	public abstract void executeCancel(int resultSetID);

	public abstract void resultSetReturnedRows(int currentRows);

	public abstract void resultSetEnd(int resultSetID);

	public abstract void cancelRefresh();

	public abstract void cancelSQLRequest(int resultSetID);

	public abstract boolean displayRequestOutstanding();

	public abstract void cancelDisplayRequests();

	public void dispose();

	public abstract void shutdownResultsSetExecutor();

	public abstract String getResultSetFormat();

	public abstract void showHideResults();

	public abstract void setPresentationChanged(boolean presentationChanged);

	public abstract void populate();

	public abstract String getOutputType();

	public void error(SQLEngineException exception);

}
