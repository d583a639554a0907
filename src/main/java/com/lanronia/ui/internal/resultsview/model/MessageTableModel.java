package com.lanronia.ui.internal.resultsview.model;

import com.lanronia.sqlengine.DataStorage;
import com.lanronia.sqlengine.EnumDataType;
import com.lanronia.sqlengine.FormatIterator;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * This class intends for having sql exceptions messages gathered into a table.
 * 
 *
 */
public class MessageTableModel implements ResultsTableModel {

	private DataStorage sqlDataStorage;
	private int resultSetID;
	private LinkedHashMap<Integer,String> results;

	private static final int NO_COLUMNS = 1;
	private static final int COLUMN_DEFAULT_WIDTH = 700;
		
	/**
	 * Instantiates the {@link MessageTableModel}.
	 * @param sqlDataStorage manages results.
	 * @param resultSetID the resultSetID.
	 * @param query the sql query.
	 */
	public MessageTableModel(DataStorage sqlDataStorage,int resultSetID,String query){
		this.sqlDataStorage=sqlDataStorage;
		this.resultSetID=resultSetID;
		addRow(resultSetID,query);
	}

	@Override
	public Integer getColumnCount() {
		return NO_COLUMNS;
	}

	@Override
	public String getColumnName(Integer col) {
		return "";
	}
	@Override
	public Integer getColumnDefaultWidth(Integer col) {
		return COLUMN_DEFAULT_WIDTH;
	}
	@Override
	public String[] getRow(Integer row) {
		String[] requestRow=new String[getColumnCount().intValue()];
		for (int i=0;i<NO_COLUMNS;i++){
			requestRow[i]="";
		}
		int pos[]=findRow(row);
		if (pos!=null){
			FormatIterator fi=sqlDataStorage.getFormatIterator(pos[0],pos[1]);
			if (fi!=null && fi.hasNext()){
				fi.next();
				for (int i=0;i<NO_COLUMNS;i++){
					requestRow[i]=fi.asString(i);
				}
			}
		}
		return requestRow;
	}

	@Override
	public Integer getRowCount() {
		return results.size();
	}

	@Override
	public Integer getType() {
		return MESSAGE_TYPE;
	}

	@Override
	public Integer getID() {
		return resultSetID;
	}
		
	@Override
	public void addRow(Integer resultSetID, String query) {
		if (results==null){
			results = new LinkedHashMap<Integer, String>();
		}
		results.put(resultSetID, query);
	}

	@Override
	public void sort(Integer sortState, Integer sortColumn) {
	}

	/**
	 * Finds the result set holding the given global row.
	 * @param row the global row position.
	 * @return the result set ID and the row position inside it, or null if there is no result set.
	 */
	private int[] findRow(int row){
		int fistrow=0;
		int lastrow=0;
		int resultSetID=-1;
		Iterator<Integer> i = results.keySet().iterator();
		while ((row< fistrow || row>=lastrow)&& i.hasNext()){
			resultSetID=i.next();
			fistrow=lastrow;
			lastrow+=sqlDataStorage.getNumberOfRows(resultSetID);
		}
		return resultSetID!=-1?new int[]{resultSetID,row-fistrow}:null;
	}

	@Override
	public String getToolTip(Integer row) {
		int pos[]=findRow(row);
		return results.get(pos[0]);
	}

	@Override
	public boolean isNumericColumn(Integer col) {
		EnumDataType colType=sqlDataStorage.getDataType(this.resultSetID, col);
		if (colType.equals(EnumDataType.LONG) ||
			colType.equals(EnumDataType.DOUBLE) ||
			colType.equals(EnumDataType.DECIMAL) ||
			colType.equals(EnumDataType.FLOAT))
				return true;
		return false;
	}
	
	@Override
	public EnumDataType getColumnType(Integer col) {
		return sqlDataStorage.getDataType(this.resultSetID, col);
	}

	
	
}
