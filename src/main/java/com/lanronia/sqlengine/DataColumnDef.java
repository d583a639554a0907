package com.lanronia.sqlengine;

/**
 * Class created to encapsulate the column definition information.
 * 
 */
public class DataColumnDef {

	private EnumDataType dataType;
	private int precision;
	private String columnLabel;
	private boolean additionalColumn = false;

	public DataColumnDef(EnumDataType dataType, int precision) {
		this.dataType = dataType;
		this.precision = precision;
	}

	public DataColumnDef(EnumDataType dataType, int precision, String columnLabel) {
		this(dataType, precision);
		this.columnLabel = columnLabel;
	}

	/**
	 * Gets the EnumDataType for this column.
	 * @return data type
	 */
	public EnumDataType getDataType() {
		return dataType;
	}

	/**
	 * Sets the EnumDataType for this column.
	 * @param dataType The EnumDataType for this column.
	 */
	public void setDataType(EnumDataType dataType) {
		this.dataType = dataType;
	}

	/**
	 * Gets the precision for this column.
	 * @return The precision for this column.
	 */
	public int getPrecision() {
		return precision;
	}

	/**
	 * Sets the precision for this column.
	 * @param precision The precision for this column.
	 */
	public void setPrecision(int precision) {
		this.precision = precision;
	}

	/**
	 * Gets the label associated with this column.
	 * @return the column label.
	 */
	public String getColumnLabel() {
		return columnLabel;
	}

	/**
	 * Sets the label associated with this column.
	 * @param columnLabel
	 */
	public void setColumnLabel(String columnLabel) {
		this.columnLabel = columnLabel;
	}

	/**
	 * Flag indicating if this column was added for some internal purpose
	 * (e.g. order by, etc.)
	 * 
	 * @return true if this is an additional column required for internal
	 *         purposes, false elsewise.
	 */
	public boolean isAdditionalColumn() {
		return additionalColumn;
	}

	/**
	 * Sets the flag indicating if this column is being added for some internal
	 * purpose (e.g. order by, etc.).
	 * 
	 * @param additionalColumn true if this is an additional column required for
	 *        internal purposes, false elsewise.
	 */
	public void setAdditionalColumn(boolean additionalColumn) {
		this.additionalColumn = additionalColumn;
	}
}
