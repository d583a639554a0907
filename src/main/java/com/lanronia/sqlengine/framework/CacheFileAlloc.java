package com.lanronia.sqlengine.framework;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Manages the memory mapped cache file that backs storage blocks on disk.
 * 
 */
public class CacheFileAlloc
{
	static public final String TEMP_FILE_PREFIX = "embt";
	static public final String TEMP_FILE_SUFFIX = ".tmp";
	static public final String TEMP_FILE_DIRECTORY = "IDERA";
	
	private int blocksPerCacheFile;
	private int numBlocks;
	private boolean useCacheFile;
	private File tempFile;
	private RandomAccessFile file;
	private FileChannel fileChannel;						// Java Disk I/O Channel
	private boolean fileFull;
	
	// These are used to manage a dynamic list which orders blocks based on
	// most recent usage.  Most recently used blocks are at the head of
	// the list, least recently used (least likely to be in memory) are at the tail.
	private StorageAlloc.AllocBlock beginAlloc = new StorageAlloc.AllocBlock();
	private StorageAlloc.AllocBlock endAlloc = new StorageAlloc.AllocBlock();
	private int allocListSize;

	
	protected CacheFileAlloc(int blocksPerCacheFile)
	{
		this.blocksPerCacheFile = blocksPerCacheFile;
		// Sentinel nodes let insert and remove relink neighbours without null checks.
		beginAlloc.next = endAlloc;
		endAlloc.prev = beginAlloc;
	}

	protected void cleanup()
	{	clear();
		try
		{	if (fileChannel != null)
				fileChannel.close();
			if (file != null)
			{	file.close();
				// Mapped regions are released only when their buffers are garbage collected, and
				// deleting a file that is still mapped can fail on some platforms, so collection
				// is requested first and deleteOnExit is the fallback.
				System.gc();
				if (!tempFile.delete())
					tempFile.deleteOnExit();
			}
		}
		catch (IOException e) { }
	}

	protected void allocNewBlock(StorageAlloc.AllocBlock allocBlock, int size, StorageAlloc.CreateBuffer allocHandler)
	{	if (!useCacheFile)
		{	allocBlock.blockId = -1;
			allocBlock.buffer = allocHandler.createBuffer(size);
		}
		else
		{	if (file == null)
				openCacheFile();
			// The id is taken before mapping, so a failed map still uses up this slot in the file.
			allocBlock.blockId = numBlocks++;
			// The offset is computed as a long so large files do not overflow; for example, block
			// 40000 at 65536 bytes starts at 2,621,440,000, which is past the int range.
			long offset = (long) allocBlock.blockId * size;
			if (fileChannel != null && !fileFull)
			{	//	Mapping a buffer to a disk based file
				MappedByteBuffer mapped;
				try
				{	mapped = fileChannel.map(FileChannel.MapMode.READ_WRITE, offset, size);
					// Success
					insertAllocBlock(allocBlock);
					checkQueueSize();
					allocBlock.buffer = allocHandler.createBufferFromMemMap(mapped);

					return;
				}
				catch (IOException e)
				{	fileFull = true;
				}
			}
			allocBlock.blockId = -1;
			allocBlock.buffer = allocHandler.createBuffer(size);
		}
	}

	
	protected Buffer reacquireBlock(StorageAlloc.AllocBlock allocBlock, int size, StorageAlloc.CreateBuffer allocHandler)
	{	// Maps the block back in from the cache file, or falls back to a memory buffer
		try
		{	long offset = (long) allocBlock.blockId * size;
			if (fileChannel != null)
			{	MappedByteBuffer mapped = fileChannel.map(FileChannel.MapMode.READ_WRITE, offset, size);
				// Success
				insertAllocBlock(allocBlock);
				checkQueueSize();
				allocBlock.buffer = allocHandler.createBufferFromMemMap(mapped);
				return (allocBlock.buffer);
			}
		}
		catch (IOException e)
		{	throw new IllegalStateException("Unable to map cache block " + allocBlock.blockId + " back in from the cache file", e);
		}
		// Without a channel the block becomes memory-only and is never mapped again.
		allocBlock.blockId = -1;
		allocBlock.buffer = allocHandler.createBuffer(size);
		return (allocBlock.buffer);
	}

	
	protected void releaseAllocEntry(StorageAlloc.AllocBlock allocEntry)
	{
		// Memory-only blocks (-1) are never in the list, and removeAllocBlock nulls next, so
		// releasing the same entry twice leaves the list intact.
		if (allocEntry.blockId >= 0 && allocEntry.next != null)
		{	removeAllocBlock(allocEntry);
			allocEntry.buffer = null;
		}
		else
			allocEntry.buffer = null;
	}

	protected void clear()
	{	// Resets the list to empty.
		StorageAlloc.AllocBlock iter = beginAlloc.next;
		
		while (iter != endAlloc)
		{	iter.buffer = null;
			iter = iter.next;
		}
		beginAlloc.next = endAlloc;
		endAlloc.prev = beginAlloc;
		allocListSize = 0;
	}

	protected void openCacheFile()
	{
		//Open/create the cache file
		try
		{
			// Each time we open a file we look for the temporary file directory specified by the
			// variable TEMP_FILE_DIRECTORY. If it doesn't exist, we create it. If for some reason
			// there's a file by this name, we delete it and create a directory.
			File tmpFileDirectory = getTempDirectory();
			if (!tmpFileDirectory.exists())
				tmpFileDirectory.mkdir();
			else if (tmpFileDirectory.isFile()) {
				tmpFileDirectory.delete();
				tmpFileDirectory.mkdir();
			}

			// The prefix and suffix must match the filter in cleanUpTempFiles.
			tempFile = File.createTempFile(TEMP_FILE_PREFIX, TEMP_FILE_SUFFIX, tmpFileDirectory);
			file = new RandomAccessFile(tempFile, "rw");
			fileChannel = file.getChannel();
		}
		catch (IOException e) { file = null; }
	}

	
	protected void checkQueueSize()
	{	// If the queue of allocation entries grows too large start invalidating
		// blocks from the end of the list so they can be released.  This in turn
		// releases the memory mapped buffers associated with the blocks.
		if (allocListSize > blocksPerCacheFile)
			releaseAllocEntry(endAlloc.prev);
	}
	
	
	protected void insertAllocBlock(StorageAlloc.AllocBlock allocBlock)
	{	allocBlock.next = beginAlloc.next;
		allocBlock.prev = beginAlloc;
		beginAlloc.next = allocBlock;
		allocBlock.next.prev = allocBlock;
		++allocListSize;
	}

	
	protected void removeAllocBlock(StorageAlloc.AllocBlock allocBlock)
	{	allocBlock.prev.next = allocBlock.next;
		allocBlock.next.prev = allocBlock.prev;
		--allocListSize;
		allocBlock.prev = allocBlock.next = null;
	}
	
	protected void startUsingCacheFile()
	{	useCacheFile = true;
	}

    public static File getTempDirectory() {
        String tempDirectoryPath = System.getProperty("java.io.tmpdir");
        if (!tempDirectoryPath.endsWith(File.separator))
            tempDirectoryPath += File.separator;
        tempDirectoryPath += TEMP_FILE_DIRECTORY;
        return new File(tempDirectoryPath);
    }

    public static void cleanUpTempFiles() {
        File tempDirectory = getTempDirectory();
        if (tempDirectory.exists() && tempDirectory.isDirectory()) {
            File[] tempFiles = tempDirectory.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (pathname.getName().startsWith(TEMP_FILE_PREFIX) &&
                        pathname.getName().endsWith(TEMP_FILE_SUFFIX))
                        return true;
                    return false;
                }
            });
            for (File f : tempFiles)
                f.delete();
        }
    }
}
