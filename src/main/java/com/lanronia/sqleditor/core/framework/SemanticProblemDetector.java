package com.lanronia.sqleditor.core.framework;

import com.lanronia.dbconnection.ConnectionRuntimeException;
import com.lanronia.sqleditor.core.SQLEditorCorePreferenceInitializer;
import com.lanronia.sqleditor.core.framework.StatementScopes.Scope;
import com.lanronia.sqleditor.core.framework.StatementScopes.TableRef;
import com.lanronia.sqleditor.core.framework.util.SQLFragmentUtil;
import com.lanronia.sqleditor.core.framework.util.SQLNameReference;
import com.lanronia.talon.core.framework.SQLProblem;
import com.lanronia.talon.core.semantics.EnumSeverityLevel;
import com.lanronia.talon.core.support.ETConfigurationManager;

import com.idera.sql.model.commands.ifaces.dml.IDMLStatement;
import com.idera.sql.model.ifaces.ISQLErrorCommand;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.ifaces.IStatementContainer;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;
import com.idera.sqlparsers.GenericLexer;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.osgi.util.NLS;

/**
 * Checks the names of each statement against the catalog of the datasource's
 * server, read over JDBC: tables and views that do not exist, columns that no
 * table of the statement has, qualifiers that name no table of the statement,
 * USE of a catalog that does not exist. Runs only while the datasource is
 * connected and the core preference SHOW_SEMANTIC_VALIDATION_PROBLEMS holds;
 * the severity is the core preference
 * SQLEDITOR_SEMANTIC_VALIDATION_SEVERITY_LEVEL.
 */
public class SemanticProblemDetector extends SQLProblemDetector {

	/**
	 * Names that stand where a column could and are none: built-in values,
	 * date units, words of function arguments.
	 */
	private static final Set<String> NOT_COLUMNS = new HashSet<String>(Arrays.asList(("CURRENT_DATE CURRENT_TIME " //$NON-NLS-1$
			+ "CURRENT_TIMESTAMP CURRENT_USER CURRENT_ROLE CURRENT_SCHEMA CURRENT_PATH LOCALTIME LOCALTIMESTAMP SYSDATE " //$NON-NLS-1$
			+ "SYSTIMESTAMP ROWNUM ROWID LEVEL UTC_DATE UTC_TIME UTC_TIMESTAMP UNKNOWN SESSION_USER SYSTEM_USER " //$NON-NLS-1$
			+ "MICROSECOND SECOND MINUTE HOUR DAY WEEK MONTH QUARTER YEAR SECOND_MICROSECOND MINUTE_MICROSECOND " //$NON-NLS-1$
			+ "MINUTE_SECOND HOUR_MICROSECOND HOUR_SECOND HOUR_MINUTE DAY_MICROSECOND DAY_SECOND DAY_MINUTE DAY_HOUR " //$NON-NLS-1$
			+ "YEAR_MONTH LEADING TRAILING BOTH PARTITION UNBOUNDED PRECEDING FOLLOWING CURRENT MODE LANGUAGE QUERY " //$NON-NLS-1$
			+ "EXPANSION SIGNED ROLLUP CUBE SHARE NULLS COLLATE BINARY SQL_CALC_FOUND_ROWS SQL_NO_CACHE SQL_CACHE " //$NON-NLS-1$
			+ "HIGH_PRIORITY SQL_SMALL_RESULT SQL_BIG_RESULT SQL_BUFFER_RESULT DISTINCTROW STRAIGHT_JOIN NEXTVAL " //$NON-NLS-1$
			+ "CURRVAL SQLCODE SQLERRM").split(" "))); //$NON-NLS-1$ //$NON-NLS-2$

	private CatalogMetadata metadata;
	private EnumSeverityLevel severity;
	private final Set<String> scriptTables = new HashSet<String>();

	public SemanticProblemDetector() {
		super(SQLProblem.EnumSQLProblemType.SEMANTIC);
	}

	@Override
	protected boolean start() {
		severity = EnumSeverityLevel.fromPreference(ETConfigurationManager.getPreferences()
				.getString(SQLEditorCorePreferenceInitializer.SEMANTIC_SEVERITY_KEY), EnumSeverityLevel.ERROR);
		if (severity == EnumSeverityLevel.IGNORE
				|| !ETConfigurationManager.getPreferences().getBoolean("SHOW_SEMANTIC_VALIDATION_PROBLEMS")) //$NON-NLS-1$
			return false;
		metadata = openCatalogMetadata();
		if (metadata == null)
			return false;
		scriptTables.clear();
		for (IStatementContainer container : getFragmentManager().getStatements())
			scriptTables.addAll(getCreatedTables(container.getStatement()));
		return true;
	}

	@Override
	protected void finish() {
		metadata = null;
	}

	@Override
	protected void detectProblems(ISQLFragment statement, final List<SQLProblem> problems) {
		if (metadata == null || statement instanceof ISQLErrorCommand)
			return;
		try {
			if (SQLFragmentUtil.isContextChangeStatement(statement)) {
				checkUse(statement, problems);
				return;
			}
			if (!(statement instanceof IDMLStatement))
				return;
			StatementScopes scopes = new StatementScopes(statement);
			Set<String> localNames = new HashSet<String>(scriptTables);
			localNames.addAll(getCommonTableExpressions(statement));
			scopes.resolve(metadata, getCatalog(statement), localNames, new StatementScopes.ProblemSink() {
				public void missingTable(TableRef ref, String catalog, String schema) {
					String where = schema != null ? schema : catalog;
					ITokenDescriptor token = ref.name.getNameToken();
					problems.add(problem(severity, where == null ? NLS.bind(Messages.Semantic_TableNotFound, ref.name.getText())
							: NLS.bind(Messages.Semantic_TableNotFoundIn, ref.name.getName(), where),
							token.getStreamPosition(), token.getLength()));
				}

				public void missingCatalog(ITokenDescriptor token, String catalog) {
					problems.add(problem(severity, NLS.bind(Messages.Semantic_CatalogNotFound, catalog),
							token.getStreamPosition(), token.getLength()));
				}
			});
			checkColumns(statement, scopes, problems);
		}
		catch (SQLException | ConnectionRuntimeException e) {
			getLog().warn(e.getLocalizedMessage(), e);
			metadata = null; // the connection failed: no more checks in this run
		}
	}

	private void checkUse(ISQLFragment statement, List<SQLProblem> problems) throws SQLException {
		String catalog = SQLFragmentUtil.getContextCatalog(statement);
		if (catalog == null || !metadata.hasCatalogs() || metadata.catalogExists(catalog))
			return;
		List<ITokenDescriptor> tokens = SQLFragmentUtil.getSignificantTokens(statement);
		ITokenDescriptor name = tokens.size() > 1 ? tokens.get(1) : tokens.get(0);
		problems.add(problem(severity, NLS.bind(Messages.Semantic_CatalogNotFound, catalog), name.getStreamPosition(),
				name.getLength()));
	}

	private void checkColumns(ISQLFragment statement, StatementScopes scopes, List<SQLProblem> problems)
			throws SQLException {
		for (SQLNameReference name : SQLNameReference.find(SQLFragmentUtil.getSignificantTokens(statement))) {
			if (!name.isColumn() || !isChecked(name))
				continue;
			Scope scope = scopes.getScope(name.getNameToken());
			if (scope == null)
				continue;
			if (name.size() >= 2)
				checkQualifiedColumn(scope, name, problems);
			else
				checkColumn(scope, name, problems);
		}
	}

	private void checkQualifiedColumn(Scope scope, SQLNameReference name, List<SQLProblem> problems)
			throws SQLException {
		String qualifier = name.getPartFromEnd(1);
		TableRef ref = StatementScopes.findQualifier(scope, qualifier);
		if (ref == null) {
			if (name.size() == 2 && scope.isResolved()) {
				ITokenDescriptor token = name.getTokenFromEnd(1);
				problems.add(problem(severity, NLS.bind(Messages.Semantic_UnknownQualifier, qualifier),
						token.getStreamPosition(), token.getLength()));
			}
			return;
		}
		if (ref.table != null && !metadata.getColumns(ref.table).containsKey(name.getName().toUpperCase())) {
			ITokenDescriptor token = name.getNameToken();
			problems.add(problem(severity, NLS.bind(Messages.Semantic_ColumnNotInTable, name.getName(),
					ref.table.getName()), token.getStreamPosition(), token.getLength()));
		}
	}

	private void checkColumn(Scope scope, SQLNameReference name, List<SQLProblem> problems) throws SQLException {
		String column = name.getName().toUpperCase();
		if (NOT_COLUMNS.contains(column) || column.startsWith("@") || column.startsWith("#") //$NON-NLS-1$ //$NON-NLS-2$
				|| column.startsWith("$") || SQLFragmentUtil.isString(name.getNext()) //$NON-NLS-1$
				|| "USING".equals(SQLFragmentUtil.word(name.getPrevious()))) //$NON-NLS-1$
			return;
		ITokenDescriptor previous = name.getPrevious();
		if (previous != null && previous.getType() == GenericLexer.COLON)
			return; // a bind variable (:name)
		for (Scope s = scope; s != null; s = s.parent) {
			if (s.selectAliases.contains(column))
				return;
			for (TableRef ref : s.tables) {
				if (ref.table == null || metadata.getColumns(ref.table).containsKey(column))
					return; // found, or some table's columns are unknown
			}
		}
		ITokenDescriptor token = name.getNameToken();
		problems.add(problem(severity, NLS.bind(Messages.Semantic_ColumnNotFound, name.getName()),
				token.getStreamPosition(), token.getLength()));
	}

	/**
	 * @return true for a name in a part of the statement whose column names are
	 *         checked: the expressions and conditions of its clauses (not VALUES,
	 *         not SELECT ... INTO) and the column list of INSERT INTO
	 */
	private static boolean isChecked(SQLNameReference name) {
		ITokenDescriptor token = name.getNameToken();
		ISQLFragment statement = SQLFragmentUtil.getStatement(token);
		boolean expression = false;
		for (ISQLFragment f = token.getParentFragment(); f != null && f != statement; f = f.getParent()) {
			switch (f.getType()) {
			case VALUESCLAUSE:
				return false;
			case INTOCLAUSE:
				// the column list of INSERT INTO t (a, b)
				return statement != null && statement.getType() == EnumFragmentType.INSERTSTATEMENT
						&& token.getParentFragment().getType() == EnumFragmentType.TABLEREFERENCE
						&& name.getPrevious() != null && (name.getPrevious().getType() == GenericLexer.LPAREN
								|| name.getPrevious().getType() == GenericLexer.COMMA);
			case EXPRESSION:
			case CONDITIONBODY:
			case CONDITION:
			case SELECTCOLUMN:
				expression = true;
				break;
			default:
				break;
			}
		}
		return expression;
	}

	/** @return the upper-case names of the tables and views a CREATE statement of the script makes. */
	private static Set<String> getCreatedTables(ISQLFragment statement) {
		Set<String> names = new HashSet<String>();
		if (statement == null || statement.getType() != EnumFragmentType.CREATETABLE
				&& statement.getType() != EnumFragmentType.CREATEVIEW)
			return names;
		for (SQLNameReference name : SQLNameReference.find(SQLFragmentUtil.getSignificantTokens(statement))) {
			String previous = SQLFragmentUtil.word(name.getPrevious());
			if (previous.equals("TABLE") || previous.equals("VIEW") || previous.equals("EXISTS")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				names.add(name.getName().toUpperCase());
				break;
			}
		}
		return names;
	}

	/** @return the upper-case names of the common table expressions (WITH name AS (...)) of the statement. */
	static Set<String> getCommonTableExpressions(ISQLFragment statement) {
		Set<String> names = new HashSet<String>();
		List<ITokenDescriptor> tokens = SQLFragmentUtil.getSignificantTokens(statement);
		int n = tokens.size();
		for (int i = 0; i < n; i++) {
			if (!SQLFragmentUtil.word(tokens.get(i)).equals("WITH")) //$NON-NLS-1$
				continue;
			int j = i + 1;
			if (j < n && SQLFragmentUtil.word(tokens.get(j)).equals("RECURSIVE")) //$NON-NLS-1$
				j++;
			// name [(columns)] AS (query) [, name ...]
			while (j < n && SQLFragmentUtil.isName(tokens.get(j))) {
				names.add(SQLFragmentUtil.unquote(tokens.get(j++).getValue()).toUpperCase());
				while (j < n && !SQLFragmentUtil.word(tokens.get(j)).equals("AS")) //$NON-NLS-1$
					j = tokens.get(j).getType() == GenericLexer.LPAREN ? closing(tokens, j) + 1 : j + 1;
				while (j < n && tokens.get(j).getType() != GenericLexer.LPAREN)
					j++;
				j = closing(tokens, j) + 1;
				if (j >= n || tokens.get(j).getType() != GenericLexer.COMMA)
					break;
				j++;
			}
		}
		return names;
	}

	/** @return the index of the parenthesis closing the one at the index, or the last index. */
	private static int closing(List<ITokenDescriptor> tokens, int open) {
		int depth = 0;
		for (int i = open; i < tokens.size(); i++) {
			if (tokens.get(i).getType() == GenericLexer.LPAREN)
				depth++;
			else if (tokens.get(i).getType() == GenericLexer.RPAREN && --depth == 0)
				return i;
		}
		return tokens.size() - 1;
	}
}
