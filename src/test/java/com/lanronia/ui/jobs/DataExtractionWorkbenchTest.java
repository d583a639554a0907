package com.lanronia.ui.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanronia.WorkbenchTests;
import com.lanronia.sqlengine.DataColumnDef;
import com.lanronia.sqlengine.DataStorage;
import com.lanronia.sqlengine.EnumDataType;
import com.lanronia.sqlengine.EnumResultSetType;
import com.lanronia.sqlengine.FactoryDataStorage;
import com.lanronia.sqlengine.framework.ResultsStorage;
import com.lanronia.talon.commons.beans.ETDataExportConfigInfo;
import com.lanronia.ui.internal.resultsview.model.MessageTableModel;
import com.lanronia.ui.internal.resultsview.model.ResultsetViewTableModel;
import com.lanronia.ui.internal.resultsview.model.file.GenericFileResults;
import com.lanronia.ui.internal.resultsview.model.file.HTMLResults;
import com.lanronia.ui.internal.resultsview.model.file.XMLResults;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * Save Data: the extraction job writes a result set into a workspace file in each format, as the results page's
 * Save Data item schedules it after the wizard. The rows hold a text with the delimiter, a NULL and a number.
 * And the HTML file of the messages that the results page shows.
 */
public class DataExtractionWorkbenchTest {

	private static final String NL = System.lineSeparator();

	private static IStatus export(String type, IFile file) {
		ResultsStorage container = new ResultsStorage();
		DataStorage storage = new DataStorage(container);
		int rs = storage.addResultSet(Arrays.asList(new DataColumnDef(EnumDataType.STRING, 0, "name"), //$NON-NLS-1$
				new DataColumnDef(EnumDataType.LONG, 0, "qty")), EnumResultSetType.NORMAL); //$NON-NLS-1$
		container.insertString(rs, 0, "a,b", false); //$NON-NLS-1$
		container.insertLong(rs, 1, 1234L, false);
		container.insertString(rs, 0, null, true);
		container.insertLong(rs, 1, 7L, false);
		ETDataExportConfigInfo config = new ETDataExportConfigInfo();
		config.setFilename(file.getFullPath().toString());
		config.setFileType(type);
		config.setFieldDelimiter(","); //$NON-NLS-1$
		config.setTextQualifier("\""); //$NON-NLS-1$
		config.setIncludeColumnNames(true);
		config.setDataStorage(storage);
		config.setResultSetID(rs);
		return new DataExtractionJob(null, null, config).run(new NullProgressMonitor());
	}

	@Test
	public void csvQuotesTextsAndNumbersThatHoldTheDelimiter() throws Exception {
		IFile file = WorkbenchTests.file("export", "rows.csv", "an older and longer content\n\n\n\n\n\n\n\n\n\n\n\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(export("csv", file).isOK()); //$NON-NLS-1$
		assertEquals("name,qty" + NL + "\"a,b\",\"1,234\"" + NL + "\"[NULL]\",7" + NL + NL, WorkbenchTests.text(file)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	public void htmlAndXmlReplaceALongerFile() throws Exception {
		for (String type : new String[] { "html", "xml" }) { //$NON-NLS-1$ //$NON-NLS-2$
			IFile file = WorkbenchTests.file("export", "rows." + type, "x".repeat(20000)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertTrue(export(type, file).isOK());
			String text = WorkbenchTests.text(file);
			assertTrue(text.contains("a,b") && !text.contains("xxxx")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Test
	public void htmlMessagesAppendedOneByOneKeepTheirParagraphs() throws Exception {
		// as the results page appends the message of each statement of a script to its message browser
		DataStorage storage = FactoryDataStorage.createResultsStorage();
		HTMLResults html = null;
		for (int statement = 1; statement <= 4; statement++) {
			int rs = storage.addResultSet(Arrays.asList(new DataColumnDef(EnumDataType.STRING, 0)), EnumResultSetType.MESSAGES);
			storage.insertString(rs, 0, statement + " row(s) affected", false); //$NON-NLS-1$
			if (html == null)
				html = new HTMLResults(new MessageTableModel(storage, rs, "")); //$NON-NLS-1$
			else
				html.getResults().addRow(rs, ""); //$NON-NLS-1$
			html.generateContent();
			if (statement == 2)
				html.closeFile(); // as the page does when it refreshes the result before an error
		}
		html.closeFile();
		String text = new String(Files.readAllBytes(Paths.get(html.getURL())), StandardCharsets.UTF_8);
		html.removeUnderlyingFile();
		for (int statement = 1; statement <= 4; statement++)
			assertTrue(text, text.contains("\t\t<p>" + statement + " row(s) affected</p>" + NL)); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(text, text.endsWith("</p>" + NL + "\t</body>" + NL + "</html>" + NL)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	public void htmlAndXmlResultsShowARowThatCameInAfterTheOthers() throws Exception {
		// as the results page refreshes the file of a query's rows while they come in; and an export written again
		for (int i = 0; i < 4; i++) {
			boolean html = i % 2 == 0;
			ResultsStorage container = new ResultsStorage();
			DataStorage storage = new DataStorage(container);
			int rs = storage.addResultSet(Arrays.asList(new DataColumnDef(EnumDataType.STRING, 0, "name")), EnumResultSetType.NORMAL); //$NON-NLS-1$
			container.insertString(rs, 0, "first", false); //$NON-NLS-1$
			ResultsetViewTableModel model = new ResultsetViewTableModel(storage, rs);
			String path = WorkbenchTests.file("export", "grown" + i, "").getFullPath().toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			GenericFileResults results = i < 2 ? (html ? new HTMLResults(model) : new XMLResults(model))
					: html ? new HTMLResults(model, path, true, true) : new XMLResults(model, path, true, true);
			results.generateContent();
			container.insertString(rs, 0, "second", false); //$NON-NLS-1$
			results.generateContent();
			results.closeFile();
			String text = new String(Files.readAllBytes(Paths.get(results.getURL())), StandardCharsets.UTF_8);
			results.removeUnderlyingFile();
			assertTrue(text, text.contains("first") && text.contains("second")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Test
	public void xlsHasAHeaderRowAndTheCells() throws Exception {
		IFile file = WorkbenchTests.file("export", "rows.xls", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(export("xls", file).isOK()); //$NON-NLS-1$
		try (InputStream in = file.getContents(true); HSSFWorkbook book = new HSSFWorkbook(in)) {
			HSSFSheet sheet = book.getSheetAt(0);
			assertEquals("name", sheet.getRow(0).getCell(0).getStringCellValue()); //$NON-NLS-1$
			assertEquals("a,b", sheet.getRow(1).getCell(0).getStringCellValue()); //$NON-NLS-1$
			assertEquals("1234", sheet.getRow(1).getCell(1).getStringCellValue()); //$NON-NLS-1$
			assertEquals("[NULL]", sheet.getRow(2).getCell(0).getStringCellValue()); //$NON-NLS-1$
		}
	}

	@Test
	public void aFailedExportIsNoSuccess() {
		Display display = Display.getCurrent();
		boolean[] errorShown = new boolean[1];
		Runnable closeError = new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (shell.getData() instanceof MessageDialog) {
						errorShown[0] = true;
						shell.close();
					}
				if (!errorShown[0])
					display.timerExec(100, this);
			}
		};
		display.timerExec(100, closeError);
		// a file in a project that does not exist cannot be made
		IStatus status = export("csv", ResourcesPlugin.getWorkspace().getRoot().getFile(new Path("/no_such_project/rows.csv"))); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(errorShown[0]);
		assertFalse(status.isOK());
	}
}
