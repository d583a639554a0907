package com.lanronia.ui.sqleditor;

import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.common.datasource.core.support.IETModelChangeEvent;
import com.lanronia.common.datasource.core.support.IETModelChangeListener;
import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.talon.core.commands.IConnectCallback;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.model.sqleditor.IMultiPageSQLEditor;
import com.lanronia.talon.core.model.sqleditor.ISQLEditorExecution;
import com.lanronia.talon.core.model.sqleditor.ISQLEditorUpdateListener;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.thunderbolt.sqlengine.ETResultSetPresentationEnum;
import com.lanronia.talon.ui.actions.ETDatasourceConnectProgress;
import com.lanronia.ui.SQLEditorPlugin;
import com.lanronia.ui.internal.decorators.DecoratorUtil;
import com.lanronia.ui.internal.execution.SQLEditorContributorsProvider;
import com.lanronia.ui.internal.sqlerrorsview.ISQLErrorPage;
import com.lanronia.ui.internal.sqlerrorsview.SQLErrorNavigateAction;
import com.lanronia.ui.internal.sqlerrorsview.SQLErrorPage;
import com.lanronia.ui.sqleditor.internal.results.IResultsOutput;
import com.lanronia.ui.sqleditor.internal.results.ResultsToFile;
import com.lanronia.ui.sqleditor.internal.results.ResultsToViewer;

import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.IWorkbenchPartOrientation;
import org.eclipse.ui.part.MultiPageEditorSite;
import org.eclipse.ui.texteditor.DocumentProviderRegistry;
import org.eclipse.ui.texteditor.IDocumentProvider;

public class MultiPageSQLEditor extends AbstractMultiPageSQLEditor implements IMultiPageSQLEditor, IPropertyChangeListener, IResourceChangeListener, IETModelChangeListener
{
	private static Log log = ETLogFactory.getLog(SQLEditorPlugin.getDefault(),
			MultiPageSQLEditor.class);

	public static final String EDITOR_ID = "com.lanronia.ui.editors.MultiPageSQLEditor";
	
	private static final String SQL_EDITOR_ICON = "icons/sql_editor.gif";
	
	// SQL editor functionality was broken out into a separate class
	private ISQLEditorExecution sqlEditorExecution;

	//Results output methods class
	private IResultsOutput resultsOutput;
	
	//Holds the reference to the results to file object when changing from results to viewer
    private IResultsOutput resultsToFileBackup;
    	
    private String preferencesOutputType; 
	private SashForm sash;
	private Color sashBkgColor;
	
	private SQLErrorPage sqlErrorPage;

	private boolean disposed = false;
	
	//The editor is the active editor
	private boolean isActiveEditor = false;

	//Images created for the editor title
	private Image baseTitleIcon;
	private Image titleIcon;

	public MultiPageSQLEditor() 
	{
		super();
		sqlEditorExecution = new SQLEditorExecution(this);

		// Listen for status changes
		SQLEditorPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);
		
		// Get the output type preference
		IPreferenceStore prefStore = SQLEditorPlugin.getDefault().getPreferenceStore();
		preferencesOutputType = prefStore.getString("RESULTS_OUTPUT");
		// Only the value RESULTS_OUTPUT_TO_FILE, in any case, selects file output. Any other
		// value, including an empty one, selects the viewer.
		resultsOutput = ("RESULTS_OUTPUT_TO_FILE".equalsIgnoreCase(preferencesOutputType)) ? (IResultsOutput)new ResultsToFile(this) : (IResultsOutput)new ResultsToViewer(this);
	}

	/**
	 * Creates the pages of the multi-page editor.
	 */
	protected void createPages()
	{
		try
		{
			// Create and initialize our member variables.
			editor = new SQLEditor(this);
			
			int index = addPage(editor, getEditorInput());
			setPageText(index, Messages.EditorPage_title);
			editor.setFocus();

			// Add the listeners
			List<ISQLEditorUpdateListener> updateListeners = SQLEditorContributorsProvider
					.instance().getUpdateListeners();
			for (ISQLEditorUpdateListener listener : updateListeners)
			{
				editor.addListener(listener);
			}

			String title = editor.getTitle();
			setPartName(title);
			
			decorateEditorIcon();
           
            //listen for model changes
            ETExplorerManager.getInstance().addModelChangeListener(this);
		} catch (PartInitException e)
		{
			// createPages cannot throw checked exceptions, so the failure is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
	
    private void decorateEditorIcon()
    {
  	  Image  sqlEditorIcon = SQLEditorPlugin.getImageDescriptor(SQL_EDITOR_ICON).createImage();
  	  if(getContentProvider() != null)
  	  {
			Image image = DecoratorUtil.createDatasourceImage(sqlEditorIcon,
					getContentProvider().getDatasource().getCategory());
  		setTitleImage(image);
  	  }
  	  else
  	  {
  			setTitleImage(sqlEditorIcon);
  	  }
  	  // The new title image is set before the old ones are disposed, so the part never shows a
  	  // disposed image. Without a content provider the title and base images are the same object,
  	  // and the isDisposed checks keep it from being disposed twice.
  	  disposeTitleImages();
  	  // The undecorated icon is kept because the decorated title image is built from it, and both
  	  // are released on the next redecoration or on dispose.
  	  baseTitleIcon = sqlEditorIcon;
  	  titleIcon = getTitleImage();
    }

    private void disposeTitleImages()
    {
  	  if (titleIcon != null && !titleIcon.isDisposed())
  		  titleIcon.dispose();
  	  if (baseTitleIcon != null && !baseTitleIcon.isDisposed())
  		  baseTitleIcon.dispose();
    }

    @Override
	public IETDBContentProvider getContentProvider()
    {
    	// Looked up by editor ID on every call. It may return null when no provider is configured.
    	return (IETDBContentProvider)ETConfigurationManager.getEditorContentProvider(getEditorID());
    }
    
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.MultiPageEditorPart#isDirty()
	 */
	public boolean isDirty()
	{
        /*
         * If either the multipage editor or the sql editor are
         * dirty, return true.
         */
		if (false == super.isDirty() && false == editor.isDirty())
			return false;

		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.MultiPageEditorPart#addPage(int, org.eclipse.ui.IEditorPart,
	 *      org.eclipse.ui.IEditorInput)
	 */
	public void addPage(int index, IEditorPart editor, IEditorInput input)
			throws PartInitException
	{

		// we need to wrap the page editor so as to inject it into a composite.
		// Otherwise, it is picky on the layout choosen by the super class
		if (index > 0)
		{
			super.addPage(index, editor, input);
		} else
		{
			if (sash == null)
			{
				sash = new SashForm(getContainer(), SWT.VERTICAL);
				Color color = Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
				// Compute a darker color
				sashBkgColor = new Color(Display.getCurrent(), 
						                 color.getRed() * 4/5, 
						                 color.getGreen() * 4/5, 
						                 color.getBlue() * 4/5);
				sash.setBackground(sashBkgColor);
			}

			IEditorSite site = (IEditorSite) createSite(editor);
			editor.init(site, input);
			Composite sashChild = new Composite(sash, ((IWorkbenchPartOrientation) editor).getOrientation());

			sashChild.setLayout(new FillLayout());
			editor.createPartControl(sashChild);

			editor.addPropertyListener(new IPropertyListener()
			{
				public void propertyChanged(Object source, int propertyId)
				{
					MultiPageSQLEditor.this.handlePropertyChange(propertyId);
				}
			});

			CTabItem item = new CTabItem((CTabFolder) getContainer(), SWT.NONE,
					index);
			((CTabFolder) sash.getParent()).setSelection(0);
			item.setControl(sash);
			item.setData(editor);
		}
	}

	public SashForm getSashForm()
	{
		return sash;
	}

	/**
	 * Disposes of resources.
	 */
    @Override
	public synchronized void dispose()
	{
		// Remove the listeners
		SQLEditorPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
		ETExplorerManager.getInstance().removeModelChangeListener(this);
		
	  	// The base class disposes its pages and container first. Title images and the sash color
	  	// are owned by this editor, so they are released afterwards, and the disposed flag is set
	  	// before the page editor itself is torn down.
	  	super.dispose();
		disposeTitleImages();
		disposed = true;
		// This color was allocated by this editor, unlike the system gray it was derived from, so
		// it must be disposed here.
		sashBkgColor.dispose();
		disposeHelper();
		// Signals that result presentation has ended, so listeners are not left waiting after the
		// editor closes.
		sqlEditorExecution.fireResultSetPresentationEvent(ETResultSetPresentationEnum.DRAW_END);
		resultsOutput.dispose();
	}

	private void releaseContentProvider()
	{
	    // Any open transaction is rolled back before the SQL engine is released, so closing the
	    // editor never leaves work pending on the connection.
	    if(editor.getTransactionHandler() != null && editor.getTransactionHandler().isTransactionStarted())
	    {
	        editor.getTransactionHandler().rollback();
	    }
		
		if (editor != null && editor.getContentProvider() != null)
		{
			//release the sql engine
		    if(sqlEditorExecution.getSqlEngineData() != null)
		    {
		        sqlEditorExecution.getSqlEngineData().cleanup();
		    }
			// The engine is removed from the content provider only if a request was ever run,
			// since it is created on first execution.
			if (sqlEditorExecution.getLastSQLRequest() != null)
				editor.getContentProvider().removeSQLEngine(objectID);
		}
		resultsOutput.shutdownResultsSetExecutor();
	}

	private void disposeHelper()
	{
	    releaseContentProvider();
		
		// Disposal errors are swallowed so the rest of the shutdown still completes.
		SafeRunner.run(new ISafeRunnable()
		{
			public void run()
			{
				// Dispose the page site before the page editor itself
				if (editor.getSite() instanceof MultiPageEditorSite)
				{
					MultiPageEditorSite partSite = (MultiPageEditorSite) editor
							.getSite();
					partSite.dispose();
				}
				editor.dispose();
			}

			public void handleException(Throwable e)
			{
				// do nothing since the editor is going away
			}
		});
	}

	/**
	 * @return true once this editor has been disposed
	 */
	public boolean isDisposed()
	{
		return this.disposed;
	}
	
	public void setActiveEditor(boolean isActiveEditor)
	{
		this.isActiveEditor = isActiveEditor;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.MultiPageEditorPart#setActivePage(int)
	 */
	protected void setActivePage(int pageIndex)
	{
		// If this editor doesn't have a page at the passed in index ignore it.
		if(pageIndex < 0 || pageIndex >= getPageCount())
			return;
			
		super.setActivePage(pageIndex);
		
		// pageChange is called explicitly so page-change handling also runs when the page is set
		// from code.
		pageChange(pageIndex);
	}

	/**
	 * Public access to {@link #setActivePage(int)}.
	 */
	public void setNewActivePage(int pageIndex)
	{
		setActivePage(pageIndex);
	}
	
	public boolean isActiveEditor()
	{
		return this.isActiveEditor;
	}
	
	/**
	 * @param isProcedure - If a procedure has been executed we don't use results to file
	 * @return true if the results output was created, false otherwise
	 */
	  public boolean checkAndReconfigureResultsOutput(boolean isProcedure) {
		//Only keep the reference to the file if it is the active output class 
	    if(resultsOutput != null && resultsOutput instanceof ResultsToFile)
	    {
	    	// A file output is remembered before a procedure forces viewer output, so switching
	    	// back reuses the same file output instead of creating a new one.
	    	resultsToFileBackup = resultsOutput;
	    }
		if (isProcedure) {
			resultsOutput.dispose();
			resultsOutput = new ResultsToViewer(this);
		} else if (!resultsOutput.getOutputType().equalsIgnoreCase(
				preferencesOutputType)) {
			/*
			 * Switch the Results output class. To preserve and switch back to
			 * the initial configuration.
			 */
			resultsOutput.dispose();
			if ("RESULTS_OUTPUT_TO_FILE"
					.equalsIgnoreCase(preferencesOutputType)) {
				resultsOutput = resultsToFileBackup != null? resultsToFileBackup : new ResultsToFile(this);
			} else {
				resultsOutput = new ResultsToViewer(this);
			}
		}
		return resultsOutput.createResultsOutput();// true if the table was
		// created false otherwise.
	}

	  /**
	   * @return The reference to the resultsOutput dispatcher to the result to viewer or to file.
	   */
	  public IResultsOutput getResultsOutput()
	  {
		return this.resultsOutput;
	  }
	  
	public Object getAdapter(Class adapter)
	{

		if (adapter == ISQLEditorExecution.class)
			return sqlEditorExecution;

		if (adapter == ISQLErrorPage.class)
			return getSQLErrorPage();

		if (adapter == SQLErrorNavigateAction.class)
		{
			// A new action bound to this editor is created on each request.
			SQLErrorNavigateAction action = new SQLErrorNavigateAction();
			action.setETMultiPageSQLEditor(this);
			return action;
		}

		if (adapter == IAnnotationModel.class)
			return getAnnotationModel();

		return super.getAdapter(adapter);
	}

	public boolean connectToProvider(boolean promptUser, boolean isBlocking,
			IConnectCallback callback)
	{
		IETDBContentProvider provider =  getContentProvider();

		if (provider != null)
		{
			if (!provider.isConnected())
			{
				ETDatasourceConnectProgress connectCommand = new ETDatasourceConnectProgress();
				Properties properties = new Properties();
				// The flags are passed as the strings "true" or "false".
				properties.setProperty("promt.user.on.connect", Boolean.valueOf(promptUser).toString());
				properties.setProperty("block.on.connect", Boolean.valueOf(isBlocking).toString());
				connectCommand.setDatasourceID(provider.getDatasource().getUniqueIdentifier());
				connectCommand.setProperties(properties);
				if(callback != null)
				{
					connectCommand.setCallback(callback);
				}
				connectCommand.execute();
			}
			// Reports the state after the attempt. A non-blocking connect may still return false
			// here.
			return provider.isConnected();
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event)
	{
		if(!"SQLEDITOR_PARSER_ENABLED".equals(event.getProperty()) && 
				!"SQLEDITOR_FILE_SIZE".equals(event.getProperty()))
		{
			if (event.getProperty().equals("DISPLAY_FORMAT"))
			{
				// The presentation is marked changed only for viewer output, and only when the new
				// format differs from the current one.
				if(resultsOutput instanceof ResultsToViewer && !resultsOutput.getResultSetFormat().equals(event.getNewValue()))
				    resultsOutput.setPresentationChanged(true);
			}
			else if (event.getProperty().equals("RESULTS_OUTPUT"))
			{
				// Get the output type preference
				IPreferenceStore prefStore = SQLEditorPlugin.getDefault().getPreferenceStore();
				String outputType = prefStore.getString("RESULTS_OUTPUT");
				// Only the cached type is updated here. The output object is switched at the next
				// checkAndReconfigureResultsOutput call.
				preferencesOutputType = outputType;
			}
		}
		else
		{
			// Parser preferences changed: re-setup parsing if its enablement changed
			Display.getCurrent().asyncExec(new Runnable()
			{
				public void run()
				{
					boolean oldValue = editor.isParsingEnabled(false);
					boolean newValue = editor.isParsingEnabled(true);
					if(oldValue != newValue)
					{
						editor.setupParsing(true);
					}
				}
			});
		}
	}

	private SQLErrorPage getSQLErrorPage()
	{
		// Created once, but its initial errors are refreshed from the last request on every call.
		if (sqlErrorPage == null)
			sqlErrorPage = new SQLErrorPage(sqlEditorExecution);

		sqlErrorPage.setInitialErrors(sqlEditorExecution
				.getLastSQLRequestErrorsCache());

		return sqlErrorPage;
	}

	public boolean isResultsPageActive()
	{
		// Page index 1 is treated as the results page.
		if (getActivePage() == 1)
			return true;

		return false;
	}

	public IAnnotationModel getAnnotationModel()
	{
		IEditorInput input = editor.getEditorInput();
		IDocumentProvider provider = editor.getDocumentProvider();
		// Falls back to the registry's provider for this input when the editor has none.
		if (provider == null)
			provider = DocumentProviderRegistry.getDefault()
					.getDocumentProvider(input);
		return provider.getAnnotationModel(input);
	}

	public void resourceChanged(final IResourceChangeEvent event)
	{
		IResourceDeltaVisitor visitor = new IResourceDeltaVisitor()
		{
			public boolean visit(IResourceDelta delta)
			{
				if (!(delta.getResource() instanceof IFile))
					return true;

				// Inputs without a persistable form are not file-backed, so there is nothing to
				// track.
				if (getEditorInput().getPersistable() == null)
					return true;

				if (delta.getKind() == IResourceDelta.REMOVED)
				{
					// A removal flagged MOVED_TO means a move or rename. The editor follows the
					// file to its new path instead of treating it as deleted.
					if ((delta.getFlags() & IResourceDelta.MOVED_TO) != 0)
					{
						// If the file containing the document was moved or
						// renamed
						final IFile newInputFile = ResourcesPlugin.getWorkspace().getRoot().getFile(delta.getMovedToPath());
						FileEditorInput input = (FileEditorInput) getEditorInput();
						
						//Make sure the delta is for the currently edited file
						if(!input.getFile().equals(delta.getResource()))
						{
							// Returning false stops the visit below this delta when it is not the
							// edited file.
							return false;
						}

						// Resource events may arrive on a non-UI thread, and setInput and title
						// updates must run on the UI thread.
						Display.getDefault().syncExec(new Runnable()
						{
							public void run()
							{
								FileEditorInput input = new FileEditorInput(newInputFile);
								setInput(input);
								setTitleToolTip(newInputFile.getFullPath().toPortableString());
								setPartName(newInputFile.getName());
							}
						});
					}
				}
				return true;
			}
		};

		try
		{
			IResourceDelta delta = event.getDelta();
			if (delta != null)
				delta.accept(visitor);
		} catch (CoreException e)
		{
			log.error(e, e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.MultiPageEditorPart#setFocus()
	 */
	public void setFocus()
	{
		super.setFocus();
		IContextService service = (IContextService) getSite().getService(
				IContextService.class);
		// The context is activated again on every focus.
		service.activateContext("com.lanronia.sqleditor.context"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.lanronia.common.datasource.core.support.IETModelChangeListener#onModelChanged(com.lanronia.common.datasource.core.support.IETModelChangeEvent)
	 */
	public void onModelChanged(IETModelChangeEvent event)
	{
		decorateEditorIcon();
	}

	public void update()
	{
		decorateEditorIcon();
	}

	public int getNumberOfPages() {
		return this.getPageCount();
	}

	public Composite getEditorContainer() {
		return this.getContainer();
	}

	public void removePageFromEditor(int pageIndex) {
		this.removePage(pageIndex);
	}

	/**
	 * Adds a control to a new page of this multi-page editor.
	 * The control is used as this page's container and child widgets
	 * should be constructed with this composite as their parent.
	 * The page is added to the end of this multi-page editor's pages.
	 *
	 * @param control the control to be displayed in a new page
	 * @param pageText page name
	 * @see #setPageText(int, String)
	 * @see #setPageImage(int, Image)
	 */
	public void addPage(Control control, String pageText ) {
		// The page is appended after all existing pages.
		int page = this.addPage( control );
		this.setPageText( page, pageText );
	}
}
