/*
 * Packs strings as UTF-8 bytes into one byte StorageBase, with an int StorageBase of offsets
 * beside it, so string i spans offsets i to i+1. The constructor pushes a leading 0 to keep one
 * more offset than strings. For example, pushing "ab", "" and "c" gives bytes "abc" and offsets
 * 0,2,2,3, and getString(1) has length 0, returning "".
 */
package com.lanronia.sqlengine.framework;

import java.io.UnsupportedEncodingException;

public class StringStorageBase
{
	private StorageBase stringPointers;
	private StorageBase charBase;

	public StringStorageBase( StorageAlloc storageAlloc )
	{
		stringPointers = new StorageBase( storageAlloc, StorageBase.TYPE_INT );
		charBase = new StorageBase( storageAlloc, StorageBase.TYPE_BYTE );
		stringPointers.pushBackInt( 0 );
	}

	public void cleanup()
	{
		stringPointers.cleanup();
		charBase.cleanup();
	}

	public void pushBackString( String s )
	{
		try
		{
			charBase.pushBackByteArray( s.getBytes( "UTF-8" ), 0 ); //$NON-NLS-1$
		}
		catch( UnsupportedEncodingException e )
		{
			/* this should never happen */
			e.printStackTrace();
		}
		// Pushed after the bytes, so it marks this string's end and the next one's start.
		stringPointers.pushBackInt( charBase.size() );
	}

	public String getString( int index )
	{
		int beginString = stringPointers.getInt( index );
		int endString = stringPointers.getInt( index + 1 );

		String result = ""; //$NON-NLS-1$
		int length = endString - beginString;
		if( length <= 0 ) return result;
		byte[] bytes = new byte[length];

		for( int i = 0; i < bytes.length; i++ )
		{
			bytes[i] = charBase.getByte( beginString++ );
		}

		try
		{
			result = new String( bytes, "UTF-8" ); //$NON-NLS-1$
		}
		catch( UnsupportedEncodingException e )
		{
			/* this should never happen */
			e.printStackTrace();
		}
		return result;
	}

	public int size()
	{
		return stringPointers.size() - 1;
	}

	/**
	 * Gives the length in UTF-8 bytes, which exceeds the char count for non-ASCII text.
	 */
	public int getStringLength( int index )
	{
		return stringPointers.getInt( index + 1 ) - stringPointers.getInt( index );
	}
}
