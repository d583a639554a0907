package com.lanronia.sqleditor.core.framework.util;

import com.idera.sql.model.commands.ifaces.dml.IDMLStatement;
import com.idera.sql.model.ifaces.ISQLCommand;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.model.infrastructure.EnumTokenClass;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;
import com.idera.sql.utils.TokenUtils;
import com.idera.sqlparsers.GenericLexer;

import java.util.ArrayList;
import java.util.List;

/**
 * Questions on the fragment tree of parsed SQL: what kind of statement a
 * fragment is, what folds, and the tokens and sub-fragments of a fragment.
 */
public final class SQLFragmentUtil {

	private SQLFragmentUtil() {
	}

	/**
	 * @return true for a statement that is not sent to the server: a batch
	 *         separator (GO, /) or comments only
	 */
	public static boolean isNonExecutableStatement(ISQLFragment statement) {
		if (statement == null)
			return true;
		EnumFragmentType type = statement.getType();
		if (type == EnumFragmentType.BATCHSEPARATOR || type == EnumFragmentType.COMMENT)
			return true;
		for (ITokenDescriptor token : statement.getTokens())
			if (token.getTokenClass() == EnumTokenClass.TOKEN && !TokenUtils.isDelimiter(token))
				return false;
		return true;
	}

	/** @return true for a statement that changes the catalog the next statements run in (USE). */
	public static boolean isContextChangeStatement(ISQLFragment statement) {
		return statement != null && statement.getType() == EnumFragmentType.USESTATEMENT;
	}

	/**
	 * @return the catalog a USE statement switches to, unquoted; null for
	 *         another statement
	 */
	public static String getContextCatalog(ISQLFragment statement) {
		if (!isContextChangeStatement(statement))
			return null;
		List<ITokenDescriptor> tokens = getSignificantTokens(statement);
		for (int i = 0; i + 1 < tokens.size(); i++)
			if ("USE".equalsIgnoreCase(tokens.get(i).getValue())) //$NON-NLS-1$
				return unquote(tokens.get(i + 1).getValue());
		return null;
	}

	/**
	 * @return true for a fragment that gets a fold of its own: a statement of
	 *         the script (except batch separators) or a statement nested in one
	 *         (subquery, UNION branch, block)
	 */
	public static boolean canFold(ISQLFragment fragment) {
		if (fragment == null || fragment.getType() == EnumFragmentType.BATCHSEPARATOR)
			return false;
		return fragment.getParent() == null || isStatement(fragment);
	}

	/**
	 * @return the nearest fragments below the fragment that fold (see
	 *         canFold), in their order: the statements nested in it, not the
	 *         clauses between
	 */
	public static ArrayList<ISQLFragment> getFoldableChildren(ISQLFragment fragment) {
		ArrayList<ISQLFragment> children = new ArrayList<ISQLFragment>();
		if (fragment != null)
			collectFoldable(fragment, children);
		return children;
	}

	private static void collectFoldable(ISQLFragment fragment, List<ISQLFragment> found) {
		for (ISQLFragment child : fragment.getOwnedFragments()) {
			if (canFold(child))
				found.add(child);
			else
				collectFoldable(child, found);
		}
	}

	/**
	 * @return the length of the fragment's SQL from getSQLStart(), without
	 *         the white space at its end
	 */
	public static int getLengthNoTrailingWS(ISQLFragment fragment) {
		int start = fragment.getSQLStart();
		int end = start + fragment.getSQLLength();
		List<ITokenDescriptor> tokens = fragment.getTokens();
		for (int i = tokens.size() - 1; i >= 0; i--) {
			ITokenDescriptor token = tokens.get(i);
			if (token.getStreamPosition() >= end)
				continue;
			if (TokenUtils.isWS(token)) {
				end = Math.min(end, token.getStreamPosition());
				continue;
			}
			end = Math.min(end, token.getStreamPosition() + token.getLength());
			break;
		}
		return Math.max(0, end - start);
	}

	/**
	 * @return true for a fragment that is a statement of its own: a script
	 *         statement or a SELECT, INSERT, UPDATE, DELETE or block nested in
	 *         another
	 */
	public static boolean isStatement(ISQLFragment fragment) {
		if (fragment == null)
			return false;
		if (fragment.getParent() == null || fragment instanceof IDMLStatement)
			return true;
		switch (fragment.getType()) {
		case SELECTSTATEMENT:
		case INSERTSTATEMENT:
		case UPDATESTATEMENT:
		case DELETESTATEMENT:
		case MERGESTATEMENT:
		case BLOCK:
			return true;
		default:
			return fragment instanceof ISQLCommand;
		}
	}

	/** @return the statement that owns the fragment: itself, when it is one, or its nearest statement ancestor. */
	public static ISQLFragment getStatement(ISQLFragment fragment) {
		ISQLFragment f = fragment;
		while (f != null && !isStatement(f))
			f = f.getParent();
		return f;
	}

	/** @return the statement that owns the token (not counting the statements nested in it). */
	public static ISQLFragment getStatement(ITokenDescriptor token) {
		return token == null ? null : getStatement(token.getParentFragment());
	}

	/**
	 * @return the tokens of the fragment's SQL that are neither white space
	 *         nor comments, in order
	 */
	public static List<ITokenDescriptor> getSignificantTokens(ISQLFragment fragment) {
		List<ITokenDescriptor> significant = new ArrayList<ITokenDescriptor>();
		int start = fragment.getSQLStart();
		int end = start + fragment.getSQLLength();
		for (ITokenDescriptor token : fragment.getTokens())
			if (token.getTokenClass() == EnumTokenClass.TOKEN && token.getStreamPosition() >= start
					&& token.getStreamPosition() < end)
				significant.add(token);
		return significant;
	}

	/**
	 * @return the significant tokens of the fragment that belong to its own
	 *         statement, not to a statement nested in it
	 */
	public static List<ITokenDescriptor> getStatementTokens(ISQLFragment fragment) {
		ISQLFragment statement = getStatement(fragment);
		List<ITokenDescriptor> tokens = new ArrayList<ITokenDescriptor>();
		for (ITokenDescriptor token : getSignificantTokens(fragment))
			if (getStatement(token) == statement)
				tokens.add(token);
		return tokens;
	}

	/**
	 * @return the fragments of the type below the fragment, in order, not
	 *         looking into the statements nested in it
	 */
	public static List<ISQLFragment> findFragments(ISQLFragment fragment, EnumFragmentType type) {
		List<ISQLFragment> found = new ArrayList<ISQLFragment>();
		collect(fragment, type, found);
		return found;
	}

	private static void collect(ISQLFragment fragment, EnumFragmentType type, List<ISQLFragment> found) {
		for (ISQLFragment child : fragment.getOwnedFragments()) {
			if (isStatement(child))
				continue;
			if (child.getType() == type)
				found.add(child);
			collect(child, type, found);
		}
	}

	/**
	 * @return the statements nested in the fragment that are not nested in
	 *         another of them (subqueries, UNION branches, INSERT ... SELECT)
	 */
	public static List<ISQLFragment> getNestedStatements(ISQLFragment fragment) {
		List<ISQLFragment> found = new ArrayList<ISQLFragment>();
		collectStatements(fragment, found);
		return found;
	}

	private static void collectStatements(ISQLFragment fragment, List<ISQLFragment> found) {
		for (ISQLFragment child : fragment.getOwnedFragments()) {
			if (isStatement(child))
				found.add(child);
			else
				collectStatements(child, found);
		}
	}

	/** @return true for a name token: a plain or quoted identifier. */
	public static boolean isName(ITokenDescriptor token) {
		return token != null
				&& (token.getType() == GenericLexer.IDENTIFIER || token.getType() == GenericLexer.QUOTED_IDENTIFIER);
	}

	/** @return true for a keyword token. */
	public static boolean isKeyword(ITokenDescriptor token) {
		return token != null && token.getType() >= GenericLexer.FIRST_KEYWORD;
	}

	/** @return true for a string literal token. */
	public static boolean isString(ITokenDescriptor token) {
		if (token == null)
			return false;
		int type = token.getType();
		return type == GenericLexer.STRING || type == GenericLexer.NATIONAL_STRING
				|| type == GenericLexer.BINARY_STRING || type == GenericLexer.DQ_STRING;
	}

	/** @return the upper-case text of a keyword or plain identifier token, "" for any other. */
	public static String word(ITokenDescriptor token) {
		if (token == null || !(token.getType() == GenericLexer.IDENTIFIER || isKeyword(token)))
			return ""; //$NON-NLS-1$
		return token.getValue().toUpperCase();
	}

	/**
	 * @return the identifier without its quotes ("x", `x`, [x]), doubled
	 *         closing quotes made single
	 */
	public static String unquote(String identifier) {
		if (identifier == null || identifier.length() < 2)
			return identifier;
		char first = identifier.charAt(0);
		char last = identifier.charAt(identifier.length() - 1);
		if ((first == '"' || first == '`') && last == first) {
			String quote = String.valueOf(first);
			return identifier.substring(1, identifier.length() - 1).replace(quote + quote, quote);
		}
		if (first == '[' && last == ']')
			return identifier.substring(1, identifier.length() - 1).replace("]]", "]"); //$NON-NLS-1$ //$NON-NLS-2$
		return identifier;
	}
}
