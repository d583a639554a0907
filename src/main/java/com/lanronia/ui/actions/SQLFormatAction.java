package com.lanronia.ui.actions;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.talon.core.model.sqleditor.IMultiPageSQLEditor;
import com.lanronia.talon.core.support.resources.SQLFileUtil;
import com.lanronia.talon.core.utils.ETTalonCore;
import com.lanronia.talon.ui.ETWorkbenchUtil;
import com.lanronia.ui.SQLEditorPlugin;
import com.lanronia.ui.internal.text.sql.parsing.SQLFragmentManagerProvider;
import com.idera.sql.facilities.format.SQLFormatOptions;
import com.idera.sql.facilities.format.SQLFormatter;
import com.idera.sql.facilities.format.SQLFormatterFactory;
import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.texteditor.ITextEditor;

public class SQLFormatAction extends Action implements IEditorActionDelegate, IObjectActionDelegate {
	private static Log log = ETLogFactory.getLog(SQLEditorPlugin.getDefault(), SQLFragmentManagerProvider.class);

	private IEditorPart targetPart;

	public SQLFormatAction() {
		super(Messages.FormatActionFormat);
	}

	/**
	 * Sets the Active Editor
	 * 
	 * @see IEditorActionDelegate#setActiveEditor(IAction, IEditorPart)
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {

		targetPart = targetEditor;

		// The action is only enabled when the SQL editor is editable
		if (targetEditor != null) {
			ITextEditor sqlEditor = null;

			if (targetPart instanceof IMultiPageSQLEditor)
				sqlEditor = (ITextEditor) ((IMultiPageSQLEditor) targetPart).getSQLEditor();
			else
				sqlEditor = (ITextEditor) targetPart;

			action.setEnabled(sqlEditor.isEditable());
		}
	}

	/**
	 * Sets the Active Part
	 * 
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {

		if (targetPart instanceof IEditorPart)
			this.targetPart = (IEditorPart) targetPart;
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		run();
	}

	@Override
	public void run() {

		if (targetPart == null)
			targetPart = ETWorkbenchUtil.getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		
		EnumParserVersion parserVersion = targetPart.getAdapter(EnumParserVersion.class);
		IDocument sqlDocument = targetPart.getAdapter(IDocument.class);

		SQLFormatter sqlFormatter = SQLFormatterFactory.create(parserVersion, getFormatterOptions());

		// Parsing may be disabled for the edited file because of its size
		ITextEditor sqlEditor = getTextEditor();

		if (!isParserEnabled(sqlEditor)) {
			MessageDialog.openWarning(ETWorkbenchUtil.getActiveWorkbenchShell(), Messages.SQLFormatAction_ParserDisabledTitle, Messages.SQLFormatAction_ParsingDisabledText);
			return;
		}

		Region selectedRegion = getSelectedRegion(sqlEditor, sqlDocument);

		// the formatted source text
		String f_text = null;
		
		// the original text, used to skip the replacement when nothing changed
		String initialSQLText = null;
		try {
			initialSQLText = sqlDocument.get(selectedRegion.getOffset(), selectedRegion.getLength());
		} catch (BadLocationException bLE) {
			// ignore
		}
		
		// Get the parsed fragments of the selected region from the shared provider
		IFragmentManager fragmentManager = SQLFragmentManagerProvider.getInstance().getFragmentManager(parserVersion, sqlDocument, selectedRegion);
		Assert.isNotNull(fragmentManager);
		
		// Use the object-model-aware parsed information if possible
		if (fragmentManager.getStatementCount() > 0)
			f_text = (String) sqlFormatter.format(fragmentManager).getFormattedObject();
		else {
			try {
				f_text = (String) sqlFormatter.format(sqlDocument.get(), selectedRegion.getOffset(), selectedRegion.getLength()).getFormattedObject();
			} catch (IOException ex) {
				// ignore - nothing to run
			}
		}

		// finally just replace the source content in the selection
		if (f_text != null && !f_text.equals(initialSQLText)) {
			try {
				sqlDocument.replace(selectedRegion.getOffset(), selectedRegion.getLength(), f_text);
			} catch (BadLocationException bLE) {
				log.error(bLE.getLocalizedMessage(), bLE);
			}
		}
	}

	private ITextEditor getTextEditor() {

		ITextEditor sqlEditor = null;
		if (targetPart instanceof IMultiPageSQLEditor) {
			IMultiPageSQLEditor editorPart = (IMultiPageSQLEditor) targetPart;
			sqlEditor = (ITextEditor) editorPart.getSQLEditor();
		} else
			sqlEditor = (ITextEditor) targetPart;
		return sqlEditor;
	}

	// Does a check against the current
	// file being edited's associated length before it gets
	// sent along (because the formatter can take a while
	// and it engages parsing which can be disabled for
	// some file sizes)
	private boolean isParserEnabled(ITextEditor editor) {
		boolean enabled = true;

		Object obj = editor.getAdapter(IFile.class);
		// Only if the editor file is a System file should we
		// bother checking for the file length
		if (obj != null) {
			IFile file = (IFile) obj;
			enabled = ETTalonCore.isParsingEnabledForFile(SQLFileUtil.asFile(file).length());
		}
		return enabled;
	}

	private Region getSelectedRegion(ITextEditor sqlEditor, IDocument document) {

		// If there is a non-empty selection, then use that; otherwise, use the
		// entire document for processing
		int startOffset = 0;
		int length = document.getLength();

		ISelection selection = sqlEditor.getSelectionProvider().getSelection();
		ITextSelection textSelection = selection instanceof ITextSelection ? (ITextSelection) selection : null;
		if (textSelection != null && !textSelection.isEmpty() && textSelection.getLength() > 0) {
			startOffset = textSelection.getOffset();
			length = textSelection.getLength();
		}
		return new Region(startOffset, length);
	}

	private SQLFormatOptions getFormatterOptions() {
		IPreferenceStore preferences = SQLEditorPlugin.getDefault().getPreferenceStore();
		SQLFormatOptions options = SQLFormatOptions.getDefaultSettings();

		Map<String, String> settings = options.getMap();
		for (String key : settings.keySet())
			settings.put(key, preferences.getString(key));

		options.set(settings);
		return options;
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
