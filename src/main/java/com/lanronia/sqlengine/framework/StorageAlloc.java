package com.lanronia.sqlengine.framework;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.MappedByteBuffer;

/**
 * This class contains a generic storage implementation that uses one or
 * more blocks of memory and possibly a cache file, if required
 */
public final class StorageAlloc
{
   // create alloc block handlers and values to base an instance of AllocBlock off of
   public static final CreateByteBuffer BYTE_BUFFER = new CreateByteBuffer();
   public static final CreateCharBuffer CHAR_BUFFER = new CreateCharBuffer();
   public static final CreateIntBuffer INT_BUFFER = new CreateIntBuffer();
   public static final CreateLongBuffer LONG_BUFFER = new CreateLongBuffer();
   public static final CreateDoubleBuffer DOUBLE_BUFFER = new CreateDoubleBuffer();
   public static final CreateFloatBuffer FLOAT_BUFFER = new CreateFloatBuffer();
   public static final CreateTimestampBuffer TIMESTAMP_BUFFER = new CreateTimestampBuffer();

   /** the size of each allocated block. */
   public static final int BLOCK_SIZE = 1024;

   private CacheFileAlloc cacheFile;

   /**
    * Instantiate an internal storage allocation class for the container. 
    * 
    * @param blocksPerCacheFile the number of blocks for each cache file
    */
   public StorageAlloc(int blocksPerCacheFile)
   {
      cacheFile = new CacheFileAlloc(blocksPerCacheFile);
   }
   
   /**
    * Resource cleanup.
    */
   public void cleanup()
   {
      cacheFile.cleanup();
   }

   /**
    * Allocate a new block.
    * 
    * @param allocBlock current alloc block
    * @param createBuffer allocator
    */
   public void allocNewBlock(AllocBlock allocBlock, CreateBuffer createBuffer)
   {
      cacheFile.allocNewBlock(allocBlock, BLOCK_SIZE, createBuffer);
   }
   
   /**
    * Obtain an existing block.
    * 
    * @param allocBlock current alloc block
    * @param createBuffer allocator
    * @return Returns a buffer
    */
   public Buffer getBlock(AllocBlock allocBlock, CreateBuffer createBuffer)
   {
      if (allocBlock.buffer != null)
         return allocBlock.buffer;
      return cacheFile.reacquireBlock(allocBlock, BLOCK_SIZE, createBuffer);
   }
   
   /**
    * Release the alloc entry.
    * 
    * @param allocBlock the current alloc block
    */
   void releaseAllocEntry(AllocBlock allocBlock)
   {
      cacheFile.releaseAllocEntry(allocBlock);
   }
   
   /**
    * Clear the storage.
    */
   void clear()
   {
      cacheFile.clear();
   }

   /**
    * Cause reads and writes to start using the cache file.
    */
   public void startUsingCacheFile()
   {
      cacheFile.startUsingCacheFile();
   }

   // //////////////////////////////////////////////////////////////////
   // /////////////////////// CreateBuffer CLASSES ////////////////////
   // //////////////////////////////////////////////////////////////////

   /**
    * Interface used for interacting with the AllocBlock and any internal
    * cache file mechanism.  Typed buffers are either allocated directly or
    * created out of a memory mapped byte buffer.
    */
   public interface CreateBuffer
   {
      /**
       * Creates a buffer specific to the type of allocBlock.
       *
       * @param size the size
       * @return the buffer
       */
      Buffer createBuffer(int size);
      
      /**
       * Creates the buffer from mem map.
       *
       * @param mappedByteBuffer the mapped byte buffer
       * @return the buffer
       */
      Buffer createBufferFromMemMap(MappedByteBuffer mappedByteBuffer);

      /**
       * The number of items to open up at one time.
       *
       * @param currentCount the current count
       * @return the int
       */
      int openItems(int currentCount);
   }

   /**
    * The Class CreateByteBuffer.
    */
   static final class CreateByteBuffer implements CreateBuffer
   {
      private CreateByteBuffer() { }
      
      public Buffer createBuffer(int size)
      {
         return ByteBuffer.allocate(size);
      }
      
      public Buffer createBufferFromMemMap(MappedByteBuffer mappedByteBuffer)
      {
         return mappedByteBuffer;
      }
      
      /*
       * This needs to open up 1 k worth of items. 
       */
      public int openItems(int currentCount)
      {
         return BLOCK_SIZE - (currentCount % BLOCK_SIZE);
      }
   }

   /**
    * The Class CreateCharBuffer.
    */
   static final class CreateCharBuffer implements CreateBuffer
   {
      private CreateCharBuffer() { }

      public Buffer createBuffer(int size)
      {
         return CharBuffer.allocate(size);
      }
      
      public Buffer createBufferFromMemMap(MappedByteBuffer mappedByteBuffer)
      {
         return mappedByteBuffer.asCharBuffer();
      }

      /*
       * This needs to open up 1 k worth of items. 
       */
      public int openItems(int currentCount) {
        return (BLOCK_SIZE / 2) - (currentCount % (BLOCK_SIZE / 2));
      }
   }

   /**
    * The Class CreateIntBuffer.
    */
   static final class CreateIntBuffer implements CreateBuffer
   {
      private CreateIntBuffer() { }

      public Buffer createBuffer(int size)
      {
         return IntBuffer.allocate(size);
      }

      public Buffer createBufferFromMemMap(MappedByteBuffer mappedByteBuffer)
      {
         return mappedByteBuffer.asIntBuffer();
      }

      /*
       * This needs to open up 1 k worth of items. 
       */
      public int openItems(int currentCount) {
        return (BLOCK_SIZE / 4) - (currentCount % (BLOCK_SIZE / 4));
      }
   }

   /**
    * The Class CreateLongBuffer.
    */
   static final class CreateLongBuffer implements CreateBuffer
   {
      private CreateLongBuffer() { }
      
      public Buffer createBuffer(int size)
      {
         return LongBuffer.allocate(size);
      }
      
      public Buffer createBufferFromMemMap(MappedByteBuffer mappedByteBuffer)
      {
         return mappedByteBuffer.asLongBuffer();
      }

      /*
       * This needs to open up 1 k worth of items. 
       */
      public int openItems(int currentCount) {
        return (BLOCK_SIZE / 8) - (currentCount % (BLOCK_SIZE / 8));
      }
   }

   /**
    * The Class CreateTimestampBuffer.
    */
   static final class CreateTimestampBuffer implements CreateBuffer
   {
      private CreateTimestampBuffer() { }
      
      public Buffer createBuffer(int size)
      {
         return LongBuffer.allocate(size);
      }
      
      public Buffer createBufferFromMemMap(MappedByteBuffer mappedByteBuffer)
      {
         return mappedByteBuffer.asLongBuffer();
      }

      /*
       * Opens up a sixteenth of a block's worth of items. 
       */
      public int openItems(int currentCount) {
        return (BLOCK_SIZE / 16) - (currentCount % (BLOCK_SIZE / 16));
      }
   }

   /**
    * The Class CreateDoubleBuffer.
    */
   static final class CreateDoubleBuffer implements CreateBuffer
   {
      private CreateDoubleBuffer() { }

      public Buffer createBuffer(int size)
      {
         return DoubleBuffer.allocate(size);
      }
      
      public Buffer createBufferFromMemMap(MappedByteBuffer mappedByteBuffer)
      {
         return mappedByteBuffer.asDoubleBuffer();
      }

      /*
       * This needs to open up 1 k worth of items. 
       */
      public int openItems(int currentCount) {
        return (BLOCK_SIZE / 8) - (currentCount % (BLOCK_SIZE / 8));
      }
   }

   /**
    * The Class CreateFloatBuffer.
    */
   static final class CreateFloatBuffer implements CreateBuffer
   {
      private CreateFloatBuffer() { }

      public Buffer createBuffer(int size)
      {
         return FloatBuffer.allocate(size);
      }
      
      public Buffer createBufferFromMemMap(MappedByteBuffer mappedByteBuffer)
      {
         return mappedByteBuffer.asFloatBuffer();
      }

      /*
       * This needs to open up 1 k worth of items. 
       */
      public int openItems(int currentCount) {
        return (BLOCK_SIZE / 4) - (currentCount % (BLOCK_SIZE / 4));
      }
   }

   /**
    * This class contains details about an alloc block.
    */
   protected static final class AllocBlock 
   {
      protected int blockId = 0;
      protected Buffer buffer;
      
      protected AllocBlock next = null;
      protected AllocBlock prev = null;
   }
}
