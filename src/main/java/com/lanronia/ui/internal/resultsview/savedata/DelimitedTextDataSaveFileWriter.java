/*
 * Exports one result set held in a DataStorage to a workspace file as delimited text, as set by an
 * export config. The file is created if needed and opened as UTF-8, appending or truncating per
 * the config. Then come the SQL text and a header of column labels, each optional, then one line
 * per row from the storage's format iterator, then a blank line. The monitor is polled per header
 * column and per row, and a cancel returns CANCEL_STATUS. Any exception shows an error dialog on
 * the UI thread and also returns CANCEL_STATUS, and the writer is closed in the finally block.
 */
package com.lanronia.ui.internal.resultsview.savedata;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.sqlengine.DataStorage;
import com.lanronia.sqlengine.EnumDataType;
import com.lanronia.sqlengine.FormatIterator;
import com.lanronia.talon.commons.beans.IETDataExportConfigInfo;
import com.lanronia.talon.core.ETTalonCorePlugin;
import com.lanronia.talon.core.utils.ETTalonCore;
import com.lanronia.talon.ui.jobs.ETMessages;
import com.ibm.icu.text.MessageFormat;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * This class is created to write data into a delimited text file
 */
public final class DelimitedTextDataSaveFileWriter {
    /**
     * Logs the row count after a successful export and any failure to close the writer.
     */
    private static Log log = ETLogFactory.getLog(ETTalonCorePlugin.getDefault(), DelimitedTextDataSaveFileWriter.class);

    /**
     * line separator
     */
    private static final String BR = System.getProperty("line.separator"); //$NON-NLS-1$

    /**
     * Private constructor, so the class is used only through its static method.
     */
    private DelimitedTextDataSaveFileWriter() {
    }

    /**
     * Returns OK_STATUS only when every row has been written. exportConfig and monitor are used
     * without null checks, so a null one ends in the catch block's error dialog.
     */
    public static IStatus saveDataToFile(final IETDataExportConfigInfo exportConfig, final IProgressMonitor monitor) {
        // Declared outside the try so the finally block can close whatever was opened.
        Writer writer = null;
        StringBuffer columnHeaders = null;
        StringBuffer rowData = null;

        try {
            // The config's storage must be a DataStorage, or the cast fails and the error dialog
            // is shown.
            DataStorage dataStorage = (DataStorage) exportConfig.getDataStorage();
            int resultSetID = exportConfig.getResultSetID();
            String path = exportConfig.getFilename();

            // The filename is read as a path in the workspace, not as an OS path.
            IPath iPath = new Path(path);
            // create the workspace file if it does not exist yet
            if (!ETTalonCore.getWorkspace().getRoot().getFile(iPath).exists()) {
                // Creates the file in its parent folder, taken from the path minus its last
                // segment.
                ETTalonCore.createFile(iPath.removeLastSegments(1), iPath.lastSegment());
            }
            // The append flag decides whether earlier file content is kept or replaced, and the
            // encoding is fixed to UTF-8 rather than the platform default.
            writer = new OutputStreamWriter(new FileOutputStream(ETTalonCore.getWorkspace().getRoot().getFile(iPath)
                .getLocation().toOSString(), exportConfig.getAppend()), "UTF-8");

            // get the number of columns
            int numCols = dataStorage.getNumberOfColumns(resultSetID);

            // resolve the field delimiter
            String fieldDelimiter;
            // Only the tokens {space} and {tab} are translated, and any other string, even several
            // characters long, is used as the delimiter verbatim.
            if (exportConfig.getFieldDelimiter().equals("{space}")) { //$NON-NLS-1$
                fieldDelimiter = " "; //$NON-NLS-1$
            } else if (exportConfig.getFieldDelimiter().equals("{tab}")) { //$NON-NLS-1$
                fieldDelimiter = "\t"; //$NON-NLS-1$
            } else {
                fieldDelimiter = exportConfig.getFieldDelimiter();
            }

            // write out the sql statement
            if (exportConfig.getIncludeSQLText()) {
                String sqlText = exportConfig.getSQLText();
                // A null SQL text writes nothing, not even the line separator.
                if (sqlText != null) {
                    writer.write(sqlText);
                    writer.write(BR);
                }
            }

            // build and write the column header
            if (exportConfig.getIncludeColumnNames()) {
                columnHeaders = new StringBuffer();
                // Stops one column early so delimiters fall only between labels, for example
                // labels A, B, C with "," give "A,B,C".
                for (int colIndex = 0; colIndex < numCols - 1; colIndex++) {
                    if (monitor.isCanceled()) {
                        return Status.CANCEL_STATUS;
                    }
                    columnHeaders.append(dataStorage.getColumnLabel(resultSetID, colIndex)).append(fieldDelimiter);
                }
                columnHeaders.append(dataStorage.getColumnLabel(resultSetID, numCols - 1));

                writer.write(columnHeaders.toString());
                writer.write(BR);
            }

            // write the data
            FormatIterator iter = dataStorage.getFormatIterator(resultSetID);
            rowData = new StringBuffer();
            while (iter.hasNext()) {
                // Advances to the next row, and each asString call below reads from that current
                // row.
                iter.next();

                // Cancelling between rows keeps the rows already written in the file.
                if (monitor.isCanceled()) {
                    return Status.CANCEL_STATUS;
                }

                for (int iCol = 0; iCol < numCols - 1; iCol++) {
                    // A value is wrapped in the qualifier when its column type code is 1 or it
                    // contains the delimiter, unless the qualifier is {none}, for example with
                    // qualifier " and delimiter "," the value a,b becomes "a,b",.
                    EnumDataType datatype = dataStorage.getDataType(resultSetID, iCol);

                    // type 1 values are wrapped in the text qualifier unless none is set
                    if ((datatype.getType() == 1 || iter.asString(iCol).contains(fieldDelimiter))
                        && !exportConfig.getTextQualifier().equals("{none}")) { //$NON-NLS-1$
                        rowData.append(exportConfig.getTextQualifier()).append(iter.asString(iCol))
                            .append(exportConfig.getTextQualifier()).append(fieldDelimiter);
                    } else {
                        rowData.append(iter.asString(iCol)).append(fieldDelimiter);
                    }
                }
                // The last column follows the same quoting rule but gets no trailing delimiter.
                EnumDataType datatype = dataStorage.getDataType(resultSetID, numCols - 1);

                if ((datatype.getType() == 1 || iter.asString(numCols - 1).contains(fieldDelimiter))
                    && !exportConfig.getTextQualifier().equals("{none}")) { //$NON-NLS-1$
                    rowData.append(exportConfig.getTextQualifier()).append(iter.asString(numCols - 1))
                        .append(exportConfig.getTextQualifier());
                } else {
                    rowData.append(iter.asString(numCols - 1));
                }

                writer.write(rowData.toString());
                // Empties the shared buffer so the next row starts from nothing.
                rowData.setLength(0);
                writer.write(BR);
            }

            // Leaves an empty line after the last row.
            writer.write(BR);

            writer.close();

            // Logs the storage's total row count, which is read from the storage rather than
            // counted here.
            log.debug(MessageFormat.format(ETMessages.ETDataExtractionJob_6, String.valueOf(dataStorage
                .getNumberOfRows(resultSetID))));

            return Status.OK_STATUS;
        } catch (final Exception e) {
            // syncExec runs the dialog on the UI thread and blocks this thread until the dialog
            // has run.
            Display.getDefault().syncExec(new Runnable() {
                @Override
                public void run() {
                    MessageDialog.openError(Display.getDefault().getActiveShell(),
                        ETMessages.DelimitedTextDataSaveFileWriter_0, e.getLocalizedMessage());
                }
            });
            // A failure reports the same status as a user cancel.
            return Status.CANCEL_STATUS;
        } finally {
            columnHeaders = null;
            rowData = null;
            // The writer is still null when the failure happened before the file was opened.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // A close failure is only logged and does not change the status already being
                    // returned.
                    log.error(e);
                }
            }
        }
    }

}
