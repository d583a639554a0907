/*
 * Keeps a growable run of primitive values, or timestamps, in fixed-size buffer blocks from a
 * StorageAlloc, addressing each value by a flat index split into block number and slot. Pushes
 * append at numSavedItems and call blockAlloc first whenever the count reaches growAtItems. Gets
 * and sets find the block in allocBlocks through storageAlloc.getBlock. Each accessor casts to one
 * buffer kind, so callers must use only those matching the type given to the constructor. clear
 * returns every block to the allocator, and cleanup then drops all references.
 */
package com.lanronia.sqlengine.framework;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

public class StorageBase {
	/**
	 * These codes pick the buffer kind in the constructor; any other value leaves createBuffer
	 * null.
	 */
	public static final int TYPE_BYTE = 0;
	public static final int TYPE_CHAR = 1;
	public static final int TYPE_INT = 2;
	public static final int TYPE_LONG = 3;
	public static final int TYPE_DOUBLE = 4;
	public static final int TYPE_TIMESTAMP = 5;
	public static final int TYPE_FLOAT = 6;
	
	private StorageAlloc storageAlloc;
	private StorageAlloc.CreateBuffer createBuffer;
	private ArrayList<StorageAlloc.AllocBlock> allocBlocks = new ArrayList<StorageAlloc.AllocBlock>();
	/**
	 * Counts buffer slots, not values, so for timestamps it is twice the number stored, and size()
	 * reports slots.
	 */
	private int numSavedItems;
	/**
	 * Total slot capacity of all blocks so far; a push that finds the count equal to it allocates
	 * a block first.
	 */
	private int growAtItems;
	
	private int packed = 1; // buffer slots used per stored value
	
	public StorageBase( StorageAlloc s, int storageType ) {
		storageAlloc = s;
		switch( storageType ) {
			case TYPE_BYTE:
				createBuffer = StorageAlloc.BYTE_BUFFER;
				break;
			case TYPE_CHAR:
				createBuffer = StorageAlloc.CHAR_BUFFER;
				break;
			case TYPE_INT:
				createBuffer = StorageAlloc.INT_BUFFER;
				break;
			case TYPE_LONG:
				createBuffer = StorageAlloc.LONG_BUFFER;
				break;
			case TYPE_DOUBLE:
				createBuffer = StorageAlloc.DOUBLE_BUFFER;
				break;
			case TYPE_TIMESTAMP:
				createBuffer = StorageAlloc.TIMESTAMP_BUFFER;
				packed = 2;
				break;
			case TYPE_FLOAT:
				createBuffer = StorageAlloc.FLOAT_BUFFER;
				break;
		}
	}
	
	/**
	 * Returns the blocks to the allocator and then drops every reference, so the object is
	 * unusable afterwards.
	 */
	public void cleanup() {
		clear();
		storageAlloc = null;
		createBuffer = null;
		allocBlocks = null;
	}
	
	/**
	 * The slot is the count modulo 1024; this hard-coded count, like those in the other accessors,
	 * must equal the capacity blockAlloc adds from openItems(0), or indexes land in the wrong
	 * block.
	 */
	public void pushBackByte( byte b ) {
		if( numSavedItems == growAtItems ) {
			blockAlloc();
		}
		((ByteBuffer)lastBuffer()).put( numSavedItems++ % 1024, b );
	}
	
	/**
	 * Copies b from start onward, and start equal to b.length returns at once. At most openItems
	 * slots go into the current block; any remainder is appended by a recursive call that finds
	 * the count at growAtItems and allocates a fresh block, so one array can span several blocks.
	 */
	public void pushBackByteArray( byte[] b, int start ) {
		int arrayCount = b.length - start;
		if( arrayCount == 0 ) return;
		
		if( numSavedItems == growAtItems ) {
			blockAlloc();
		}
		
		int openItems = createBuffer.openItems( numSavedItems );
		ByteBuffer buf = (ByteBuffer) lastBuffer();
		buf.position( numSavedItems % 1024 );
		buf.put( b, start, openItems < arrayCount ? openItems : arrayCount );
		
		if( openItems < arrayCount ) {
			numSavedItems += openItems;
			pushBackByteArray( b, start+openItems );
		}
		else {
			numSavedItems += arrayCount;
		}		
	}
	
	public void pushBackChar( char c ) {
		if( numSavedItems == growAtItems ) {
			blockAlloc();
		}
		((CharBuffer)lastBuffer()).put( numSavedItems++ % 512, c );
	}
	
	public void pushBackInt( int i ) {
		if( numSavedItems == growAtItems ) {
			blockAlloc();
		}
		((IntBuffer)lastBuffer()).put( numSavedItems++ % 256, i );
	}
	
	public void pushBackFloat( float f ) {
		if( numSavedItems == growAtItems ) {
			blockAlloc();
		}
		((FloatBuffer)lastBuffer()).put( numSavedItems++ % 256, f );
	}
	
	public void pushBackLong( long l ) {
		if( numSavedItems == growAtItems ) {
			blockAlloc();
		}
		((LongBuffer)lastBuffer()).put( numSavedItems++ % 128, l );
	}
	
	public void pushBackDouble( double d ) {
		if( numSavedItems == growAtItems ) {
			blockAlloc();
		}
		((DoubleBuffer)lastBuffer()).put( numSavedItems++ % 128, d );
	}
	
	/**
	 * Each timestamp takes two long slots, milliseconds then nanoseconds; as 64 is even and every
	 * push adds two, a pair never straddles two blocks.
	 */
	public void pushBackTimestamp( Timestamp t ) {
		if( numSavedItems == growAtItems ) {
			blockAlloc();
		}
		LongBuffer longBuffer = (LongBuffer) lastBuffer();
		longBuffer.put( numSavedItems++ % 64, t.getTime() );
		longBuffer.put( numSavedItems++ % 64, t.getNanos() );
	}
	
	
	/**
	 * Only moves the count back by packed slots; blocks stay allocated and the next push
	 * overwrites the old value.
	 */
	public void removeBack() {
		numSavedItems -= packed;
	}
	
	/**
	 * The index splits into block and slot, for example index 2050 gives block 2, slot 2.
	 */
	public byte getByte( int index ) {
		@SuppressWarnings("unused")
		Buffer buf = storageAlloc.getBlock( allocBlocks.get(index / 1024), createBuffer );
		return ((ByteBuffer)buf).get( index % 1024 );
	};
	
	public char getChar( int index ) {
		@SuppressWarnings("unused")
		Buffer buf = storageAlloc.getBlock( allocBlocks.get(index / 512), createBuffer );
		return ((CharBuffer)buf).get( index % 512 );
	};
	
	public int getInt( int index ) {
		@SuppressWarnings("unused")
		Buffer buf = storageAlloc.getBlock( allocBlocks.get(index / 256), createBuffer );
		return ((IntBuffer)buf).get( index % 256 );
	};
	
	public float getFloat( int index ) {
		@SuppressWarnings("unused")
		Buffer buf = storageAlloc.getBlock( allocBlocks.get(index / 256), createBuffer );
		return ((FloatBuffer)buf).get( index % 256 );
	};

	public long getLong( int index ) {
		@SuppressWarnings("unused")
		Buffer buf = storageAlloc.getBlock( allocBlocks.get(index / 128), createBuffer );
		return ((LongBuffer)buf).get( index % 128 );
	};
	
	public double getDouble( int index ) {
		@SuppressWarnings("unused")
		Buffer buf = storageAlloc.getBlock( allocBlocks.get(index / 128), createBuffer );
		return ((DoubleBuffer)buf).get( index % 128 );
	};
	
	public Timestamp getTimestamp( int index ) {
		// Value index 40 maps to slot 80, which is block 1, offset 16; setNanos then replaces the
		// sub-second part of the millisecond time with the stored nanoseconds.
		LongBuffer longBuffer = (LongBuffer)storageAlloc.getBlock( allocBlocks.get((index * 2) / 64), createBuffer );
		int offset = (index * 2) % 64;
		Timestamp newTimestamp = new Timestamp( longBuffer.get( offset ) );
		newTimestamp.setNanos( (int)longBuffer.get( offset + 1 ) );
		return newTimestamp;
	};
	
	public void setByte( int index, byte value ) {
		@SuppressWarnings("unused")
		Buffer buf = storageAlloc.getBlock( allocBlocks.get(index / 1024), createBuffer );
		((ByteBuffer)buf).put( index % 1024, value );
	}
	
	public void setInt( int index, int value ) {
		@SuppressWarnings("unused")
		Buffer buf = storageAlloc.getBlock( allocBlocks.get(index / 256), createBuffer );
		((IntBuffer)buf).put( index % 256, value );
	}
	
	public void setFloat( int index, float value ) {
		@SuppressWarnings("unused")
		Buffer buf = storageAlloc.getBlock( allocBlocks.get(index / 256), createBuffer );
		((FloatBuffer)buf).put( index % 256, value );
	}
	
	public int size() { return numSavedItems; }

	
	public void clear() {
		numSavedItems = 0;
		Iterator<StorageAlloc.AllocBlock> iter = allocBlocks.iterator();
		while( iter.hasNext() ) {
			storageAlloc.releaseAllocEntry( iter.next() );
		}
		allocBlocks.clear();
	}
	
	/**
	 * Copies ints at from through count-1 (count is an end index, not a length) to to onward in
	 * ascending order, which reads each source before it is overwritten only when to is not above
	 * from.
	 */
	public void rotateInts( int to, int from, int count ) {
		for( int i = from; i < count; i++, to++ ) {
			setInt( to, getInt( i ) );
		}
	}
	
	protected void blockAlloc() {
		StorageAlloc.AllocBlock allocBlock = new StorageAlloc.AllocBlock();
		storageAlloc.allocNewBlock( allocBlock, createBuffer );
		allocBlocks.add( allocBlock );
		// Capacity grows by the slot count of an empty block.
		growAtItems += createBuffer.openItems( 0 );
	}
	
	protected Buffer lastBuffer() { 
		return storageAlloc.getBlock( allocBlocks.get( allocBlocks.size() - 1), createBuffer );
	}
}
