package com.lanronia.talon.core.sqlassist.analyzers;

import java.util.Collections;
import java.util.List;

/**
 * A table a statement reads or writes, as the statement writes it: a
 * qualified name (catalog.table, schema.table ...), a derived table (a
 * subquery in the FROM clause) or a common table expression of the WITH
 * clause, with the alias it is given.
 */
public final class TableReference {

	private final List<String> nameParts;
	private final boolean nameDelimited;
	private final String alias;
	private final boolean aliasDelimited;
	private final int bodyFrom;
	private final int bodyTo;
	private final List<String> columnNames;
	private final int position;

	/**
	 * @param nameParts the parts of the qualified name without delimiters; empty for a derived table
	 * @param nameDelimited the last part of the name is delimited
	 * @param alias the alias without delimiters, or null
	 * @param aliasDelimited the alias is delimited
	 * @param bodyFrom the index of the first token of a derived table's or common
	 *        table expression's query, -1 for a named table
	 * @param bodyTo the index after its last token
	 * @param columnNames the column names a common table expression declares, or null
	 * @param position the stream position where the reference starts
	 */
	TableReference(List<String> nameParts, boolean nameDelimited, String alias, boolean aliasDelimited, int bodyFrom,
			int bodyTo, List<String> columnNames, int position) {
		this.nameParts = nameParts;
		this.nameDelimited = nameDelimited;
		this.alias = alias;
		this.aliasDelimited = aliasDelimited;
		this.bodyFrom = bodyFrom;
		this.bodyTo = bodyTo;
		this.columnNames = columnNames;
		this.position = position;
	}

	/** @return the parts of the qualified name, without delimiters; empty for a derived table. */
	public List<String> getNameParts() {
		return Collections.unmodifiableList(nameParts);
	}

	/** @return the table's own name (the last part), or null for a derived table. */
	public String getName() {
		return nameParts.isEmpty() ? null : nameParts.get(nameParts.size() - 1);
	}

	public boolean isNameDelimited() {
		return nameDelimited;
	}

	/** @return the alias, or null. */
	public String getAlias() {
		return alias;
	}

	public boolean isAliasDelimited() {
		return aliasDelimited;
	}

	/** @return true for a subquery in the FROM clause. */
	public boolean isDerived() {
		return nameParts.isEmpty();
	}

	/** @return the index of the first token of the query that defines the table, -1 for a named table. */
	public int getBodyFrom() {
		return bodyFrom;
	}

	/** @return the index after the last token of the query that defines the table. */
	public int getBodyTo() {
		return bodyTo;
	}

	/** @return the column names a common table expression declares, or null. */
	public List<String> getColumnNames() {
		return columnNames;
	}

	/** @return the stream position where the reference starts. */
	public int getPosition() {
		return position;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		for (String part : nameParts)
			text.append(text.length() > 0 ? "." : "").append(part); //$NON-NLS-1$ //$NON-NLS-2$
		if (isDerived())
			text.append("(...)"); //$NON-NLS-1$
		if (alias != null)
			text.append(' ').append(alias);
		return text.toString();
	}
}
