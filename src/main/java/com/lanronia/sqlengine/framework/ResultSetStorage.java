/*
 * Holds a result set as per-column storage objects plus a null indicator, and serves typed cell
 * reads through optional row indexes. Each read first maps a logical row through the ResultsIndex
 * registered under the given index id, falling back to the raw row number when none is registered.
 * It then checks the null indicator for that physical row before asking the column's storage for
 * the value. Null cells come back as null for object types, zero for numeric types, and a message
 * constant for display strings.
 */
package com.lanronia.sqlengine.framework;

import com.lanronia.sqlengine.DataContainer;
import com.lanronia.sqlengine.EnumDataType;
import com.lanronia.sqlengine.EnumResultSetType;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.collections.IterableMap;
import org.apache.commons.collections.MapIterator;
import org.apache.commons.collections.map.LinkedMap;

public class ResultSetStorage 
{	
	protected EnumResultSetType	type;
	protected ArrayList< ColumnSetStorage > columnSets = new ArrayList< ColumnSetStorage >();
	protected ArrayList< ColumnSetStorage > additionalColumns = new ArrayList< ColumnSetStorage >();
	/**
	 * Keys are Integer index ids and values are ResultsIndex objects; LinkedMap keeps insertion
	 * order, so cleanup visits indexes in the order they were added.
	 */
	protected IterableMap indexMap = new LinkedMap();
	protected NullIndicator nullIndicator;
	/**
	 * Row count reported when no index is registered under the requested id.
	 */
	protected int numRows;
	protected DataContainer containedContainer;
	
	public void cleanup()
	{	
		MapIterator mapIter = indexMap.mapIterator();
		while( mapIter.hasNext() )
		{
		    mapIter.next();
		    ( ( ResultsIndex )mapIter.getValue() ).cleanup();
		}
		Iterator iter = columnSets.iterator();
		while( iter.hasNext() )
		{
			( ( ColumnSetStorage )iter.next() ).cleanup();
		}
		if( nullIndicator != null )
			nullIndicator.cleanup();
		if( containedContainer != null )
			containedContainer.cleanup();
	}
	
	/**
	 * With an index present the count is that index's size, which can differ from numRows: an
	 * index holding 3 entries over 10 stored rows returns 3.
	 */
	public int getNumberOfRows( int indexId )
	{
		ResultsIndex resultsIndex = ( ResultsIndex )indexMap.get( new Integer( indexId ) );
		if( resultsIndex != null )
			return resultsIndex.size();
		return numRows;
	}
	
	public int getNumberOfColumns()
	{
		return columnSets.size();	
	}
	
	public EnumResultSetType getType()
	{
		return type;
	}
	
	/**
	 * columnId is a zero-based position in columnSets, so an out-of-range id throws
	 * IndexOutOfBoundsException from ArrayList.
	 */
	public EnumDataType getDataType( int columnId )
	{
		return columnSets.get( columnId ).getDataType();
	}
		
	public int getPrecision( int columnId )
	{
		return columnSets.get( columnId ).getPrecision();
	}
	
	public String getColumnLabel( int columnId )
	{
		return columnSets.get( columnId ).getColumnLabel();
	}
	
	/**
	 * nullIndicator is dereferenced unchecked, so it must be set before any typed read; the null
	 * test uses the mapped physical row, not the logical one.
	 */
	public String getString( int indexId, int rowId, int columnId )
	{
	    int row = getRowFromIndex( indexId, rowId );
		return ( nullIndicator.isNull( columnId, row ) ) ? null : columnSets.get( columnId ).asString( row );
	}
	
	/**
	 * A null cell yields 0, so a caller cannot tell it from a stored zero through this method
	 * alone.
	 */
	public long getLong( int indexId, int rowId, int columnId )
	{
	    int row = getRowFromIndex( indexId, rowId );
		return ( nullIndicator.isNull( columnId, row ) ) ? 0 : columnSets.get( columnId ).asLong( getRowFromIndex( indexId, rowId ) );		
	}
	
	public double getDouble( int indexId, int rowId, int columnId )
	{
	    int row = getRowFromIndex( indexId, rowId );
		return ( nullIndicator.isNull( columnId, row ) ) ? 0.0 : columnSets.get( columnId ).asDouble( getRowFromIndex( indexId, rowId ) );			
	}
	
	public float getFloat( int indexId, int rowId, int columnId )
	{
	    int row = getRowFromIndex( indexId, rowId );
		return ( nullIndicator.isNull( columnId, row ) ) ? 0 : columnSets.get( columnId ).asFloat( getRowFromIndex( indexId, rowId ) );
	}
	
	public Timestamp getTimestamp( int indexId, int rowId, int columnId )
	{
	    int row = getRowFromIndex( indexId, rowId );
		return ( nullIndicator.isNull( columnId, row ) ) ? null : columnSets.get( columnId ).asTimestamp( getRowFromIndex( indexId, rowId ) );
	}
	
	public BigDecimal getDecimal( int indexId, int rowId, int columnId )
	{
	    int row = getRowFromIndex( indexId, rowId );
		return ( nullIndicator.isNull( columnId, row ) ) ? null : columnSets.get( columnId ).asDecimal( getRowFromIndex( indexId, rowId ) );
	}
	
	/**
	 * Unlike getString, a null cell gives the display text from Messages rather than Java null.
	 */
	public String asPlainString( int indexId, int rowId, int columnId )
	{	
	    int indexRow = getRowFromIndex( indexId, rowId );
		if( nullIndicator.isNull( columnId, indexRow ) )
			return Messages.ResultSetStorage_null;	
		return columnSets.get( columnId ).asPlainString( indexRow );
	}
	
	public String asFormattedString( int indexId, int rowId, int columnId )
	{	
	    int indexRow = getRowFromIndex( indexId, rowId );
		if( nullIndicator.isNull( columnId, indexRow ) )
			return Messages.ResultSetStorage_null;	
		return columnSets.get( columnId ).asFormattedString( indexRow );
	}
	
	/**
	 * Both logical rows map through the same index before comparison; the null indicator is not
	 * consulted, so the column's own compare decides where null cells fall.
	 */
	public int compareItems( int indexId, int columnId, int row1, int row2 )
	{
		//TODO : deal with error items as well as NULL's
		return columnSets.get( columnId ).compare( getRowFromIndex( indexId, row1 ), getRowFromIndex( indexId, row2 ) );	
	}
	
	/**
	 * Translates a logical row position into a physical storage row: if index 5 holds [2,0,1], row
	 * 0 becomes 2, while an unregistered index id passes the row number through unchanged.
	 */
	public int getRowFromIndex( int indexId, int rowId )
	{
		ResultsIndex resultsIndex = ( ResultsIndex )indexMap.get( new Integer( indexId ) );
		if( resultsIndex != null )
			return resultsIndex.getMappedValue( rowId );		
		return rowId;
	}
	
	/**
	 * Additional columns form a separate list with their own zero-based ids, and these reads skip
	 * the null indicator entirely.
	 */
	public String getStringAdditional( int indexId, int rowId, int columnId )
	{
		return additionalColumns.get( columnId ).asString( getRowFromIndex( indexId, rowId ) );	
	}
	
	public long getLongAdditional( int indexId, int rowId, int columnId )
    {
	    return additionalColumns.get( columnId ).asLong( getRowFromIndex( indexId, rowId ) );  
    }
}
