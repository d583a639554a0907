package com.lanronia.ui.internal.resultsview.model;

import com.lanronia.sqlengine.EnumDataType;

/**
 * The {@link ResultsTableModel} intends for having a model for the results table.
 * 
 */
public interface ResultsTableModel {
	/** Specifies that rows are exception message.*/
	public static final Integer MESSAGE_TYPE=0;
	/** Specifies that rows are DB data. */
	public static final Integer RESULTSET_TYPE=1;	
	/**
	 * Returns total columns.
	 * @return total columns.
	 */
	Integer getColumnCount();
	/**
	 * Returns column name in the corresponding given position.
	 * @param col the column position.
	 * @return column name.
	 */
	String getColumnName(Integer col);
	/**
	 * Returns column default width.
	 * @param col the column position.
	 * @return column default width.
	 */
	Integer getColumnDefaultWidth(Integer col);
	/**
	 * Returns total rows.
	 * @return total rows.
	 */
	Integer getRowCount();
	/**
	 * Returns a single row specified in the given position.
	 * @param row the row position.
	 * @return a single row specified in the given position.
	 */
	String[] getRow(Integer row);
	/**
	 * Returns the model type.
	 * @return {@link ResultsTableModel#MESSAGE_TYPE} or {@link ResultsTableModel#RESULTSET_TYPE}
	 */
	Integer getType();
	/**
	 * Returns the model ID.
	 * @return the model ID.
	 */
	Integer getID();
	/**
	 * Adds a new row to the model.
	 * @param resultSetID the resultSetID.
	 * @param query the sql query.
	 */
	void addRow(Integer resultSetID, String query);
	/**
	 * Sorts the table.
	 * @param sortState the sort state (ascending/descending).
	 * @param sortColumn the column to be sorted.
	 */
	void sort(Integer sortState, Integer sortColumn);
	/**
	 * Returns the tooltip of a given row.
	 * @param row the row position.
	 * @return tooltip of a given row.
	 */
	String getToolTip(Integer row);
	/**
	 * Indicates if in the given position is a numeric column.
	 * @param col the column position.
	 * @return true if the column is numeric, otherwise false.
	 */
	boolean isNumericColumn(Integer col);
	/**
	 * Returns the column type of the given position.
	 * @param col the column position.
	 * @return the column type of the given position.
	 */
	EnumDataType getColumnType(Integer col);
	
	
	
}
