package com.lanronia.talon.core.sqlassist.analyzers;

import com.idera.sql.model.commands.ifaces.dml.IDMLStatement;
import com.idera.sql.model.commands.ifaces.dml.ISelectColumn;
import com.idera.sql.model.commands.ifaces.dml.ISelectStatement;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;
import com.idera.sql.utils.TokenUtils;
import com.idera.sqlparsers.GenericLexer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * What the statement around the cursor asks for, read from its tokens and
 * its fragment tree: the name being typed (the prefix) with the qualifiers
 * written before it (a.b.prefix), what kind of object fits there (a table
 * after FROM, JOIN, INTO or UPDATE, a column in expressions, a routine after
 * CALL, a catalog after USE), and the tables the statement refers to with
 * their aliases: the FROM, INTO and UPDATE tables of the statement and of the
 * statements around a subquery, derived tables and the common table
 * expressions of the WITH clause.
 * <p>
 * Positions are stream positions of the parsed text, as the tokens have them.
 */
public final class SQLStatementContext {

	/** The kind of object a position asks for. */
	public enum Expectation {
		/**
		 * NONE is also the answer inside a literal or comment and after a dot with no name before
		 * it.
		 */
		TABLE, COLUMN, ROUTINE, CATALOG, NONE
	}

	/** One item of a select list, as far as a column name can be told from it. */
	public static final class SelectItem {
		private final String name;
		private final List<String> columnParts;
		private final List<String> starQualifier;
		private final int index;

		SelectItem(String name, List<String> columnParts, List<String> starQualifier, int index) {
			this.name = name;
			this.columnParts = columnParts;
			this.starQualifier = starQualifier;
			this.index = index;
		}

		/** @return the name of the column the item gives, or null (a * or an expression without alias). */
		public String getName() {
			return name;
		}

		/** @return the parts of the column reference the item is (t.col), or null for another expression. */
		public List<String> getColumnParts() {
			return columnParts;
		}

		/** @return for * the empty list, for t.* the qualifier; null for an item that is no star. */
		public List<String> getStarQualifier() {
			return starQualifier;
		}

		/** @return the 0-based position of the item in the select list. */
		public int getIndex() {
			return index;
		}
	}

	private static final Set<String> TABLE_WORDS = words("FROM JOIN INTO UPDATE TABLE STRAIGHT_JOIN TRUNCATE VIEW"); //$NON-NLS-1$
	private static final Set<String> ROUTINE_WORDS = words("CALL EXEC EXECUTE PROCEDURE PROC FUNCTION"); //$NON-NLS-1$
	private static final Set<String> CATALOG_WORDS = words("USE DATABASE SCHEMA"); //$NON-NLS-1$
	/** keywords after which an operator, a keyword or an alias follows, not a name */
	private static final Set<String> OPERAND_END_WORDS = words("NULL TRUE FALSE END ASC DESC AS"); //$NON-NLS-1$
	/** keywords whose list after a comma is an expression list */
	private static final Set<String> EXPRESSION_LIST_WORDS = words("SELECT SET BY VALUES VALUE WHERE HAVING ON WINDOW " //$NON-NLS-1$
			+ "PARTITION RETURNING LIMIT AND OR WHEN THEN ELSE DISTINCT ALL"); //$NON-NLS-1$
	private static final Set<String> JOIN_WORDS = words("JOIN INNER LEFT RIGHT FULL OUTER CROSS NATURAL STRAIGHT_JOIN LATERAL"); //$NON-NLS-1$
	/** keywords that end a table list */
	private static final Set<String> LIST_END = words("WHERE GROUP HAVING ORDER LIMIT UNION INTERSECT EXCEPT MINUS " //$NON-NLS-1$
			+ "WINDOW SET VALUES VALUE SELECT RETURNING FOR LOCK INTO PROCEDURE OFFSET FETCH CONNECT START ON USING " //$NON-NLS-1$
			+ "DUPLICATE PARTITION"); //$NON-NLS-1$
	/** keywords that end a select list */
	private static final Set<String> SELECT_LIST_END = words("FROM INTO WHERE GROUP HAVING ORDER LIMIT UNION INTERSECT " //$NON-NLS-1$
			+ "EXCEPT MINUS WINDOW FOR LOCK"); //$NON-NLS-1$
	private static final Set<String> SELECT_MODIFIERS = words("DISTINCT ALL DISTINCTROW HIGH_PRIORITY STRAIGHT_JOIN " //$NON-NLS-1$
			+ "SQL_SMALL_RESULT SQL_BIG_RESULT SQL_BUFFER_RESULT SQL_CACHE SQL_NO_CACHE SQL_CALC_FOUND_ROWS TOP"); //$NON-NLS-1$
	private static final Set<String> INSERT_MODIFIERS = words("LOW_PRIORITY DELAYED HIGH_PRIORITY IGNORE INTO"); //$NON-NLS-1$

	private final List<ITokenDescriptor> tokens;
	/**
	 * Keyed by identity, so indexOf finds only the very token objects of this statement.
	 */
	private final Map<ITokenDescriptor, Integer> indexes = new IdentityHashMap<ITokenDescriptor, Integer>();
	private final ISQLFragment root;
	private final int cursor;

	private int cursorIndex = -1;
	private int prefixIndex = -1;
	private String prefix = ""; //$NON-NLS-1$
	private int prefixStart;
	private int prefixEnd;
	private final List<ITokenDescriptor> qualifiers = new ArrayList<ITokenDescriptor>();
	private int chainStart;
	private int anchorIndex = -1;
	private boolean analysable;
	private boolean qualifierPosition;
	private boolean procedureCall;
	private List<String> insertTarget;
	private Expectation expectation = Expectation.NONE;
	private List<TableReference> references;
	private List<TableReference> commonTableExpressions;

	/**
	 * @param fragment any fragment of the statement, or the statement itself
	 * @param offsetInStatement the cursor, as a stream position
	 */
	public SQLStatementContext(ISQLFragment fragment, int offsetInStatement) {
		// Climbing to the top lets the tokens cover the whole statement, whichever fragment was
		// passed.
		ISQLFragment top = fragment;
		while (top.getParent() != null)
			top = top.getParent();
		root = top;
		tokens = root.getTokens();
		for (int i = 0; i < tokens.size(); i++)
			indexes.put(tokens.get(i), Integer.valueOf(i));
		cursor = offsetInStatement;
		analyze();
	}

	// ------------------------------------------------------------------ tokens

	private static Set<String> words(String list) {
		return new HashSet<String>(Arrays.asList(list.split(" "))); //$NON-NLS-1$
	}

	static boolean isTrivia(ITokenDescriptor token) {
		return TokenUtils.isWS(token) || TokenUtils.isComment(token);
	}

	/** @return true for a plain or delimited identifier. */
	public static boolean isName(ITokenDescriptor token) {
		return token.getType() == GenericLexer.IDENTIFIER || token.getType() == GenericLexer.QUOTED_IDENTIFIER;
	}

	static boolean isKeyword(ITokenDescriptor token) {
		return token.getType() >= TokenUtils.FIRST_KEYWORD;
	}

	/** @return true for a token that can be a name: an identifier or a keyword. */
	public static boolean isWord(ITokenDescriptor token) {
		return isName(token) || isKeyword(token);
	}

	private static boolean isLiteral(ITokenDescriptor token) {
		int type = token.getType();
		return type >= GenericLexer.STRING && type <= GenericLexer.REAL;
	}

	/** @return the upper-case text of a word, "" for other tokens. */
	static String word(ITokenDescriptor token) {
		// A fixed locale keeps upper-casing from depending on the default locale, for example the
		// Turkish dotless i.
		return isWord(token) ? token.getValue().toUpperCase(Locale.ENGLISH) : ""; //$NON-NLS-1$
	}

	private String word(int index) {
		return index < 0 || index >= tokens.size() ? "" : word(tokens.get(index)); //$NON-NLS-1$
	}

	private int type(int index) {
		return index < 0 || index >= tokens.size() ? -1 : tokens.get(index).getType();
	}

	/**
	 * @return the name a token writes: a delimited identifier without its
	 *         delimiters (doubled delimiters made single), else its text
	 */
	public static String unquote(ITokenDescriptor token) {
		String value = token.getValue();
		if (token.getType() != GenericLexer.QUOTED_IDENTIFIER || value.length() == 0)
			return value;
		char open = value.charAt(0);
		char close = open == '[' ? ']' : open;
		// An unterminated delimited identifier loses only its opening mark. Example: [a]]b] gives
		// a]b.
		int end = value.length() > 1 && value.charAt(value.length() - 1) == close ? value.length() - 1 : value.length();
		return value.substring(1, end).replace(String.valueOf(close) + close, String.valueOf(close));
	}

	private int prevSig(int index) {
		for (int i = Math.min(index, tokens.size()) - 1; i >= 0; i--)
			if (!isTrivia(tokens.get(i)))
				return i;
		return -1;
	}

	private int nextSig(int index) {
		for (int i = index + 1; i < tokens.size(); i++)
			if (!isTrivia(tokens.get(i)))
				return i;
		return tokens.size();
	}

	private int firstSig(int from, int to) {
		int i = from;
		while (i < to && isTrivia(tokens.get(i)))
			i++;
		return i;
	}

	/** @return the index of the parenthesis that closes the one at open, or to */
	private int closing(int open, int to) {
		// Returns "to" when the parenthesis is not closed before it.
		int depth = 0;
		for (int i = open; i < to; i++) {
			if (tokens.get(i).getType() == GenericLexer.LPAREN)
				depth++;
			else if (tokens.get(i).getType() == GenericLexer.RPAREN && --depth == 0)
				return i;
		}
		return to;
	}

	/** @return the index of the token in the statement, or -1. */
	public int indexOf(ITokenDescriptor token) {
		Integer index = indexes.get(token);
		return index == null ? -1 : index.intValue();
	}

	// ------------------------------------------------------------------ cursor

	private void analyze() {
		// cursorIndex ends as the last token that starts strictly before the cursor; a token
		// starting at the cursor is not taken. With no such token it stays -1.
		for (int i = 0; i < tokens.size() && tokens.get(i).getStreamPosition() < cursor; i++)
			cursorIndex = i;
		boolean inside = false;
		if (cursorIndex >= 0) {
			ITokenDescriptor token = tokens.get(cursorIndex);
			int end = token.getStreamPosition() + token.getLength();
			// A word that reaches the cursor is the prefix, cut at the cursor. Example: "emp" at
			// 10, length 3, cursor at 12 gives prefix "em", prefixStart 10 and prefixEnd 13, so
			// the whole word is replaced.
			if (end >= cursor && isWord(token)) {
				prefixIndex = cursorIndex;
				prefixStart = token.getStreamPosition();
				prefixEnd = end;
				// For a delimited name the prefix keeps the opening delimiter.
				prefix = token.getValue().substring(0, cursor - prefixStart);
			}
			else if (end > cursor && (isLiteral(token) || TokenUtils.isComment(token)))
				inside = true;
			else if (end == cursor && (token.getType() == GenericLexer.SL_COMMENT || token.getType() == GenericLexer.SL_COMMENT_HASH
					|| token.getType() == GenericLexer.ML_COMMENT_UNTERMINATED))
				inside = true;
		}
		if (prefixIndex < 0) {
			prefixStart = prefixEnd = cursor;
			// a name right after the cursor is replaced by the completion
			int next = cursorIndex + 1;
			// With no prefix, a word starting exactly at the cursor is still replaced by the
			// completion, while the prefix stays "".
			if (!inside && next < tokens.size() && tokens.get(next).getStreamPosition() == cursor && isWord(tokens.get(next)))
				prefixEnd = cursor + tokens.get(next).getLength();
		}
		// prevSig looks below its argument, so passing cursorIndex + 1 lets the token at the
		// cursor itself be the anchor.
		int p = prevSig(prefixIndex >= 0 ? prefixIndex : cursorIndex + 1);
		boolean dangling = false;
		// Walks back over "word ." pairs; adding at 0 keeps the qualifiers in written order. A dot
		// with no word before it makes the position unanalysable.
		while (p >= 0 && type(p) == GenericLexer.DOT) {
			int q = prevSig(p);
			if (q < 0 || !isWord(tokens.get(q))) {
				dangling = true;
				break;
			}
			qualifiers.add(0, tokens.get(q));
			p = prevSig(q);
		}
		chainStart = qualifiers.isEmpty() ? prefixStart : qualifiers.get(0).getStreamPosition();
		if (prefixIndex >= 0)
			qualifierPosition = type(nextSig(prefixIndex)) == GenericLexer.DOT;
		// The anchor is the first significant token before the whole chain, and only it decides
		// the expectation.
		anchorIndex = p;
		analysable = !inside && !dangling;
		expectation = analysable ? expectationAfter(p) : Expectation.NONE;
	}

	private Expectation expectationAfter(int anchor) {
		if (anchor < 0)
			return Expectation.NONE;
		ITokenDescriptor token = tokens.get(anchor);
		if (isKeyword(token)) {
			String w = word(token);
			// DESC and EXPLAIN mean a table only as the statement's first word; elsewhere DESC is
			// a sort order. This check must come before the OPERAND_END_WORDS check, or DESC would
			// give NONE.
			boolean first = anchor == firstSig(0, tokens.size());
			if (TABLE_WORDS.contains(w) || w.equals("DESCRIBE") || first && (w.equals("DESC") || w.equals("EXPLAIN"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				return Expectation.TABLE;
			if (ROUTINE_WORDS.contains(w)) {
				// Set as a side effect: PROCEDURE or FUNCTION, as in DROP PROCEDURE, give ROUTINE
				// without a call.
				procedureCall = w.equals("CALL") || w.equals("EXEC") || w.equals("EXECUTE"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				return Expectation.ROUTINE;
			}
			if (CATALOG_WORDS.contains(w))
				return Expectation.CATALOG;
			if (OPERAND_END_WORDS.contains(w))
				return Expectation.NONE;
			// Any other keyword is taken to precede an operand of an expression.
			return Expectation.COLUMN;
		}
		// A name right before the cursor means an alias or keyword follows, not another name.
		if (isName(token))
			return Expectation.NONE;
		switch (token.getType()) {
		case GenericLexer.COMMA:
			return afterComma(anchor);
		case GenericLexer.LPAREN:
			return afterOpenParenthesis(anchor);
		case GenericLexer.STAR:
			// A star at the start, after SELECT, a select modifier, a comma or a dot is a
			// select-all star, so no name follows. Anywhere else it is multiplication and an
			// operand follows.
			int before = prevSig(anchor);
			String w = word(before);
			return before < 0 || type(before) == GenericLexer.COMMA || type(before) == GenericLexer.DOT
					|| w.equals("SELECT") || SELECT_MODIFIERS.contains(w) ? Expectation.NONE : Expectation.COLUMN; //$NON-NLS-1$
		case GenericLexer.EQ:
		case GenericLexer.LT:
		case GenericLexer.GT:
		case GenericLexer.LE:
		case GenericLexer.GE:
		case GenericLexer.NOT_EQ:
		case GenericLexer.PLUS:
		case GenericLexer.MINUS:
		case GenericLexer.DIVIDE:
		case GenericLexer.PERCENT:
		case GenericLexer.CONCAT:
			return Expectation.COLUMN;
		default:
			return Expectation.NONE;
		}
	}

	/** the list a comma continues: a table list, an expression list, or a list in parentheses */
	private Expectation afterComma(int comma) {
		// Scans back, skipping whole parenthesised groups. An unmatched "(" means the comma is
		// inside that list, and that list decides. The first depth-0 keyword found decides
		// otherwise.
		int depth = 0;
		for (int i = comma - 1; i >= 0; i--) {
			ITokenDescriptor token = tokens.get(i);
			if (isTrivia(token))
				continue;
			if (token.getType() == GenericLexer.RPAREN)
				depth++;
			else if (token.getType() == GenericLexer.LPAREN) {
				if (depth == 0)
					return afterOpenParenthesis(i);
				depth--;
			}
			else if (depth == 0 && isKeyword(token)) {
				String w = word(token);
				if (w.equals("FROM") || w.equals("JOIN") || w.equals("UPDATE") || w.equals("STRAIGHT_JOIN") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						|| w.equals("USING") || w.equals("TABLE")) //$NON-NLS-1$ //$NON-NLS-2$
					return Expectation.TABLE;
				if (EXPRESSION_LIST_WORDS.contains(w))
					return Expectation.COLUMN;
			}
		}
		// With no deciding keyword or parenthesis before the comma, nothing is offered.
		return Expectation.NONE;
	}

	/** what a list in parentheses holds: tables after FROM, an INSERT's columns, else expressions */
	private Expectation afterOpenParenthesis(int open) {
		int before = prevSig(open);
		if (before < 0)
			return Expectation.COLUMN;
		String w = word(before);
		if (w.equals("FROM") || w.equals("JOIN") || w.equals("STRAIGHT_JOIN")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return Expectation.TABLE;
		// The chain is an INSERT target only in an INSERT or REPLACE, and only when a modifier
		// such as INTO or the verb itself comes right before it. Otherwise it is taken as a
		// function call, and the list still holds expressions.
		if (isName(tokens.get(before))) {
			// a name chain before the parenthesis: INSERT INTO t (...) or a function call
			List<String> chain = new ArrayList<String>();
			int first = before;
			chain.add(unquote(tokens.get(before)));
			while (type(prevSig(first)) == GenericLexer.DOT && prevSig(prevSig(first)) >= 0
					&& isWord(tokens.get(prevSig(prevSig(first))))) {
				first = prevSig(prevSig(first));
				chain.add(0, unquote(tokens.get(first)));
			}
			String verb = word(firstSig(0, tokens.size()));
			if ((verb.equals("INSERT") || verb.equals("REPLACE")) //$NON-NLS-1$ //$NON-NLS-2$
					&& (INSERT_MODIFIERS.contains(word(prevSig(first))) || prevSig(first) == firstSig(0, tokens.size())))
				insertTarget = chain;
		}
		return Expectation.COLUMN;
	}

	/** @return the kind of object that fits at the cursor. */
	public Expectation getExpectation() {
		return expectation;
	}

	/** @return true when the name at the cursor is the first word of the statement. */
	public boolean isFirstWord() {
		// With no anchor there is no token before the name at all.
		return analysable && anchorIndex < 0 && qualifiers.isEmpty();
	}

	/** @return the part of the name typed before the cursor, as written (a delimiter included); "" when none. */
	public String getPrefix() {
		return prefix;
	}

	/** @return the stream position where the name at the cursor starts (the cursor when there is none). */
	public int getPrefixStart() {
		return prefixStart;
	}

	/** @return the stream position where the name at the cursor ends (the cursor when there is none). */
	public int getPrefixEnd() {
		return prefixEnd;
	}

	/** @return the stream position of the first qualifier, or of the name when there is none. */
	public int getChainStart() {
		return chainStart;
	}

	/** @return the qualifiers written before the name at the cursor (a, b of a.b.name), without delimiters. */
	public List<String> getQualifiers() {
		List<String> names = new ArrayList<String>(qualifiers.size());
		for (ITokenDescriptor token : qualifiers)
			names.add(unquote(token));
		return names;
	}

	/** @return true when a dot follows the name at the cursor: the name qualifies another. */
	public boolean isQualifierPosition() {
		return qualifierPosition;
	}

	/** @return true when the routine at the cursor is called (CALL, EXEC): a procedure. */
	public boolean isProcedureCall() {
		return procedureCall;
	}

	/** @return the qualified name of the INSERT target whose column list holds the cursor, or null. */
	public List<String> getInsertTarget() {
		return insertTarget;
	}

	/**
	 * @return the qualified name that holds the token (a.b.c), in order; the
	 *         token alone when it is in no chain
	 */
	public List<ITokenDescriptor> getNameChain(ITokenDescriptor token) {
		List<ITokenDescriptor> chain = new ArrayList<ITokenDescriptor>();
		int index = indexOf(token);
		if (index < 0)
			return chain;
		chain.add(token);
		for (int i = index; type(prevSig(i)) == GenericLexer.DOT && prevSig(prevSig(i)) >= 0
				&& isWord(tokens.get(prevSig(prevSig(i))));) {
			i = prevSig(prevSig(i));
			chain.add(0, tokens.get(i));
		}
		for (int i = index; type(nextSig(i)) == GenericLexer.DOT && nextSig(nextSig(i)) < tokens.size()
				&& isWord(tokens.get(nextSig(nextSig(i))));) {
			i = nextSig(nextSig(i));
			chain.add(tokens.get(i));
		}
		return chain;
	}

	// ------------------------------------------------------------------ tables

	/**
	 * @return the tables visible at the cursor: those of the statement that
	 *         holds it, then those of the statements around it when it is in a
	 *         subquery
	 */
	public List<TableReference> getTableReferences() {
		// Computed once and cached; callers get this same list, so changes they make to it
		// persist.
		if (references != null)
			return references;
		references = new ArrayList<TableReference>();
		// With no prefix the token before the cursor is used; Math.max makes a cursor before every
		// token use token 0.
		int at = prefixIndex >= 0 ? prefixIndex : Math.max(cursorIndex, 0);
		if (tokens.isEmpty())
			return references;
		ISQLFragment fragment = tokens.get(at).getParentFragment();
		ISQLFragment statement = enclosingDML(fragment);
		// Keyed by stream position, so each table is reported once, from the innermost statement
		// first.
		Set<Integer> seen = new HashSet<Integer>();
		while (statement != null) {
			for (TableReference reference : referencesOf(statement))
				if (seen.add(Integer.valueOf(reference.getPosition())))
					references.add(reference);
			int first = indexOf(statement.getTokens().get(0));
			// only a subquery in parentheses sees the tables around it
			if (first < 0 || type(prevSig(firstSig(first, tokens.size()))) != GenericLexer.LPAREN)
				break;
			statement = enclosingDML(statement.getParent());
		}
		return references;
	}

	private static ISQLFragment enclosingDML(ISQLFragment fragment) {
		ISQLFragment f = fragment;
		while (f != null && !(f instanceof IDMLStatement))
			f = f.getParent();
		return f;
	}

	/** @return the common table expressions of the statement's WITH clause, in order. */
	public List<TableReference> getCommonTableExpressions() {
		if (commonTableExpressions != null)
			return commonTableExpressions;
		commonTableExpressions = new ArrayList<TableReference>();
		// Only a statement that starts with WITH has them. Reading stops at the first entry that
		// is not name [(columns)] AS ( ... ) followed by a comma.
		int i = firstSig(0, tokens.size());
		if (!word(i).equals("WITH")) //$NON-NLS-1$
			return commonTableExpressions;
		i = nextSig(i);
		if (word(i).equals("RECURSIVE")) //$NON-NLS-1$
			i = nextSig(i);
		while (i < tokens.size() && isWord(tokens.get(i))) {
			ITokenDescriptor name = tokens.get(i);
			int j = nextSig(i);
			List<String> columns = null;
			if (type(j) == GenericLexer.LPAREN) {
				int close = closing(j, tokens.size());
				columns = new ArrayList<String>();
				// Every word between the parentheses is taken as a column; commas are passed over.
				for (int k = j + 1; k < close; k++)
					if (isWord(tokens.get(k)))
						columns.add(unquote(tokens.get(k)));
				j = nextSig(close);
			}
			if (!word(j).equals("AS")) //$NON-NLS-1$
				break;
			int open = nextSig(j);
			if (type(open) != GenericLexer.LPAREN)
				break;
			int close = closing(open, tokens.size());
			commonTableExpressions.add(new TableReference(Collections.singletonList(unquote(name)),
					name.getType() == GenericLexer.QUOTED_IDENTIFIER, null, false, open + 1, close, columns,
					name.getStreamPosition()));
			int next = nextSig(close);
			if (type(next) != GenericLexer.COMMA)
				break;
			i = nextSig(next);
		}
		return commonTableExpressions;
	}

	/** the tables a DML statement names, leaving out the statements nested in it */
	private List<TableReference> referencesOf(ISQLFragment statement) {
		List<ITokenDescriptor> own = statement.getTokens();
		if (own.isEmpty())
			return Collections.emptyList();
		int from = indexOf(own.get(0));
		// Assumes the statement's own tokens lie contiguously in the whole token list.
		int to = from + own.size();
		// Indexed by the index in the whole statement, not in this fragment.
		boolean[] excluded = new boolean[tokens.size()];
		excludeNested(statement, excluded);
		return referencesOf(from, to, excluded);
	}

	private void excludeNested(ISQLFragment fragment, boolean[] excluded) {
		ISQLFragment[] children = fragment.getOwnedFragments();
		if (children == null)
			return;
		for (ISQLFragment child : children) {
			if (child instanceof IDMLStatement) {
				// a subquery in parentheses is passed over by its depth; a UNION part or
				// the SELECT of an INSERT is not
				List<ITokenDescriptor> own = child.getTokens();
				int first = own.isEmpty() ? -1 : indexOf(own.get(0));
				// A subquery in parentheses is left unmarked because referencesOf already skips it
				// as depth greater than 0. Marked tokens are skipped outright and end any table
				// list at them.
				if (first < 0 || type(prevSig(firstSig(first, tokens.size()))) == GenericLexer.LPAREN)
					continue;
				for (ITokenDescriptor token : own) {
					int index = indexOf(token);
					if (index >= 0)
						excluded[index] = true;
				}
			}
			else
				excludeNested(child, excluded);
		}
	}

	/**
	 * @return the tables of the query between the token indexes, for a derived
	 *         table or a common table expression
	 */
	public List<TableReference> getReferencesOf(TableReference reference) {
		if (reference.getBodyFrom() < 0)
			return Collections.emptyList();
		// Nothing is excluded inside a body; nested subqueries are still skipped by their depth.
		return referencesOf(reference.getBodyFrom(), reference.getBodyTo(), new boolean[tokens.size()]);
	}

	private List<TableReference> referencesOf(int from, int to, boolean[] excluded) {
		List<TableReference> list = new ArrayList<TableReference>();
		int first = firstSig(from, to);
		String verb = word(first);
		int depth = 0;
		for (int i = first; i < to; i++) {
			ITokenDescriptor token = tokens.get(i);
			if (excluded[i] || isTrivia(token))
				continue;
			if (token.getType() == GenericLexer.LPAREN)
				depth++;
			else if (token.getType() == GenericLexer.RPAREN)
				depth--;
			// Only depth-0 keywords can open a table list, so a subquery in parentheses
			// contributes nothing here.
			if (depth != 0 || !isKeyword(token))
				continue;
			String w = word(token);
			int start = -1;
			// UPDATE opens a table list only as the first word, so FOR UPDATE or ON DUPLICATE KEY
			// UPDATE later in the statement open nothing.
			if (i == first && w.equals("UPDATE")) //$NON-NLS-1$
				start = i + 1;
			else if (w.equals("FROM") || w.equals("USING") && verb.equals("DELETE")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				start = i + 1;
			else if (i == first && (w.equals("INSERT") || w.equals("REPLACE"))) { //$NON-NLS-1$ //$NON-NLS-2$
				// Skips the modifiers, INTO among them, so the list starts at the target table.
				start = nextSig(i);
				while (start < to && INSERT_MODIFIERS.contains(word(start)))
					start = nextSig(start);
			}
			if (start < 0)
				continue;
			int end = listEnd(start, to, excluded);
			list.addAll(tableList(start, end));
			// The loop's increment lands on the token that ended the list, so that token is
			// examined too.
			i = end - 1;
		}
		return list;
	}

	private int listEnd(int start, int to, boolean[] excluded) {
		int depth = 0;
		for (int i = start; i < to; i++) {
			ITokenDescriptor token = tokens.get(i);
			if (excluded[i])
				return i;
			if (token.getType() == GenericLexer.LPAREN)
				depth++;
			else if (token.getType() == GenericLexer.RPAREN)
				depth--;
			else if (depth == 0 && (token.getType() == GenericLexer.SEMI
					|| isKeyword(token) && LIST_END.contains(word(token)) && !word(token).equals("ON") //$NON-NLS-1$
							&& !word(token).equals("USING"))) //$NON-NLS-1$
				return i;
			// An unmatched ")" is the end of the enclosing subquery or derived table.
			if (depth < 0)
				return i;
		}
		return to;
	}

	/** the references of a table list: items split at commas and joins, conditions left out */
	private List<TableReference> tableList(int from, int to) {
		List<TableReference> list = new ArrayList<TableReference>();
		int start = from;
		int depth = 0;
		// Running to "to" inclusive flushes the last item. A run of join words such as LEFT OUTER
		// JOIN yields empty items, which tableItem returns as empty.
		for (int i = from; i <= to; i++) {
			boolean end = i == to;
			ITokenDescriptor token = end ? null : tokens.get(i);
			if (!end && token.getType() == GenericLexer.LPAREN)
				depth++;
			else if (!end && token.getType() == GenericLexer.RPAREN)
				depth--;
			if (!end && (depth != 0 || isTrivia(token)))
				continue;
			if (end || token.getType() == GenericLexer.COMMA || JOIN_WORDS.contains(word(token))) {
				list.addAll(tableItem(start, i));
				start = i + 1;
			}
		}
		return list;
	}

	private List<TableReference> tableItem(int from, int to) {
		int i = firstSig(from, to);
		while (i < to && JOIN_WORDS.contains(word(i)))
			i = nextSig(i);
		if (i >= to)
			return Collections.emptyList();
		ITokenDescriptor token = tokens.get(i);
		// A parenthesised item that is not a query is a nested join list and is read recursively.
		// "((SELECT" is a derived table whose body keeps the inner parentheses.
		if (token.getType() == GenericLexer.LPAREN) {
			int close = closing(i, to);
			int inner = firstSig(i + 1, close);
			String w = word(inner);
			if (!w.equals("SELECT") && !w.equals("WITH") && type(inner) != GenericLexer.LPAREN) //$NON-NLS-1$ //$NON-NLS-2$
				return tableList(i + 1, close);
			if (type(inner) == GenericLexer.LPAREN && !word(firstSig(inner + 1, close)).equals("SELECT")) //$NON-NLS-1$
				return tableList(i + 1, close);
			int[] alias = alias(close, to);
			// A derived table has no name parts; its body runs from the token after "(" up to the
			// ")", exclusive.
			return Collections.singletonList(new TableReference(Collections.<String>emptyList(), false,
					alias[0] < 0 ? null : unquote(tokens.get(alias[0])), alias[1] == 1, i + 1, close, null,
					token.getStreamPosition()));
		}
		// A list-ending word such as ON gives no table. Only the name chain and its alias are
		// read, so a join condition after them is ignored.
		if (!isWord(token) || LIST_END.contains(word(token)))
			return Collections.emptyList();
		List<String> parts = new ArrayList<String>();
		parts.add(unquote(token));
		int last = i;
		while (true) {
			int dot = nextSig(last);
			if (dot >= to || type(dot) != GenericLexer.DOT)
				break;
			int name = nextSig(dot);
			if (name >= to || !isWord(tokens.get(name)))
				break;
			parts.add(unquote(tokens.get(name)));
			last = name;
		}
		int[] alias = alias(last, to);
		// The delimited flag follows the last part of the name.
		return Collections.singletonList(new TableReference(parts, tokens.get(last).getType() == GenericLexer.QUOTED_IDENTIFIER,
				alias[0] < 0 ? null : unquote(tokens.get(alias[0])), alias[1] == 1, -1, -1, null,
				token.getStreamPosition()));
	}

	/** @return the index of the alias after the token (-1 if none) and 1 when it is delimited */
	private int[] alias(int after, int to) {
		// After AS any word, keyword included, is the alias. Without AS only an identifier is, so
		// a following WHERE or ON is never taken as an alias. AS with nothing after it gives no
		// alias.
		int k = nextSig(after);
		if (k < to && word(k).equals("AS")) { //$NON-NLS-1$
			k = nextSig(k);
			if (k < to && isWord(tokens.get(k)))
				return new int[] { k, type(k) == GenericLexer.QUOTED_IDENTIFIER ? 1 : 0 };
			return new int[] { -1, 0 };
		}
		if (k < to && isName(tokens.get(k)))
			return new int[] { k, type(k) == GenericLexer.QUOTED_IDENTIFIER ? 1 : 0 };
		return new int[] { -1, 0 };
	}

	// ------------------------------------------------------------------ select lists

	/** @return the items of the select list of a derived table's or common table expression's query. */
	public List<SelectItem> getSelectItems(TableReference reference) {
		List<SelectItem> items = new ArrayList<SelectItem>();
		if (reference.getBodyFrom() < 0)
			return items;
		int to = reference.getBodyTo();
		int select = -1;
		int depth = 0;
		// A depth up to 1 finds the SELECT of a body that starts with an extra "(" as well.
		for (int i = reference.getBodyFrom(); i < to && select < 0; i++) {
			int t = tokens.get(i).getType();
			depth += t == GenericLexer.LPAREN ? 1 : t == GenericLexer.RPAREN ? -1 : 0;
			if (depth <= 1 && word(i).equals("SELECT")) //$NON-NLS-1$
				select = i;
		}
		if (select < 0)
			return items;
		int start = nextSig(select);
		while (start < to && SELECT_MODIFIERS.contains(word(start)))
			start = nextSig(start);
		int end = start;
		depth = 0;
		// The list ends at a depth-0 ending keyword, an unmatched ")", or the body's end.
		for (; end < to; end++) {
			int t = tokens.get(end).getType();
			depth += t == GenericLexer.LPAREN ? 1 : t == GenericLexer.RPAREN ? -1 : 0;
			if (depth < 0 || depth == 0 && SELECT_LIST_END.contains(word(end)))
				break;
		}
		int itemStart = start;
		depth = 0;
		for (int i = start; i <= end; i++) {
			// The list's end counts as a comma, so the last item is flushed.
			int t = i == end ? GenericLexer.COMMA : tokens.get(i).getType();
			depth += t == GenericLexer.LPAREN ? 1 : t == GenericLexer.RPAREN ? -1 : 0;
			if (depth == 0 && t == GenericLexer.COMMA) {
				items.add(selectItem(itemStart, i, items.size()));
				itemStart = i + 1;
			}
		}
		return items;
	}

	private SelectItem selectItem(int from, int to, int index) {
		List<Integer> sig = new ArrayList<Integer>();
		for (int i = from; i < to; i++)
			if (!isTrivia(tokens.get(i)))
				sig.add(Integer.valueOf(i));
		if (sig.isEmpty())
			return new SelectItem(null, null, null, index);
		int last = sig.get(sig.size() - 1).intValue();
		// a chain of names, possibly ending in *
		List<String> parts = new ArrayList<String>();
		boolean chain = true;
		for (int k = 0; k < sig.size(); k++) {
			int i = sig.get(k).intValue();
			// A plain chain alternates words at even positions with dots at odd ones, and a star
			// may only be last. Example: "t . col" gives parts [t, col] and name col. "t . *"
			// gives the star qualifier [t], and "*" alone gives [].
			boolean even = k % 2 == 0;
			if (even && (isWord(tokens.get(i)) || type(i) == GenericLexer.STAR && k == sig.size() - 1))
				parts.add(type(i) == GenericLexer.STAR ? "*" : unquote(tokens.get(i))); //$NON-NLS-1$
			else if (!even && type(i) == GenericLexer.DOT)
				continue;
			else {
				chain = false;
				break;
			}
		}
		if (chain && sig.size() % 2 == 1) {
			if ("*".equals(parts.get(parts.size() - 1))) //$NON-NLS-1$
				return new SelectItem(null, null, parts.subList(0, parts.size() - 1), index);
			return new SelectItem(parts.get(parts.size() - 1), parts, null, index);
		}
		// an expression with an alias: expr AS alias, or expr alias
		if (sig.size() >= 2 && isWord(tokens.get(last))) {
			int before = sig.get(sig.size() - 2).intValue();
			boolean as = word(before).equals("AS"); //$NON-NLS-1$
			if (as || isName(tokens.get(last)) && (isWord(tokens.get(before)) || type(before) == GenericLexer.RPAREN
					|| isLiteral(tokens.get(before)))) {
				// a column renamed: t.col AS alias
				int end = as ? sig.size() - 2 : sig.size() - 1;
				List<String> column = new ArrayList<String>();
				for (int k = 0; k < end; k++) {
					int i = sig.get(k).intValue();
					if (k % 2 == 0 && isWord(tokens.get(i)))
						column.add(unquote(tokens.get(i)));
					else if (k % 2 == 1 && type(i) == GenericLexer.DOT)
						continue;
					else {
						column = null;
						break;
					}
				}
				// Example: "t . col AS c" gives end 3, so the column is [t, col] and the name is
				// c. "count(*) n" gives name n with no column, because "(" breaks the chain.
				boolean renamed = column != null && end % 2 == 1;
				return new SelectItem(unquote(tokens.get(last)), renamed ? column : null, null, index);
			}
		}
		return new SelectItem(null, null, null, index);
	}

	/**
	 * @return the select items of the derived table's query as the fragment
	 *         tree has them, in order; empty when the tree has none
	 */
	public ISelectColumn[] getSelectColumns(TableReference reference) {
		if (reference.getBodyFrom() < 0)
			return new ISelectColumn[0];
		int first = firstSig(reference.getBodyFrom(), reference.getBodyTo());
		ISQLFragment select = first < tokens.size() ? tokens.get(first).getParentFragment() : null;
		while (select != null && !(select instanceof ISelectStatement))
			select = select.getParent();
		// Only a select statement that starts exactly at the body's first significant token
		// counts; otherwise the result is empty.
		if (select == null || indexOf(select.getTokens().get(0)) != first)
			return new ISelectColumn[0];
		ISQLFragment clause = select.getFragment(EnumFragmentType.SELECTCLAUSE);
		if (clause == null)
			return new ISelectColumn[0];
		List<ISelectColumn> columns = new ArrayList<ISelectColumn>();
		for (ISQLFragment child : clause.getOwnedFragments())
			if (child instanceof ISelectColumn)
				columns.add((ISelectColumn) child);
		return columns.toArray(new ISelectColumn[columns.size()]);
	}
}
