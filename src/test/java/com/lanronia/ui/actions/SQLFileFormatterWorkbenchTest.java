package com.lanronia.ui.actions;

import static org.junit.Assert.assertEquals;

import com.lanronia.WorkbenchTests;

import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Test;

/** Format SQL Files of the Project Explorer's menu, on a folder: its .sql files are rewritten, others left. */
public class SQLFileFormatterWorkbenchTest {

	private static String text(IFile file) throws Exception {
		try (InputStream in = file.getContents(true)) {
			return new String(in.readAllBytes(), file.getCharset());
		}
	}

	@Test
	public void theSQLFilesOfAFolderAreFormatted() throws Exception {
		String script = "select a, b from t where x = 1;"; //$NON-NLS-1$
		IFile sql = WorkbenchTests.bound(WorkbenchTests.file("formatfiles", "a.sql", script)); //$NON-NLS-1$ //$NON-NLS-2$
		IFile other = WorkbenchTests.file("formatfiles", "a.txt", script); //$NON-NLS-1$ //$NON-NLS-2$
		SQLFileFormatterAction action = new SQLFileFormatterAction();
		action.selectionChanged(null, new StructuredSelection(sql.getProject()));
		action.run(null);
		String formatted = "SELECT\n  a,\n  b\nFROM\n  t\nWHERE\n  x = 1;"; //$NON-NLS-1$
		WorkbenchTests.waitFor(() -> formatted.equals(textOrNull(sql)));
		assertEquals(formatted, text(sql));
		assertEquals(script, text(other));
	}

	private static String textOrNull(IFile file) {
		try {
			return text(file);
		}
		catch (Exception e) {
			return null;
		}
	}
}
