package com.lanronia.dbobject.generic;

import java.sql.DatabaseMetaData;

/**
 * A parameter of a procedure or function: name, datatype, direction and
 * the value it is called with.
 */
public class Parameter {

	/** An IN parameter ({@link DatabaseMetaData#procedureColumnIn}). */
	public static final int MODE_IN = DatabaseMetaData.procedureColumnIn;

	private String name;
	private Datatype datatype;
	private Object value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Datatype getDatatype() {
		return datatype;
	}

	public void setDatatype(Datatype datatype) {
		this.datatype = datatype;
	}

	/** @return {@link #MODE_IN}. */
	public int getMode() {
		return MODE_IN;
	}

	/** @return the value the routine is called with, or null. */
	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return name;
	}
}
