package com.lanronia.sqlengine;

/**
 * Defines a column to be used in a sort.
 *
 */
public class DataSortDef {

    private int columnId;
    private boolean ascending;

    public DataSortDef(int columnId, boolean ascending) {
        this.columnId = columnId;
        this.ascending = ascending;
    }

    /**
     * Gets the id of the column.
     *
     * @return id of the column in the results storage.
     */
    public int getColumnId() {
        return columnId;
    }

    /**
     * Indicates whether the sort should be ascending (true) or descending
     * (false).
     *
     * @return true for ascending sort, false for descending sort.
     */
    public boolean getAscending() {
        return ascending;
    }
}
