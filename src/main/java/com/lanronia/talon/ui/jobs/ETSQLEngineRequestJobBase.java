package com.lanronia.talon.ui.jobs;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.ConnectionRuntimeException;
import com.lanronia.sqlengine.DataColumnDef;
import com.lanronia.sqlengine.DataStorage;
import com.lanronia.sqlengine.EnumDataType;
import com.lanronia.sqlengine.EnumResultSetType;
import com.lanronia.sqlengine.SQLEngineException;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.db.IETSQLRequestParameters;
import com.lanronia.talon.core.model.sqleditor.ISQLEditorExecution;
import com.lanronia.talon.core.sqllog.ETSQLLogManager;
import com.lanronia.talon.core.sqllog.IETSQLLogManager;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.ETSQLStatementObserver;
import com.lanronia.talon.core.thunderbolt.sqlengine.ETRequestCallbackEventProviderSupport;
import com.lanronia.talon.core.thunderbolt.sqlengine.ETSQLEngines;
import com.lanronia.talon.core.thunderbolt.sqlengine.IETRequestCallbackEventListener;
import com.lanronia.talon.core.thunderbolt.sqlengine.IETRequestCallbackEventProvider;
import com.lanronia.talon.core.transaction.IETTransactionHandler;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * A job running a SQL request of a SQL editor on the connection of the
 * editor's transaction handler (or on a connection of its own when it has
 * none). It fills the editor's result storage, held by the content
 * provider's SQL engine of the editor, and fires the request callbacks to
 * its listeners, on its own thread, in this order: request begin (1); for
 * each statement execute begin (4), for each result set result set begin
 * (7), rows returned (9, the rows so far) every batch of rows and result set
 * end (8), then execute end (5) or error (3); cancelled (6) when it was
 * cancelled; request end (2) last. Update counts and warnings become
 * MESSAGES and WARNINGS result sets. Cancelling the job cancels the running
 * statement.
 */
public abstract class ETSQLEngineRequestJobBase extends ETJob implements IETRequestCallbackEventProvider {

	private static final Log LOG = LogFactory.getLog(ETSQLEngineRequestJobBase.class);
	private static final String PLUGIN_ID = "com.lanronia.sqleditor"; //$NON-NLS-1$

	private final ISQLEditorExecution execution;
	private final IETSQLRequestParameters request;
	private final IETDatasource datasource;
	private final IETTransactionHandler transactionHandler;
	private final ETRequestCallbackEventProviderSupport callbacks = new ETRequestCallbackEventProviderSupport(this);

	private volatile boolean cancelled;
	private volatile Statement runningStatement;
	private ETSQLEngines engines;
	private DataStorage storage;

	/**
	 * @param execution the editor's execution, the owner of the request
	 * @param familyID the family of the job
	 * @param request the request
	 * @param datasource the datasource to run it on
	 * @param transactionHandler the handler whose connection runs it, or null for a connection of the job's own
	 */
	protected ETSQLEngineRequestJobBase(ISQLEditorExecution execution, Object familyID,
			IETSQLRequestParameters request, IETDatasource datasource, IETTransactionHandler transactionHandler) {
		super(ETMessages.ETSQLEngineRequestJob_name, execution, familyID, request);
		this.execution = execution;
		this.request = request;
		this.datasource = datasource;
		this.transactionHandler = transactionHandler;
	}

	/** @return the content provider of the datasource the request runs on. */
	public IETDBContentProvider getContentProvider() {
		Object provider = datasource == null ? null
				: ETConfigurationManager.getContentProviderforDatasource(datasource.getUniqueIdentifier());
		return provider instanceof IETDBContentProvider ? (IETDBContentProvider) provider
				: execution.getContentProvider();
	}

	public void addRequestCallbackListener(IETRequestCallbackEventListener listener) {
		callbacks.addRequestCallbackListener(listener);
	}

	public void removeRequestCallbackListener(IETRequestCallbackEventListener listener) {
		callbacks.removeRequestCallbackListener(listener);
	}

	/** Cancels the request: the statement that runs now is cancelled on the server and no other one starts. */
	public void cancelSQLRequest() {
		cancelled = true;
		Statement statement = runningStatement;
		if (statement != null) {
			try {
				statement.cancel();
			}
			catch (SQLException e) {
				LOG.debug("The statement could not be cancelled", e); //$NON-NLS-1$
			}
		}
	}

	@Override
	protected void canceling() {
		cancelSQLRequest();
	}

	/** @return whether the request was cancelled. */
	protected boolean isCancelled(IProgressMonitor monitor) {
		return cancelled || monitor.isCanceled();
	}

	@Override
	public IStatus run(IProgressMonitor monitor) {
		Object ownerId = execution.getObjectID();
		IETDBContentProvider provider = getContentProvider();
		engines = ETSQLEngines.of(provider);
		engines.beginRequest(ownerId, this);
		storage = engines.getSQLEngineData(ownerId);
		monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);
		Connection ownConnection = null;
		try {
			callbacks.fireOnRequestBegin();
			if (!isCancelled(monitor)) {
				Connection connection = null;
				SQLException failure = null;
				try {
					if (transactionHandler != null)
						connection = transactionHandler.getConnection();
					else
						connection = ownConnection = datasource.getData().getConnection();
				}
				catch (ConnectionRuntimeException e) {
					failure = e.getCause() instanceof SQLException ? (SQLException) e.getCause()
							: new SQLException(e.getMessage(), e);
				}
				if (connection == null)
					fireError(SQLErrorLocator.locate(failure != null ? failure
							: new SQLException(ETMessages.ETSQLEngineRequestJob_noConnection), 0, null, getStartLine()));
				else if (switchCatalog(connection))
					execute(connection, monitor);
			}
		}
		catch (RuntimeException e) {
			LOG.error(e.getLocalizedMessage(), e);
			fireError(SQLErrorLocator.locate(new SQLException(e.toString(), e), 0, null, getStartLine()));
		}
		finally {
			setRunningStatement(null);
			if (isCancelled(monitor))
				callbacks.fireOnExecuteCancel();
			callbacks.fireOnRequestEnd();
			ETSQLStatementObserver.removeId();
			engines.endRequest(ownerId, this);
			if (ownConnection != null) {
				try {
					ownConnection.close();
				}
				catch (SQLException e) {
					LOG.debug(e.getLocalizedMessage(), e);
				}
			}
			monitor.done();
		}
		return isCancelled(monitor) ? Status.CANCEL_STATUS : Status.OK_STATUS;
	}

	/**
	 * Runs the request on the connection, firing the callbacks from execute
	 * begin to execute end or error for each statement.
	 */
	protected abstract void execute(Connection connection, IProgressMonitor monitor);

	/** @return the document line the request starts on, for errors that are of no statement. */
	protected abstract int getStartLine();

	/** Switches to the request's catalog; false when the server refused it (the error is fired). */
	private boolean switchCatalog(Connection connection) {
		String catalog = request.getCatalog();
		if (catalog == null || catalog.trim().length() == 0)
			return true;
		try {
			if (catalog.equals(connection.getCatalog()))
				return true;
			connection.setCatalog(catalog);
			return true;
		}
		catch (SQLException e) {
			startStatement("USE " + catalog); //$NON-NLS-1$
			fireError(SQLErrorLocator.locate(e, 0, null, getStartLine()));
			return false;
		}
	}

	/**
	 * A statement starts: it gets its id (the time now) and is written to the SQL log.
	 */
	protected final void startStatement(String sql) {
		long id = ETSQLStatementObserver.startStatement();
		IETSQLLogManager log = ETSQLLogManager.getInstance();
		if (log.isSQLStatementLoggingEnabled())
			log.statementStarted(id, request.getSourceId(), datasource == null ? null : datasource.getAlias(),
					request.getCatalog(), sql);
	}

	/** The statement runs now on the connection, so that it can be cancelled; null when none does. */
	protected final void setRunningStatement(Statement statement) {
		runningStatement = statement;
		if (engines != null)
			engines.setRunningStatement(execution.getObjectID(), statement);
		if (statement != null && cancelled) {
			try {
				statement.cancel();
			}
			catch (SQLException e) {
				LOG.debug(e.getLocalizedMessage(), e);
			}
		}
	}

	/** The statement that started last was cancelled: the SQL log is told so. */
	protected final void statementCancelled() {
		Long id = ETSQLStatementObserver.getID();
		IETSQLLogManager log = ETSQLLogManager.getInstance();
		if (id != null && log.isSQLStatementLoggingEnabled())
			log.log(IStatus.CANCEL, PLUGIN_ID, null, null, null, id.longValue(), request.getSourceId());
	}

	protected final void fireExecuteBegin() {
		callbacks.fireOnExecuteBegin();
	}

	protected final void fireExecuteEnd() {
		callbacks.fireOnExecuteEnd();
	}

	/** Fires an error; the SQL log knows it by the id of the statement that runs (one is started if none did). */
	protected final void fireError(SQLEngineException error) {
		if (ETSQLStatementObserver.getID() == null)
			startStatement(null);
		callbacks.fireOnError(error);
	}

	/**
	 * Reads all results of an executed statement: its result sets, update
	 * counts and warnings, into the result storage or the file.
	 *
	 * @param statement the executed statement
	 * @param isResultSet what its execution returned
	 * @param file the file the results go to, or null for the result storage
	 */
	protected final void processResults(Statement statement, boolean isResultSet, ResultsFileWriter file,
			IProgressMonitor monitor) throws SQLException, IOException {
		while (true) {
			if (isResultSet) {
				try (ResultSet rs = statement.getResultSet()) {
					if (rs != null)
						copyResultSet(rs, file, monitor);
				}
			}
			else {
				int count = statement.getUpdateCount();
				if (count == -1)
					break;
				addMessage(EnumResultSetType.MESSAGES,
						NLS.bind(ETMessages.ETSQLEngineRequestJob_rowsAffected, Integer.valueOf(count)), file);
			}
			if (isCancelled(monitor))
				return;
			isResultSet = statement.getMoreResults();
		}
		addWarnings(statement.getWarnings(), file);
	}

	/**
	 * Copies a result set into a new result set of the storage (or the file),
	 * firing result set begin, rows returned every batch of rows and result
	 * set end.
	 */
	protected final void copyResultSet(ResultSet rs, ResultsFileWriter file, IProgressMonitor monitor)
			throws SQLException, IOException {
		ResultSetMetaData metaData = rs.getMetaData();
		int columns = metaData == null ? 0 : metaData.getColumnCount();
		ColumnReader[] readers = new ColumnReader[columns];
		for (int c = 0; c < columns; c++)
			readers[c] = new ColumnReader(metaData, c + 1);
		int batchSize = request.getMaxBatchSize();
		if (file != null) {
			String[] names = new String[columns];
			boolean[] numeric = new boolean[columns];
			for (int c = 0; c < columns; c++) {
				names[c] = readers[c].getColumnDef().getColumnLabel();
				numeric[c] = readers[c].isNumeric();
			}
			file.writeColumnNames(names);
			String[] values = new String[columns];
			int rows = 0;
			while (rs.next()) {
				for (int c = 0; c < columns; c++)
					values[c] = readers[c].getText(rs);
				file.writeRow(values, numeric);
				if (++rows % batchSize == 0 && isCancelled(monitor))
					break;
			}
			file.endResultSet();
			return;
		}
		List<DataColumnDef> columnDefs = new ArrayList<DataColumnDef>(columns);
		for (ColumnReader reader : readers)
			columnDefs.add(reader.getColumnDef());
		int resultSet = storage.addResultSet(columnDefs, EnumResultSetType.NORMAL);
		callbacks.fireOnResultSetBegin();
		try {
			Object[] row = new Object[columns];
			int rows = 0;
			while (columns > 0 && rs.next()) {
				// the whole row is read before it is stored, so that a failing read leaves no half row
				for (int c = 0; c < columns; c++)
					row[c] = readers[c].read(rs);
				for (int c = 0; c < columns; c++)
					readers[c].store(row[c], storage, resultSet, c);
				if (++rows % batchSize == 0) {
					callbacks.fireOnResultSetRowsReturned(rows);
					if (isCancelled(monitor))
						break;
				}
			}
			if (rows % batchSize != 0)
				callbacks.fireOnResultSetRowsReturned(rows);
		}
		finally {
			callbacks.fireOnResultSetEnd();
		}
	}

	/**
	 * Adds a result set of one message row (or writes the message to the file).
	 *
	 * @param type MESSAGES or WARNINGS
	 */
	protected final void addMessage(EnumResultSetType type, String message, ResultsFileWriter file)
			throws IOException {
		if (file != null) {
			file.writeMessage(message);
			return;
		}
		int resultSet = storage.addResultSet(
				Collections.singletonList(new DataColumnDef(EnumDataType.STRING, 0)), type);
		storage.insertString(resultSet, 0, message, false);
		callbacks.fireOnResultSetBegin();
		callbacks.fireOnResultSetRowsReturned(1);
		callbacks.fireOnResultSetEnd();
	}

	/**
	 * Adds a result set of text columns with one row.
	 *
	 * @param labels the column labels
	 * @param values the values, null for NULL
	 */
	protected final void addRowResultSet(String[] labels, String[] values) {
		List<DataColumnDef> columnDefs = new ArrayList<DataColumnDef>(labels.length);
		for (String label : labels)
			columnDefs.add(new DataColumnDef(EnumDataType.STRING, 0, label));
		int resultSet = storage.addResultSet(columnDefs, EnumResultSetType.NORMAL);
		for (int c = 0; c < values.length; c++)
			storage.insertString(resultSet, c, values[c], values[c] == null);
		callbacks.fireOnResultSetBegin();
		callbacks.fireOnResultSetRowsReturned(1);
		callbacks.fireOnResultSetEnd();
	}

	private void addWarnings(SQLWarning warning, ResultsFileWriter file) throws IOException {
		for (int count = 0; warning != null && count < 100; warning = warning.getNextWarning(), count++)
			addMessage(EnumResultSetType.WARNINGS, NLS.bind(ETMessages.ETSQLEngineRequestJob_warning,
					Integer.valueOf(warning.getErrorCode()), warning.getMessage()), file);
	}
}
