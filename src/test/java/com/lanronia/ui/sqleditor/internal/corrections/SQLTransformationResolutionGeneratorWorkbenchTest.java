package com.lanronia.ui.sqleditor.internal.corrections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanronia.WorkbenchTests;
import com.lanronia.ui.sqleditor.MultiPageSQLEditor;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

/** Quick fixes of a transformation problem (Ctrl+1, the Problems view) ask the licence first; it refuses here. Behind it, a fix rewrites the statement. */
public class SQLTransformationResolutionGeneratorWorkbenchTest {

	@Test
	public void noFixIsOfferedWithoutALicence() throws Exception {
		IMarker marker = WorkbenchTests.bound(WorkbenchTests.file("fixes", "f.sql", "SELECT * FROM t WHERE a = NULL")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.createMarker("com.lanronia.sqleditor.transformations.marker"); //$NON-NLS-1$
		marker.setAttribute("TRANSFORMATION_TYPE", "NULL_COMPARISON"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(marker.isSubtypeOf(IMarker.PROBLEM)); // the type plugin.xml declares
		SQLTransformationResolutionGenerator generator = new SQLTransformationResolutionGenerator();
		assertFalse(generator.hasResolutions(marker));
		assertEquals(0, generator.getResolutions(marker).length);
		assertFalse(IDE.getMarkerHelpRegistry().hasResolutions(marker));
	}

	@Test
	public void aFixReplacesTheStatementWithItsRewrite() throws Exception {
		// the fix that the licence would offer for the marker, run as its resolution runs it
		String sql = "-- the rows without a\nSELECT * FROM t WHERE a = NULL;\n"; //$NON-NLS-1$
		MultiPageSQLEditor editor = WorkbenchTests.open(WorkbenchTests.bound(WorkbenchTests.file("fixes", "fix.sql", sql))); //$NON-NLS-1$ //$NON-NLS-2$
		new NullComparisonResolution(TransformationMarkerAnnotationResolution.REPLACE_TYPE).fixProblem(editor, sql.indexOf("a ="), 8, -1); //$NON-NLS-1$
		String text = ((IDocument) editor.getSQLEditor().getAdapter(IDocument.class)).get();
		editor.getSite().getPage().closeEditor(editor, false);
		assertEquals("-- the rows without a\nSELECT * FROM t WHERE a IS NULL;\n", text); //$NON-NLS-1$
	}
}
