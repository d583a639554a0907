package com.lanronia.talon.core.sqlassist.models;

import com.idera.sql.model.commands.ifaces.dml.ISelectColumn;
import com.lanronia.dbobject.generic.EnumObjectType;

/**
 * A column of a table or view, a column of a derived table (with the select
 * item it comes from), or a parameter of a routine.
 */
public class ETDatabaseColumnElement implements IETDatabaseObject {

	private final ETDatabaseElement parent;
	private final String name;
	private EnumObjectType type = EnumObjectType.COLUMN;
	private String alias;
	private String datatypeName;
	private int precision;
	private int scale;
	private int size;
	private int position;
	private ISelectColumn selectColumn;
	private boolean delimited;

	/**
	 * @param parent the table, view, derived table or routine, never null
	 * @param name the column's name without delimiters
	 */
	public ETDatabaseColumnElement(ETDatabaseElement parent, String name) {
		this.parent = parent;
		this.name = name;
	}

	/** @return a copy of this column that belongs to the given parent. */
	public ETDatabaseColumnElement copy(ETDatabaseElement newParent) {
		ETDatabaseColumnElement copy = new ETDatabaseColumnElement(newParent, name);
		copy.type = type;
		copy.alias = alias;
		copy.datatypeName = datatypeName;
		copy.precision = precision;
		copy.scale = scale;
		copy.size = size;
		copy.position = position;
		copy.selectColumn = selectColumn;
		copy.delimited = delimited;
		return copy;
	}

	/** @return COLUMN, or null when the kind is not known. */
	public EnumObjectType getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public ETDatabaseElement getParent() {
		return parent;
	}

	/** @return the alias a select item gives the column, or null. */
	public String getAlias() {
		return alias;
	}

	public String getSmartName() {
		return alias != null ? alias : name;
	}

	public boolean canAliasBeUsed() {
		return alias != null;
	}

	public boolean hasTableOrAliasDelimiters() {
		return delimited;
	}

	/** @return the name of the datatype as the server gives it, or null when not known. */
	public String getDatatypeName() {
		return datatypeName;
	}

	public void setDatatypeName(String datatypeName) {
		this.datatypeName = datatypeName;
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

	/** @return the 1-based position in the table or parameter list. */
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/** @return the select item a derived table's column comes from, or null. */
	public ISelectColumn getSelectColumn() {
		return selectColumn;
	}

	public void setSelectColumn(ISelectColumn selectColumn) {
		this.selectColumn = selectColumn;
	}

	@Override
	public String toString() {
		return (parent == null ? "" : parent.getSmartName() + ".") + name; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
