/*
 * Writes a ResultsTableModel as an XML document with a rowset root. That root holds either one row
 * element per result row, with a child element per column, or one result element per message row.
 * The first call writes the declaration, builds the per-column tags and opens rowset. Later calls
 * reopen the file and seek back over </rowset>, then append only the rows past lastIndex and close
 * rowset again. When isSave is set the file is closed after each call.
 */
package com.lanronia.ui.internal.resultsview.model.file;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.ui.SQLEditorPlugin;
import com.lanronia.ui.internal.resultsview.model.ResultsTableModel;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

/**
 * XML Results Class
 * 
 * 
 */
public class XMLResults extends GenericFileResults {

	private static Log log = ETLogFactory.getLog(SQLEditorPlugin.getDefault(), XMLResults.class);

	private static final String START_ROWSET_TAG = "<rowset>"; //$NON-NLS-1$
	private static final String END_ROWSET_TAG = "</rowset>"; //$NON-NLS-1$
	private static final String ROW_START_TAG = "<row>"; //$NON-NLS-1$
	private static final String ROW_END_TAG = "</row>"; //$NON-NLS-1$
	private static final String RESULT_START_TAG = "<result>"; //$NON-NLS-1$
	private static final String RESULT_END_TAG = "</result>"; //$NON-NLS-1$
	private static final String START_TAG = "<{0}>"; //$NON-NLS-1$
	private static final String END_TAG = "</{0}>"; //$NON-NLS-1$
	private static final String EXTENSION = ".xml"; //$NON-NLS-1$
	private static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"; //$NON-NLS-1$

	private int lastIndex = 0;
	/**
	 * Maps each column index to its {start tag, end tag} pair, built once on the first call and
	 * reused by every later writeRow.
	 */
	private Map<Integer, String[]> columnTags;
	private boolean headerAdded = false;
	private boolean includeColumnNames = true;
	private boolean isSave = false;
	/**
	 * Ordered replacements for element text. & must come first so that the &lt; and &gt; added
	 * later are not escaped again: a<b&c becomes a<b&amp;c, then a&lt;b&amp;c.
	 */
	private static Map<String, String> dict = new LinkedHashMap<String, String>();

	static {
		dict.put("&", "&amp;"); //$NON-NLS-1$ //$NON-NLS-2$
		dict.put("<", "&lt;"); //$NON-NLS-1$ //$NON-NLS-2$
		dict.put(">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Create new XML Results object
	 * 
	 * @param results
	 */
	public XMLResults(ResultsTableModel results) {
		super(results, EXTENSION);
	}

	/**
	 * Create new XML Results object
	 * 
	 * @param results
	 * @param path
	 * @param isSave
	 * @param includeColumnNames
	 */
	public XMLResults(ResultsTableModel results, String path, boolean isSave, boolean includeColumnNames) {
		super(results, path, true);
		this.isSave = isSave;
		this.includeColumnNames = includeColumnNames;
	}

	/**
	 * Column names become element names. A blank name falls back to result before it is
	 * normalized, and without column names the tags are column_0, column_1 and so on.
	 */
	private void createColumnTags() {
		int nrCols = results.getColumnCount();
		columnTags = new HashMap<Integer, String[]>();

		for (int col = 0; col < nrCols; col++) {
			String columnName = "";
			if (includeColumnNames) {
				columnName = StringUtils.isNotEmpty(results.getColumnName(col)) ? results.getColumnName(col) : "result";//$NON-NLS-1$ 
				columnName = normalizeColumnName(columnName);
			} else {
				columnName = new StringBuilder("column_").append(col).toString();
			}
			columnTags.put(col, new String[] { MessageFormat.format(START_TAG, columnName),
					MessageFormat.format(END_TAG, columnName) });
		}
	}

	/**
	 * Each run of spaces and the listed symbols collapses to one underscore, so unit price(%)
	 * becomes unit_price_. The name is never empty here because blank names became result, so
	 * charAt(0) always has a character. If the name starts with a digit or '-', the first run
	 * matched by the pattern is replaced by an underscore followed by the whole name.
	 */
	private String normalizeColumnName(String colName) {
		colName = colName.replaceAll("[*+/@%^&() ]{1,}", "_");
		char c = colName.charAt(0);
		if (Character.isDigit(c) || (c == '-')) {
			colName = colName.replaceFirst("[([0-9]-)+*]{1,}",
					new StringBuilder("_").append(colName).toString());
		}
		return colName;
	}

	private String normalizeValue(String value) {
		String result = value;
		for (String key : dict.keySet()) {
			result = result.replace(key, dict.get(key));
		}
		return result;
	}

	/**
	 * Rows here are 1-based, as in the table output, and each value is escaped by normalizeValue
	 * before being wrapped in its column's tags.
	 */
	private void writeRow(int rowId) throws IOException {
		writeTag(1, ROW_START_TAG);
		int nrCols = results.getColumnCount();
		String[] requstedRow = results.getRow(rowId);
		for (int col = 0; col < nrCols; col++) {
			writeTag(2, new StringBuilder(columnTags.get(col)[0]).append(normalizeValue(requstedRow[col]))
					.append(columnTags.get(col)[1]).toString());
		}
		writeTag(1, ROW_END_TAG);
	}

	private void writeFileHeader() throws IOException {
		writeTag(HEADER);
	}

	/**
	 * The message text sits in column 0 and becomes one escaped result element.
	 */
	private void writeMessage(int row) throws IOException {
		writeTag(1, new StringBuilder(RESULT_START_TAG).append(normalizeValue(results.getRow(row)[0]))
				.append(RESULT_END_TAG).toString());
	}

	@Override
	protected boolean generateMessageContent() {
		try {
			int nrRows = results.getRowCount();

			if (lastIndex == 0) {
				openFile();
				if (headerAdded) {
					closeFile();
					return false;
				}
				writeFileHeader();
				headerAdded = true;
				// Column tags are built only here, so writeRow relies on the first call taking
				// this branch.
				createColumnTags();
				writeTag(START_ROWSET_TAG);
			} else if (lastIndex >= nrRows) {
				closeFile();
				return false;
			} else {
				openFile();
				// Backs up over </rowset> (9 characters) and one line break, 10 characters with a
				// one-character NEW_LINE, so appended rows overwrite the closing tag.
				writer.seek(file.length() - END_ROWSET_TAG.length() - NEW_LINE.length());
			}

			for (int rowId = lastIndex; rowId < nrRows; rowId++) {
				writeMessage(rowId);
			}

			writeTag(END_ROWSET_TAG);

			lastIndex = nrRows;

		} catch (IOException e) {
			log.error(e.getLocalizedMessage(), e);
		}

		if (isSave) {
			closeFile();
		}

		return true;
	}
	
	@Override
	protected boolean generateResultsetContent() {

		try {
			int nrRows = results.getRowCount();

			if (lastIndex == 0) {
				openFile();
				if (headerAdded) {
					closeFile();
					return false;
				}
				writeFileHeader();
				headerAdded = true;
				createColumnTags();
				writeTag(START_ROWSET_TAG);
				lastIndex = 1;
			} else if (lastIndex > nrRows) {
				closeFile();
				return false;
			} else {
				openFile();
				writer.seek(file.length() - END_ROWSET_TAG.length() - NEW_LINE.length());
			}
			// Makes the loop include getRowCount() itself, so a count of 3 writes rows 1 to 3.
			nrRows += 1;
			for (int rowId = lastIndex; rowId < nrRows; rowId++) {
				writeRow(rowId);
			}

			writeTag(END_ROWSET_TAG);

			lastIndex = nrRows;

		} catch (IOException e) {
			// Failures are only logged; the method still returns true and, when saving, closes the
			// file.
			log.error(e.getLocalizedMessage(), e);
		}

		if (isSave) {
			closeFile();
		}

		return true;
	}

}
