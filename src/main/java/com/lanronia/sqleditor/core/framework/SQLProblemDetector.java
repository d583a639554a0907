package com.lanronia.sqleditor.core.framework;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.sqleditor.core.SQLEditorCorePlugin;
import com.lanronia.sqleditor.core.framework.util.SQLFragmentUtil;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.framework.SQLProblem;
import com.lanronia.talon.core.semantics.EnumSeverityLevel;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;

import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.ifaces.IStatementContainer;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Finds the problems of one kind in the statements of a fragment manager.
 * Problem offsets are those of the fragments, relative to the parsed text;
 * the offset given with setOffset is where that text starts in the document,
 * for asking the catalog provider.
 */
public abstract class SQLProblemDetector {

	private static final Log LOG = ETLogFactory.getLog(SQLEditorCorePlugin.getDefault(), SQLProblemDetector.class);

	private final SQLProblem.EnumSQLProblemType problemType;
	private IFragmentManager fragmentManager;
	private ISQLCatalogContextProvider catalogProvider;
	private int offset;
	private String datasourceID;

	protected SQLProblemDetector(SQLProblem.EnumSQLProblemType problemType) {
		this.problemType = problemType;
	}

	public SQLProblem.EnumSQLProblemType getProblemType() {
		return problemType;
	}

	public void setFragmentManager(IFragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	public IFragmentManager getFragmentManager() {
		return fragmentManager;
	}

	public void setCatalogProvider(ISQLCatalogContextProvider catalogProvider) {
		this.catalogProvider = catalogProvider;
	}

	/** @param offset where the parsed text starts in the document */
	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setDatasourceID(String datasourceID) {
		this.datasourceID = datasourceID;
	}

	/** @return the work detectProblems reports: one unit per statement. */
	public int getTotalWork() {
		return fragmentManager == null ? 0 : fragmentManager.getStatementCount();
	}

	/**
	 * Checks every statement of the fragment manager.
	 *
	 * @param monitor reports one unit of work per statement; may be null
	 * @return the problems found, in the order of the statements
	 */
	public List<SQLProblem> detectProblems(IProgressMonitor monitor) {
		List<SQLProblem> problems = new ArrayList<SQLProblem>();
		if (fragmentManager == null)
			return problems;
		if (monitor == null)
			monitor = new NullProgressMonitor();
		try {
			if (!start())
				return problems;
			for (IStatementContainer container : fragmentManager.getStatements()) {
				if (monitor.isCanceled())
					break;
				ISQLFragment statement = container.getStatement();
				if (statement != null) {
					try {
						detectProblems(statement, problems);
					}
					catch (RuntimeException e) {
						LOG.error(e.getLocalizedMessage(), e);
					}
				}
				monitor.worked(1);
			}
		}
		finally {
			finish();
		}
		return problems;
	}

	/**
	 * Prepares a run of detectProblems.
	 *
	 * @return false when there is nothing to detect (the problems are ignored)
	 */
	protected boolean start() {
		return true;
	}

	/** Ends a run of detectProblems. */
	protected void finish() {
	}

	/**
	 * Adds the problems of one statement of the script to the list.
	 */
	protected abstract void detectProblems(ISQLFragment statement, List<SQLProblem> problems);

	/** @return the catalog the fragment runs in, or null when no catalog provider knows it. */
	protected String getCatalog(ISQLFragment fragment) {
		String catalog = catalogProvider == null ? null : catalogProvider.getCatalogForOffset(offset + fragment.getSQLStart());
		return catalog == null || catalog.trim().isEmpty() ? null
				: SQLFragmentUtil.unquote(catalog.trim());
	}

	/** @return the dialect of the parsed text. */
	protected EnumParserVersion getParserVersion() {
		return fragmentManager == null ? null : fragmentManager.getParserType();
	}

	/** @return the content provider of the datasource, or null when there is none. */
	protected IETDBContentProvider getContentProvider() {
		IETContentProvider provider = datasourceID == null ? null
				: ETConfigurationManager.getContentProviderforDatasource(datasourceID);
		return provider instanceof IETDBContentProvider ? (IETDBContentProvider) provider : null;
	}

	/**
	 * @return a reader of the datasource's catalog for this run, or null when
	 *         there is no datasource or it is not connected (detection never connects)
	 */
	protected CatalogMetadata openCatalogMetadata() {
		return CatalogMetadata.open(getContentProvider());
	}

	/** @return a problem of this detector's kind. */
	protected SQLProblem problem(EnumSeverityLevel severity, String message, int problemOffset, int length) {
		return new SQLProblem(problemType, severity, message, problemOffset, length);
	}

	protected static Log getLog() {
		return LOG;
	}
}
