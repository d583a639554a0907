package com.lanronia.ui.sqleditor.internal.results;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.QueuedExecutor;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.sqlengine.BatchInfoCollection;
import com.lanronia.sqlengine.DataStorage;
import com.lanronia.sqlengine.EnumResultSetType;
import com.lanronia.sqlengine.SQLEngineException;
import com.lanronia.talon.core.db.IETSQLRequestParameters;
import com.lanronia.talon.core.model.sqleditor.ISQLEditorExecution;
import com.lanronia.talon.core.thunderbolt.sqlengine.ETResultSetPresentationEnum;
import com.lanronia.talon.ui.jobs.ETSQLEngineRequestJobBase;
import com.lanronia.ui.SQLEditorPlugin;
import com.lanronia.ui.internal.resultsview.IResultsView;
import com.lanronia.ui.internal.resultsview.ResultsViewerFactory;
import com.lanronia.ui.internal.resultsview.storage.ResultSetItem;
import com.lanronia.ui.sqleditor.MultiPageSQLEditor;

import java.awt.Dimension;
import java.util.Queue;

import org.apache.commons.logging.Log;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

//Results are paged or displayed automatically depending on the size
public class ResultsToViewer extends AbstractResultsOutput {

	private IResultsView resultsViewer;
	private Boolean isTabbedResults = false;
	
	private Composite resultContainer;
	private ScrolledComposite scrolledComposite = null;
	private Composite composite = null;

	/**
	 * These are the default script/results sash weights, one entry for each of the sash's two
	 * children.
	 */
	private int[] resultsHeight = new int[] {50,50};
	
	private static Log log = ETLogFactory.getLog(SQLEditorPlugin.getDefault(), ResultsToViewer.class);

	public ResultsToViewer(final MultiPageSQLEditor multiPageSQLEditor) {
		super(multiPageSQLEditor);

		// With no viewer from the factory, isTabbedResults stays false.
		resultsViewer = ResultsViewerFactory.singleton().getResultsViewer();
		if(resultsViewer != null){
			resultsViewer.initView(multiPageSQLEditor,this.dataExtractionFamilyID);
			resultsViewer.initializeGridRefresher(this.sqlRequestFamilyID);

			isTabbedResults = resultsViewer.isTabbedResults();
		}
	}
	
	
	@Override
	public boolean createResultsOutput() {

		// The flag is cleared only when the factory returned a viewer, so a null result retries
		// the swap on the next call.
		if(presentationChanged)
		{
			//dispose of existing results
			resultsViewer.dispose(); 
			resultsViewer = ResultsViewerFactory.singleton().getResultsViewer();
			if(resultsViewer != null){
				resultsViewer.initView(multiPageSQLEditor,this.dataExtractionFamilyID);
				resultsViewer.initializeGridRefresher(this.sqlRequestFamilyID);
				presentationChanged = false;
			}
		}
		return true;
	}
	
	@Override
	public void configureResultsOutput(String mode, boolean isProcedure, IETSQLRequestParameters request) {
		if(isProcedure && mode != null && "run".equals(mode))
		{
			//results need to be tabbed if a stored procedure was executed.
			isTabbedResults = Boolean.TRUE;
			
			//need a new scrolled composite/container for results
			createAndActivateResultsPage(true, true);
		}
		else
		{
			//otherwise the existing composite/container can be used
			isTabbedResults = resultsViewer != null && resultsViewer.isTabbedResults();
			createAndActivateResultsPage(true, false);
		}
	}
	
	
	@Override
	public void requestBegin() {
		// The section is opened before the old results are cleared.
		openResultsOutput();
		clearResultsOutput();
	}
	
	
	@Override
	public void resultSetBegin(DataStorage sqlEngineData, ETSQLEngineRequestJobBase sqlRequestJob, BatchInfoCollection sqlEngineBatchInfo, Integer resultSetID, boolean lastRequestProcedure) {
		addResultSet(sqlEngineData, sqlRequestJob, sqlEngineBatchInfo, resultSetID, lastRequestProcedure);
		
		//disable Save Data
		setSaveDataEnabled(resultSetID,false);
	}
	
	
	@Override
	public void addResultSet(DataStorage sqlEngineData, ETSQLEngineRequestJobBase sqlRequestJob, BatchInfoCollection sqlEngineBatchInfo, Integer resultSetID, boolean lastRequestProcedure) {
		
		this.resultSetStorage.storeResultSet(sqlEngineData, sqlRequestJob, sqlEngineBatchInfo, resultSetID, lastRequestProcedure);
		EnumResultSetType resultSetType = sqlEngineData.getResultSetType(resultSetID);

		// A NORMAL result set flushes everything stored so far at once. MESSAGES, WARNINGS and
		// ERRORS only pile up in storage until the quota is overfilled; anything left below the
		// quota is flushed by requestEnd. Other types wait in storage.
		if ((resultSetStorage.isQuotaOverfilled() && (resultSetType == EnumResultSetType.MESSAGES || resultSetType == EnumResultSetType.WARNINGS || resultSetType == EnumResultSetType.ERRORS)) || resultSetType == EnumResultSetType.NORMAL) {
			// de-queue all stored result set
			this.addResultSetToResultsPage();
			//reset quota count
			resultSetStorage.resetQuota(resultSetType);
		}
	}

	
	@Override
	public void openResultsOutput() {
		// syncExec blocks the caller until the section is shown.
		Display.getDefault().syncExec( new Runnable() {
			@Override
			public void run() {
				showResultSection(true);
			}
		});
   }
	
	
	@Override
	public void refreshResultsOutput(int resultsetID) {
		refreshResultSetGrid(resultsetID);
   }
	

	@Override
	public void requestEnd() {
		openResultsOutput();

		// Any result sets still held below the quota are flushed first. The grid is then populated
		// and a forced refresh is run, so the final state is always drawn.
		Queue<ResultSetItem> storedResultSets = resultSetStorage.getStoredResultSets();
		if(storedResultSets.size() > 0)
		{
			addResultSetToResultsPage();	
		}
		
		populateResultSetGrid();	
		
		refreshResultsPage(true);
		
		// The quota is reset so the next request starts counting from zero.
		resultSetStorage.resetQuota();
	}
	

	@Override
	public void executeCancel(int resultsetID) {
		setSaveDataEnabled(resultsetID,true);
		resultSetStorage.resetQuota();
		openResultsOutput();
	}

	
	@Override
	public void resultSetReturnedRows(int numRows) {	
		// Zero or negative row counts are ignored.
		if(numRows > 0){
		
			ISQLEditorExecution sqlEditorExecution = (ISQLEditorExecution) this.multiPageSQLEditor.getAdapter(ISQLEditorExecution.class);
		
			//If the rows fit in one batch, display immediately
			if(sqlEditorExecution.getLastSQLRequest() != null && numRows <= sqlEditorExecution.getLastSQLRequest().getMaxBatchSize()){
				populateResultSetGrid();	
			}else{
				//use the gridRefreshJob to update asynchronously
				log.debug("onResultSetReturnedRows() - Starting GridRefreshJob");
				resultsViewer.scheduleGridRefresher();
			}
			
			//refresh the screen if quota exceeded
			if(resultSetStorage.isQuotaOverfilled()){
				refreshResultsPage(false);
			}
		}
   }
	@Override
	public void resultSetEnd(int resultsetID) {
		//cancel any outstanding refresh jobs
		resultsViewer.cancelGridRefresher();
		
		//enable Save Data
		setSaveDataEnabled(resultsetID,true);
	}
	
	@Override
	public void cancelRefresh(){
		//cancel any outstanding refresh jobs
		resultsViewer.cancelGridRefresher();
	}

	@Override
	public void cancelSQLRequest(int resultsetID){
		//refresh the grid
		if(resultsetID >= 0)
		{
			refreshResultSetGrid(resultsetID);
		}
		//refresh the results page
		refreshResultsPage(false);
	}

	@Override
	public void cancelDisplayRequests() {

		//turn off any queued display requests
		ISQLEditorExecution sqlEditorExecution = (ISQLEditorExecution) this.multiPageSQLEditor.getAdapter(ISQLEditorExecution.class);
		// Shutting down the old executor lets only its running task finish. The fresh work pool
		// drops every queued display task, and the new executor keeps later requests working.
		// DRAW_END is fired so listeners waiting on the drawing are released.
		synchronized (mutex) {
			if(resultSetExecutor != null){
				resultSetExecutor.shutdownAfterProcessingCurrentTask();
			}
			workpool = new LinkedQueue();
			resultSetExecutor = new QueuedExecutor(workpool);
			sqlEditorExecution.fireResultSetPresentationEvent(ETResultSetPresentationEnum.DRAW_END);
		}

		//populate the current grid if we are trying to cancel before the first drawgrid
		if(sqlEditorExecution.getCurrResultSetID() >= 0)
		{
			refreshResultSetGrid(sqlEditorExecution.getCurrResultSetID());
		}
	}
   
    /**
     * Called when we dispose of this panel.
     */
    @Override
	public void dispose() {
		removeResultPage();
		resultsViewer.dispose();

		// In-editor results are the sash's second child. After disposing it, the script gets the
		// full weight.
		if (!this.isTabbedResults && !this.multiPageSQLEditor.getSashForm().isDisposed() && this.multiPageSQLEditor.getSashForm().getChildren().length > 1) 
		{
			this.multiPageSQLEditor.getSashForm().getChildren()[1].dispose();
			this.multiPageSQLEditor.getSashForm().setWeights(new int[] {100});
		}
    }
    
    @Override
    public String getResultSetFormat() {
   		return resultsViewer.getResultSetFormat();
    }
    
    
	@Override
	public void showHideResults() {
		if(this.resultContainer != null)
		{
			if(this.resultContainer.isVisible())
			{	
				showResultSection(false);
			}
			else
			{
				showResultSection(true);
			}
		}
		
	}
	///////////////////////////////////////////////////////////////////////////
    // Composite methods section
    ///////////////////////////////////////////////////////////////////////////


 	private void createAndActivateResultsPage(final boolean createComposite, final boolean isProcedure) {
 		createResultsPage(createComposite, isProcedure);
    	// Page index 1 is the results page.
    	this.multiPageSQLEditor.setNewActivePage(1);
    }

	
    /**
	 *  Adds the view to the editor pane, and sets the appropriate layout. 
	 *  
	 *  Also, sets up a the auto scroll feature, for the user's convenience.
	 */
    private void createResultsPage(final boolean createComposite, final boolean isProcedure) {
		// This runs on the UI thread because the widgets are created there, and
		// createScrolledComposite relies on Display.getCurrent() being non-null.
		displaySyncExec( new Runnable() {
			@Override
			public void run() {
	     		createScrolledComposite(createComposite, isProcedure);
			}
		});    	
    }

    /**
	 * Re-populates the result grid with the given id.
	 * @param resultSetID
	 */
    private void refreshResultSetGrid(final int resultSetID){
		// Without an executor nothing is queued and the call does nothing.
		if(resultSetExecutor != null){
			try{
				ISQLEditorExecution sqlEditorExecution = (ISQLEditorExecution) this.multiPageSQLEditor.getAdapter(ISQLEditorExecution.class);
				
				if (sqlEditorExecution.getSqlEngineData() != null && sqlEditorExecution.getSqlEngineData() != null && resultsViewer != null && resultsViewer.canRefresh(resultSetID)) {
					queuedExecute(new Runnable(){
						@Override
						public void run(){
								resultsViewer.refreshResultSetPage(resultSetID);
						}
					});
				}
			}catch (Exception e) {
				log.error(e.getLocalizedMessage(),e);
			}
		}		
	}
 
    /**
     * Enable or disable Save Data for the grid object.  Saving data is disabled
     * while a result set is being received and re-enabled when the result set ends
     * or the execution is cancelled.
     * @param resultSetID
     */
    private void setSaveDataEnabled(final int resultSetID, final Boolean isEnabled){
		if(resultSetExecutor != null){
			try{
				ISQLEditorExecution sqlEditorExecution = (ISQLEditorExecution) this.multiPageSQLEditor.getAdapter(ISQLEditorExecution.class);
				
				if(sqlEditorExecution.getSqlEngineData() != null && sqlEditorExecution.getSqlEngineData() != null && resultsViewer != null){
					// Unboxing happens here, so a null isEnabled throws inside the try and is only
					// logged.
					final boolean enabled = isEnabled;
					queuedExecute(new Runnable(){
						@Override
						public void run(){
							resultsViewer.setEnabledSaveData(resultSetID, enabled);
						}
					});
				}
				
			}catch (Exception e) {
				log.error(e.getLocalizedMessage(),e);
			}
		}		
	}
    
    
	/** Adds the stored result set to the result viewer
	 *  
	 */
	private void addResultSetToResultsPage() 
	{
		final Queue<ResultSetItem> storedResultSets = resultSetStorage.getStoredResultSets();

		if(resultSetExecutor != null){
			queuedExecute(new Runnable(){
				@Override
				public void run(){
					// If the editor or composite is already disposed, nothing is polled and the
					// stored result sets stay queued.
					if(resultsViewer != null && !multiPageSQLEditor.getSQLEditor().isDisposed() && !composite.isDisposed())
					{
						while(!storedResultSets.isEmpty())
						{
							ResultSetItem resultSetItem = storedResultSets.poll();
							// Only the item that empties the queue at this moment is flagged as
							// the last result set.
							boolean isLastResultSet = (storedResultSets.isEmpty())? true: false;
							resultsViewer.addResultSetToResultsPage(composite, resultSetItem.getSqlEngineData(), resultSetItem.getSqlRequestJob(), resultSetItem.getSqlEngineBatchInfo(), resultSetItem.getResultSetID(), resultSetItem.isLastRequestProcedure(), isLastResultSet);
						}
						refreshResultsPage(true);
					}
				}
			});
		}
	}

    /**
	 * Populates the grid of the current result set.
	 */
    private void populateResultSetGrid(){
		if(resultSetExecutor != null){
			try{
				
				ISQLEditorExecution sqlEditorExecution = (ISQLEditorExecution) this.multiPageSQLEditor.getAdapter(ISQLEditorExecution.class);
				
				if (sqlEditorExecution.getSqlEngineData() != null && sqlEditorExecution.getLastSQLRequest() != null && resultsViewer != null && resultsViewer.canRefresh(sqlEditorExecution.getCurrResultSetID())) {
					queuedExecute(new Runnable(){
						@Override
						public void run(){
							// The current result set ID is read again when the task runs, not when
							// it was queued.
							resultsViewer.populateResultSetPage(sqlEditorExecution.getCurrResultSetID());
						}
					});
				}
			}catch (Exception e) {
				log.error(e.getLocalizedMessage(),e);
			}
		}		
	}

    
    /**
	 * Allows displaying / hiding of the result window
	 * 
	 * @param open
	 */
    private void showResultSection(boolean open) {
		// In tabbed mode the results live on their own page, so this does nothing.
		if (!this.isTabbedResults && !resultContainer.isDisposed()) 
		{
			resultContainer.setVisible(open);
			
			if (open) 
			{
				this.multiPageSQLEditor.getSashForm().setWeights(this.resultsHeight);
			} 
			else 
			{ 
				
				// The current sash weights are saved before collapsing to {100, 0}, so reopening
				// restores the split the user had.
				this.resultsHeight = this.multiPageSQLEditor.getSashForm().getWeights();
				this.multiPageSQLEditor.getSashForm().setWeights(new int[] {100, 0});
			}
		}
    }
    

    /**
	 * Puts a grid in the Results Page. 
	 */
    private void createScrolledComposite(final boolean createComposite, final boolean isProcedure) 
    {
		if(resultsViewer != null)
		{
			removeResultPage();
			
			// the result container is the parent for the scrolled composite when displaying
			// results within the editor; the editor container is the parent when displaying
			// results in a separate tab
			Composite parent = this.multiPageSQLEditor.getEditorContainer();
			if (!isTabbedResults) 
			{
				if(resultContainer == null)
				{
					// if the container composite has not been created, create it
					// the result container is a subordinate control
					resultContainer = new Composite(this.multiPageSQLEditor.getSashForm(), 4);
					resultContainer.setLayout(new FillLayout(SWT.VERTICAL));
					resultContainer.addControlListener(new ControlAdapter() {
						@Override
						public void controlResized(ControlEvent e) {
							// This keeps resultsHeight in step with the sash whenever the user
							// drags it, so hiding and re-showing keeps that split.
							resultsHeight = multiPageSQLEditor.getSashForm().getWeights();
						}
					});
				}
				parent = resultContainer;
			}
	
			// Create a scrolled composite to hold the result set pages.
			scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.DOUBLE_BUFFERED);
			scrolledComposite.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	
			scrolledComposite.setAlwaysShowScrollBars(true);
			scrolledComposite.setExpandVertical(true);
			scrolledComposite.setExpandHorizontal(true);
	
			if(createComposite)
			{
				// Create the panel that will hold the result sets.
				composite = new Composite(scrolledComposite, 4);
				composite.setLayout(new GridLayout());
				composite.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
				
				scrolledComposite.setContent(composite);
			}
			// create the tab for the result grid
			if(this.isTabbedResults)
			{
				this.multiPageSQLEditor.addPage(scrolledComposite,com.lanronia.ui.sqleditor.Messages.ResultsPage_title);
				// if the sql statement is a procedure, the result grid hides the code tab
				if(isProcedure)
				{
					((CTabFolder)this.multiPageSQLEditor.getEditorContainer()).setTabHeight(0);
				}
			}
			else
			{
				// set the sash width for script and results
				this.multiPageSQLEditor.getSashForm().setWeights(resultsHeight); 
			}
		}
	}
     
    private void removeResultPage()
    {
    	// Tabbed results occupy editor page 1. Otherwise only the container's children are
    	// disposed, and the container itself is kept for reuse.
    	if(this.multiPageSQLEditor.getNumberOfPages() > 1)
		{
			this.multiPageSQLEditor.removePageFromEditor(1);
		}
    	else if(resultContainer != null)
    	{
    		try{
    			for(Control control : resultContainer.getChildren())
    			{
    				control.dispose();
    			}
    		}
    		catch (Exception e) {
				// the result container was not defined
    		}
    	}
    }
    
    /**
	 *  Redraws the entire composite
	 */
    private void refreshResultsPage(final boolean forceRefresh) {
		if(resultSetExecutor != null){
			// skip the refresh for large grids unless forced
			if(scrolledComposite != null && !scrolledComposite.isDisposed() && composite != null && !composite.isDisposed() && (resultsViewer != null && resultsViewer.getNumResultSets() > 0 || forceRefresh) && (resultsViewer.getNumRowsInCurrentGrid() < 200 || forceRefresh))
			{
				queuedExecute(new Runnable(){
					@Override
					public void run(){

						// Widgets are checked again here because they can be disposed between
						// queueing this task and running it.
						if (scrolledComposite != null && !scrolledComposite.isDisposed() && composite != null && !composite.isDisposed()) {
							Dimension contentSize = resultsViewer.getSize();

							// The scroll area only grows when the content is more than 5 pixels
							// taller than the current minimum. For example, content 400 high with
							// minimum 300 sets the minimum to 395, and a later height of 398 (3
							// over) skips the repack.
							if (contentSize.height - scrolledComposite.getMinHeight() > 5) {
								scrolledComposite.setMinHeight(contentSize.height - 5);
								scrolledComposite.setMinWidth(contentSize.width);

								scrolledComposite.pack();
								composite.pack();
							}

							if(isTabbedResults)
							{
								scrolledComposite.layout(true, true);
							}
							else
							{
								multiPageSQLEditor.getSashForm().layout(true, true);
							}

							ISQLEditorExecution sqlEditorExecution = (ISQLEditorExecution) multiPageSQLEditor.getAdapter(ISQLEditorExecution.class);
							// DRAW_END is fired after every refresh that actually runs.
							sqlEditorExecution.fireResultSetPresentationEvent(ETResultSetPresentationEnum.DRAW_END);
						}
					}
				});
			}
		}
	}
    
	
	/**
	 * Clears the data from the grid
	 */
	private void clearResultsOutput() {
		if(resultsViewer != null)
		{
			resultsViewer.clearView();
		}
			
	}

	/**
	 * Populates the data from the resultsViewer
	 */
	@Override
	public void populate() {
		populateResultSetGrid();
	}
	
	
	@Override
	public void error(SQLEngineException exception){
	}
	
	@Override
	public String getOutputType(){
		return "RESULTS_OUTPUT_TO_GRID";
	}
}
