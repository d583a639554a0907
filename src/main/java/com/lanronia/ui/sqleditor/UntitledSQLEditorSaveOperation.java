package com.lanronia.ui.sqleditor;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.talon.core.sqllog.IETSQLLogManager;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.resources.SQLEditorConfigElement;
import com.lanronia.talon.core.support.resources.SQLEditorConfigModel;
import com.lanronia.talon.core.support.resources.UntitledSQLEditorConfigurator;
import com.lanronia.talon.core.utils.ETTalonCore;
import com.lanronia.talon.ui.ETWorkbenchUtil;
import com.lanronia.talon.ui.support.SQLEditorManager;
import com.lanronia.talon.ui.wizards.sqlfile.NewSQLFileWizard;
import com.lanronia.ui.SQLEditorPlugin;
import com.lanronia.ui.sqleditor.internal.config.SQLEditorConfigurator;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.progress.IProgressService;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Runnable used to create a new SQL file from the contents of an untitled SQL
 * editor
 */
public class UntitledSQLEditorSaveOperation extends NullProgressMonitor
		implements IWorkspaceRunnable {

	// / Instance of the log class for this class.
	private static Log log = ETLogFactory.getLog(SQLEditorPlugin.getDefault(),
			UntitledSQLEditorSaveOperation.class);

	/** Untitled SQL editor */
	protected ITextEditor fTextEditor;
	/** New IEditorInput */
	protected IEditorInput fEditorInput;
	/** Old IEditorInput */
	protected IEditorInput fOldEditorInput;
	/** Configuration of the untitled SQL Editor */
	protected SQLEditorConfigElement fBaseConfigElement;
	/** Boolean to check whether the save was successful or not */
	protected boolean successful;
	/** Instance of the progress service */
	protected IProgressService fProgressService;

	/**
	 * Constructor
	 * 
	 * @param editor
	 *            untitled SQL editor
	 * @param progressService
	 *            instance of the IProgressService
	 */
	public UntitledSQLEditorSaveOperation(ITextEditor editor,
			IProgressService progressService) {
		fTextEditor = editor;
		fProgressService = progressService;
	}

	/**
	 * Run the SQL file creation logic
	 * 
	 * @param monitor
	 *            <code>IProgressMonitor</code>
	 * @see org.eclipse.core.resources.IWorkspaceRunnable
	 */
	public void run(IProgressMonitor monitor) {
		IDocumentProvider provider = fTextEditor.getDocumentProvider();
		try {
			provider.aboutToChange(fEditorInput);
			// Copy the content of the untitled SQL editor to the new file
			provider.saveDocument(
					new NullProgressMonitor(), //
					fEditorInput, //
					provider.getDocument(fTextEditor.getEditorInput()), true);
			successful = true;
		} catch (CoreException x) {
			IStatus status = x.getStatus();
			if (status != null && status.getSeverity() == IStatus.CANCEL) {
				return;
			}

			final String msg = Messages.ETMultiPageSQLEditor_11
					+ "\n\n" + Messages.ETMultiPageSQLEditor_13 + "\n" + x.getMessage(); //$NON-NLS-1$ //$NON-NLS-2$
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					MessageDialog.openError(fTextEditor.getSite().getShell(),
							Messages.ETMultiPageSQLEditor_10, msg);
				}
			});
		} finally {
			provider.changed(fEditorInput);
		}
	}

	/**
	 * Run the save operation using the progress service
	 * 
	 * @throws InvocationTargetException
	 *             when an unmanaged exception happens
	 * @throws InterruptedException
	 *             if the thread is interrupted
	 */
	protected void saveDocument() throws InvocationTargetException,
			InterruptedException {
		final UntitledSQLEditorSaveOperation operation = this;
		final IRunnableWithProgress op = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) {
				operation.run(monitor);
			}
		};
		fProgressService.runInUI(ETWorkbenchUtil.getActiveWorkbenchWindow(), op,
				(IFile) fEditorInput.getAdapter(IFile.class));
	}

	/**
	 * Ask the user for a new SQL file and save the editor contents into it
	 * 
	 * @param monitor
	 *            IProgressMonitor
	 * @return true if the operation is finished successfully
	 */
	public boolean runOperation(IProgressMonitor monitor) {
		IWorkbenchWindow window = SQLEditorPlugin.getActiveWorkbenchWindow();
		// Create a wizard dialog for the new file wizard
		NewSQLFileWizard newFileWizard = new NewSQLFileWizard();
		newFileWizard.init(window.getWorkbench(), new StructuredSelection(
				new Object[] { fTextEditor }));

		WizardDialog dialog = new WizardDialog(window.getShell(), newFileWizard);
		dialog.create();
		if (dialog.open() == Window.CANCEL) {
			if (monitor != null) {
				monitor.setCanceled(true);
			}
			return false;
		}
		IFile file = newFileWizard.getFile();
		fEditorInput = new FileEditorInput(file);

		fOldEditorInput = fTextEditor.getEditorInput();
		// Store original and destination editor ids
		String oldId = SQLEditorManager.getEditorInputID(fOldEditorInput);
		String newId = SQLEditorManager.getEditorInputID(fEditorInput);
		// Get the configuration of the original editor (the untitled SQL
		// editor)
		SQLEditorConfigModel configModel = ETConfigurationManager
				.getSQLEditorConfigModel();
		fBaseConfigElement = configModel.getConfigElement(oldId);

		if (!createNewFile(file)) {
			return false;
		}
		try {
			// Copy the contents of the untitled SQL editor into the new SQL
			// file
			saveDocument();
		} catch (InvocationTargetException e) {
			log.error(e.getLocalizedMessage(), e);
		} catch (InterruptedException e) {
			log.error(e.getLocalizedMessage(), e);
		} finally {
			if (!successful) {
				restoreEditorConfiguration(fOldEditorInput, fBaseConfigElement);
				try {
					file.delete(true, monitor);
				} catch (CoreException e) {
					log.error(e.getLocalizedMessage(), e);
				}
			} else {
				// Update the information in the log manager. We may need to
				// change the log source id from a scrapbook id to a file id
				IETSQLLogManager logManager = ETTalonCore.getSQLLogManager();
				if (logManager != null) {
					if (getEditorInput().getName().endsWith(".sql")) { //$NON-NLS-1$
						logManager.changeSourceId(oldId, newId);
					} else {
						logManager.changeSourceId(oldId, null); // Unused
																// scrapbook id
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
	 * Create the given file, including its parent folder
	 * 
	 * @param file
	 *            IFile to create
	 * @return true if the file was created
	 */
	protected boolean createNewFile(IFile file) {
		try {
			IPath path = file.getParent().getFullPath();
			ETTalonCore.createFolder(path);
			ETTalonCore.createEmptyFile(path, file.getName(), this);
			return true;
		} catch (CoreException e) {
			Shell shell = fTextEditor.getSite().getShell();
			MessageDialog
					.openError(
							shell,
							Messages.UntitledSQLEditorSaveOperation_0,
							StringUtils.isNotBlank(e.getLocalizedMessage()) ? e
									.getLocalizedMessage()
									: Messages.ETMultiPageSQLEditor_11);
		} catch (OperationCanceledException x) {
		}
		return false;
	}

	/**
	 * Returns instance of the current editor input
	 * 
	 * @return IEditorInput
	 */
	public IEditorInput getEditorInput() {
		return fEditorInput;
	}

	// IProgressMonitor implementation

	/**
	 * @see org.eclipse.core.runtime.IProgressMonitor#done()
	 */
	@Override
	public void done() {
		if (fEditorInput.exists()) {
			// Update editors configuration
			updateEditorConfigModel(fOldEditorInput, fEditorInput,
					fBaseConfigElement);
		}
	}

	/**
	 * @see org.eclipse.core.runtime.IProgressMonitor#setCanceled(boolean)
	 */
	@Override
	public void setCanceled(boolean v) {
		if (v && fEditorInput.exists()) {
			// Restore the editor configuration to the previous state
			restoreEditorConfiguration(fOldEditorInput, fBaseConfigElement);
		}
	}

	/**
	 * Apply the untitled editor configuration to the new SQL file and remove
	 * the untitled editor configuration
	 * 
	 * @param oldEditorInput
	 *            IEditorInput of the untitled SQL editor
	 * @param newEditorInput
	 *            IEditorInput of the new SQL file
	 * @param elementBase
	 *            SQLEditorConfigElement with the base configuration
	 */
	protected void updateEditorConfigModel(IEditorInput oldEditorInput,
			IEditorInput newEditorInput, SQLEditorConfigElement elementBase) {
		String oldId = SQLEditorManager.getEditorInputID(oldEditorInput);
		// Clone the configuration element
		if (elementBase != null) {
			SQLEditorConfigElement element = elementBase.clone();
			SQLEditorConfigurator configurator = new SQLEditorConfigurator();
			// Apply the configuration to the destination (file)
			configurator.configure(newEditorInput, element);
			// Save the configuration
			configurator.save(newEditorInput);
		}

		// Since this is a untitled SQL file and the new editor id is now a file
		// editor id we need to get rid of the one that is in the model
		UntitledSQLEditorConfigurator untitledSQLConfigurator = new UntitledSQLEditorConfigurator();
		untitledSQLConfigurator.unconfigure(oldId);
	}

	/**
	 * Restore the configuration of the given editor input to the previous
	 * configuration state
	 * 
	 * @param editorInput
	 *            IEditorInput for the previous state
	 * @param configElement
	 *            SQLEditorConfigElement for the previous state
	 */
	public void restoreEditorConfiguration(IEditorInput editorInput,
			SQLEditorConfigElement configElement) {
		SQLEditorConfigurator configurator = new SQLEditorConfigurator();
		configurator.configure(editorInput, configElement);
	}
}
