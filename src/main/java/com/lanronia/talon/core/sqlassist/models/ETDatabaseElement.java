package com.lanronia.talon.core.sqlassist.models;

import com.lanronia.dbobject.generic.EnumObjectType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;

/**
 * A database object other than a column: a catalog, schema, table, view or
 * routine of the datasource, or a table the statement names (with its alias,
 * or a derived table or common table expression, whose columns are its
 * children).
 */
public class ETDatabaseElement implements IETDatabaseObject {

	private EnumObjectType type;
	private String catalog;
	private String schema;
	private String name;
	private String alias;
	private String specific;
	private ETDatabaseElement parent;
	private List<ETDatabaseColumnElement> children;
	private ETDatabaseElement[] resolutions = new ETDatabaseElement[0];
	private boolean useAliasIfAvailable;
	private boolean delimited;
	private boolean commonTableExpression;

	/**
	 * @param type the kind of the object, or null when not known
	 * @param catalog its catalog, or null
	 * @param schema its schema, or null (MariaDB has none)
	 * @param name its name without delimiters; null for a derived table
	 */
	public ETDatabaseElement(EnumObjectType type, String catalog, String schema, String name) {
		this.type = type;
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
	}

	/** @return a copy of this element, its children copied with it. */
	public ETDatabaseElement copy() {
		ETDatabaseElement copy = new ETDatabaseElement(type, catalog, schema, name);
		copy.alias = alias;
		copy.specific = specific;
		copy.parent = parent;
		copy.resolutions = resolutions.clone();
		copy.useAliasIfAvailable = useAliasIfAvailable;
		copy.delimited = delimited;
		copy.commonTableExpression = commonTableExpression;
		if (children != null) {
			copy.children = new ArrayList<ETDatabaseColumnElement>(children.size());
			for (ETDatabaseColumnElement child : children)
				copy.children.add(child.copy(copy));
		}
		return copy;
	}

	public EnumObjectType getType() {
		return type;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/** @return the specific name of an overloaded routine, or null. */
	public String getSpecific() {
		return specific;
	}

	public void setSpecific(String specific) {
		this.specific = specific;
	}

	/** @return the package of a package routine, or null. */
	public ETDatabaseElement getParent() {
		return parent;
	}

	/**
	 * @return the parameters of a routine, the columns of a derived table or
	 *         common table expression; null when they are not known
	 */
	public List<ETDatabaseColumnElement> getChildren() {
		return children;
	}

	public void setChildren(List<ETDatabaseColumnElement> children) {
		this.children = children;
	}

	/** @return the catalog objects a name of the statement was found to be, possibly none. */
	public ETDatabaseElement[] getResolutions() {
		return resolutions;
	}

	public void setResolutions(ETDatabaseElement[] resolutions) {
		this.resolutions = resolutions == null ? new ETDatabaseElement[0] : resolutions;
	}

	public boolean canAliasBeUsed() {
		return alias != null && (useAliasIfAvailable || name == null);
	}

	/** Makes the element complete as its alias, when it has one. */
	public void setUseAliasIfAvailable(boolean useAliasIfAvailable) {
		this.useAliasIfAvailable = useAliasIfAvailable;
	}

	public String getSmartName() {
		return canAliasBeUsed() || name == null ? alias : name;
	}

	public boolean hasTableOrAliasDelimiters() {
		return delimited;
	}

	/** Tells that the statement writes the name, or the alias in use, between delimiters. */
	public void setTableOrAliasDelimiters(boolean delimited) {
		this.delimited = delimited;
	}

	/** @return true for a name defined by the statement's WITH clause. */
	public boolean isCommonTableExpression() {
		return commonTableExpression;
	}

	public void setCommonTableExpression(boolean commonTableExpression) {
		this.commonTableExpression = commonTableExpression;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || obj.getClass() != getClass())
			return false;
		ETDatabaseElement other = (ETDatabaseElement) obj;
		return ObjectUtils.equals(type, other.type) && ObjectUtils.equals(catalog, other.catalog)
				&& ObjectUtils.equals(schema, other.schema) && ObjectUtils.equals(name, other.name)
				&& ObjectUtils.equals(alias, other.alias) && ObjectUtils.equals(specific, other.specific)
				&& commonTableExpression == other.commonTableExpression;
	}

	@Override
	public int hashCode() {
		int hash = ObjectUtils.hashCode(type);
		hash = 31 * hash + ObjectUtils.hashCode(catalog);
		hash = 31 * hash + ObjectUtils.hashCode(schema);
		hash = 31 * hash + ObjectUtils.hashCode(name);
		return 31 * hash + ObjectUtils.hashCode(alias);
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		if (catalog != null)
			text.append(catalog).append('.');
		if (schema != null)
			text.append(schema).append('.');
		text.append(name == null ? "" : name); //$NON-NLS-1$
		if (alias != null)
			text.append(" AS ").append(alias); //$NON-NLS-1$
		return text.toString();
	}
}
