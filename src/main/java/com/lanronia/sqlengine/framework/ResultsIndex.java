/*
 * Maps logical row positions to physical row numbers, stored as ints in a StorageBase, so a result
 * set can be reordered or trimmed without moving column data. The sort list is only held here;
 * ResultsSort reads it and rewrites the mapping.
 */
package com.lanronia.sqlengine.framework;

import java.util.Collection;

public class ResultsIndex 
{
	protected Collection sortList = null;
	protected StorageBase indexMap;

    public ResultsIndex( StorageAlloc storageAlloc )
	{
		indexMap = new StorageBase( storageAlloc, 2 );
	}
	
	public void cleanup()
	{
		sortList = null;
		indexMap.cleanup();
		indexMap = null;		
	}
	
	/**
	 * Copies the mapping entry by entry into fresh storage from the given allocator, but leaves
	 * sortList null.
	 */
	public ResultsIndex( ResultsIndex copy, StorageAlloc storageAlloc )
	{
		indexMap = new StorageBase( storageAlloc, 2 );
		int iIndex;
		int size = copy.indexMap.size();
		for( iIndex = 0; iIndex < size; ++iIndex )
			indexMap.pushBackInt( copy.indexMap.getInt( iIndex ) );
	}
	
	/**
	 * Growing appends identity values for the new positions; shrinking clears and rebuilds, so
	 * earlier ordering is lost: resize(2) on [2,0,1] gives [0,1].
	 */
	public void resize( int numRows )
	{
		int iInsert;
		if( indexMap.size() <= numRows )
		{
			for( iInsert = indexMap.size(); iInsert < numRows; ++iInsert )
				indexMap.pushBackInt( iInsert );
		}
		else
		{
			indexMap.clear();
			resize( numRows );
		}		
	}
	
	public int size()
	{
		return indexMap.size();	
	}
	
	public int getMappedValue( int from )
	{
		return indexMap.getInt( from );	
	}
	
	/**
	 * Linear search returning the first position holding search, or -1.
	 */
	public int findValue( int search )
	{
		int iIndex;
		int size = indexMap.size();
		for( iIndex = 0; iIndex < size; ++iIndex )
		{
			if( indexMap.getInt( iIndex ) == search )
				return iIndex;
		}
		return -1;
	}
	
	public void addRow( int rowId )
	{
		indexMap.pushBackInt( rowId );
	}
	
	/**
	 * rowId is a position in the index; the entries from it to the end are rotated before the last
	 * one is dropped.
	 */
	public void deleteRow( int rowId )
	{
		indexMap.rotateInts( rowId, rowId + 1, indexMap.size() );
		indexMap.removeBack();		
	}
	
	public void setSortList( Collection sortList )
	{
		this.sortList = sortList;	
	}
}
