/*
 * Holds one timestamp column in a TYPE_TIMESTAMP StorageBase, where each row is a milliseconds and
 * nanoseconds pair. Each read builds a new Timestamp, comparison is chronological, and both string
 * views use Timestamp.toString.
 */
package com.lanronia.sqlengine.framework;

import com.lanronia.sqlengine.EnumDataType;

import java.sql.Timestamp;

public class TimestampStorage extends ColumnSetStorage {
	/**
	 * Empty rows store time 0; only its getTime and getNanos values are written, so stored rows
	 * never refer to this shared instance.
	 */
	private static final Timestamp EMPTY_TIMESTAMP = new Timestamp( 0 );
	
	private StorageBase storageBase;
	
	protected TimestampStorage( StorageAlloc storageAlloc, String columnLabel ) {
		super( columnLabel );
		storageBase = new StorageBase( storageAlloc, StorageBase.TYPE_TIMESTAMP );
	}

	@Override
	public void cleanup() {
		storageBase.cleanup();
		storageBase = null;
	}

	/**
	 * The row index counts timestamps; StorageBase doubles it to find the slot pair.
	 */
	@Override
	protected Timestamp asTimestamp( int row ) {
		return storageBase.getTimestamp( row );
	}

	@Override
	protected void insertTimestamp( Timestamp v ) {
		storageBase.pushBackTimestamp( v );
	}

	@Override
	protected void insertEmpty() {
		storageBase.pushBackTimestamp( EMPTY_TIMESTAMP );
	}

	@Override
	protected int compare( int row1, int row2 ) {
		return storageBase.getTimestamp( row1 ).compareTo( storageBase.getTimestamp( row2 ) );
	}

	@Override
	protected EnumDataType getDataType() {
		return EnumDataType.TIMESTAMP;
	}

	@Override
	protected String asPlainString( int row ) {
		return storageBase.getTimestamp( row ).toString();
	}

	@Override
	protected String asFormattedString( int row ) {
		return storageBase.getTimestamp( row ).toString();
	}
}
