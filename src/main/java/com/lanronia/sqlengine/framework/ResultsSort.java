/*
 * Sorts a ResultsIndex in place by the sort definitions in its sortList. The index's physical row
 * numbers are boxed into an array, ordered with a comparator that tries each sort column in
 * sequence, and written back into the same positions.
 */
package com.lanronia.sqlengine.framework;

import com.lanronia.sqlengine.DataSortDef;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

public final class ResultsSort 
{	
	private ResultsSort()
	{	
	}

	protected static class ResultsSortImpl implements Comparator
	{
		private ResultSetStorage resultSet;
		private Collection multiColumns;
	
		protected ResultsSortImpl( ResultSetStorage resultSet, Collection multiColumns )
		{
			this.resultSet = resultSet;
			this.multiColumns = multiColumns;
		}
		
		@Override
		public int compare( Object indexVal1, Object indexVal2 )
		{
			int row1 = ( ( Integer ) indexVal1 ).intValue();
			int row2 = ( ( Integer ) indexVal2 ).intValue();
			int cmp = 0;
			for( Iterator iter = multiColumns.iterator(); iter.hasNext(); )
			{
				DataSortDef dataSortDef = (DataSortDef)iter.next();
				// Values being sorted are already physical row numbers, so the column storage is
				// compared directly instead of going through compareItems, which would map them
				// again.
				cmp = resultSet.columnSets.get( dataSortDef.getColumnId() ).compare( row1, row2 );					                  
				if( cmp != 0 )
				{
					cmp = cmp * ( ( dataSortDef.getAscending() ) ? 1 : -1);
					break;
				}
			}			
			return cmp;
		}
	};
	
	public static void performSort( ResultSetStorage resultSetStorage, ResultsIndex resultsIndex )
	{
		int iIndex;		
		int size = resultsIndex.indexMap.size();
		Object []array = new Object[ size ];
		for( iIndex = 0; iIndex < size; ++iIndex )
		{
			array[ iIndex ] = new Integer( resultsIndex.indexMap.getInt( iIndex ) );
		}	
		// Arrays.sort on objects is stable, so rows equal on every sort column keep their previous
		// order in the index.
		Arrays.sort( array, new ResultsSortImpl ( resultSetStorage, resultsIndex.sortList ) );
		for( iIndex = 0; iIndex < size; ++iIndex )
		{
			resultsIndex.indexMap.setInt( iIndex, ( ( Integer )array[ iIndex ] ).intValue() );
		}
	}
}
