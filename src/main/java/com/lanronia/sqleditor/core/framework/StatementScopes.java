package com.lanronia.sqleditor.core.framework;

import com.lanronia.sqleditor.core.framework.util.SQLFragmentUtil;
import com.lanronia.sqleditor.core.framework.util.SQLNameReference;

import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.model.infrastructure.EnumSQLTypes;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;
import com.idera.sqlparsers.GenericLexer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The tables each statement of a statement tree (the statement and the
 * statements nested in it) reads or writes, its select-list aliases, and the
 * catalog tables the table references resolve to.
 */
final class StatementScopes {

	private static final Set<String> JOIN_WORDS = new HashSet<String>(Arrays.asList("JOIN", "INNER", "LEFT", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"RIGHT", "FULL", "CROSS", "NATURAL", "OUTER", "STRAIGHT_JOIN", "LATERAL")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

	/**
	 * A table reference of a FROM list, INSERT INTO or UPDATE.
	 */
	static final class TableRef {
		/** the table's name; null for a derived table, a table function or what could not be read */
		SQLNameReference name;
		/** the alias, unquoted, or null */
		String alias;
		/** true for LEFT, RIGHT and FULL joins */
		boolean outer;
		/** true for CROSS and NATURAL joins and joins with USING */
		boolean explicitJoin;
		/** the ON condition, or null */
		ISQLFragment onCondition;
		/** the catalog's table, once resolved; null when it is unknown */
		CatalogMetadata.Table table;

		/** @return true when the qualifier names the table: its alias, else its name. */
		boolean isNamedBy(String qualifier) {
			if (alias != null)
				return alias.equalsIgnoreCase(qualifier);
			return name != null && name.getName().equalsIgnoreCase(qualifier);
		}

		/** @return the alias or name the table is known by in the statement, or null. */
		String getReferenceName() {
			return alias != null ? alias : name == null ? null : name.getName();
		}
	}

	/**
	 * The tables and aliases one statement sees.
	 */
	static final class Scope {
		final ISQLFragment statement;
		final Scope parent;
		final List<TableRef> tables = new ArrayList<TableRef>();
		final Set<String> selectAliases = new HashSet<String>();

		Scope(ISQLFragment statement, Scope parent) {
			this.statement = statement;
			this.parent = parent;
		}

		/** @return true when the columns of every table of the scope and the scopes around it are known. */
		boolean isResolved() {
			for (Scope s = this; s != null; s = s.parent)
				for (TableRef ref : s.tables)
					if (ref.table == null)
						return false;
			return true;
		}
	}

	/**
	 * What resolving table references found wrong.
	 */
	interface ProblemSink {
		void missingTable(TableRef ref, String catalog, String schema);

		void missingCatalog(ITokenDescriptor token, String catalog);
	}

	private final Map<ISQLFragment, Scope> scopes = new IdentityHashMap<ISQLFragment, Scope>();
	private final List<Scope> ordered = new ArrayList<Scope>();
	private CatalogMetadata metadata;

	/**
	 * @param statement a statement of the script
	 */
	StatementScopes(ISQLFragment statement) {
		build(statement, null);
	}

	private void build(ISQLFragment statement, Scope parent) {
		Scope scope = new Scope(statement, parent);
		scopes.put(statement, scope);
		ordered.add(scope);
		collect(statement, statement, scope);
		for (ISQLFragment nested : SQLFragmentUtil.getNestedStatements(statement))
			build(nested, scope);
	}

	private void collect(ISQLFragment statement, ISQLFragment fragment, Scope scope) {
		for (ISQLFragment child : fragment.getOwnedFragments()) {
			switch (child.getType()) {
			case FROMCLAUSE:
				for (ISQLFragment ref : child.getOwnedFragments())
					if (ref.getType() == EnumFragmentType.TABLEREFERENCE)
						scope.tables.addAll(tableReferences(ref, false));
				break;
			case INTOCLAUSE:
				// SELECT ... INTO names a table to create or variables: only INSERT INTO reads one
				if (statement.getType() == EnumFragmentType.INSERTSTATEMENT)
					for (ISQLFragment ref : child.getOwnedFragments())
						if (ref.getType() == EnumFragmentType.TABLEREFERENCE)
							scope.tables.addAll(tableReferences(ref, true));
				break;
			case TABLEREFERENCE:
				scope.tables.addAll(tableReferences(child, false));
				break;
			case SELECTCLAUSE:
				for (ISQLFragment column : child.getOwnedFragments())
					for (ITokenDescriptor token : SQLFragmentUtil.getSignificantTokens(column))
						if (token.getParentFragment() == column && token.getTokenType() == EnumSQLTypes.ALIAS)
							scope.selectAliases.add(SQLFragmentUtil.unquote(token.getValue()).toUpperCase());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * @return the tables of a table reference fragment: one for an item of a
	 *         FROM list, which the parser splits at commas and joins; several
	 *         for the target of UPDATE a JOIN b ON ..., which it does not split
	 */
	private static List<TableRef> tableReferences(ISQLFragment fragment, boolean insertTarget) {
		List<ITokenDescriptor> own = new ArrayList<ITokenDescriptor>();
		for (ITokenDescriptor token : SQLFragmentUtil.getSignificantTokens(fragment))
			if (token.getParentFragment() == fragment)
				own.add(token);
		List<TableRef> refs = new ArrayList<TableRef>();
		int depth = 0;
		int start = 0;
		for (int i = 0; i <= own.size(); i++) {
			boolean end = i == own.size();
			int type = end ? 0 : own.get(i).getType();
			if (type == GenericLexer.LPAREN)
				depth++;
			else if (type == GenericLexer.RPAREN)
				depth--;
			boolean join = !end && depth == 0 && JOIN_WORDS.contains(SQLFragmentUtil.word(own.get(i)))
					&& (i == 0 || !JOIN_WORDS.contains(SQLFragmentUtil.word(own.get(i - 1))));
			boolean comma = !end && depth == 0 && type == GenericLexer.COMMA && !insertTarget;
			if ((end || join || comma) && i > start) {
				refs.add(tableReference(fragment, own.subList(start, i), insertTarget, refs.isEmpty()));
				start = comma ? i + 1 : i;
			}
			else if (comma)
				start = i + 1;
		}
		if (refs.isEmpty())
			refs.add(new TableRef());
		return refs;
	}

	private static TableRef tableReference(ISQLFragment fragment, List<ITokenDescriptor> own, boolean insertTarget,
			boolean first) {
		TableRef ref = new TableRef();
		int i = 0;
		while (i < own.size() && JOIN_WORDS.contains(SQLFragmentUtil.word(own.get(i)))) {
			String word = SQLFragmentUtil.word(own.get(i++));
			ref.outer |= word.equals("LEFT") || word.equals("RIGHT") || word.equals("FULL"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			ref.explicitJoin |= word.equals("CROSS") || word.equals("NATURAL"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (first) {
			for (ISQLFragment child : fragment.getOwnedFragments()) {
				if (child.getType() != EnumFragmentType.CONDITION)
					continue;
				ref.onCondition = child;
				List<ITokenDescriptor> tokens = SQLFragmentUtil.getSignificantTokens(child);
				ref.explicitJoin |= !tokens.isEmpty() && SQLFragmentUtil.word(tokens.get(0)).equals("USING"); //$NON-NLS-1$
			}
			if (!SQLFragmentUtil.getNestedStatements(fragment).isEmpty()) {
				// a derived table: (SELECT ...) alias
				ITokenDescriptor last = own.isEmpty() ? null : own.get(own.size() - 1);
				if (SQLFragmentUtil.isName(last))
					ref.alias = SQLFragmentUtil.unquote(last.getValue());
				return ref;
			}
		}
		if (i >= own.size() || own.get(i).getType() == GenericLexer.LPAREN)
			return ref;
		SQLNameReference name = SQLNameReference.at(own, i, true);
		if (name == null || name.isCall() && !insertTarget)
			return ref;
		ref.name = name;
		int next = i + 2 * name.size() - 1;
		if (insertTarget || next >= own.size())
			return ref;
		ITokenDescriptor token = own.get(next);
		if (SQLFragmentUtil.word(token).equals("AS") && next + 1 < own.size()) //$NON-NLS-1$
			token = own.get(next + 1);
		if (SQLFragmentUtil.isName(token))
			ref.alias = SQLFragmentUtil.unquote(token.getValue());
		return ref;
	}

	/** @return the scopes of the statement and of the statements nested in it, outer ones first. */
	List<Scope> getScopes() {
		return ordered;
	}

	/** @return the scope of the statement that owns the token. */
	Scope getScope(ITokenDescriptor token) {
		for (ISQLFragment statement = SQLFragmentUtil.getStatement(token); statement != null; statement = SQLFragmentUtil
				.getStatement(statement.getParent())) {
			Scope scope = scopes.get(statement);
			if (scope != null)
				return scope;
		}
		return ordered.isEmpty() ? null : ordered.get(0);
	}

	/**
	 * Finds the catalog tables of the table references.
	 *
	 * @param catalogMetadata the catalog of the server
	 * @param contextCatalog the catalog the statement runs in, or null
	 * @param localNames upper-case names of tables the script itself creates
	 *        or the statement defines (WITH), which the catalog does not have
	 * @param sink told about names the catalog does not have; may be null
	 */
	void resolve(CatalogMetadata catalogMetadata, String contextCatalog, Set<String> localNames, ProblemSink sink)
			throws SQLException {
		this.metadata = catalogMetadata;
		for (Scope scope : ordered)
			for (TableRef ref : scope.tables)
				resolve(ref, contextCatalog, localNames, sink);
	}

	private void resolve(TableRef ref, String contextCatalog, Set<String> localNames, ProblemSink sink)
			throws SQLException {
		SQLNameReference name = ref.name;
		if (name == null)
			return;
		String table = name.getName();
		if (table.startsWith("#") || table.startsWith("@") || name.size() == 1 //$NON-NLS-1$ //$NON-NLS-2$
				&& (localNames.contains(table.toUpperCase()) || table.equalsIgnoreCase("DUAL"))) //$NON-NLS-1$
			return;
		String catalog;
		String schema = null;
		ITokenDescriptor catalogToken = null;
		boolean hasCatalogs = metadata.hasCatalogs();
		if (name.size() >= 3) {
			catalog = name.getPartFromEnd(2);
			schema = name.getPartFromEnd(1);
			catalogToken = name.getTokenFromEnd(2);
		}
		else if (name.size() == 2 && metadata.isCatalogQualifier()) {
			catalog = name.getPartFromEnd(1);
			catalogToken = name.getTokenFromEnd(1);
		}
		else {
			catalog = contextCatalog;
			if (name.size() == 2)
				schema = name.getPartFromEnd(1);
		}
		if (!hasCatalogs)
			catalog = null;
		else if (catalog == null)
			catalog = metadata.getCurrentCatalog();
		if (hasCatalogs && catalog == null)
			return; // no catalog selected: the server would refuse the name itself
		if (!metadata.catalogExists(catalog)) {
			if (catalogToken != null && sink != null)
				sink.missingCatalog(catalogToken, catalog);
			return;
		}
		ref.table = metadata.findTable(catalog, schema, table);
		if (ref.table == null && sink != null)
			sink.missingTable(ref, catalog, schema);
	}

	/**
	 * @return the table reference the qualifier of a column names, looked for in
	 *         the scope and the scopes around it; null when none has the name
	 */
	static TableRef findQualifier(Scope scope, String qualifier) {
		for (Scope s = scope; s != null; s = s.parent)
			for (TableRef ref : s.tables)
				if (ref.isNamedBy(qualifier))
					return ref;
		return null;
	}

	/**
	 * @return the column a name refers to in the scope: by its qualifier, else
	 *         the one column of that name among the tables of the scope and the
	 *         scopes around it; null when it is unknown or ambiguous
	 */
	CatalogMetadata.Column findColumn(Scope scope, SQLNameReference column) throws SQLException {
		TableRef ref = findTable(scope, column);
		return ref == null || ref.table == null ? null
				: metadata.getColumns(ref.table).get(column.getName().toUpperCase());
	}

	/**
	 * @return the table reference whose table has the column the name refers
	 *         to; null when it is unknown or ambiguous
	 */
	TableRef findTable(Scope scope, SQLNameReference column) throws SQLException {
		if (metadata == null || scope == null)
			return null;
		if (column.size() >= 2)
			return findQualifier(scope, column.getPartFromEnd(1));
		String key = column.getName().toUpperCase();
		for (Scope s = scope; s != null; s = s.parent) {
			TableRef found = null;
			for (TableRef ref : s.tables) {
				if (ref.table == null)
					return null;
				if (metadata.getColumns(ref.table).containsKey(key)) {
					if (found != null)
						return null;
					found = ref;
				}
			}
			if (found != null)
				return found;
		}
		return null;
	}
}
