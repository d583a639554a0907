/*
 * Stand-in for the maker's SQL library (com.idera.sql), which cannot be had: a small
 * replacement written from its callers in this plug-in.
 */
package com.idera.sql.parsingframework.ifaces;

/**
 * An object handed out while walking a parse tree.
 */
public interface IParserObject {

	enum EnumParserObject {
		FRAGMENT_WALKER
	}

	EnumParserObject getObjectType();
}
