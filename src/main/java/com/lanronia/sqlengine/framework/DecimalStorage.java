package com.lanronia.sqlengine.framework;

import com.lanronia.sqlengine.EnumDataType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * DecimalStorage class is a derivative from the ColumnSetStorage class used to
 * store decimal type information.
 *
 */
public class DecimalStorage extends ColumnSetStorage {

    // We need two sets of data to store a single decimal value.
    private StorageBase decimalPointers;
    private StorageBase storageBase;

    protected DecimalStorage(StorageAlloc storageAlloc, String columnLabel) {
        super(columnLabel);
        storageBase = new StorageBase(storageAlloc, 0);
        decimalPointers = new StorageBase(storageAlloc, 2);
        decimalPointers.pushBackInt(0);
    }

    @Override
    public void cleanup() {
        storageBase.cleanup();
        decimalPointers.cleanup();
    }

    /**
     * Get the current number of decimal values in this storage class.
     *
     * @return int The current number of decimals values in this class.
     */
    protected int size() {
        return decimalPointers.size() - 1;
    }

    //  Retrieve a byte array of the specified value
    //  belonging to this class's StorageBase instance
    private byte[] getBytes(int startOffset, int endOffset) {
        if (startOffset < 0) {
            throw new IndexOutOfBoundsException("Invalid starting offset specified");
        }

        if (endOffset < startOffset) {
            throw new IndexOutOfBoundsException("Invalid ending offset specified");
        }

        int length = (endOffset - startOffset) + 1;
        byte[] byteBuffer = new byte[length];

        for (int i = 0; i < length; i++) {
            byteBuffer[i] = storageBase.getByte(startOffset + i);
        }

        return byteBuffer;
    }

    protected int getScale(int rowId) {
        if (rowId >= size()) {
            throw new IndexOutOfBoundsException("Specified row number does not exist");
        }

        int currentOffset = decimalPointers.getInt(rowId);
        int nextOffset = decimalPointers.getInt(rowId + 1);
        int available = nextOffset - currentOffset;
        if (available < 4) {
            throw new IndexOutOfBoundsException("Insufficient data at specified row number");
        }

        // Retrieve the scale value for the specified row
        return (( (int) storageBase.getByte(currentOffset++) << 24) & 0xff000000) |    // High-order
                (((int) storageBase.getByte(currentOffset++) << 16) & 0x00ff0000) |
                (((int) storageBase.getByte(currentOffset++) << 8) & 0x0000ff00) |
                (((int) storageBase.getByte(currentOffset++)) & 0x000000ff);           // Low-order
    }

    protected BigDecimal getDecimalValue(int rowId) {

        if (rowId >= size()) {
            throw new IndexOutOfBoundsException("Specified row number does not exist");
        }

        int currentOffset = decimalPointers.getInt(rowId);
        int nextOffset = decimalPointers.getInt(rowId + 1);
        int available = nextOffset - currentOffset;
        if (available < 4) {
            throw new IndexOutOfBoundsException("Insufficient data at specified row number");
        }

        // Retrieve the scale value for the specified row
        int scale = (((int) storageBase.getByte(currentOffset++) << 24) & 0xff000000) |    // High-order
                (((int) storageBase.getByte(currentOffset++) << 16) & 0x00ff0000) |
                (((int) storageBase.getByte(currentOffset++) << 8) & 0x0000ff00) |
                (((int) storageBase.getByte(currentOffset++)) & 0x000000ff);   // Low-order

        // Read the unscaled value
        byte[] valueBytes = getBytes(currentOffset, nextOffset - 1);
        BigInteger unscaledValue = new BigInteger(valueBytes);

        return new BigDecimal(unscaledValue, scale);
    }

    /**
     * Adds a new BigDecimal to the decimal storage class.
     *
     * @param value - BigDecimal to be added to the decimal storage
     */
    protected void pushBackDecimal(BigDecimal value) {
        int scaleValue = value.scale();

        byte[] scaleValueBytes = new byte[4];
        // Break apart the scale value as separate bytes as we insert
        // them in.
        for (int i = 0, shift = 24; i < 4; i++, shift -= 8) {
            scaleValueBytes[i] = (byte) (0xff & (scaleValue >> shift));
        }

        // Save scale value and unscaled value
        storageBase.pushBackByteArray(scaleValueBytes, 0);
        storageBase.pushBackByteArray(value.unscaledValue().toByteArray(), 0);
        // Save the end offset of this value, which is where the next value
        // starts, in the offset table
        decimalPointers.pushBackInt(storageBase.size());
    }

    /**
     * Adds a new BigInteger to the decimal storage class. The new value will be
     * stored as a BigDecimal value with a scale of 0.
     *
     * @param value - BigInteger to be added to the decimal storage
     */
    protected void pushBackDecimal(BigInteger value) {
        byte[] scaleValueBytes = new byte[4];

        Arrays.fill(scaleValueBytes, (byte) 0);

        // Save scale value and unscaled value
        storageBase.pushBackByteArray(scaleValueBytes, 0);
        storageBase.pushBackByteArray(value.toByteArray(), 0);

        // Save the end offset of this value, which is where the next value
        // starts, in the offset table
        decimalPointers.pushBackInt(storageBase.size());
    }

    @Override
    protected BigDecimal asDecimal(int rowId) {
        return getDecimalValue(rowId);
    }

    @Override
    protected void insertDecimal(BigDecimal value) {
        pushBackDecimal(value);
    }

    @Override
    protected void insertDecimal(BigInteger value) {
        pushBackDecimal(value);
    }

    @Override
    protected void insertEmpty() {
        pushBackDecimal(new BigDecimal(BigInteger.ZERO, 0));
    }

    @Override
    protected int compare(int row1, int row2) {
        return getDecimalValue(row1).compareTo(getDecimalValue(row2));
    }

    @Override
    protected EnumDataType getDataType() {
        return EnumDataType.DECIMAL;
    }

    @Override
    protected String asPlainString(int rowId) {
        return getDecimalValue(rowId).toString();
    }

    @Override
    protected String asFormattedString(int rowId) {
        return getDecimalValue(rowId).toString();
    }
}
