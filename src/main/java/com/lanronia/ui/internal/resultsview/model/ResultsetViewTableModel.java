/*
 * Presents one result set from a DataStorage as a ResultsTableModel for the results view,
 * addressing it by the result set id given at construction. Most reads first check isActive on the
 * storage, and fall back to zero counts, an empty column name, an empty row or a non-numeric
 * answer when it is inactive. Sorting is passed to the storage inside a progress runnable run on
 * the active workbench window.
 */
package com.lanronia.ui.internal.resultsview.model;

import com.lanronia.sqlengine.DataSortDef;
import com.lanronia.sqlengine.DataStorage;
import com.lanronia.sqlengine.EnumDataType;
import com.lanronia.sqlengine.RowIterator;
import com.lanronia.ui.SQLEditorPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;

/**
 * This class implement the use of {@link ResultsTableModel} for having data stores from queries.
 */
public class ResultsetViewTableModel implements ResultsTableModel {

	private DataStorage sqlDataStorage;
	private int resultSetID;
		
	private static final int COLUMN_DEFAULT_WIDTH = 100;

	/**
	 * Instantiate the {@link ResultsetViewTableModel}.
	 * @param sqlDataStorage manages results.
	 * @param resultSetID the resultSetID.
	 */
	public ResultsetViewTableModel(DataStorage sqlDataStorage,int resultSetID){
		this.sqlDataStorage=sqlDataStorage;
		this.resultSetID=resultSetID;
	}
	
	@Override
	public Integer getColumnCount() {
		return sqlDataStorage.isActive()?sqlDataStorage.getNumberOfColumns(this.resultSetID):0;
	}

	@Override
	public String getColumnName(Integer col) {
		String colName=sqlDataStorage.isActive()?sqlDataStorage.getColumnLabel(resultSetID, col):null;
		// A null label, or an inactive storage, becomes an empty string, so callers never receive
		// null here.
		return colName!=null?colName:"";
	}

	@Override
	public Integer getColumnDefaultWidth(Integer col) {
		return COLUMN_DEFAULT_WIDTH;
	}

	@Override
	public synchronized String[] getRow(Integer row) {
		// The array is sized from getColumnCount, which is already 0 for an inactive storage, so
		// that case returns an empty array.
		String[] requestRow=new String[getColumnCount().intValue()];
		if (sqlDataStorage.isActive()){
			// The iterator is positioned at the requested row, and each column is then read from
			// it as plain text.
			RowIterator  rowIterator = sqlDataStorage.getRowIterator(this.resultSetID, row);
			for (int col=0; col<getColumnCount(); col++) {
				requestRow[col]=rowIterator.asPlainString(col);
			}
		}
			return requestRow;
	}

	@Override
	public Integer getRowCount() {
		return sqlDataStorage.isActive()?sqlDataStorage.getNumberOfRows(this.resultSetID):0;
	}

	@Override
	public Integer getType() {
		return RESULTSET_TYPE;
	}

	@Override
	public Integer getID() {
		return resultSetID;
	}

	// not used in this implementation
	@Override
	public void addRow(Integer resultSetID, String query) {		
	}

	@Override
	public void sort(final Integer sortState, final Integer sortColumn) {
		IRunnableWithProgress runner=new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) {
				monitor.beginTask("sorting",IProgressMonitor.UNKNOWN);
				if (sqlDataStorage.isActive()){
					// Sorts on one column only; the DataSortDef flag is true exactly when
					// sortState equals SWT.DOWN, and false for any other state.
					sqlDataStorage.sort(resultSetID, Collections.singleton(new DataSortDef(sortColumn,sortState==SWT.DOWN)) );
			}
				monitor.done();
			}
		};
		try {
			// With JFace, the first argument forks the runnable off the UI thread and the second
			// makes it non-cancelable.
			SQLEditorPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().run(true,false, runner);
		} catch (InvocationTargetException e) {
		} catch (InterruptedException e) {
		}
	}

	// not used in this implementation
	@Override
	public String getToolTip(Integer row) {
		return null;
	}

	@Override
	public boolean isNumericColumn(Integer col) {
		if  (sqlDataStorage.isActive()){
			// Only LONG, DOUBLE, DECIMAL and FLOAT count as numeric; any other type gives false.
			EnumDataType colType=sqlDataStorage.getDataType(this.resultSetID, col);
			if (colType.equals(EnumDataType.LONG) ||
					colType.equals(EnumDataType.DOUBLE) ||
					colType.equals(EnumDataType.DECIMAL) ||
					colType.equals(EnumDataType.FLOAT))
					return true;
			}
		return false;
	}

	@Override
	public EnumDataType getColumnType(Integer col) {
		return sqlDataStorage.getDataType(this.resultSetID, col);
	}

}
