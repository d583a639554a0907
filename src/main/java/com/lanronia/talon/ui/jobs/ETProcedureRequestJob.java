package com.lanronia.talon.ui.jobs;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.QuoteName;
import com.lanronia.dbconnection.QuoteNameFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dbobject.generic.Parameter;
import com.lanronia.talon.core.db.IETProcedureRequest;
import com.lanronia.talon.core.model.sqleditor.ISQLEditorExecution;
import com.lanronia.talon.core.transaction.IETTransactionHandler;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Calls a stored procedure with <code>{call schema.name(?, ...)}</code>
 * (<code>{? = call ...}</code> for a function), binding the argument values
 * in order. The kinds of the parameters (IN, OUT, INOUT) are those of the
 * arguments, or, when the request asks to load the parameters, those the
 * database metadata gives, with their types and the function's return value.
 * The values of the OUT and INOUT parameters and the return value become a
 * result set after the procedure's own result sets.
 */
public class ETProcedureRequestJob extends ETSQLEngineRequestJobBase {

	private static final Log LOG = LogFactory.getLog(ETProcedureRequestJob.class);

	/** a parameter as the database metadata describes it */
	private static final class ParameterInfo {
		final String name;
		final int kind;
		final int sqlType;

		ParameterInfo(String name, int kind, int sqlType) {
			this.name = name;
			this.kind = kind;
			this.sqlType = sqlType;
		}

		boolean isInput() {
			return kind == DatabaseMetaData.procedureColumnIn || kind == DatabaseMetaData.procedureColumnInOut
					|| kind == DatabaseMetaData.procedureColumnUnknown;
		}

		boolean isOutput() {
			return kind == DatabaseMetaData.procedureColumnOut || kind == DatabaseMetaData.procedureColumnInOut;
		}
	}

	private final IETProcedureRequest request;
	private final IETDatasource datasource;

	/**
	 * @param parent the editor's execution
	 * @param familyID the family of the job
	 * @param request the procedure and its arguments
	 * @param datasource the datasource of the procedure
	 * @param transactionHandler the handler whose connection runs it, or null for a connection of the job's own
	 */
	public ETProcedureRequestJob(ISQLEditorExecution parent, Object familyID, IETProcedureRequest request,
			IETDatasource datasource, IETTransactionHandler transactionHandler) {
		super(parent, familyID, request, datasource, transactionHandler);
		this.request = request;
		this.datasource = datasource;
	}

	@Override
	protected int getStartLine() {
		return 0;
	}

	@Override
	protected void execute(Connection connection, IProgressMonitor monitor) {
		ObjectIdentifier procedure = request.getObjectIdentifier();
		List<Parameter> arguments = new ArrayList<Parameter>(request.getParameters());
		ParameterInfo returnValue = null;
		List<ParameterInfo> parameters = new ArrayList<ParameterInfo>();
		CallableStatement call = null;
		String sql = null;
		try {
			if (request.isLoadParameters())
				returnValue = loadParameters(connection, procedure, parameters);
			else
				for (Parameter argument : arguments)
					parameters.add(new ParameterInfo(argument.getName(), argument.getMode(), Types.VARCHAR));
			sql = callText(procedure, returnValue != null, Math.max(arguments.size(), parameters.size()));
			startStatement(sql);
			fireExecuteBegin();
			call = connection.prepareCall(sql);
			int index = 1;
			if (returnValue != null)
				call.registerOutParameter(index++, returnValue.sqlType);
			List<String> outputLabels = new ArrayList<String>();
			List<Integer> outputIndexes = new ArrayList<Integer>();
			if (returnValue != null) {
				outputLabels.add(ETMessages.ETProcedureRequestJob_returnValue);
				outputIndexes.add(Integer.valueOf(1));
			}
			for (int i = 0; i < Math.max(arguments.size(), parameters.size()); i++, index++) {
				ParameterInfo info = i < parameters.size() ? parameters.get(i) : null;
				Parameter argument = i < arguments.size() ? arguments.get(i) : null;
				if (info == null || info.isInput()) {
					Object value = argument == null ? null : argument.getValue();
					if (value == null)
						call.setNull(index, info == null ? Types.VARCHAR : info.sqlType);
					else
						call.setObject(index, value);
				}
				if (info != null && info.isOutput()) {
					call.registerOutParameter(index, info.sqlType);
					outputLabels.add(info.name != null ? info.name : argument != null ? argument.getName() : "?"); //$NON-NLS-1$
					outputIndexes.add(Integer.valueOf(index));
				}
			}
			setRunningStatement(call);
			boolean isResultSet = call.execute();
			processResults(call, isResultSet, null, monitor);
			if (!outputIndexes.isEmpty() && !isCancelled(monitor)) {
				String[] values = new String[outputIndexes.size()];
				for (int i = 0; i < values.length; i++)
					values[i] = call.getString(outputIndexes.get(i).intValue());
				addRowResultSet(outputLabels.toArray(new String[0]), values);
			}
			setRunningStatement(null);
			if (isCancelled(monitor)) {
				statementCancelled();
				return;
			}
			fireExecuteEnd();
		}
		catch (SQLException e) {
			setRunningStatement(null);
			if (isCancelled(monitor)) {
				statementCancelled();
				return;
			}
			if (sql == null)
				startStatement(procedure == null ? null : procedure.getName());
			fireError(SQLErrorLocator.locate(e, 1, null, 0));
		}
		catch (IOException e) {
			// results of a procedure are not written to a file
			LOG.error(e.getLocalizedMessage(), e);
		}
		finally {
			if (call != null) {
				try {
					call.close();
				}
				catch (SQLException e) {
					LOG.debug(e.getLocalizedMessage(), e);
				}
			}
		}
	}

	/**
	 * Reads the procedure's parameters from the database metadata, in order.
	 *
	 * @return the return value of a function, or null
	 */
	private ParameterInfo loadParameters(Connection connection, ObjectIdentifier procedure,
			List<ParameterInfo> parameters) throws SQLException {
		ParameterInfo returnValue = null;
		String catalog = procedure.getCatalog() != null ? procedure.getCatalog() : request.getCatalog();
		try (ResultSet rs = connection.getMetaData().getProcedureColumns(catalog, procedure.getSchema(),
				procedure.getName(), "%")) { //$NON-NLS-1$
			while (rs.next()) {
				ParameterInfo info = new ParameterInfo(rs.getString("COLUMN_NAME"), rs.getShort("COLUMN_TYPE"), //$NON-NLS-1$ //$NON-NLS-2$
						rs.getInt("DATA_TYPE")); //$NON-NLS-1$
				if (info.kind == DatabaseMetaData.procedureColumnReturn)
					returnValue = info;
				else if (info.kind != DatabaseMetaData.procedureColumnResult)
					parameters.add(info);
			}
		}
		return returnValue;
	}

	private String callText(ObjectIdentifier procedure, boolean function, int parameterCount) {
		QuoteName quote = QuoteNameFactory.create(datasource == null ? null : datasource.getData());
		StringBuilder text = new StringBuilder(function ? "{? = call " : "{call "); //$NON-NLS-1$ //$NON-NLS-2$
		String owner = procedure.getSchema() != null && procedure.getSchema().length() > 0 ? procedure.getSchema()
				: procedure.getCatalog();
		if (owner != null && owner.length() > 0)
			text.append(quote.quote(owner)).append('.');
		text.append(quote.quote(procedure.getName())).append('(');
		for (int i = 0; i < parameterCount; i++)
			text.append(i == 0 ? "?" : ", ?"); //$NON-NLS-1$ //$NON-NLS-2$
		return text.append(")}").toString(); //$NON-NLS-1$
	}
}
