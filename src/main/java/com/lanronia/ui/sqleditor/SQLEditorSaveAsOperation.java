package com.lanronia.ui.sqleditor;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.talon.core.sqllog.IETSQLLogManager;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.resources.SQLEditorConfigElement;
import com.lanronia.talon.core.support.resources.SQLEditorConfigModel;
import com.lanronia.talon.core.support.resources.UntitledSQLEditorConfigurator;
import com.lanronia.talon.core.utils.ETTalonCore;
import com.lanronia.talon.epl.ui.dialogs.ETSaveAsDialog;
import com.lanronia.talon.ui.support.SQLEditorManager;
import com.lanronia.ui.SQLEditorPlugin;
import com.lanronia.ui.sqleditor.internal.config.SQLEditorConfigurator;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.logging.Log;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.progress.IProgressService;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Runnable used to save the contents of an SQL editor into a file chosen
 * through a 'Save As' dialog
 */
public class SQLEditorSaveAsOperation extends UntitledSQLEditorSaveOperation {

	// / Instance of the log class for this class.
	private static Log log = ETLogFactory.getLog(SQLEditorPlugin.getDefault(),
			SQLEditorSaveAsOperation.class);

	/**
	 * Constructor
	 * 
	 * @param editor
	 *            SQL editor
	 * @param progressService
	 *            instance of the IProgressService
	 */
	public SQLEditorSaveAsOperation(ITextEditor editor,
			IProgressService progressService) {
		super(editor, progressService);
	}

	/* (non-Javadoc)
	 * @see com.lanronia.ui.sqleditor.UntitledSQLEditorSaveOperation#runOperation(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public boolean runOperation(IProgressMonitor monitor) {
		fOldEditorInput = fTextEditor.getEditorInput();
		// Create a 'Save As' dialog
		ETSaveAsDialog dialog = new ETSaveAsDialog(fTextEditor.getSite()
				.getShell());
		dialog.setOriginalFile((IFile) fOldEditorInput
				.getAdapter(IFile.class));
		dialog.setOriginalName(fOldEditorInput.getName());
		dialog.create();
		dialog.setDefaultResourceExtension("sql"); //$NON-NLS-1$
		// Display the dialog to the user
		if (dialog.open() == Window.CANCEL) {
			if (monitor != null) {
				monitor.setCanceled(true);
			}
			return false;
		}
		// Create a reference to the actual file that is going to save
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IFile file = workspace.getRoot().getFile(dialog.getResult());
		fEditorInput = new FileEditorInput(file);
		if (fTextEditor.getDocumentProvider() == null) {
			return false;
		}

		fEditorInput = new FileEditorInput(file);
		// Store whether the original editor input was a scrapbook or not
		boolean scrapbook = fOldEditorInput.getPersistable() == null;
		String oldId = SQLEditorManager.getEditorInputID(fOldEditorInput);
		String newId = SQLEditorManager.getEditorInputID(fEditorInput);
		// Get the configuration of the original editor input
		SQLEditorConfigModel configModel = ETConfigurationManager
				.getSQLEditorConfigModel();
		fBaseConfigElement = configModel.getConfigElement(oldId);

		// Only a file created here may be removed again on failure
		boolean fileCreated = false;
		if (!file.exists()) {
			if (!createNewFile(file)) {
				return false;
			}
			fileCreated = true;
		}
		try {
			// Copy the contents of the editor into the SQL file
			saveDocument();
		} catch (InvocationTargetException e) {
			log.error(e.getLocalizedMessage(), e);
		} catch (InterruptedException e) {
			log.error(e.getLocalizedMessage(), e);
		} finally {
			if (!successful) {
				// Restore the previous editor configuration
				restoreEditorConfiguration(fOldEditorInput, fBaseConfigElement);
				if (fileCreated) {
					try {
						file.delete(true, monitor);
					} catch (CoreException e) {
						log.error(e.getLocalizedMessage(), e);
					}
				}
			} else {
				// Update the information in the log manager. If this was a
				// scrapbook editor we may need to change the log source id from
				// a scrapbook id to a file id. Otherwise, we need to update the
				// status of the editor, since we are saving the file, the
				// editor is no longer modified
				IETSQLLogManager logManager = ETTalonCore.getSQLLogManager();
				if (logManager != null) {
					if (scrapbook) {
						if (getEditorInput().getName().endsWith(".sql")) { //$NON-NLS-1$
							logManager.changeSourceId(oldId, newId);
						} else {
							logManager.changeSourceId(oldId, null); // Unused
																	// scrapbook
																	// id
						}
					} else {
						logManager.editorChanged(newId);
					}
				}
			}
			if (monitor != null) {
				monitor.setCanceled(!successful);
			}
		}
		return successful;
	}

	/**
	 * Update the editor configuration of both the original editor input and
	 * the new SQL file
	 * 
	 * @param oldEditorInput
	 *            IEditorInput of the original SQL editor
	 * @param newEditorInput
	 *            IEditorInput of the new SQL file
	 * @param elementBase
	 *            SQLEditorConfigElement with the base configuration
	 */
	@Override
	protected void updateEditorConfigModel(IEditorInput oldEditorInput,
			IEditorInput newEditorInput, SQLEditorConfigElement elementBase) {
		boolean scrapbook = oldEditorInput.getPersistable() == null;

		// The old input keeps the last saved data source and catalog, the new
		// input gets the current ones
		SQLEditorConfigElement elementOldEditorInput = null;
		SQLEditorConfigElement elementNewEditorInput = null;
		if (elementBase != null) {
			elementOldEditorInput = new SQLEditorConfigElement(elementBase
					.getLastSaveDataSourceID(), elementBase.getLastSaveCatalog());
			elementNewEditorInput = new SQLEditorConfigElement(elementBase
					.getDatasourceID(), elementBase.getCatalog());
		}

		SQLEditorConfigurator configurator = new SQLEditorConfigurator();
		// Apply the configuration to the source
		if (!scrapbook) {
			// Configure the original SQL editor
			configurator.configure(oldEditorInput, elementOldEditorInput);
			// Revert the changes
			configurator.revert(oldEditorInput);
		} else {
			UntitledSQLEditorConfigurator untitledConfigurator = new UntitledSQLEditorConfigurator();
			String oldId = SQLEditorManager.getEditorInputID(oldEditorInput);
			untitledConfigurator.unconfigure(oldId);
		}
		// Apply the source configuration to the destination (SQL file editor)
		configurator.configure(newEditorInput, elementNewEditorInput);
		// Save the changes
		configurator.save(newEditorInput);
	}
}
