/*
 * Renders a ResultsTableModel as an HTML page through the inherited file writer, either as a table
 * of result rows or as one paragraph per message row. Each generate call appends only the rows
 * added since the previous call. The first call writes the head (inline CSS when saving, a
 * stylesheet link otherwise) and opens the body. Later calls reopen the file and seek back over
 * the closing tags, append the new rows, then write the closing tags again. lastIndex and
 * headerAdded carry this progress between calls, and when isSave is set the file is closed after
 * each call.
 */
package com.lanronia.ui.internal.resultsview.model.file;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.ui.SQLEditorPlugin;
import com.lanronia.ui.internal.resultsview.model.ResultsTableModel;

import java.io.IOException;
import java.text.MessageFormat;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;

/**
 * HTML Results Class
 * 
 */
public class HTMLResults extends GenericFileResults {

	private static Log log = ETLogFactory.getLog(SQLEditorPlugin.getDefault(),
			HTMLResults.class);

	private static final String HTML_START_TAG = "<html>"; //$NON-NLS-1$

	private static final String HTML_END_TAG = "</html>"; //$NON-NLS-1$
	private static final String HEAD_START_TAG = "<head>"; //$NON-NLS-1$
	private static final String HEAD_END_TAG = "</head>"; //$NON-NLS-1$
	private static final String STYLE_START_TAG = "<style type=\"text/css\">"; //$NON-NLS-1$
	private static final String STYLE_END_TAG = "</style>"; //$NON-NLS-1$
	private static final String BODY_START_TAG = "<body>"; //$NON-NLS-1$
	private static final String BODY_END_TAG = "</body>"; //$NON-NLS-1$

	private static final String TABLE_START_TAG = "<table>"; //$NON-NLS-1$
	private static final String TABLE_END_TAG = "</table>"; //$NON-NLS-1$
	private static final String HEADER_START_TAG = "<th>"; //$NON-NLS-1$
	private static final String HEADER_END_TAG = "</th>"; //$NON-NLS-1$
	private static final String ROW_START_TAG = "<tr>"; //$NON-NLS-1$
	private static final String ROW_START_TAG_COLORED = "<tr class=colored>"; //$NON-NLS-1$
	private static final String ROW_END_TAG = "</tr>"; //$NON-NLS-1$
	private static final String CELL_START_TAG = "<td>"; //$NON-NLS-1$
	private static final String CELL_START_TAG_NUMERIC = "<td class=numeric>"; //$NON-NLS-1$
	private static final String CELL_END_TAG = "</td>"; //$NON-NLS-1$
	private static final String PARAGRAPH_START_TAG = "<p>"; //$NON-NLS-1$
	private static final String PARAGRAPH_END_TAG = "</p>"; //$NON-NLS-1$
	private static final String COMMENT_START_TAG = "<!--"; //$NON-NLS-1$
	private static final String COMMENT_END_TAG = "-->"; //$NON-NLS-1$
	private static final String CSS_LINK = "<link rel=\"stylesheet\" type=\"text/css\" href=\"{0}\"/>"; //$NON-NLS-1$
	private static final String UTF_LINE = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"; //$NON-NLS-1$
	
	private static final String EXTENSION = ".html"; //$NON-NLS-1$

	/**
	 * Next row index to write; 0 means nothing has been written yet. Message output counts rows
	 * from 0, table output from 1.
	 */
	private int lastIndex = 0;
	/**
	 * Set once the page head is written, so a later call that still sees lastIndex 0 does not
	 * write a second head.
	 */
	private boolean headerAdded = false;
	private boolean isSave = false;
	/**
	 * Controls both the header row and the leading index cell of each data row; with the first
	 * constructor it stays true and isSave stays false.
	 */
	private boolean includeColumnNames = true;
	

	/**
	 * Generate a new HTML Result class
	 * 
	 * @param results
	 *            to write
	 */
	public HTMLResults(ResultsTableModel results) {
		super(results, EXTENSION);
	}

	/**
	 * Generate a new HTML Result class
	 * 
	 * @param results
	 *            to write
	 * @param path
	 *            to store
	 * @param isSave
	 *            to project
	 * @param includeColumnNames
	 *            to view
	 */
	public HTMLResults(ResultsTableModel results, String path, boolean isSave,
			boolean includeColumnNames) {
		super(results, path, true);
		this.isSave = isSave;
		this.includeColumnNames = includeColumnNames;
	}

	/**
	 * Writes one table row at indent 3 with its cells at indent 4, escaping each value. Even
	 * rowIds get the colored class, so with table rows numbered from 1, rows 2, 4 and 6 are
	 * shaded. The index cell matches the # header from writeHeaderRow, and both depend on
	 * includeColumnNames so that the column counts line up.
	 */
	private void writeRow(int rowId) throws IOException {
		if (rowId % 2 == 0) {
			writeTag(3, ROW_START_TAG_COLORED);
		} else {
			writeTag(3, ROW_START_TAG);
		}
		if (includeColumnNames) {
			writeTag(4, new StringBuilder(CELL_START_TAG_NUMERIC).append(rowId).append(CELL_END_TAG).toString());
		}

		String[] requstedRow = results.getRow(rowId);
		for (int col = 0; col < results.getColumnCount(); col++) {
			if (results.isNumericColumn(col)) {
				writeTag(4, new StringBuilder(CELL_START_TAG_NUMERIC).append(StringEscapeUtils.escapeHtml(requstedRow[col])).append(CELL_END_TAG).toString());
			} else {
				writeTag(4, new StringBuilder(CELL_START_TAG).append(StringEscapeUtils.escapeHtml(requstedRow[col])).append(CELL_END_TAG).toString());
			}
		}
		writeTag(3, ROW_END_TAG);
	}

	private void writeHeaderRow() throws IOException {
		writeTag(3, ROW_START_TAG);
		//	index column
		writeTag(4, "<th>#</th>");

		int noCols = results.getColumnCount();
		for (int col = 0; col < noCols; col++) {
			writeTag(4, new StringBuilder(HEADER_START_TAG).append(StringEscapeUtils.escapeHtml(results.getColumnName(col))).append(HEADER_END_TAG).toString());
		}
		writeTag(3, ROW_END_TAG);
	}

	/**
	 * Opens html and head, declares UTF-8, adds the CSS and leaves body open; the generate methods
	 * write the matching closing tags.
	 */
	private void writeFileHeader() throws IOException {
		writeTag(HTML_START_TAG);
		writeTag(1, HEAD_START_TAG);
		writeTag(2, UTF_LINE);
		addCSS();
		writeTag(1, HEAD_END_TAG);
		writeTag(1, BODY_START_TAG);
	}

	/**
	 * A saved file embeds the generated CSS text in a style element, wrapped in an HTML comment,
	 * so it needs no external file. Otherwise the page links to the location returned by
	 * CSSGenerator.getCSS().
	 */
	private void addCSS() throws IOException {
		if (isSave) {
			writeTag(2, STYLE_START_TAG);
			writeTag(2, COMMENT_START_TAG);
			writeTag(CSSGenerator.getCSSContent());
			writeTag(2, COMMENT_END_TAG);
			writeTag(2, STYLE_END_TAG);
		} else {
			writeTag(2, MessageFormat.format(CSS_LINK, CSSGenerator.getCSS()));
		}
	}

	/**
	 * A message row carries its text in column 0, which becomes one escaped paragraph.
	 */
	private void writeMessage(int row) throws IOException {
		writeTag(2, new StringBuilder(PARAGRAPH_START_TAG).append(StringEscapeUtils.escapeHtml(results.getRow(row)[0])).append(PARAGRAPH_END_TAG).toString());
	}

	@Override
	protected boolean generateMessageContent() {
		try {
			int nrRows = results.getRowCount();

			// A first call with zero message rows leaves lastIndex at 0 after writing the head. On
			// the next call headerAdded is already true, so the file is closed and false is
			// returned instead of writing a second head.
			if (lastIndex == 0) {
				openFile();
				if (headerAdded) {
					closeFile();
					return false;
				}
				writeFileHeader();
				headerAdded = true;
			} else if (lastIndex >= nrRows) {
				closeFile();
				return false;
			} else {
				openFile();
				// Backs up over </body> and </html> (7 characters each), two line breaks and one
				// more character, so new paragraphs overwrite the old closing tags. With a
				// one-character NEW_LINE that is 17 characters, and it must stay in step with the
				// closing tags written below.
				writer.seek(file.length() - (BODY_END_TAG.length() + HTML_END_TAG.length()
						+ (2 * NEW_LINE.length()) + 1));
			}

			for (int rowId = lastIndex; rowId < nrRows; rowId++) {
				writeMessage(rowId);
			}

			// The closing tags are rewritten after every append, so the file is a complete page
			// between calls.
			writeTag(1, BODY_END_TAG);
			writeTag(HTML_END_TAG);

			lastIndex = nrRows;

		} catch (IOException e) {
			// An IOException is only logged; the method still returns true and, when saving, still
			// closes the file.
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
				writeTag(2, TABLE_START_TAG);
				if (includeColumnNames) {
					writeHeaderRow();
				}
				// Table rows are read from index 1, so lastIndex moves to 1 once the header is
				// written.
				lastIndex = 1;
			} else if (lastIndex > nrRows) {
				closeFile();
				return false;
			} else {
				openFile();
				// Backs up over </table>, </body> and </html> (8+7+7 characters), three line
				// breaks and 3 more characters, which is 28 with a one-character NEW_LINE.
				writer.seek(file.length() - (TABLE_END_TAG.length()
						+ BODY_END_TAG.length() + HTML_END_TAG.length() + ((NEW_LINE.length() * 3) + 3)));
			}
			// Makes the loop include getRowCount() itself, so a count of 3 writes rows 1 to 3 on
			// the first call.
			nrRows += 1;
			for (int rowId = lastIndex; rowId < nrRows; rowId++) {
				writeRow(rowId);
			}

			writeTag(2, TABLE_END_TAG);

			writeTag(1, BODY_END_TAG);
			writeTag(HTML_END_TAG);

			lastIndex = nrRows;

		} catch (IOException e) {
			log.error(e.getLocalizedMessage(), e);
		}

		if (isSave) {
			closeFile();
		}

		return true;
	}

}
