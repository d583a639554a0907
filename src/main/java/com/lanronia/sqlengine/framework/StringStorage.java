/*
 * Holds one string column by handing each value to a StringStorageBase, so rows read back in
 * insertion order and all three string views return the stored text unchanged.
 */
package com.lanronia.sqlengine.framework;

import com.lanronia.sqlengine.EnumDataType;

public final class StringStorage extends ColumnSetStorage
{
	private StringStorageBase storageBase;
	
	protected StringStorage( StorageAlloc storageAlloc, String columnLabel )
	{
		super( columnLabel );
		storageBase = new StringStorageBase( storageAlloc );
	}
	
	@Override
	public void cleanup()
	{
		storageBase.cleanup();
		storageBase = null;
	}

	@Override
	protected String asString( int row )
	{
		return storageBase.getString( row );
	}

	@Override
	protected void insertString( String v )
	{
		storageBase.pushBackString( v );
	}

	/**
	 * An empty value is stored as a zero-length string, so reading it gives "" rather than null.
	 */
	@Override
	protected void insertEmpty()
	{
		storageBase.pushBackString( "" ); //$NON-NLS-1$
	}

	/**
	 * Ordering ignores case, so rows differing only in letter case compare as equal.
	 */
	@Override
	protected int compare( int row1, int row2 )
	{ 
		return storageBase.getString( row1 ).compareToIgnoreCase( storageBase.getString( row2 ) );
	}

	@Override
	protected EnumDataType getDataType()
	{
		return EnumDataType.STRING;
	}

	

	@Override
	protected String asPlainString( int row )
	{
		return storageBase.getString( row );
	}

	@Override
	protected String asFormattedString( int row )
	{
		return storageBase.getString( row );
	}

}
