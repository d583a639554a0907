/*
 * Shows each SQL result set of the page as its own SWT Browser, stacked in a parent composite.
 * Each Browser renders an HTML file built by a GenericFileResults model. addResultSetToResultsPage
 * picks a table model for the result type, wraps it in a file model, then creates and sizes the
 * Browser and records it in browsers by result set ID and in fileResults. Later populate and
 * refresh calls find the Browser by ID and regenerate its file. Consecutive message, warning and
 * error results share one Browser through lastUsedBrowser, while a resize listener and the
 * preference listener re-size or re-style all Browsers.
 */
package com.lanronia.ui.internal.resultsview;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.sqlengine.BatchInfoCollection;
import com.lanronia.sqlengine.DataColumnDef;
import com.lanronia.sqlengine.DataStorage;
import com.lanronia.sqlengine.EnumDataType;
import com.lanronia.sqlengine.EnumResultSetType;
import com.lanronia.sqlengine.FactoryDataStorage;
import com.lanronia.talon.ui.jobs.ETSQLEngineRequestJobBase;
import com.lanronia.ui.SQLEditorPlugin;
import com.lanronia.ui.internal.resultsview.model.MessageTableModel;
import com.lanronia.ui.internal.resultsview.model.ResultsTableModel;
import com.lanronia.ui.internal.resultsview.model.ResultsetViewTableModel;
import com.lanronia.ui.internal.resultsview.model.file.CSSGenerator;
import com.lanronia.ui.internal.resultsview.model.file.GenericFileResults;
import com.lanronia.ui.internal.resultsview.model.file.HTMLResults;
import com.lanronia.ui.sqleditor.MultiPageSQLEditor;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.commons.logging.Log;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

/**
 * Handles the display rules for HTML resultsets
 */
public class ResultsPageHTML extends AbstractResultsPage implements IPropertyChangeListener
{

	/**
	 * Logs the exceptions that the add, populate and refresh paths catch and then swallow.
	 */
	private static Log log = ETLogFactory.getLog(
			SQLEditorPlugin.getDefault(), ResultsPageHTML.class);
    
    /**
     * Browsers keyed by result set ID; the placeholder shown once the grid limit is reached is
     * stored under -1, and clearView empties the map.
     */
    private HashMap<Integer, Browser> browsers = new HashMap<>();
    /**
     * File model behind each Browser, the same object that is stored as the Browser's data;
     * getNumRowsInCurrentGrid reads it from here.
     */
    private HashMap<Browser, GenericFileResults> fileResults = new HashMap<>();
    /**
     * Message Browser that later message results append rows to; it is null when the most recent
     * new Browser held a result set, so the next message result opens a new Browser.
     */
    private Browser lastUsedBrowser = null;
    
    public ResultsPageHTML()
    {
    }
    
    public ResultsPageHTML(MultiPageSQLEditor multiPageEditor, Object dataExtractionFamilyID)
    {
        super(multiPageEditor, dataExtractionFamilyID);
    }
    
	@Override
    public void addResultSetToResultsPage(
    		Composite parent,
			com.lanronia.sqlengine.DataStorage sqlEngineData,
			ETSQLEngineRequestJobBase sqlRequestJob,
			BatchInfoCollection sqlEngineBatchInfo, 
			Integer resultSetID,
			boolean lastRequestProcedure,
			boolean doRefresh)
	{
		// Subscribes to preference changes so propertyChange can restyle the Browsers when the
		// striped-grid preference changes; dispose removes the subscription.
		if(getResultSetFormat().equals("HTML_FORMAT"))
    		SQLEditorPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);
    	
		EnumResultSetType resultSetType = sqlEngineData.getResultSetType(resultSetID);
    	// Results filtered out by suppressMessages get no Browser and are not recorded.
    	if(suppressMessages(resultSetType))
    		return;
    	
    	// Stop once the per-page grid limit has been exceeded
		if(getNumberOfGridsPerPage() < numResults)
			return;
		
    	try
		{
    	    // A message, warning or error result goes into lastUsedBrowser when one exists; any
    	    // other result, or a message with no such Browser, gets a new Browser below.
    	    Browser browser = null;
    	    // Message results are appended to the last message browser when there is one
    	    if(resultSetType != EnumResultSetType.MESSAGES &&
            resultSetType != EnumResultSetType.WARNINGS &&
            resultSetType != EnumResultSetType.ERRORS || lastUsedBrowser == null)
    	    {
    	        if(lastUsedBrowser != null)
        		{
    	            // Before a new Browser is started, the pending message Browser is regenerated
    	            // and refreshed, because rows appended while doRefresh was false have not been
    	            // rendered yet.
    	            GenericFileResults model = (GenericFileResults)lastUsedBrowser.getData();
        		    if(model.getType() == ResultsTableModel.MESSAGE_TYPE)
    	            {
                		model.generateContent();
                		lastUsedBrowser.refresh();
    	            }
        		}
	            
    		    // With a limit of 3, the fourth call finds numResults at 3 and builds the
    		    // placeholder, which createBrowser counts up to 4; the fifth call then stops at
    		    // the earlier 3 < 4 check.
    		    if(getNumberOfGridsPerPage() <= numResults)
    		    // Add a virtual result grid with a message notifying the user
    		    // the specified number of grids has been reached
    		    {
        		    // The placeholder is a one-column message result set in fresh storage holding
        		    // the limit notice, so it renders through the same message model path as real
        		    // messages.
        		    DataStorage datastorage = FactoryDataStorage.createResultsStorage();
        		    ArrayList<DataColumnDef> columnDefs = new ArrayList<>();
        		    columnDefs.add(new DataColumnDef(EnumDataType.STRING,0));
                	int resultsetId = datastorage.addResultSet(columnDefs,EnumResultSetType.MESSAGES);
                	datastorage.insertString(resultsetId, 0, Messages.ResultsPageGrid_4, false);
                	
        		    ResultsTableModel resultModel = getModel(EnumResultSetType.MESSAGES, datastorage,resultsetId);
        		    browser = createBrowser(parent,resultModel);
        		    // The placeholder gets no popup menu and does not become lastUsedBrowser.
        		    putBrowser(-1,browser);
    		    }
    		    else
    		    {
    		        ResultsTableModel resultModel = getModel(resultSetType, sqlEngineData,resultSetID);
    		        browser = createBrowser(parent,resultModel);
            		putBrowser(resultSetID,browser);
            		
            		addPopupMenu(browser,sqlEngineData,resultSetID);
            		// Only a message Browser stays open for appends; a result set Browser resets
            		// the field to null.
            		lastUsedBrowser = (resultModel.getType() == ResultsTableModel.MESSAGE_TYPE ? browser : null);
    		    } 
    	    }
    	    else
    	    {
    	        browser = lastUsedBrowser;
    	        GenericFileResults model = (GenericFileResults)lastUsedBrowser.getData();
                // Adds the message result to the shared model as a new row; the Browser is
                // regenerated only when doRefresh is set, otherwise at the next non-message result
                // or on a populate or refresh call.
                model.getResults().addRow(resultSetID, "");
                if(doRefresh)
                {
                    model.generateContent();
    		        browser.refresh();
                }
    	    }
    	    
			Composite appropriateComposite = getAppropriateComposite(parent);
			// getSize already caps the height at the client area, so the first branch runs when
			// the content fills the area and leaves 10 pixels of slack; for example, an area of
			// 300 and content of 400 give a hint of 290.
			GridData gd = (GridData) browser.getLayoutData();
			// Display grid taking it's width and height calculated
	        if(getSize(browser).height >= appropriateComposite.getClientArea().height)
	        {
	        	gd.heightHint = appropriateComposite.getClientArea().height - 10;
	        }
	        else
	        {
	        	gd.heightHint = getSize(browser).height;
	        }
			gd.widthHint = appropriateComposite.getClientArea().width - 10;
			browser.setLayoutData(gd);
			parent.layout(true, true);
			
			// Records the ID and its edit flag for every accepted result, including appended
			// messages.
			resultIDs.add(resultSetID);
			saveResultEnabled.put(resultSetID, isEnableEdit);
			
			// One resize listener serves all Browsers of the page; addedListener keeps later calls
			// from stacking duplicate listeners.
			if(!addedListener)
			{
				Composite composite = getAppropriateComposite(parent);
				if (composite != null)
				{
					composite.addListener(SWT.Resize, new Listener() {
						@Override
						public void handleEvent(Event event)
						{
							for(Browser browser: browsers.values())
							{
								GridData gd = (GridData) browser.getLayoutData();
								if(getSize(browser).height >= composite.getClientArea().height)
								{
									gd.heightHint = composite.getClientArea().height - 10;
								}
								else
								{
									gd.heightHint = getSize(browser).height;
								}
								
								gd.widthHint = composite.getClientArea().width - 10;
							}
							
							// Relies on parent sitting directly inside a ScrolledComposite; its
							// minimum height follows the summed Browser heights, so the page
							// scrolls instead of shrinking.
							ScrolledComposite s = (ScrolledComposite) parent.getParent();
							s.setMinHeight(ResultsPageHTML.this.getSize().height - 10);
							parent.getParent().getParent().layout(true, true);
						}
					});
	
				}

				addedListener = true;
			}
    	}
    	catch (Exception e) {
			// Failures are logged and the result is skipped without rethrowing.
			log.error(e.getLocalizedMessage(),e);
		}
	}

    /**
     * Builds a Browser for one model: the file model writes its content, the Browser loads it by
     * URL, and the model is kept as the Browser's data, where every other method reads it.
     */
    private Browser createBrowser(Composite parent, ResultsTableModel resultModel)
    {
		Browser browser = new Browser(parent,SWT.BORDER);
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		layout.marginWidth = -1;
		layout.marginHeight = 0;
		browser.setLayout(layout);
		
		
		// getFileModel is the hook that chooses the file format; here it yields HTMLResults.
		final GenericFileResults model = getFileModel(resultModel);
		// Deletes the generated file when the Browser is disposed, so each file lives as long as
		// its Browser.
		browser.addDisposeListener(new DisposeListener()
		{
			@Override
			public void widgetDisposed(DisposeEvent e)
			{
				model.removeUnderlyingFile();
			}
		});
		model.generateContent();
		browser.setUrl(model.getURL());
		browser.setData(model);
		fileResults.put(browser,model);
		
		GridData gd = new GridData();
		gd.verticalAlignment = GridData.BEGINNING;
		// Only content taller than the client area gets a height hint, 10 pixels under it; shorter
		// content keeps the default height.
		if (getSize(browser).height > getAppropriateComposite(parent).getClientArea().height)
				gd.heightHint = getAppropriateComposite(parent).getClientArea().height - 10;
        gd.widthHint = getAppropriateComposite(parent).getClientArea().width - 10;
		browser.setLayoutData(gd);
		
		// The counter is raised for the placeholder too, and that is what stops further additions.
		numResults++;
		return browser;
    }
    
    protected GenericFileResults getFileModel(ResultsTableModel model)
    {
        return new HTMLResults(model);
    }
    
    private ResultsTableModel getModel(EnumResultSetType resultSetType, DataStorage sqlEngineData, 
                                       Integer resultSetID)
    {
        // Message, warning and error results get a MessageTableModel; all other types get a
        // ResultsetViewTableModel.
        ResultsTableModel model = null;
        if(resultSetType == EnumResultSetType.MESSAGES ||
                resultSetType == EnumResultSetType.WARNINGS ||
                resultSetType == EnumResultSetType.ERRORS)
            model = new MessageTableModel(sqlEngineData, resultSetID, "");
            else
                model = new ResultsetViewTableModel(sqlEngineData, resultSetID);
        return model;
    }
    
    @Override
    public void clearView()
    {
        super.clearView();
        browsers.clear();
        lastUsedBrowser = null;
        fileResults.clear();
    }
    
    private void putBrowser(int resultSetID, Browser browser)
    {
        browsers.put(new Integer(resultSetID), browser);
    }

    @Override
    public int getNumResultSets()
    {
    	// Counts distinct Browsers, so the placeholder is included and a Browser stored under two
    	// IDs would count once.
    	return getBrowserSet().size();
    }
    
    @Override
    public int getNumRowsInCurrentGrid()
    {
       // Row count of the open message Browser, or 0 when no message Browser is accepting appends.
       return lastUsedBrowser != null ? 
    		  fileResults.get(lastUsedBrowser).getResults().getRowCount().intValue() : 0;
    }

    private Browser getBrowser(int resultSetID)
    {
    	return browsers.get(new Integer(resultSetID));
    }
    
    private HashSet<Browser> getBrowserSet()
    {
    	return new HashSet<Browser>(browsers.values());
    }
    
    @Override
    public Dimension getSize()
    {
        // Stacks the Browsers by summing their heights plus 5 pixels each and taking the widest
        // width, skipping disposed ones; for example, heights of 100 and 50 give 160.
        int maxHeight=0;
        int maxWidth=0;
        for(Browser browser : browsers.values())
       {
    	   if(!browser.isDisposed())
    	   {
    		   Dimension brSize = getSize(browser);
    		   maxHeight+=brSize.height+5;
    		   maxWidth=Math.max(maxWidth,brSize.width);
    	   }
       }
        return new Dimension(maxWidth,maxHeight);
    }
    
    protected Dimension getSize(Browser browser)
    //computes the size of the results grid
    {
    	ResultsTableModel results = ((GenericFileResults)browser.getData()).getResults();
		// The height is estimated from the row count rather than from the rendered page; an empty
		// model gets the fixed message height of 50, and the result never exceeds the client area
		// height.
		int height = getResultSetHeight(results);

		if(results.getRowCount() == 0)
			height = getMessageResultHeight();
		
        height = Math.min(height,getAppropriateComposite(browser).getClientArea().height);
		int width = getAppropriateComposite(browser).getClientArea().width;
		
		return new Dimension(width,height);
    }
    
    protected int getResultSetHeight(ResultsTableModel results)
    {
    	// A result set row counts as 25 pixels with two extra rows, and a message row as 20 with
    	// none; for example, 4 rows give 150 or 80.
    	int rowHight = 25;
    	int rowsNo = results.getRowCount().intValue();
    	
    	if(results.getType().equals(ResultsTableModel.RESULTSET_TYPE))
    		rowsNo += 2;
    	else
    		rowHight = 20;
    	
    	return rowHight * rowsNo ;
    }
    
    protected int getMessageResultHeight()
    {
    	return 50;
    }

    @Override
    public void populateResultSetPage(final Integer currentResultsetID)
    {
        final int resultSetID = currentResultsetID;
        
        try
        {
        	// Returns silently when the ID has no Browser, as for a suppressed or over-limit
        	// result, or when the Browser is disposed.
        	Browser browser = getBrowser(resultSetID);
        	
        	if(browser == null || browser.isDisposed())
        		return;
            GenericFileResults model = (GenericFileResults)browser.getData();
            // The Browser is refreshed only when generateContent returns true.
            if(model.generateContent())
            	refreshBrowserContent(browser);
		}
		catch (Exception e) {
			log.error(e.getLocalizedMessage(),e);
		}
    }
    
    @Override
    public void refreshResultSetPage(Integer resultSetID)
    {
    	try
		{
    		Browser browser = browsers.get(resultSetID);
    		if(browser == null || browser.isDisposed())
        		return;
	        GenericFileResults model = (GenericFileResults)browser.getData();
	        if(model.generateContent())
	        	refreshBrowserContent(browser);
	        // Unlike populateResultSetPage, this also closes the model's file after regenerating
	        // it.
	        model.closeFile();
		}
		catch (Exception e) {
			log.error(e.getLocalizedMessage(),e);
		}
    }
    
    private void addPopupMenu(Browser browser,
			com.lanronia.sqlengine.DataStorage sqlEngineData, int resultSetId)
    {
        // The menu carries only the shared results-viewer items and is attached only to real
        // result Browsers.
        Menu menu = new Menu(browser);
        browser.setMenu(menu);

       
        addResultsViewerCommonMenuItems(menu, sqlEngineData, resultSetId);

    }
    
	private void refreshBrowserContent(final Browser br)
	{
		// Runs the refresh later on the UI thread; the disposed check happens at that point
		// because the Browser may be gone by then.
		Display.getDefault().asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				if(!br.isDisposed())
					br.refresh();
			}
		});
	}

	//refresh the browsers when the striped grid preference is changed
	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		// Reacts only to GRID_STRIPED while the editor shows HTML results; other properties are
		// ignored.
		String displayFormat =
				 multiPageEditor.getResultsOutput().getResultSetFormat();
		if ("GRID_STRIPED".equals(event.getProperty()) && displayFormat.equals("HTML_FORMAT"))
		{
			// Any value other than a case-insensitive "true" turns striping off.
			boolean striped = Boolean.valueOf(event.getNewValue().toString()).booleanValue();
			// The stylesheet is regenerated once, and then every Browser reloads to pick it up.
			CSSGenerator.refresh(striped);
			for(Browser browser: getBrowserSet())
			{
				browser.refresh();
			}
		}
		else return;
	}
	
	@Override
	public String getResultSetFormat()
	{
		return "HTML_FORMAT";
	}
	
	@Override
	public void dispose()
	{
		// Removes the subscription made in addResultSetToResultsPage.
		SQLEditorPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
	}
}
