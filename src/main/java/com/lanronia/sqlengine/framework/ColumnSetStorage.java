package com.lanronia.sqlengine.framework;

import com.lanronia.sqlengine.EnumDataType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;

/**
 * ColumnSetStorage is the base class for all other derived column storage
 * classes. It defines the core interface for derived storage classes.
 *
 */
public abstract class ColumnSetStorage {

    protected int numSavedItems;
    private String columnLabel;

    ColumnSetStorage(String columnLabel) {
        this.columnLabel = columnLabel;
    }

    /**
     * Cleanup any resources held by concrete storage implementations. All
     * implementing classes must override cleanup to dispose of any resources
     * when these objects are no longer needed.
     */
    public abstract void cleanup();

    protected String asString(int rowId) {
        throw new BadTypeException();
    }

    protected long asLong(int rowId) {
        throw new BadTypeException();
    }

    protected double asDouble(int rowId) {
        throw new BadTypeException();
    }

    protected float asFloat(int rowId) {
        throw new BadTypeException();
    }

    protected Timestamp asTimestamp(int rowId) {
        throw new BadTypeException();
    }

    protected BigDecimal asDecimal(int rowId) {
        throw new BadTypeException();
    }

    protected void insertString(String aString) {
        throw new BadTypeException();
    }

    protected void insertLong(long aLong) {
        throw new BadTypeException();
    }

    protected void insertDouble(double aDouble) {
        throw new BadTypeException();
    }

    protected void insertFloat(float aFloat) {
        throw new BadTypeException();
    }

    protected void insertTimestamp(Timestamp aTimestamp) {
        throw new BadTypeException();
    }

    protected void insertDecimal(BigDecimal aDecimal) {
        throw new BadTypeException();
    }

    protected void insertDecimal(BigInteger aValue) {
        throw new BadTypeException();
    }

    /**
     * Insert empty or zero value into this column storage.
     */
    protected abstract void insertEmpty();

    /**
     * Subclasses must implement to compare the values of row1 and row2,
     * returning a negative, zero or positive result.
     */
    protected abstract int compare(int row1, int row2);

    protected abstract EnumDataType getDataType();

    protected int getPrecision() {
        return 0;
    }

    protected String getColumnLabel() {
        return columnLabel;
    }

    protected void setColumnLabel(String columnLabel) {
        this.columnLabel = columnLabel;
    }

    protected abstract String asPlainString(int rowId);

    protected abstract String asFormattedString(int rowId);

    public class BadTypeException extends RuntimeException {

        private static final long serialVersionUID = -4711594171327835410L;

        public BadTypeException() {
            super(Messages.UnsupportedType);
        }
    }
}
