/*
 * Turns one result set held in a DataStorage into a single SQL INSERT script and writes it to a
 * Writer. It produces either an MSSQL form, which is a VALUES list of parenthesised rows, or an
 * Oracle form, which is a WITH NAMES AS block of SELECT ... FROM DUAL rows joined by UNION ALL and
 * read by SELECT * FROM NAMES. Both methods follow the same order: optional SQL text, the INSERT
 * head with optional column labels, row bodies built per column type from a FormatIterator, then
 * trimming of the last row's separator and closing of the writer. The monitor is polled per column
 * label and per row, so a cancel stops the export with CANCEL_STATUS.
 */
package com.lanronia.ui.internal.resultsview.savedata;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.sqlengine.DataStorage;
import com.lanronia.sqlengine.EnumDataType;
import com.lanronia.sqlengine.FormatIterator;
import com.lanronia.talon.commons.beans.IETDataExportConfigInfo;
import com.lanronia.talon.core.ETTalonCorePlugin;
import com.lanronia.talon.ui.jobs.ETMessages;
import com.ibm.icu.text.MessageFormat;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SingleInsertWriter {
	private static Log log = ETLogFactory.getLog(
		ETTalonCorePlugin.getDefault(), SingleInsertWriter.class);
	/**
	 * Platform line separator, used after the SQL text, the column list and the final statement;
	 * rows inside the statement are separated by a literal "\n" instead.
	 */
	private static final String BR = System.getProperty("line.separator"); //$NON-NLS-1$

	/**
	 * Returns OK_STATUS after writing and closing the writer, or CANCEL_STATUS as soon as the
	 * monitor reports cancel; IOExceptions from the writer propagate to the caller.
	 */
	public static IStatus writeMSSQLInsertStatement(IETDataExportConfigInfo exportConfig,
			IProgressMonitor monitor,Writer writer,DataStorage dataStorage,int resultSetID,String tableName) throws IOException {

		if (exportConfig.getIncludeSQLText()) {
			String sqlText = exportConfig.getSQLText();
			if (sqlText != null) {
				writer.write(sqlText);
				writer.write(BR);
			}
		}

		writer.write("INSERT INTO "+tableName+" (");

		// numCols must be at least 1, since the last column is always read at index numCols - 1
		// outside the loops.
		int numCols = dataStorage.getNumberOfColumns(resultSetID);
		String fieldDelimiter;
		// The placeholders "{space}" and "{tab}" map to a real space and tab; any other configured
		// delimiter is used verbatim, both between column labels and between row values.
		if (exportConfig.getFieldDelimiter().equals("{space}")) //$NON-NLS-1$
			fieldDelimiter = " "; //$NON-NLS-1$
		else if (exportConfig.getFieldDelimiter().equals("{tab}")) //$NON-NLS-1$
			fieldDelimiter = "\t"; //$NON-NLS-1$
		else
			fieldDelimiter = exportConfig.getFieldDelimiter();

		if (exportConfig.getIncludeColumnNames()) {
			//Lets write out the Column Labels for Insert statement
			StringBuffer columnHeaders = new StringBuffer();
			// Labels for all but the last column each get a trailing delimiter; the last is
			// appended alone, so labels a, b, c with delimiter "," give "a,b,c".
			for (int colIndex = 0; colIndex < numCols - 1; colIndex++) {
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				columnHeaders.append(dataStorage
						.getColumnLabel(resultSetID,
								colIndex)).append(fieldDelimiter);
			}
			columnHeaders.append(dataStorage.getColumnLabel(resultSetID,
					numCols - 1));
			writer.write(columnHeaders.toString());
			writer.write(BR);
		}
		//Lets write out the Column Labels for Insert statement - end

		writer.write(" ) VALUES ");

		// rowData holds one row's values and is reset after each row; values collects every row of
		// the statement.
		FormatIterator iter = dataStorage.getFormatIterator(resultSetID);
		StringBuffer rowData = new StringBuffer();

		int counter = 0;
		StringBuffer values = new StringBuffer();
		while (iter.hasNext()) {
			// at most 1000 rows go into one statement
			counter++;
			// counter rises before the check, so the 1001st pass breaks without calling next(),
			// and rows past the first 1000 are not written.
			if (counter > 1000) {
				break;
			}
			
			values.append("(");
			iter.next();
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			// Every column but the last gets its value plus a trailing delimiter; the last column
			// is handled after the loop without one, which is why the type handling appears twice.
			for (int iCol = 0; iCol < numCols - 1; iCol++) {
				EnumDataType datatype = dataStorage.getDataType(resultSetID, iCol);

				// Type 1 with a qualifier other than "{none}" is written in single quotes; the
				// configured qualifier text itself is only compared against "{none}", never
				// written.
				if (datatype.getType() == 1
						&& !exportConfig.getTextQualifier().equals("{none}")) {
					String stringValue = iter.asString(iCol);
					// "[NULL]" in any letter case loses its brackets, so "[NULL]" becomes the bare
					// keyword NULL with no quotes.
					if (stringValue.equalsIgnoreCase("[NULL]")) {
						rowData
								.append(stringValue.substring(1, stringValue
										.length() - 1));
					} else {
						
						// Embedded single quotes are doubled, so O'Brien becomes 'O''Brien'.
						if(stringValue.contains("'")){
							rowData.append("'");
							rowData.append(stringValue.replaceAll("'", "''"));
							rowData.append("'");
						}else{
							rowData.append("'");
							rowData.append(stringValue);
							rowData.append("'");
						}
					}
					rowData.append(fieldDelimiter);
				} else if (datatype.getType() == 4
						&& !exportConfig
								.getTextQualifier().equals("{none}")) { //$NON-NLS-1$
					// Type 4 values are formatted by the shared MultiInsertWriter helper before
					// the delimiter is added.
					MultiInsertWriter.appendQualified(rowData, iter.asString(iCol));
					rowData.append(fieldDelimiter);
				} else {
					// Reached by every other type, and by types 1 and 4 when the qualifier is
					// "{none}"; these values go in unquoted.
					String otherTypeValue = iter.asString(iCol);
					if (otherTypeValue.equalsIgnoreCase("[NULL]")) {
						rowData.append(
								otherTypeValue.substring(1, otherTypeValue
										.length() - 1)).append(fieldDelimiter);
					} else if (datatype.getType() == 2
							|| datatype.getType() == 3
							|| datatype.getType() == 7
							|| datatype.getType() == 8) {
						// For types 2, 3, 7 and 8 commas are stripped, so "1,234.50" is written as
						// 1234.50.
						rowData.append(
								otherTypeValue.replaceAll(",", "")).append(fieldDelimiter);
					}
					else {
						rowData.append(otherTypeValue).append(
								fieldDelimiter);
					}
				}
			}

			// The last column follows the same rules as the loop above but adds no delimiter after
			// its value.
			EnumDataType datatype = dataStorage.getDataType(resultSetID,
					numCols - 1);
			if (datatype.getType() == 1
					&& !exportConfig
							.getTextQualifier().equals("{none}")) {
				String stringValue = iter.asString(numCols - 1);
				if (stringValue.equalsIgnoreCase("[NULL]")) {
					rowData.append(stringValue.substring(1, stringValue
							.length() - 1));
				} else {
					if(stringValue.contains("'")){
						rowData.append("'");
						rowData.append(stringValue.replaceAll("'", "''"));
						rowData.append("'");
					}else{
						rowData.append("'");
						rowData.append(stringValue);
						rowData.append("'");
					}
				}
			} else if (datatype.getType() == 4
					&& !exportConfig
							.getTextQualifier().equals("{none}")) { //$NON-NLS-1$
				MultiInsertWriter.appendQualified(rowData, iter.asString(numCols - 1));
			} else {
				String otherTypeValue = iter.asString(numCols - 1);
				if (otherTypeValue.equalsIgnoreCase("[NULL]")) {
					rowData.append(otherTypeValue.substring(1, otherTypeValue
							.length() - 1));
				} else if (datatype.getType() == 2
						|| datatype.getType() == 3
						|| datatype.getType() == 7
						|| datatype.getType() == 8) {
					rowData.append(otherTypeValue.replaceAll(",", ""));
				} else {
					rowData.append(otherTypeValue);
				}
					
			}


			// Each row ends with "),\n"; the comma and newline of the final row are removed after
			// the loop.
			values.append(rowData.toString());
			rowData.setLength(0);
			values.append("),");
			values.append("\n");

		}
		// At least one row must have been written: with none, values is empty, the substring end
		// becomes -2 and a StringIndexOutOfBoundsException is thrown.
		String valueString = values.toString();
		// drop the trailing ",\n" of the last row
		String finalString = valueString.substring(0,valueString.length()-2)+";";
		writer.write(finalString);
		writer.write(BR);
		// The writer is closed only on this success path; the cancel returns above do not close
		// it.
		writer.close();
		// The logged count is the storage's total row count for the result set, which can exceed
		// the 1000 rows written.
		log.debug(MessageFormat.format(ETMessages.ETDataExtractionJob_6,
				new Object[]{String.valueOf(dataStorage.getNumberOfRows(resultSetID))}));
		return Status.OK_STATUS;
	}
	/**
	 * Same contract, cancel handling and value formatting as writeMSSQLInsertStatement; only the
	 * statement shell differs, with each row becoming a SELECT from DUAL inside a WITH NAMES AS
	 * block.
	 */
	public static IStatus writeOracleInsertStatement(IETDataExportConfigInfo exportConfig,
			IProgressMonitor monitor,Writer writer,DataStorage dataStorage,int resultSetID,String tableName) throws IOException {

		if (exportConfig.getIncludeSQLText()) {
			String sqlText = exportConfig.getSQLText();
			if (sqlText != null) {
				writer.write(sqlText);
				writer.write(BR);
			}
		}

		writer.write("INSERT INTO "+tableName+" (");

		int numCols = dataStorage.getNumberOfColumns(resultSetID);
		String fieldDelimiter;
		if (exportConfig.getFieldDelimiter().equals("{space}")) //$NON-NLS-1$
			fieldDelimiter = " "; //$NON-NLS-1$
		else if (exportConfig.getFieldDelimiter().equals("{tab}")) //$NON-NLS-1$
			fieldDelimiter = "\t"; //$NON-NLS-1$
		else
			fieldDelimiter = exportConfig.getFieldDelimiter();

		if (exportConfig.getIncludeColumnNames()) {
			//Lets write out the Column Labels for Insert statement
			StringBuffer columnHeaders = new StringBuffer();
			for (int colIndex = 0; colIndex < numCols - 1; colIndex++) {
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				columnHeaders.append(dataStorage
						.getColumnLabel(resultSetID,
								colIndex)).append(fieldDelimiter);
			}
			columnHeaders.append(dataStorage.getColumnLabel(resultSetID,
					numCols - 1));
			writer.write(columnHeaders.toString());
			writer.write(BR);
		}
		//Lets write out the Column Labels for Insert statement - end

		writer.write(" ) ");
		writer.write(BR);
		// The column list is closed and followed by a WITH clause named NAMES, which the closing
		// SELECT * FROM NAMES reads from.
		writer.write(" WITH NAMES AS (");

		FormatIterator iter = dataStorage.getFormatIterator(resultSetID);
		StringBuffer rowData = new StringBuffer();

		int counter = 0;
		StringBuffer values = new StringBuffer();
		while (iter.hasNext()) {
			// at most 1000 rows go into one statement
			counter++;
			if (counter > 1000) {
				break;
			}
			
			// Each row becomes " SELECT v1,v2 FROM DUAL UNION ALL " plus "\n", with values
			// formatted exactly as in the MSSQL method.
			values.append(" SELECT ");
			iter.next();
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			for (int iCol = 0; iCol < numCols - 1; iCol++) {
				EnumDataType datatype = dataStorage.getDataType(resultSetID, iCol);

				if (datatype.getType() == 1
						&& !exportConfig.getTextQualifier().equals("{none}")) {
					String stringValue = iter.asString(iCol);
					if (stringValue.equalsIgnoreCase("[NULL]")) {
						rowData
								.append(stringValue.substring(1, stringValue
										.length() - 1));
					} else {
						if(stringValue.contains("'")){
							rowData.append("'");
							rowData.append(stringValue.replaceAll("'", "''"));
							rowData.append("'");
						}else{
							rowData.append("'");
							rowData.append(stringValue);
							rowData.append("'");
						}
					}
					rowData.append(fieldDelimiter);
				} else if (datatype.getType() == 4
						&& !exportConfig
								.getTextQualifier().equals("{none}")) { //$NON-NLS-1$
					MultiInsertWriter.appendQualified(rowData, iter.asString(iCol));
					rowData.append(fieldDelimiter);
				} else {
					String otherTypeValue = iter.asString(iCol);
					if (otherTypeValue.equalsIgnoreCase("[NULL]")) {
						rowData.append(
								otherTypeValue.substring(1, otherTypeValue
										.length() - 1)).append(fieldDelimiter);
					} else if (datatype.getType() == 2
							|| datatype.getType() == 3
							|| datatype.getType() == 7
							|| datatype.getType() == 8) {
						rowData.append(
								otherTypeValue.replaceAll(",", "")).append(fieldDelimiter);
					}
					else {
						rowData.append(otherTypeValue).append(
								fieldDelimiter);
					}
				}
			}

			EnumDataType datatype = dataStorage.getDataType(resultSetID,
					numCols - 1);
			if (datatype.getType() == 1
					&& !exportConfig
							.getTextQualifier().equals("{none}")) {
				String stringValue = iter.asString(numCols - 1);
				if (stringValue.equalsIgnoreCase("[NULL]")) {
					rowData.append(stringValue.substring(1, stringValue
							.length() - 1));
				} else {
					if(stringValue.contains("'")){
						rowData.append("'");
						rowData.append(stringValue.replaceAll("'", "''"));
						rowData.append("'");
					}else{
						rowData.append("'");
						rowData.append(stringValue);
						rowData.append("'");
					}
				}
			} else if (datatype.getType() == 4
					&& !exportConfig
							.getTextQualifier().equals("{none}")) { //$NON-NLS-1$
				MultiInsertWriter.appendQualified(rowData, iter.asString(numCols - 1));
			} else {
				String otherTypeValue = iter.asString(numCols - 1);
				if (otherTypeValue.equalsIgnoreCase("[NULL]")) {
					rowData.append(otherTypeValue.substring(1, otherTypeValue
							.length() - 1));
				} else if (datatype.getType() == 2
						|| datatype.getType() == 3
						|| datatype.getType() == 7
						|| datatype.getType() == 8) {
					rowData.append(otherTypeValue.replaceAll(",", ""));
				} else {
					rowData.append(otherTypeValue);
				}
					
			}

			rowData.append(" FROM DUAL UNION ALL ");
			values.append(rowData.toString());
			rowData.setLength(0);
			values.append("\n");

		}
		// The same empty-result precondition holds here: with no rows the substring end is -12 and
		// the call throws.
		String valueString = values.toString();
		// drop the trailing "UNION ALL \n" of the last row
		String finalString = valueString.substring(0,valueString.length()-12);
		// Once the 12 characters of " UNION ALL \n" are cut, the body ends in FROM DUAL, so one
		// row 1,'x' yields "WITH NAMES AS ( SELECT 1,'x' FROM DUAL \n) \n SELECT * FROM NAMES;".
		writer.write(finalString+" \n) \n SELECT * FROM NAMES;");
		writer.write(BR);
		// As in the MSSQL method, only this success path closes the writer.
		writer.close();
		log.debug(MessageFormat.format(ETMessages.ETDataExtractionJob_6,
				new Object[]{String.valueOf(dataStorage.getNumberOfRows(resultSetID))}));
		return Status.OK_STATUS;
	}
}
