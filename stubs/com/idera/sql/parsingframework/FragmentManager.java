/*
 * Stand-in for the maker's SQL library (com.idera.sql), which cannot be had: a small
 * replacement written from its callers in this plug-in.
 */
package com.idera.sql.parsingframework;

import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.ifaces.IStatementContainer;
import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.idera.sqlparsers.GenericLexer;
import com.idera.sqlparsers.LexerFactory;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import antlr.TokenStreamException;

/**
 * Parses a script of one dialect into its statements.
 */
public class FragmentManager implements IFragmentManager {

	private final EnumParserVersion version;
	private String text = "";
	private List<Fragment.Statement> statements = Collections.emptyList();

	public FragmentManager(EnumParserVersion version) {
		this.version = version;
	}

	public void parse(String sql) throws IOException {
		List<Token> tokens = new ArrayList<Token>();
		GenericLexer lexer = LexerFactory.getLexer(version, new StringReader(sql));
		int position = 0;
		try {
			for (antlr.Token t = lexer.nextToken(); t.getType() != antlr.Token.EOF_TYPE; t = lexer.nextToken()) {
				tokens.add(new Token(position, t.getText(), t.getType()));
				position += t.getText().length();
			}
		}
		catch (TokenStreamException e) {
			throw new IOException(e.getMessage(), e);
		}
		text = sql;
		statements = new StatementParser(version, tokens).parse();
	}

	public void parse(File file) throws IOException {
		parse(new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset()));
	}

	public String getText() {
		return text;
	}

	public EnumParserVersion getParserType() {
		return version;
	}

	public IStatementContainer[] getStatements() {
		return statements.toArray(new IStatementContainer[statements.size()]);
	}

	public int getStatementCount() {
		return statements.size();
	}

	public IStatementContainer getStatement(int index) {
		return statements.get(index);
	}

	public IStatementContainer getLastStatement() {
		return statements.isEmpty() ? null : statements.get(statements.size() - 1);
	}

	public IStatementContainer getStatementAtStreamPos(int position) {
		int index = getStatementIndexAtStreamPos(position);
		return index < 0 ? null : statements.get(index);
	}

	public int getStatementIndexAtStreamPos(int position) {
		for (int i = 0; i < statements.size(); i++)
			if (statements.get(i).containsStreamPosition(position))
				return i;
		// the end of the text belongs to the last statement
		Fragment.Statement last = statements.isEmpty() ? null : statements.get(statements.size() - 1);
		if (last != null && position >= last.getStart() && position <= text.length())
			return statements.size() - 1;
		return -1;
	}
}
