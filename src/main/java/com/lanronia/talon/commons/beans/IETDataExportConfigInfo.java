package com.lanronia.talon.commons.beans;

import java.util.List;

/**
 * The settings of one export of a result set to a file.
 */
public interface IETDataExportConfigInfo {

	/** @return the result-set storage read (a com.lanronia.sqlengine.DataStorage) */
	Object getDataStorage();

	void setDataStorage(Object dataStorage);

	/** @return the id of the exported result set in the storage */
	int getResultSetID();

	void setResultSetID(int resultSetID);

	void setDirectory(String directory);

	/** @return the workspace path of the file written */
	String getFilename();

	void setFilename(String filename);

	/** @return the file type: the extension (csv, txt, ppe, tab, html, xml, xls) */
	String getFileType();

	void setFileType(String fileType);

	/** @return the delimiter between fields: a character, "{tab}" or "{space}" */
	String getFieldDelimiter();

	void setFieldDelimiter(String fieldDelimiter);

	/** @return the quote around text values: a character or "{none}" */
	String getTextQualifier();

	void setTextQualifier(String textQualifier);

	/** @return true to write the column names first */
	boolean getIncludeColumnNames();

	void setIncludeColumnNames(boolean includeColumnNames);

	/** @return true to write the SQL text before the data */
	boolean getIncludeSQLText();

	/** @return the SQL text that produced the data */
	String getSQLText();

	/** @return true to add to the end of an existing file */
	boolean getAppend();

	/** @return the kind of server the INSERT statements are written for ("SQLServer", else Oracle) */
	String getServerName();

	/** @return the statements that produced the result sets, by result-set id */
	List<String> getStatements();
}
