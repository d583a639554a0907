package com.lanronia.dbobject.generic;

/**
 * A column of a table or view: its name and datatype with the size,
 * precision and scale it was declared with.
 */
public class Column {

	private final String name;
	private Datatype datatype;
	private int precision;
	private int scale;
	private int size;

	/**
	 * @param name the column's name
	 */
	public Column(String name) {
		this.name = name;
	}

	public Datatype getDatatype() {
		return datatype;
	}

	public void setDatatype(Datatype datatype) {
		this.datatype = datatype;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setColumnNumber(int columnNumber) {
		// nothing reads the position, so it is not kept
	}

	@Override
	public String toString() {
		return name;
	}
}
