package com.lanronia.talon.ui.jobs;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.sqlengine.SQLEngineException;
import com.lanronia.talon.core.db.IETSQLRequest;
import com.lanronia.talon.core.model.sqleditor.ISQLEditorExecution;
import com.lanronia.talon.core.transaction.IETTransactionHandler;
import com.lanronia.talon.core.utils.ETParserVersionSupport;

import com.idera.sql.model.ifaces.IStatementContainer;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Runs the statements of a SQL request one after the other (a plain SQL
 * text is split into statements with the lexer of the datasource's dialect
 * first). A statement that fails is reported, with its line and column in
 * the editor, and the next one runs. The results go to the editor's result
 * storage, or are appended to a file when the request asks for it.
 */
public class ETSQLRequestJob extends ETSQLEngineRequestJobBase {

	private static final Log LOG = LogFactory.getLog(ETSQLRequestJob.class);

	private final IETSQLRequest request;
	private final IETDatasource datasource;
	private volatile String currentSQL;

	/**
	 * @param parent the editor's execution
	 * @param familyID the family of the job
	 * @param request the statements to run
	 * @param datasource the datasource to run them on
	 * @param transactionHandler the handler whose connection runs them
	 */
	public ETSQLRequestJob(ISQLEditorExecution parent, Object familyID, IETSQLRequest request,
			IETDatasource datasource, IETTransactionHandler transactionHandler) {
		super(parent, familyID, request, datasource, transactionHandler);
		this.request = request;
		this.datasource = datasource;
	}

	/** @return the SQL of the statement that runs now, else the SQL of the whole request. */
	public String getSQLText() {
		String sql = currentSQL;
		if (sql != null)
			return sql;
		if (request.getSQLText() != null)
			return request.getSQLText();
		StringBuilder text = new StringBuilder();
		IStatementContainer[] statements = request.getStatements();
		for (int i = 0; statements != null && i < statements.length; i++) {
			String statement = statements[i] == null ? null : statements[i].toString();
			if (statement != null && statement.trim().length() > 0)
				text.append(text.length() == 0 ? "" : ";\n").append(statement.trim()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return text.toString();
	}

	@Override
	protected int getStartLine() {
		return request.getStartLine();
	}

	@Override
	protected void execute(Connection connection, IProgressMonitor monitor) {
		List<SQLStatement> statements = request.getStatements() != null
				? StatementSplitter.fromContainers(request.getStatements(), request.getStartLine())
				: StatementSplitter.fromText(request.getSQLText() == null ? "" : request.getSQLText(), //$NON-NLS-1$
						request.getStartLine(), ETParserVersionSupport.getParserVersionByDatasource(datasource));
		ResultsFileWriter file = null;
		if (request.isAppendResultsToFile() && request.getFileWriterConfigurations() != null) {
			try {
				file = new ResultsFileWriter(request.getFileWriterConfigurations());
			}
			catch (IOException e) {
				fireError(fileError(request.getFileWriterConfigurations().getFilename(), e));
				return;
			}
		}
		try {
			int repeat = request.getStatements() != null ? 1 : request.getRepeatCount();
			int total = statements.size() * repeat;
			int batchNumber = 0;
			statements: for (int r = 0; r < repeat; r++) {
				for (SQLStatement statement : statements) {
					if (isCancelled(monitor))
						break statements;
					batchNumber++;
					monitor.subTask(NLS.bind(ETMessages.ETSQLEngineRequestJob_statement, Integer.valueOf(batchNumber),
							Integer.valueOf(total)));
					if (!runStatement(connection, statement, batchNumber, file, monitor))
						break statements;
				}
			}
		}
		finally {
			if (file != null) {
				try {
					file.close();
				}
				catch (IOException e) {
					fireError(fileError(file.getFilename(), e));
				}
			}
		}
	}

	/**
	 * Runs one statement and reads its results.
	 *
	 * @return false when the request is to stop: it was cancelled or the results file failed
	 */
	private boolean runStatement(Connection connection, SQLStatement sql, int batchNumber, ResultsFileWriter file,
			IProgressMonitor monitor) {
		currentSQL = sql.sql;
		startStatement(sql.sql);
		fireExecuteBegin();
		Statement statement = null;
		try {
			if (file != null)
				file.writeStatement(sql.sql);
			statement = connection.createStatement();
			statement.setFetchSize(request.getMaxBatchSize());
			setRunningStatement(statement);
			boolean isResultSet = statement.execute(sql.sql);
			processResults(statement, isResultSet, file, monitor);
			setRunningStatement(null);
			if (isCancelled(monitor)) {
				statementCancelled();
				return false;
			}
			fireExecuteEnd();
			return true;
		}
		catch (SQLException e) {
			setRunningStatement(null);
			if (isCancelled(monitor)) {
				statementCancelled();
				return false;
			}
			if (file != null) {
				try {
					file.writeMessage(NLS.bind(ETMessages.ETSQLEngineRequestJob_error,
							new Object[] { Integer.valueOf(e.getErrorCode()), e.getSQLState(), e.getMessage() }));
				}
				catch (IOException io) {
					fireError(fileError(file.getFilename(), io));
					return false;
				}
			}
			fireError(SQLErrorLocator.locate(e, batchNumber, sql, request.getStartLine()));
			return true;
		}
		catch (IOException e) {
			setRunningStatement(null);
			fireError(fileError(file.getFilename(), e));
			return false;
		}
		finally {
			currentSQL = null;
			if (statement != null) {
				try {
					statement.close();
				}
				catch (SQLException e) {
					LOG.debug(e.getLocalizedMessage(), e);
				}
			}
		}
	}

	private static SQLEngineException fileError(String filename, IOException e) {
		return new SQLEngineException(
				NLS.bind(ETMessages.ETSQLEngineRequestJob_fileError, filename, e.getLocalizedMessage()), e);
	}
}
