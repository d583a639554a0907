package com.lanronia.ui.internal.resultsview;

import com.lanronia.sqlengine.BatchInfoCollection;
import com.lanronia.sqlengine.DataStorage;
import com.lanronia.talon.ui.jobs.ETSQLEngineRequestJobBase;
import com.lanronia.ui.sqleditor.MultiPageSQLEditor;

import java.awt.Dimension;

import org.eclipse.swt.widgets.Composite;

public interface IResultsView
{
	/**
	 * Initializes the <code>IResultsView</code>
	 *
	 * @param multiPageEditor The editor that owns the result view
	 *
	 * @param dataExtractionFamilyID The data extraction family id
	 */
	public abstract void initView(MultiPageSQLEditor multiPageEditor, Object dataExtractionFamilyID);

	/**
	 * This prepares the ResultsView for results and depending on the implementation,
	 * this should clear all internal state information and data that is being kept.
	 * The purpose of this is to allow the IResultsView implementation to reinitialize it's data.
	 */
	public abstract void clearView();

	/**
	 * Returns the currently viewable resultset ID for this results.
	 *
	 * @return resultset ID
	 */
	public abstract int getCurrentResultsetID();

	/**
	 * Returns the number of result sets
	 *
	 * @return number of result sets
	 */
	public abstract int getNumResultSets();

	/**
	 * Add a resultset to the resultspage
	 *
	 * @param dataPage The Data page to add the grid info to
	 * @param sqlEngineData The Talon Data used to pull the ResultSet information from
	 * @param job The SQLEngineRequestJob that is connected to the Talon Data. This is important when doing Binds.
	 * @param batchInfo The batch information
	 * @param resultSetID The ResultSet ID of the ResultSet we are trying to add
	 * @param isEnableEdit Enable a result set edit
	 * @param addedListener Whether a listener has already been added
	 */
	public abstract void addResultSetToResultsPage(Composite dataPage, 
			DataStorage sqlEngineData,
			ETSQLEngineRequestJobBase job,
			BatchInfoCollection batchInfo,
			Integer resultSetID,
			boolean isEnableEdit, boolean addedListener);
	
	/**
	 * Call to initialize the resultset grid refresher
	 * 
	 * @param familyID The ID of the family that is executing the request
	 */
	public abstract void initializeGridRefresher(Object familyID);
	
	/**
	 * Cancel the resultset grid refresher
	 */
	public abstract void cancelGridRefresher();
	
	/**
	 * Schedule the resultset grid refresher to run. 
	 * Note that this is only effective if the IResultsView implementation
	 * has it's grid refreshing enabled/implemented.
	 */
	public abstract void scheduleGridRefresher();

	/**
	 * Returns the size of the results view
	 *
	 * @return size of the results view
	 */
	public abstract Dimension getSize();
	
	public abstract boolean isTabbedResults();

	/**
	 * Checks whether the result set can be refreshed
	 *
	 * @param resultSetID result set ID
	 *
	 * @return <code>true</code> if result set can be refreshed
	 */
	public abstract boolean canRefresh(Integer resultSetID);

	/**
	 * Populate a specific ResultSetPage
	 *
	 * @param currentResultsetID current result set ID
	 */
	public abstract void populateResultSetPage(Integer currentResultsetID);

	/**
	 * Refresh the result set
	 *
	 * @param resultSetID result set ID
	 */
	public abstract void refreshResultSetPage(Integer resultSetID);

	/**
	 * Enable grid content saving
	 *
	 * @param resultSetID result set ID
	 * @param isEnabled whether saving is enabled
	 */
	public abstract void setEnabledSaveData(Integer resultSetID, Boolean isEnabled);

	/**
	 * Get a number of rows in the current grid
	 *
	 * @return number of rows in the current grid
	 */
	public abstract int getNumRowsInCurrentGrid();

	public abstract String getResultSetFormat();

	/**
	 * Disposes the view. this method should free resources used by the
	 * result view and it's cells.
	 */
	public abstract void dispose(); 
}
