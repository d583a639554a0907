/*
 * Stand-in for the maker's SQL library (com.idera.sql), which cannot be had: a small
 * replacement written from its callers in this plug-in.
 */
package com.idera.sql.parsingframework;

import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumSQLTypes;
import com.idera.sql.model.infrastructure.EnumTokenClass;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;
import com.idera.sql.utils.TokenUtils;

/**
 * A token of the parsed text.
 */
public class Token implements ITokenDescriptor {

	final int position;
	final String value;
	final int type;
	EnumSQLTypes role = EnumSQLTypes.NONE;
	ISQLFragment parent;

	Token(int position, String value, int type) {
		this.position = position;
		this.value = value;
		this.type = type;
	}

	public int getStreamPosition() {
		return position;
	}

	public int getLength() {
		return value.length();
	}

	int getEnd() {
		return position + value.length();
	}

	public String getValue() {
		return value;
	}

	public int getType() {
		return type;
	}

	public ISQLFragment getParentFragment() {
		return parent;
	}

	public boolean containsPos(int pos) {
		return pos >= position && pos < getEnd();
	}

	public EnumSQLTypes getTokenType() {
		return role;
	}

	public EnumTokenClass getTokenClass() {
		return TokenUtils.isWS(this) ? EnumTokenClass.WHITESPACE
				: TokenUtils.isComment(this) ? EnumTokenClass.COMMENT : EnumTokenClass.TOKEN;
	}

	/** @return true for white space and comments. */
	boolean isTrivia() {
		return getTokenClass() != EnumTokenClass.TOKEN;
	}

	/** @return the upper-case text of a keyword or plain name, "" for anything else. */
	String word() {
		return type == TokenUtils.IDENTIFIER || type >= TokenUtils.FIRST_KEYWORD ? value.toUpperCase() : "";
	}

	@Override
	public String toString() {
		return value;
	}
}
