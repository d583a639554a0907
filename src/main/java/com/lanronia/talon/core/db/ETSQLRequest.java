package com.lanronia.talon.core.db;

import com.lanronia.sqlengine.framework.DataFileWriterConfigurationInfo;

import com.idera.sql.model.ifaces.IStatementContainer;

/**
 * SQL to run: the statements the editor's parser split its text into, each
 * run on its own, or a plain SQL text that the engine splits itself.
 */
public class ETSQLRequest extends ETSQLRequestParameters implements IETSQLRequest {

	private final IStatementContainer[] statements;
	private final String sqlText;
	private final int startLine;
	private final int repeatCount;
	private boolean appendResultsToFile;
	private DataFileWriterConfigurationInfo fileWriterConfigurations;

	/**
	 * @param parent the owner
	 * @param statements the statements, whose toString() is their SQL
	 * @param startLine the document line (from 0) the first statement's text starts on
	 */
	public ETSQLRequest(IETSQLRequestParent parent, IStatementContainer[] statements, int startLine) {
		this.statements = statements;
		this.sqlText = null;
		this.startLine = startLine;
		this.repeatCount = 1;
	}

	/**
	 * @param parent the owner
	 * @param sqlText the SQL text, one or more statements
	 * @param startLine the document line (from 0) the text starts on
	 * @param repeatCount how many times the text is run (at least once)
	 */
	public ETSQLRequest(IETSQLRequestParent parent, String sqlText, int startLine, int repeatCount) {
		this.statements = null;
		this.sqlText = sqlText;
		this.startLine = startLine;
		this.repeatCount = Math.max(1, repeatCount);
	}

	public IStatementContainer[] getStatements() {
		return statements;
	}

	public String getSQLText() {
		return sqlText;
	}

	public int getStartLine() {
		return startLine;
	}

	public int getRepeatCount() {
		return repeatCount;
	}

	public boolean isAppendResultsToFile() {
		return appendResultsToFile;
	}

	public void setAppendResultsToFile(boolean appendResultsToFile) {
		this.appendResultsToFile = appendResultsToFile;
	}

	public DataFileWriterConfigurationInfo getFileWriterConfigurations() {
		return fileWriterConfigurations;
	}

	public void setFileWriterConfigurations(DataFileWriterConfigurationInfo configuration) {
		this.fileWriterConfigurations = configuration;
	}
}
