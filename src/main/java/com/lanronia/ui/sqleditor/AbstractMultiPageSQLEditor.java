package com.lanronia.ui.sqleditor;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.model.ILinkableEditor;
import com.lanronia.talon.core.model.sqleditor.ISQLEditor;
import com.lanronia.talon.core.model.sqleditor.ISQLEditorExecution;
import com.lanronia.talon.core.model.sqleditor.ISQLEditorUpdateListener;
import com.lanronia.talon.core.sqllog.IETSQLLogManager;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.utils.ETTalonCore;
import com.lanronia.talon.ui.support.NonExistingFileEditorInput;
import com.lanronia.ui.SQLEditorPlugin;
import com.lanronia.ui.internal.execution.SQLEditorContributorsProvider;
import com.lanronia.ui.internal.text.sql.SQLDocumentSetupParticipant;
import com.lanronia.ui.internal.text.sql.SQLReconciler;
import com.lanronia.ui.text.sql.SQLProjectionViewer;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

/**
 * 
 * This abstract class contain all the actions that are common for a multi-page
 * editor and a single page editor
 * 
 */
public abstract class AbstractMultiPageSQLEditor extends MultiPageEditorPart
		implements ISaveablePart2, ILinkableEditor {
	
	protected static Log log = ETLogFactory
			.getLog(SQLEditorPlugin.getDefault(),AbstractMultiPageSQLEditor.class);

	/** An object that allows working out the uniqueness of the editor **/
	protected final Object objectID = new Long(System.currentTimeMillis());

	/** SQL editor */
	protected SQLEditor editor;

	/** the mode in which is the multipage open **/
	protected int mode = 0;

	public int getMode() {
		return mode;
	}

	/**
	 * Creates page 0 of the multi-page editor, which contains a text editor.
	 */
	protected void createPages() {
		try {
			// create the SQL editor - SQL editing page
			editor = new SQLEditor(this);
			int index = addPage(editor, getEditorInput());
			setPageText(index, Messages.EditorPage_title);
			editor.setFocus();
			// create listeners for the editor
			List<ISQLEditorUpdateListener> updateListeners = SQLEditorContributorsProvider
					.instance().getUpdateListeners();
			for (ISQLEditorUpdateListener listener : updateListeners) {
				editor.addListener(listener);
			}
			// set title
			String title = editor.getTitle();
			setPartName(title);
		} catch (PartInitException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Saving as is allowed only if the SQL editing part is editable
	 */
	public boolean isSaveAsAllowed() {
		return editor.isEditable();
	}

	/**
	 * An editor must be saved on close if it is open in mode 2 or if an SQL
	 * request is still active; otherwise the default behaviour applies.
	 * 
	 */
	public boolean isSaveOnCloseNeeded() {
		if (2 == mode) {
			// if on editor close it should ask to save it
			editor.setDirty(true);
			// always return true so the dialog asking to save is displayed
			return true;
		}
		if (((SQLEditorExecution) getAdapter(ISQLEditorExecution.class))
				.isSQLRequestActive()) {
			editor.setDirty(true);
			return true;
		}
		return super.isSaveOnCloseNeeded();
	}

	/**
	 * Creates the dialog that gives the user the option of saving or not saving
	 * the data
	 * 
	 * */
	public int promptToSaveOnClose() {
		if (2 == mode) {
			MessageDialog.openInformation(getSite().getShell(),
					Messages.ETMultiPageSQLEditor_8,
					Messages.ETMultiPageSQLEditor_9);
			editor.setDirty(false);
			return ISaveablePart2.CANCEL;
		}
		// Ask whether to close while an SQL request is still active
		if (((SQLEditorExecution) getAdapter(ISQLEditorExecution.class))
				.isSQLRequestActive()) {
			editor.setDirty(false);
			if (!MessageDialog.openQuestion(getSite().getShell(),
					Messages.AbstractMultiPageSQLEditor_0,
					Messages.AbstractMultiPageSQLEditor_1)) {
				return ISaveablePart2.CANCEL;
			}
		}
		return ISaveablePart2.DEFAULT;
	}

	/**
	 * Saves the content of the SQL editor.
	 * 
	 */
	public void doSave(IProgressMonitor monitor) {
		try {
			// untitled editor without an external input
			if (getEditorInput().getPersistable() == null
					&& !((NonExistingFileEditorInput) editor.getEditorInput())
							.hasExternalInput()) {
				// save to sql file
				saveContentToSQLFile(monitor);
				// cancel operation
				if (editor.isSaveOnCloseNeeded()) {
					monitor.setCanceled(true);
				}
			} else {
				editor.doSave(monitor);
				boolean oldValue = editor.isParsingEnabled(false);
				boolean newValue = editor.isParsingEnabled(true);
				if (oldValue != newValue) {
					editor.setupParsing(true);
				}
				saveEditorChanges();
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Saves the contents of this editor to another object. If no project is
	 * open, the content is saved to an SQL file instead.
	 */
	public void doSaveAs() {
		if (ETTalonCore.getOpenedProjects(ETTalonCore.getWorkspace().getRoot()).length == 0) {
			saveContentToSQLFile(new NullProgressMonitor());
		} else {
			editor.doSaveAs();
			saveEditorChanges();
		}
	}

	/**
	 * Performs the editor stuff after the user choose to save the content of
	 * the SQL file into a more persistent location
	 * 
	 */
	private void saveEditorChanges() {
		editor.setDirty(false);

		// Save references to other edit parts for the same file
		List<IEditorReference> cloneReferences = new LinkedList<IEditorReference>();
		IWorkbenchWindow window = SQLEditorPlugin.getActiveWorkbenchWindow();
		if ((window != null) && (window.getActivePage() != null)) {
			for (IEditorReference reference : window.getActivePage()
					.getEditorReferences()) {
				IEditorInput input;
				try {
					input = reference.getEditorInput();
				} catch (PartInitException e) {
					continue;
				}
				if (input.equals(getEditorInput())) {
					if (!this.equals(reference.getPart(false))) {
						cloneReferences.add(reference);
					}
				}
			}
		}

		// update the first page
		setPageText(pageIndexes.EDITOR_PAGE, Messages.EditorPage_title);
		setInput(editor.getEditorInput());
		IEditorInput input = getEditorInput();
		setPartName(input.getName());
		setTitleToolTip(input.getToolTipText());

		// Set up the documents of the other edit parts for the same file
		for (IEditorReference reference : cloneReferences) {
			MultiPageSQLEditor sqlEditor = (MultiPageSQLEditor) reference
					.getPart(false);
			SQLDocumentSetupParticipant setupParticipant = new SQLDocumentSetupParticipant(
					null);
			setupParticipant.setup(sqlEditor.editor.getDocumentProvider()
					.getDocument(sqlEditor.editor.getEditorInput()),
					editor.getParserVersion());
		}
	}

	/**
	 * This API is called in case no file is associated with the editor. Also it
	 * is called from the doSave and doSaveAs API.
	 * 
	 * @param monitor
	 */
	private void saveContentToSQLFile(IProgressMonitor monitor) {
		// Get the progress service from the workbench page
		Object siteService = getSite().getAdapter(
				IWorkbenchSiteProgressService.class);

		IWorkbenchSiteProgressService progressService = (IWorkbenchSiteProgressService) siteService;

		UntitledSQLEditorSaveOperation saveOperation = new UntitledSQLEditorSaveOperation(
				editor, progressService);

		if (saveOperation.runOperation(monitor)) {
			// stop the sql-parsing thread
			SQLReconciler reconciler = ((SQLProjectionViewer) editor
					.getViewer()).getSQLReconciler();
			if (reconciler != null) {
				reconciler.stopValidation();
			}

			// Cancel the validation job
			editor.cancelValidationJob();
			editor.setInput(saveOperation.getEditorInput());
			saveEditorChanges();
		}
	}

	/**
	 * Returns the adapter of the desired type
	 * 
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Object getAdapter(Class adapter) {
		if (adapter == ISQLEditor.class) {
			return editor;
		}
		return super.getAdapter(adapter);
	}

	/**
	 * return the SQL editor
	 * 
	 * @return SQLEditor
	 */
	public SQLEditor getSQLEditor() {
		return editor;
	}

	/**
	 * Objects that needs to work on the uniqueness of the editor has to use
	 * this id to perform any functions
	 * 
	 * @return objectID Object
	 */
	public Object getObjectID() {
		return objectID;
	}

	/**
	 * get the content provider
	 * 
	 * @return IETDBContentProvider
	 */
	public IETDBContentProvider getContentProvider() {
		return (editor != null) ? editor.getContentProvider() : null;
	}

	/**
	 * Get the unique editor ID
	 * 
	 * @return String
	 */
	public String getEditorID() {
		return (editor != null) ? editor.getEditorID() : null;
	}

	/**
	 * Update the status line
	 * 
	 * 
	 */
	protected void updateStatusLine(final String message) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (!StringUtils.isEmpty(message)) {
					getEditorSite().getActionBars().getStatusLineManager()
							.setMessage(message);
				} else {
					final IETDBContentProvider contentProvider = getContentProvider();
					if (contentProvider != null) {
						StringBuffer msg = new StringBuffer("");
						IETDatasource datasource = ETConfigurationManager
								.getDatasourcebyID(contentProvider
										.getUniqueIdentifier());
						if (datasource == null) {
							return;
						}
						msg.append(datasource.getAlias());
						if (!StringUtils.isEmpty(datasource.getCatalog())) {
							msg.append("\\").append(datasource.getCatalog());
						}
						final String username = ((contentProvider
								.getDatasource() != null) && (contentProvider
								.isConnected())) ? contentProvider
								.getDatasource().getUsername()
								: "(Not connected)"; //$NON-NLS-1$
						if (!StringUtils.isEmpty(username)) {
							msg.append("\\").append(username);
						}
						getEditorSite().getActionBars().getStatusLineManager()
								.setMessage(msg.toString());
						msg = null;
					} else {
						getEditorSite().getActionBars().getStatusLineManager()
								.setMessage("");//$NON-NLS-1$
					}
				}

			}
		});

	}

	public String getUniqueIDLink() {
		return getSQLEditor().getDatasourceID();
	}

	@Override
	public void setFocus() {
		super.setFocus();

		IETSQLLogManager manager = ETTalonCore.getSQLLogManager();
		if (manager != null) {
			manager.editorChanged(editor.getEditorID());
		}
	}

	/**
	 * The page indexes determine the pages position in the multi page editor.
	 * 
	 */
	protected interface pageIndexes {

		/** The position of the SQL editor in this multi part editor. */
		public final static int EDITOR_PAGE = 0;

		/** The position of the results editor in this multi part editor. */
		public final static int RESULTS_PAGE = 1;

		/** The position of the explain page in this multi part editor. */
		public final static int EXPLAIN_PAGE = 2;
	}
}
