package com.lanronia.sqlengine.framework;

/**
 * NullIndicator uses a StorageBase object for its underlying storage. The
 * StorageBase then provides the actual bits to indicate the location of a null
 * value.
 *
 */
public class NullIndicator extends StorageBase {

    private long numColumns;

    public NullIndicator(StorageAlloc storageAlloc, int numColumns) {
        super(storageAlloc, 0);
        this.numColumns = numColumns;
    }

    public void setNull(int column, int row) {
        long bitCount = (numColumns * row) + column;
        int byteCount = (int) (bitCount / 8);

        while (byteCount >= this.size()) {
            pushBackByte((byte) 0);
        }
        setByte(byteCount, (byte) (getByte(byteCount) | (1 << (int) (bitCount % 8))));
    }

    public boolean isNull(int column, int row) {
        long bitCount = (numColumns * row) + column;
        int byteCount = (int) (bitCount / 8);

        if (byteCount < this.size()) {
            return ((getByte(byteCount) & (1 << (int) (bitCount % 8))) != 0);
        }
        return false;
    }
}
