package com.lanronia.sqleditor.core.framework.util;

import com.idera.sql.model.infrastructure.EnumSQLTypes;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;
import com.idera.sqlparsers.GenericLexer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A name as written in SQL: its parts separated by dots (catalog.schema.table,
 * table.column, ...), the tokens it is made of and the tokens around it.
 */
public final class SQLNameReference {

	private final List<ITokenDescriptor> parts;
	private final ITokenDescriptor previous;
	private final ITokenDescriptor next;
	private final boolean star;
	private final boolean call;

	private SQLNameReference(List<ITokenDescriptor> parts, ITokenDescriptor previous, ITokenDescriptor next,
			boolean star, boolean call) {
		this.parts = parts;
		this.previous = previous;
		this.next = next;
		this.star = star;
		this.call = call;
	}

	/**
	 * Finds the names in a list of significant tokens. A name starts with an
	 * identifier, or with a keyword followed by a dot; a part after a dot may
	 * be a keyword too (mysql.user).
	 *
	 * @param tokens significant tokens, in order
	 * @return the names, in order
	 */
	public static List<SQLNameReference> find(List<ITokenDescriptor> tokens) {
		List<SQLNameReference> names = new ArrayList<SQLNameReference>();
		for (int i = 0; i < tokens.size(); i++) {
			SQLNameReference name = at(tokens, i);
			if (name != null) {
				names.add(name);
				i += 2 * name.size() - 2 + (name.star ? 2 : 0);
			}
		}
		return names;
	}

	/**
	 * @param tokens significant tokens, in order
	 * @param index the index of the first token of the name
	 * @return the name that starts at the index, or null when none does
	 */
	public static SQLNameReference at(List<ITokenDescriptor> tokens, int index) {
		return at(tokens, index, false);
	}

	/**
	 * @param tokens significant tokens, in order
	 * @param index the index of the first token of the name
	 * @param keywordName true when a keyword there is a name too (a table named user)
	 * @return the name that starts at the index, or null when none does
	 */
	public static SQLNameReference at(List<ITokenDescriptor> tokens, int index, boolean keywordName) {
		ITokenDescriptor first = tokens.get(index);
		if (!SQLFragmentUtil.isName(first)
				&& !(SQLFragmentUtil.isKeyword(first) && (keywordName || isDot(tokens, index + 1))))
			return null;
		List<ITokenDescriptor> parts = new ArrayList<ITokenDescriptor>();
		parts.add(first);
		int i = index;
		boolean star = false;
		while (isDot(tokens, i + 1) && i + 2 < tokens.size()) {
			ITokenDescriptor part = tokens.get(i + 2);
			if (part.getType() == GenericLexer.STAR) {
				star = true;
				break;
			}
			if (!SQLFragmentUtil.isName(part) && !SQLFragmentUtil.isKeyword(part))
				break;
			parts.add(part);
			i += 2;
		}
		int after = i + 1 + (star ? 2 : 0);
		// a parenthesis after the name opens the arguments of a call, unless it is the Oracle outer join (+)
		boolean call = !star && after < tokens.size() && tokens.get(after).getType() == GenericLexer.LPAREN
				&& !(after + 2 < tokens.size() && tokens.get(after + 1).getType() == GenericLexer.PLUS
						&& tokens.get(after + 2).getType() == GenericLexer.RPAREN);
		return new SQLNameReference(Collections.unmodifiableList(parts), index > 0 ? tokens.get(index - 1) : null,
				after < tokens.size() ? tokens.get(after) : null, star, call);
	}

	private static boolean isDot(List<ITokenDescriptor> tokens, int index) {
		return index < tokens.size() && tokens.get(index).getType() == GenericLexer.DOT;
	}

	/** @return the number of parts. */
	public int size() {
		return parts.size();
	}

	/** @return the part, unquoted; parts are counted from 0, the first. */
	public String getPart(int index) {
		return SQLFragmentUtil.unquote(parts.get(index).getValue());
	}

	/** @return the part counted from the end: 0 is the name itself, 1 its qualifier... or null. */
	public String getPartFromEnd(int index) {
		return index < parts.size() ? getPart(parts.size() - 1 - index) : null;
	}

	/** @return the token of the part counted from the end, or null. */
	public ITokenDescriptor getTokenFromEnd(int index) {
		return index < parts.size() ? parts.get(parts.size() - 1 - index) : null;
	}

	/** @return the last part, unquoted. */
	public String getName() {
		return getPart(parts.size() - 1);
	}

	/** @return the token of the last part. */
	public ITokenDescriptor getNameToken() {
		return parts.get(parts.size() - 1);
	}

	/** @return true for name.* */
	public boolean isStar() {
		return star;
	}

	/** @return true when a parenthesis follows: a function or procedure call (not the outer join mark (+)). */
	public boolean isCall() {
		return call;
	}

	/** @return the significant token before the name, or null. */
	public ITokenDescriptor getPrevious() {
		return previous;
	}

	/** @return the significant token after the name (after .* for name.*), or null. */
	public ITokenDescriptor getNext() {
		return next;
	}

	/**
	 * @return the role the parser gave the name: that of its last identifier
	 *         part (a keyword part has none of its own)
	 */
	public EnumSQLTypes getRole() {
		for (int i = parts.size() - 1; i >= 0; i--)
			if (SQLFragmentUtil.isName(parts.get(i)))
				return parts.get(i).getTokenType();
		return EnumSQLTypes.NONE;
	}

	/**
	 * @return true for a name the parser took for a column: not a call, not
	 *         name.* (a column marked with the outer join (+) the parser takes
	 *         for a routine)
	 */
	public boolean isColumn() {
		EnumSQLTypes role = getRole();
		return !call && !star && (role == EnumSQLTypes.COLUMN || role == EnumSQLTypes.ROUTINE);
	}

	/** @return the name as written. */
	public String getText() {
		StringBuilder text = new StringBuilder();
		for (ITokenDescriptor part : parts) {
			if (text.length() > 0)
				text.append('.');
			text.append(part.getValue());
		}
		return text.toString();
	}

	@Override
	public String toString() {
		return getText() + (star ? ".*" : ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
