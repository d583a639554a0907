/*
 * Stand-in for the maker's SQL library (com.idera.sql), which cannot be had: a small
 * replacement written from its callers in this plug-in.
 */
package com.idera.sql.parsingframework;

import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.idera.sql.model.infrastructure.EnumSQLTypes;
import com.idera.sqlparsers.GenericLexer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Splits the tokens of a script into statements, types each statement by its
 * keywords and gives the DML statements a shallow tree: clauses, select
 * columns, table references, conditions and expressions, with nested selects.
 * <p>
 * A statement ends at a ';' outside parentheses and blocks, at a line holding
 * only GO (SQL Server, Sybase) or '/' (Oracle), and in SQL Server and Sybase
 * also at a blank line. Procedures, functions, triggers, packages and
 * anonymous blocks end after their last END (Oracle: END [name];), in SQL
 * Server and Sybase at GO.
 */
final class StatementParser {

	private static final Set<String> CLAUSES = words("SELECT FROM WHERE GROUP HAVING ORDER LIMIT OFFSET FETCH "
			+ "UNION INTERSECT EXCEPT MINUS INTO FOR");
	private static final Set<String> JOINS = words("JOIN INNER LEFT RIGHT FULL CROSS NATURAL OUTER STRAIGHT_JOIN");
	private static final Set<String> TABLE_WORDS = words("FROM JOIN INTO UPDATE TABLE TRUNCATE STRAIGHT_JOIN");
	private static final Set<String> ROUTINE_WORDS = words("PROCEDURE PROC FUNCTION EXEC EXECUTE CALL TRIGGER");
	private static final Set<String> END_FOLLOWERS = words("IF LOOP WHILE REPEAT FOR");
	private static final Set<String> OTHER_STATEMENTS = words("LOCK COMMENT RENAME PRINT RAISERROR IF WHILE RETURN "
			+ "FETCH OPEN CLOSE ANALYZE OPTIMIZE KILL FLUSH LOAD HANDLER DO RELEASE PURGE CHECKPOINT DBCC WAITFOR "
			+ "THROW REPAIR CHECK CHECKSUM CACHE RESET INSTALL UNINSTALL PREPARE DEALLOCATE SIGNAL RESIGNAL GET "
			+ "DECLARE VALUES REORG RUNSTATS EXPLAIN");
	private static final Set<String> OBJECTS = words("TABLE VIEW INDEX PROCEDURE FUNCTION TRIGGER PACKAGE TYPE "
			+ "SEQUENCE SCHEMA DATABASE USER ROLE SYNONYM SESSION EVENT");
	private static final Set<String> NO_WORDS = new HashSet<String>();
	private static final Set<String> COMPARISONS = words("LIKE IN IS BETWEEN REGEXP RLIKE");

	private final EnumParserVersion version;
	private final List<Token> tokens;
	private final List<Fragment.Statement> statements = new ArrayList<Fragment.Statement>();

	StatementParser(EnumParserVersion version, List<Token> tokens) {
		this.version = version;
		this.tokens = tokens;
	}

	private static Set<String> words(String list) {
		return new HashSet<String>(Arrays.asList(list.split(" ")));
	}

	private boolean isTSQL() {
		return version.isSqlServer() || version.isSybase();
	}

	List<Fragment.Statement> parse() {
		int from = 0;
		int first = -1;
		int last = -1;
		int parens = 0;
		int block = 0;
		boolean procedural = false;
		boolean packageOpened = false;
		List<String> head = new ArrayList<String>();
		for (int i = 0; i < tokens.size(); i++) {
			Token t = tokens.get(i);
			if (t.isTrivia())
				continue;
			boolean separator = (isTSQL() && t.word().equals("GO") || version.isOracle() && t.value.equals("/"))
					&& aloneOnLine(i);
			if (first >= 0 && separator && version.isOracle() && parens == 0) {
				// '/' runs the statement before it: it is its terminator
				statement(from, i + 1, first, last + 1);
				from = i + 1;
				first = -1;
				continue;
			}
			if (first >= 0 && (separator || isTSQL() && !procedural && parens == 0 && block == 0
					&& blankLineBetween(last, i))) {
				statement(from, last + 1, first, last + 1);
				from = last + 1;
				first = -1;
			}
			if (separator) {
				statements.add(new Fragment.Statement(EnumFragmentType.BATCHSEPARATOR, tokens, from, i + 1, i, i + 1));
				from = i + 1;
				continue;
			}
			if (first < 0) {
				first = i;
				last = i - 1;
				parens = 0;
				block = 0;
				procedural = false;
				packageOpened = false;
				head.clear();
			}
			String word = t.word();
			if (head.size() < 8 && t.type != GenericLexer.LPAREN)
				head.add(word.isEmpty() ? t.value : word);
			if (head.size() <= 8)
				procedural = procedural || isProcedural(head);
			if (t.type == GenericLexer.LPAREN)
				parens++;
			else if (t.type == GenericLexer.RPAREN)
				parens--;
			else if (word.equals("BEGIN") && !isTransactionBegin(i)) {
				block++;
				procedural = true;
			}
			else if (word.equals("CASE") && !previousWord(i).equals("END"))
				block++;
			else if (word.equals("END") && !END_FOLLOWERS.contains(nextWord(i)))
				block = Math.max(0, block - 1);
			else if ((word.equals("AS") || word.equals("IS")) && !packageOpened && version.isOracle()
					&& head.contains("PACKAGE")) {
				packageOpened = true;
				block++;
			}
			if (t.type == GenericLexer.SEMI && endsStatement(i, block, procedural, head)) {
				statement(from, i + 1, first, last + 1);
				from = i + 1;
				first = -1;
				continue;
			}
			last = i;
		}
		if (first >= 0)
			statement(from, tokens.size(), first, last + 1);
		else if (from < tokens.size()) {
			int sqlFrom = -1;
			int sqlTo = -1;
			for (int i = from; i < tokens.size(); i++) {
				if (!tokens.get(i).isTrivia() || tokens.get(i).getTokenClass() == com.idera.sql.model.infrastructure.EnumTokenClass.COMMENT) {
					sqlFrom = sqlFrom < 0 ? i : sqlFrom;
					sqlTo = i + 1;
				}
			}
			if (sqlFrom >= 0)
				statements.add(new Fragment.Statement(EnumFragmentType.COMMENT, tokens, from, tokens.size(), sqlFrom, sqlTo));
		}
		return statements;
	}

	private boolean endsStatement(int semi, int block, boolean procedural, List<String> head) {
		if (block > 0)
			return false;
		if (!procedural)
			return true;
		if (isTSQL())
			return !head.get(0).equals("CREATE") && !head.get(0).equals("ALTER");
		if (!version.isOracle())
			return true;
		// Oracle: a block ends with END [name];
		int p = previousSignificant(semi);
		if (p >= 0 && tokens.get(p).word().equals("END"))
			return true;
		int q = p >= 0 ? previousSignificant(p) : -1;
		return q >= 0 && tokens.get(q).word().equals("END");
	}

	private boolean isProcedural(List<String> head) {
		if (head.isEmpty())
			return false;
		String w = head.get(0);
		if (w.equals("DECLARE"))
			return version.isOracle() || version.isDB2();
		if (!w.equals("CREATE") && !(w.equals("ALTER") && isTSQL()))
			return false;
		String object = objectWord(head);
		return object.equals("PROCEDURE") || object.equals("FUNCTION") || object.equals("TRIGGER")
				|| object.equals("PACKAGE") || object.equals("PACKAGEBODY") || object.equals("TYPEBODY");
	}

	/** the kind of object that a CREATE, ALTER or DROP names, after its modifiers */
	private static String objectWord(List<String> words) {
		for (int i = 1; i < words.size(); i++) {
			String w = words.get(i);
			String next = i + 1 < words.size() ? words.get(i + 1) : "";
			if (w.equals("PROC"))
				return "PROCEDURE";
			if (w.equals("MATERIALIZED"))
				return "VIEW";
			if ((w.equals("PACKAGE") || w.equals("TYPE")) && next.equals("BODY"))
				return w + "BODY";
			if (OBJECTS.contains(w))
				return w;
		}
		return "";
	}

	/** BEGIN TRAN[SACTION] / BEGIN WORK / BEGIN; start a transaction, not a block */
	private boolean isTransactionBegin(int i) {
		String next = nextWord(i);
		int n = nextSignificant(i);
		return next.equals("TRAN") || next.equals("TRANSACTION") || next.equals("WORK") || n < 0
				|| tokens.get(n).type == GenericLexer.SEMI && !version.isOracle();
	}

	private boolean aloneOnLine(int i) {
		boolean before = i == 0 || tokens.get(i - 1).type == GenericLexer.WS && tokens.get(i - 1).value.indexOf('\n') >= 0;
		boolean after = i + 1 == tokens.size() || tokens.get(i + 1).type == GenericLexer.SL_COMMENT
				|| tokens.get(i + 1).type == GenericLexer.WS
						&& (tokens.get(i + 1).value.indexOf('\n') >= 0 || i + 2 == tokens.size());
		return before && after;
	}

	private boolean blankLineBetween(int a, int b) {
		for (int i = a + 1; i < b; i++) {
			String v = tokens.get(i).value;
			if (tokens.get(i).type == GenericLexer.WS && v.indexOf('\n') != v.lastIndexOf('\n'))
				return true;
		}
		return false;
	}

	private int nextSignificant(int i) {
		for (int j = i + 1; j < tokens.size(); j++)
			if (!tokens.get(j).isTrivia())
				return j;
		return -1;
	}

	private int previousSignificant(int i) {
		for (int j = i - 1; j >= 0; j--)
			if (!tokens.get(j).isTrivia())
				return j;
		return -1;
	}

	private String nextWord(int i) {
		int n = nextSignificant(i);
		return n < 0 ? "" : tokens.get(n).word();
	}

	private String previousWord(int i) {
		int p = previousSignificant(i);
		return p < 0 ? "" : tokens.get(p).word();
	}

	// ---------------------------------------------------------------- statements

	private void statement(int from, int to, int sqlFrom, int sqlTo) {
		List<Integer> sig = significant(sqlFrom, sqlTo);
		EnumFragmentType type = classify(sig);
		Fragment.Statement statement;
		if (type == EnumFragmentType.UNKNOWN || !balanced(sqlFrom, to))
			statement = new Fragment.ErrorStatement(tokens, from, to, sqlFrom, sqlTo);
		else if (type == EnumFragmentType.SELECTSTATEMENT)
			statement = new Fragment.SelectStatement(tokens, from, to, sqlFrom, sqlTo);
		else if (type == EnumFragmentType.INSERTSTATEMENT || type == EnumFragmentType.UPDATESTATEMENT
				|| type == EnumFragmentType.DELETESTATEMENT || type == EnumFragmentType.MERGESTATEMENT)
			statement = new Fragment.DMLStatement(type, tokens, from, to, sqlFrom, sqlTo);
		else
			statement = new Fragment.Statement(type, tokens, from, to, sqlFrom, sqlTo);
		statements.add(statement);
		if (statement instanceof Fragment.ErrorStatement)
			return;
		assignRoles(sqlFrom, sqlTo);
		switch (type) {
		case SELECTSTATEMENT:
			select(statement, sqlFrom, sqlTo);
			break;
		case INSERTSTATEMENT:
		case UPDATESTATEMENT:
		case DELETESTATEMENT:
			dml(statement, sqlFrom, sqlTo);
			break;
		default:
			break;
		}
	}

	private List<Integer> significant(int from, int to) {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = from; i < to; i++)
			if (!tokens.get(i).isTrivia())
				list.add(i);
		return list;
	}

	private boolean balanced(int from, int to) {
		int depth = 0;
		for (int i = from; i < to; i++) {
			Token t = tokens.get(i);
			if (t.type == GenericLexer.LPAREN)
				depth++;
			else if (t.type == GenericLexer.RPAREN && --depth < 0)
				return false;
			else if (t.type == GenericLexer.ML_COMMENT_UNTERMINATED || !terminated(t))
				return false;
		}
		return depth == 0;
	}

	/** @return false for a string or quoted name that the text ends inside */
	private boolean terminated(Token t) {
		if (t.type < GenericLexer.STRING && t.type != GenericLexer.QUOTED_IDENTIFIER || t.type > GenericLexer.DQ_STRING)
			return true;
		String v = t.value;
		char open = v.charAt(t.type == GenericLexer.NATIONAL_STRING || t.type == GenericLexer.BINARY_STRING ? 1 : 0);
		char close = open == '[' ? ']' : open;
		for (int i = v.indexOf(open) + 1; i < v.length(); i++) {
			char c = v.charAt(i);
			if (c == '\\' && version.isMySQL() && t.type != GenericLexer.QUOTED_IDENTIFIER)
				i++;
			else if (c == close && i + 1 < v.length() && v.charAt(i + 1) == close)
				i++;
			else if (c == close)
				return i == v.length() - 1;
		}
		return false;
	}

	private String word(List<Integer> sig, int n) {
		return n < sig.size() ? tokens.get(sig.get(n)).word() : "";
	}

	private EnumFragmentType classify(List<Integer> sig) {
		int n = 0;
		while (n < sig.size() && tokens.get(sig.get(n)).type == GenericLexer.LPAREN)
			n++;
		String w = word(sig, n);
		if (w.equals("SELECT") || w.equals("WITH"))
			return EnumFragmentType.SELECTSTATEMENT;
		if (n > 0)
			return EnumFragmentType.UNKNOWN;
		if (w.equals("INSERT") || w.equals("REPLACE") && version.isMySQL())
			return EnumFragmentType.INSERTSTATEMENT;
		if (w.equals("UPDATE"))
			return EnumFragmentType.UPDATESTATEMENT;
		if (w.equals("DELETE"))
			return EnumFragmentType.DELETESTATEMENT;
		if (w.equals("MERGE"))
			return EnumFragmentType.MERGESTATEMENT;
		if (w.equals("CREATE") || w.equals("ALTER") || w.equals("DROP"))
			return ddl(w, sig);
		if (w.equals("EXEC") || w.equals("EXECUTE"))
			return EnumFragmentType.EXECUTE;
		if (w.equals("CALL"))
			return EnumFragmentType.CALL;
		if (w.equals("USE"))
			return EnumFragmentType.USESTATEMENT;
		if (w.equals("SET"))
			return EnumFragmentType.SETSTATEMENT;
		if (w.equals("BEGIN"))
			return isTransactionBegin(sig.get(0)) ? EnumFragmentType.TRANSACTIONSTATEMENT : EnumFragmentType.BLOCK;
		if (w.equals("DECLARE") && (version.isOracle() || version.isDB2()))
			return EnumFragmentType.BLOCK;
		if (w.equals("COMMIT") || w.equals("ROLLBACK") || w.equals("SAVEPOINT") || w.equals("START")
				&& word(sig, 1).equals("TRANSACTION") || w.equals("SAVE") && isTSQL())
			return EnumFragmentType.TRANSACTIONSTATEMENT;
		if (w.equals("GRANT"))
			return EnumFragmentType.GRANTSTATEMENT;
		if (w.equals("REVOKE"))
			return EnumFragmentType.REVOKESTATEMENT;
		if (w.equals("TRUNCATE"))
			return EnumFragmentType.TRUNCATESTATEMENT;
		if (w.equals("SHOW") || w.equals("DESCRIBE") || w.equals("DESC") && !version.isOracle())
			return EnumFragmentType.SHOWSTATEMENT;
		if (OTHER_STATEMENTS.contains(w))
			return EnumFragmentType.OTHERSTATEMENT;
		if (isTSQL() && !sig.isEmpty() && tokens.get(sig.get(0)).type == GenericLexer.IDENTIFIER)
			return EnumFragmentType.EXECUTENOKEYWORD;
		return EnumFragmentType.UNKNOWN;
	}

	private EnumFragmentType ddl(String verb, List<Integer> sig) {
		List<String> words = new ArrayList<String>();
		for (int n = 0; n < sig.size() && n < 12; n++)
			words.add(tokens.get(sig.get(n)).word().isEmpty() ? tokens.get(sig.get(n)).value : tokens.get(sig.get(n)).word());
		String object = objectWord(words);
		if (object.equals("TYPEBODY"))
			object = "TYPE";
		try {
			return EnumFragmentType.valueOf(verb + object);
		}
		catch (IllegalArgumentException e) {
			return EnumFragmentType.valueOf(verb + "OTHER");
		}
	}

	// ---------------------------------------------------------------- roles of names

	/**
	 * Gives each name chain (a.b.c) its role from the words before and after it.
	 */
	private void assignRoles(int from, int to) {
		String verb = tokens.get(from).word();
		boolean ddl = verb.equals("CREATE") || verb.equals("ALTER") || verb.equals("DROP");
		int depth = 0;
		int fromDepth = -1;
		boolean onCondition = false;
		for (int i = from; i < to; i++) {
			Token t = tokens.get(i);
			if (t.type == GenericLexer.LPAREN)
				depth++;
			else if (t.type == GenericLexer.RPAREN && --depth < fromDepth)
				fromDepth = -1;
			else if (t.type == GenericLexer.COMMA && depth == fromDepth)
				onCondition = false;
			if (t.type >= GenericLexer.FIRST_KEYWORD) {
				t.role = EnumSQLTypes.KEYWORD;
				String w = t.word();
				if (TABLE_WORDS.contains(w)) {
					fromDepth = depth;
					onCondition = false;
				}
				else if (w.equals("ON") && depth == fromDepth)
					onCondition = true;
				else if ((CLAUSES.contains(w) || w.equals("SET") || w.equals("VALUES")) && depth <= fromDepth)
					fromDepth = -1;
				continue;
			}
			if (!isName(t))
				continue;
			List<Token> chain = new ArrayList<Token>();
			int j = i;
			while (true) {
				chain.add(tokens.get(j));
				int dot = nextSignificant(j);
				if (dot < 0 || dot >= to || tokens.get(dot).type != GenericLexer.DOT)
					break;
				int name = nextSignificant(dot);
				if (name < 0 || name >= to || !isName(tokens.get(name)))
					break;
				j = name;
			}
			String before = previousWord(i);
			int after = nextSignificant(j);
			boolean call = after >= 0 && after < to && tokens.get(after).type == GenericLexer.LPAREN;
			int prev = previousSignificant(i);
			boolean afterName = prev >= from && (isName(tokens.get(prev)) || tokens.get(prev).type == GenericLexer.RPAREN);
			EnumSQLTypes last;
			if (ROUTINE_WORDS.contains(before) || call && !TABLE_WORDS.contains(before) && !before.equals("TABLE"))
				last = EnumSQLTypes.ROUTINE;
			else if (before.equals("USE") || before.equals("DATABASE"))
				last = EnumSQLTypes.CATALOG;
			else if (before.equals("SCHEMA"))
				last = EnumSQLTypes.SCHEMA;
			else if (before.equals("PACKAGE") || before.equals("BODY"))
				last = EnumSQLTypes.PACKAGE;
			else if (before.equals("AS") || afterName)
				last = EnumSQLTypes.ALIAS;
			else if (TABLE_WORDS.contains(before) || before.equals("VIEW") || before.equals("ON") && ddl
					|| depth == fromDepth && !onCondition && tokens.get(prev).type == GenericLexer.COMMA)
				last = EnumSQLTypes.TABLE;
			else
				last = EnumSQLTypes.COLUMN;
			EnumSQLTypes[] qualifiers = last == EnumSQLTypes.COLUMN
					? new EnumSQLTypes[] { EnumSQLTypes.TABLE, EnumSQLTypes.SCHEMA, EnumSQLTypes.CATALOG }
					: last == EnumSQLTypes.ROUTINE ? new EnumSQLTypes[] { EnumSQLTypes.PACKAGE, EnumSQLTypes.SCHEMA, EnumSQLTypes.CATALOG }
							: new EnumSQLTypes[] { EnumSQLTypes.SCHEMA, EnumSQLTypes.CATALOG, EnumSQLTypes.CATALOG };
			chain.get(chain.size() - 1).role = last;
			for (int k = chain.size() - 2, q = 0; k >= 0; k--, q++)
				chain.get(k).role = qualifiers[Math.min(q, 2)];
			i = j;
		}
	}

	private static boolean isName(Token t) {
		return t.type == GenericLexer.IDENTIFIER || t.type == GenericLexer.QUOTED_IDENTIFIER;
	}

	// ---------------------------------------------------------------- DML trees

	/** index of the token that closes the parenthesis opened at open, or to */
	private int closing(int open, int to) {
		int depth = 0;
		for (int i = open; i < to; i++) {
			if (tokens.get(i).type == GenericLexer.LPAREN)
				depth++;
			else if (tokens.get(i).type == GenericLexer.RPAREN && --depth == 0)
				return i;
		}
		return to;
	}

	/** the depth-0 positions in [from, to) of the given words */
	private List<Integer> topLevel(int from, int to, Set<String> words, boolean commas) {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = from; i < to; i++) {
			Token t = tokens.get(i);
			if (t.type == GenericLexer.LPAREN)
				i = closing(i, to);
			else if (words.contains(t.word()) || commas && t.type == GenericLexer.COMMA)
				list.add(i);
		}
		return list;
	}

	/** trims trivia off both ends of [from, to) */
	private int[] trim(int from, int to) {
		while (from < to && tokens.get(from).isTrivia())
			from++;
		while (to > from && tokens.get(to - 1).isTrivia())
			to--;
		return new int[] { from, to };
	}

	private void select(Fragment parent, int from, int to) {
		int[] r = trim(from, to);
		from = r[0];
		to = r[1];
		while (from < to && tokens.get(from).type == GenericLexer.LPAREN && closing(from, to) == to - 1) {
			r = trim(from + 1, to - 1);
			from = r[0];
			to = r[1];
		}
		List<Integer> marks = topLevel(from, to, CLAUSES, false);
		for (int m = 0; m < marks.size(); m++) {
			int start = marks.get(m);
			String w = tokens.get(start).word();
			if (w.equals("UNION") || w.equals("INTERSECT") || w.equals("EXCEPT") || w.equals("MINUS")) {
				int next = nextSignificant(start);
				if (next >= 0 && (tokens.get(next).word().equals("ALL") || tokens.get(next).word().equals("DISTINCT")))
					next = nextSignificant(next);
				if (next >= 0 && next < to)
					select(parent.add(new Fragment.SelectStatement(tokens, next, to, next, to)), next, to);
				return;
			}
			int end = m + 1 < marks.size() ? marks.get(m + 1) : to;
			clause(parent, w, start, trim(start, end)[1]);
		}
	}

	private void dml(Fragment parent, int from, int to) {
		List<Integer> marks = topLevel(from, to, words("INTO FROM SET WHERE VALUES SELECT WITH"), false);
		int start = from;
		String w = tokens.get(from).word();
		int end = marks.isEmpty() ? to : marks.get(0);
		int target = nextSignificant(from);
		if (w.equals("UPDATE") && target >= 0 && target < end)
			parent.add(new Fragment(EnumFragmentType.TABLEREFERENCE, tokens, target, trim(target, end)[1]));
		for (int m = 0; m < marks.size(); m++) {
			start = marks.get(m);
			w = tokens.get(start).word();
			if (w.equals("SELECT") || w.equals("WITH")) {
				select(parent.add(new Fragment.SelectStatement(tokens, start, to, start, to)), start, to);
				return;
			}
			end = m + 1 < marks.size() ? marks.get(m + 1) : to;
			clause(parent, w, start, trim(start, end)[1]);
		}
	}

	private void clause(Fragment parent, String keyword, int from, int to) {
		int body = nextSignificant(from);
		if ((keyword.equals("GROUP") || keyword.equals("ORDER")) && body >= 0 && tokens.get(body).word().equals("BY"))
			body = nextSignificant(body);
		if (body < 0 || body >= to)
			body = to;
		if (keyword.equals("SELECT")) {
			Fragment clause = parent.add(new Fragment(EnumFragmentType.SELECTCLAUSE, tokens, from, to));
			while (body < to && words("DISTINCT ALL DISTINCTROW TOP").contains(tokens.get(body).word())) {
				boolean top = tokens.get(body).word().equals("TOP");
				body = nextSignificant(body);
				if (top && body >= 0 && body < to)
					body = nextSignificant(body);
				if (body < 0)
					body = to;
			}
			for (int[] item : split(body, to, true, NO_WORDS)) {
				Fragment.SelectColumn column = clause.add(new Fragment.SelectColumn(tokens, item[0], item[1]));
				expression(column, item[0], aliasStart(item[0], item[1]));
			}
		}
		else if (keyword.equals("FROM") || keyword.equals("INTO") || keyword.equals("USING"))
			tableList(parent.add(new Fragment(keyword.equals("INTO") ? EnumFragmentType.INTOCLAUSE
					: EnumFragmentType.FROMCLAUSE, tokens, from, to)), body, to);
		else if (keyword.equals("WHERE") || keyword.equals("HAVING") || keyword.equals("ON")) {
			Fragment clause = keyword.equals("WHERE") ? new Fragment.WhereClause(tokens, from, to)
					: keyword.equals("HAVING") ? new Fragment.HavingClause(tokens, from, to)
							: new Fragment(EnumFragmentType.CONDITION, tokens, from, to);
			conditions(parent.add(clause), body, to);
		}
		else {
			EnumFragmentType type = keyword.equals("GROUP") ? EnumFragmentType.GROUPBYCLAUSE
					: keyword.equals("ORDER") ? EnumFragmentType.ORDERBYCLAUSE
							: keyword.equals("VALUES") ? EnumFragmentType.VALUESCLAUSE
									: keyword.equals("SET") ? EnumFragmentType.SETCLAUSE : null;
			if (type == null)
				return;
			Fragment clause = parent.add(new Fragment(type, tokens, from, to));
			for (int[] item : split(body, to, true, NO_WORDS))
				if (type == EnumFragmentType.SETCLAUSE)
					comparison(clause, item[0], item[1]);
				else
					expression(clause, item[0], item[1]);
		}
	}

	/** table references of a FROM, INTO or UPDATE list, split at commas and joins, with their ON conditions */
	private void tableList(Fragment clause, int from, int to) {
		for (int[] item : split(from, to, true, JOINS)) {
			int on = -1;
			for (int i : topLevel(item[0], item[1], words("ON USING"), false))
				on = on < 0 ? i : on;
			int end = on < 0 ? item[1] : trim(item[0], on)[1];
			if (end <= item[0])
				continue;
			Fragment table = clause.add(new Fragment(EnumFragmentType.TABLEREFERENCE, tokens, item[0], end));
			nestedSelects(table, item[0], end);
			if (on >= 0)
				clause(table, "ON", on, item[1]);
		}
	}

	/** splits [from, to) at depth-0 commas (dropped) and at the given words (kept with the next item) */
	private List<int[]> split(int from, int to, boolean commas, Set<String> words) {
		List<int[]> items = new ArrayList<int[]>();
		int start = from;
		for (int i = from; i <= to; i++) {
			boolean end = i == to;
			if (!end && tokens.get(i).type == GenericLexer.LPAREN) {
				i = closing(i, to);
				continue;
			}
			boolean comma = !end && commas && tokens.get(i).type == GenericLexer.COMMA;
			boolean word = !end && words.contains(tokens.get(i).word());
			if (end || comma || word) {
				int[] item = trim(start, i);
				// joins come as several words: LEFT OUTER JOIN keeps one item
				if (item[1] > item[0] && !(word && words.contains(tokens.get(item[1] - 1).word())))
					items.add(item);
				else if (word && item[1] > item[0])
					continue;
				start = comma ? i + 1 : i;
			}
		}
		return items;
	}

	/** where a select column's alias starts (AS alias, or a trailing name after an expression), or to */
	private int aliasStart(int from, int to) {
		List<Integer> as = topLevel(from, to, words("AS"), false);
		if (!as.isEmpty())
			return trim(from, as.get(as.size() - 1))[1];
		int last = to - 1;
		int prev = previousSignificant(last);
		if (prev >= from && isName(tokens.get(last)) && tokens.get(prev).type != GenericLexer.DOT
				&& (isName(tokens.get(prev)) || tokens.get(prev).type == GenericLexer.RPAREN
						|| tokens.get(prev).type == GenericLexer.INTEGER || tokens.get(prev).type == GenericLexer.STRING))
			return trim(from, last)[1];
		return to;
	}

	/** conditions joined by AND / OR at depth 0 (the AND of BETWEEN x AND y excluded) */
	private void conditions(Fragment parent, int from, int to) {
		int start = from;
		boolean between = false;
		for (int i = from; i <= to; i++) {
			boolean end = i == to;
			if (!end && tokens.get(i).type == GenericLexer.LPAREN) {
				i = closing(i, to);
				continue;
			}
			String w = end ? "" : tokens.get(i).word();
			if (w.equals("BETWEEN"))
				between = true;
			else if (w.equals("AND") && between)
				between = false;
			else if (end || w.equals("AND") || w.equals("OR")) {
				int[] c = trim(start, i);
				if (c[1] > c[0]) {
					Fragment condition = parent.add(new Fragment(EnumFragmentType.CONDITION, tokens, c[0], c[1]));
					int first = c[0];
					while (first < c[1] && tokens.get(first).word().equals("NOT"))
						first = nextSignificant(first);
					if (tokens.get(first).type == GenericLexer.LPAREN && closing(first, c[1]) == c[1] - 1
							&& !tokens.get(nextSignificant(first)).word().equals("SELECT"))
						conditions(condition, first + 1, c[1] - 1);
					else
						comparison(condition, first, c[1]);
				}
				start = i + 1;
			}
		}
	}

	/** a condition body: expressions on both sides of its first depth-0 comparison operator */
	private void comparison(Fragment parent, int from, int to) {
		Fragment.ConditionBody body = parent.add(new Fragment.ConditionBody(tokens, from, to));
		int op = -1;
		for (int i = from; i < to && op < 0; i++) {
			Token t = tokens.get(i);
			if (t.type == GenericLexer.LPAREN)
				i = closing(i, to);
			else if (t.type == GenericLexer.EQ || t.type >= GenericLexer.LT && t.type <= GenericLexer.NOT_EQ
					|| COMPARISONS.contains(t.word()))
				op = i;
		}
		if (op < 0) {
			expression(body, from, to);
			return;
		}
		body.operator = tokens.get(op);
		int[] left = trim(from, op);
		if (left[1] > left[0])
			expression(body, left[0], left[1]);
		int[] right = trim(op + 1, to);
		if (right[1] > right[0])
			expression(body, right[0], right[1]);
	}

	private void expression(Fragment parent, int from, int to) {
		int[] r = trim(from, to);
		if (r[1] <= r[0])
			return;
		nestedSelects(parent.add(new Fragment(EnumFragmentType.EXPRESSION, tokens, r[0], r[1])), r[0], r[1]);
	}

	/** adds the subqueries in [from, to) as nested SELECT statements */
	private void nestedSelects(Fragment parent, int from, int to) {
		for (int i = from; i < to; i++) {
			if (tokens.get(i).type != GenericLexer.LPAREN)
				continue;
			int close = closing(i, to);
			int inner = nextSignificant(i);
			if (inner >= 0 && inner < close && (tokens.get(inner).word().equals("SELECT") || tokens.get(inner).word().equals("WITH")))
				select(parent.add(new Fragment.SelectStatement(tokens, inner, close, inner, trim(inner, close)[1])), inner, close);
			else
				nestedSelects(parent, i + 1, close);
			i = close;
		}
	}
}
