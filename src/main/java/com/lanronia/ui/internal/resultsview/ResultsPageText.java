/*
 * Shows each SQL result set of the page as a read-only StyledText in a monospaced font, stacked in
 * a parent composite. Each StyledText is filled with text produced by a TextResults model.
 * addResultSetToResultsPage picks a table model for the result type, wraps it in TextResults with
 * this page registered as its listener, and records the StyledText in editors by result set ID.
 * addNewLines later appends text to the StyledText found under an ID. Consecutive message, warning
 * and error results share one StyledText through lastUsedStyledText, and a single resize listener
 * re-sizes all StyledTexts and the enclosing ScrolledComposite.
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
import com.lanronia.ui.internal.resultsview.model.file.GenericFileResults;
import com.lanronia.ui.internal.resultsview.model.file.IResultSetListener;
import com.lanronia.ui.internal.resultsview.model.file.TextResults;
import com.lanronia.ui.sqleditor.MultiPageSQLEditor;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.commons.logging.Log;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class ResultsPageText extends AbstractResultsPage implements IResultSetListener
{

	/**
	 * Logs the exceptions that the add and populate paths catch and then swallow.
	 */
	private static Log log = ETLogFactory.getLog(
			SQLEditorPlugin.getDefault(), ResultsPageText.class);
    
    /**
     * StyledTexts keyed by result set ID and looked up by addNewLines and populateResultSetPage;
     * the limit placeholder is stored under -1.
     */
    private HashMap<Integer, StyledText> editors = new HashMap<Integer, StyledText>();
    /**
     * Message StyledText that later message results append rows to; it becomes null after a result
     * set StyledText is created.
     */
    private StyledText lastUsedStyledText = null;
    /**
     * One Courier New 9 font shared by every StyledText of every page, created once from the
     * current display when the class loads.
     */
    private static Font font = new Font(Display.getCurrent(), "Courier New", 9, SWT.NORMAL); //$NON-NLS-1$
    
    
    public ResultsPageText()
    {
    }
    
    public ResultsPageText(MultiPageSQLEditor multiPageEditor, Object dataExtractionFamilyID)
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
			boolean refresh)
	{
    	EnumResultSetType resultSetType = sqlEngineData.getResultSetType(resultSetID);
    	// Suppressed results get no StyledText and are not recorded.
    	if(suppressMessages(resultSetType))
    		return;
    	
		// Stop once the per-page grid limit has been exceeded
		if(getNumberOfGridsPerPage() < numResults)
			return;
		
    	try
		{
            // Message, warning and error results go into lastUsedStyledText when one exists; other
            // results, or a message with no such StyledText, get a new StyledText.
            StyledText text = null;
            // Message results are appended to the last message editor when there is one
    	    if(resultSetType != EnumResultSetType.MESSAGES &&
            resultSetType != EnumResultSetType.WARNINGS &&
            resultSetType != EnumResultSetType.ERRORS || lastUsedStyledText == null)
    	    {
				if (lastUsedStyledText != null)
				{
					// Before a new StyledText is made, the pending message StyledText is
					// regenerated and laid out again, so rows appended without refresh appear.
					GenericFileResults model = (GenericFileResults)lastUsedStyledText.getData();
					if(model.getType() == ResultsTableModel.MESSAGE_TYPE)
					{
						refreshControl(lastUsedStyledText, parent);
					}
				}
	            
    		    // With a limit of 3, the fourth call builds the placeholder and raises numResults
    		    // to 4, so the fifth call stops at the 3 < 4 check above.
    		    if(getNumberOfGridsPerPage() <= numResults)
    		    // Add a virtual result grid with a message notifying the user
    		    // the specified number of grids has been reached
    		    {
        		    DataStorage datastorage = FactoryDataStorage.createResultsStorage();
        		    ArrayList<DataColumnDef> columnDefs = new ArrayList<DataColumnDef>();
        		    columnDefs.add(new DataColumnDef(EnumDataType.STRING,0));
                	int resultsetId = datastorage.addResultSet(columnDefs,EnumResultSetType.MESSAGES);
                	datastorage.insertString(resultsetId, 0, Messages.ResultsPageGrid_4, false);
                	
                	ResultsTableModel resultModel = getModel(EnumResultSetType.MESSAGES, datastorage,resultsetId);
        			text = new StyledText(parent, SWT.BORDER | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        			// The notice is appended to the widget directly and is also stored as the
        			// model's only row.
        			text.append(Messages.ResultsPageGrid_4);
        			TextResults model = new TextResults(resultModel);
        			model.addResultListener(this);
        			model.generateContent(); 
        			text.setData(model);
        			text.setFont(font);
                	// The placeholder gets no popup menu and does not become lastUsedStyledText.
                	putEditor(-1, text);
    		    }
    		    else
    		    {
    		        ResultsTableModel resultModel = getModel(resultSetType, sqlEngineData,resultSetID);
            		text = new StyledText(parent, SWT.BORDER | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);

            		addPopupMenu(text,sqlEngineData,resultSetID);
           			TextResults model = new TextResults(resultModel);
           			// The page is registered before generateContent, so whatever the model reports
           			// to its listeners during generation can reach addNewLines.
           			model.addResultListener(this);
        			model.generateContent();
        			text.setData(model);
        			text.setFont(font);
               		putEditor(resultSetID,text);
               		// Only a message StyledText stays open for appends.
               		lastUsedStyledText = (resultModel.getType() == ResultsTableModel.MESSAGE_TYPE ? text : null);
    		    }
        		// The counter is raised for the placeholder too, and that is what stops further
        		// additions.
        		numResults++;
    		    
    			GridData gd = new GridData();
    			gd.verticalAlignment = GridData.BEGINNING;
    			// Content taller than the client area gets a height hint of the full client
    			// height; the width leaves 30 pixels of slack.
    			if (getSize(text).height > getAppropriateComposite(parent).getClientArea().height)
    					gd.heightHint = getAppropriateComposite(parent).getClientArea().height;
    	        gd.widthHint = getAppropriateComposite(parent).getClientArea().width - 30;
    			text.setLayoutData(gd);
    	    }
    	    else
			{
				text = lastUsedStyledText;
				GenericFileResults model = (GenericFileResults)lastUsedStyledText.getData();
				// Adds the message result as a new row of the shared model; content is regenerated
				// only when refresh is set or when a later non-message result arrives.
				model.getResults().addRow(resultSetID, ""); //$NON-NLS-1$
				if(refresh)
				{
					refreshControl(text, parent);
				}
			}
    		
			// Records every accepted result, including appended messages, together with its edit
			// flag.
			resultIDs.add(resultSetID);
			saveResultEnabled.put(resultSetID, isEnableEdit);
			
			// One resize listener serves all StyledTexts; addedListener prevents duplicate
			// listeners.
			if(!addedListener)
			{
					Composite composite = getAppropriateComposite(parent);
					if (composite != null)
					{
						composite.addListener(SWT.Resize, new Listener() {
							public void handleEvent(Event event)
							{
								for(StyledText text: editors.values()) 
								{
									GridData gd = (GridData) text.getLayoutData();
									// A hint of -1 leaves the height to the widget's preferred
									// size; only content that fills the area is capped 30 pixels
									// under it.
									if(getSize(text).height >= composite.getClientArea().height)
										gd.heightHint = composite.getClientArea().height - 30;
									else 
										gd.heightHint = -1;
									gd.widthHint = composite.getClientArea().width - 30;
								}
								
								// Assumes parent sits directly in a ScrolledComposite, whose
								// minimum height follows the summed StyledText heights.
								ScrolledComposite s = (ScrolledComposite) parent.getParent();
								s.setMinHeight(ResultsPageText.this.getSize().height - 5);
								parent.getParent().getParent().layout(true, true);
							}
						});
					}
				addedListener = true;
			}
    	}
    	catch (Exception e) {
			log.error(e.getLocalizedMessage(),e);
		}
	}

    private ResultsTableModel getModel(EnumResultSetType resultSetType, DataStorage sqlEngineData, 
                                       Integer resultSetID)
    {
        ResultsTableModel model = null;
        // Message, warning and error results use MessageTableModel; all other types use
        // ResultsetViewTableModel.
        if(resultSetType == EnumResultSetType.MESSAGES ||
                resultSetType == EnumResultSetType.WARNINGS ||
                resultSetType == EnumResultSetType.ERRORS)
            model = new MessageTableModel(sqlEngineData, resultSetID, ""); //$NON-NLS-1$
            else
                model = new ResultsetViewTableModel(sqlEngineData, resultSetID);
        return model;
    }

	/**
	 * The parameter hides the field of the same name, and callers pass that field. The method
	 * regenerates the model, replaces the layout data with a fresh GridData capped 30 pixels under
	 * the client area when the estimate exceeds it, then redraws.
	 */
	private void refreshControl(StyledText lastUsedStyledText, Composite parent)
	{
		GenericFileResults model = (GenericFileResults)lastUsedStyledText.getData();
		model.generateContent();
		GridData gd = new GridData();
		gd.verticalAlignment = GridData.BEGINNING;
		if (getSize(lastUsedStyledText).height > getAppropriateComposite(parent).getClientArea().height)
			gd.heightHint = getAppropriateComposite(parent).getClientArea().height - 30;
		gd.widthHint = getAppropriateComposite(parent).getClientArea().width - 30;
		lastUsedStyledText.setLayoutData(gd);
		lastUsedStyledText.redraw();
	}
    
    @Override
    public void clearView()
    {
        super.clearView();
        editors.clear();
        lastUsedStyledText = null;
    }
    
    private void putEditor(int resultSetID, StyledText text)
    {
        editors.put(new Integer(resultSetID), text);
    }
    
    private StyledText getEditor(int resultSetID)
    {
    	return editors.get(new Integer(resultSetID));
    }
    
    private HashSet<StyledText> getEditorsSet()
    {
    	return new HashSet<StyledText>(editors.values());
    }

    @Override
    public int getNumResultSets()
    {
    	// Counts distinct StyledTexts, so the placeholder is included.
    	return getEditorsSet().size();
    }
    

    
    @Override
    public Dimension getSize()
    {
        // Sums the heights of the live StyledTexts plus 10 pixels each, adds 5 overall, and takes
        // the widest width; for example, heights of 80 and 50 give 155.
        int maxHeight=0;
        int maxWidth=0;
        for(StyledText text : editors.values())
       {
    	   if(!text.isDisposed())
    	   {
    		   Dimension textSize = getSize(text);
    		   maxHeight+=textSize.height+10;
    		   maxWidth=Math.max(maxWidth,textSize.width);
    	   }
       }
        return new Dimension(maxWidth,maxHeight + 5);
    }
    
    private Dimension getSize(StyledText text)
    //computes the size of the results grid
    {
    	// The height is estimated from the row count; an empty model gets the fixed 50, and the
    	// result is capped at the client area height.
    	ResultsTableModel results = ((TextResults)text.getData()).getResults();
		int height = getResultSetHeight(results);

		if(results.getRowCount() == 0)
			height = getMessageResultHeight();
		
        height = Math.min(height,getAppropriateComposite(text).getClientArea().height);
		int width = getAppropriateComposite(text).getClientArea().width;
		
		return new Dimension(width, height);
    }
    
    /**
     * For example, 5 rows give 16 * 8 = 128 pixels.
     */
    protected int getResultSetHeight(ResultsTableModel results)
    {
	// 16px per text line, with room for three extra lines
	return 16 * (results.getRowCount().intValue() + 3);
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
        	// Only regenerates the model; unlike the HTML page, no widget refresh follows.
        	StyledText text = getEditor(resultSetID);
        	
        	if(text == null || text.isDisposed()) 
        		return;
        	((TextResults)text.getData()).generateContent();
		}
		catch (Exception e) {
			log.error(e.getLocalizedMessage(),e);
		}
    }
    
    @Override
    public void refreshResultSetPage(Integer resultSetID)
    {
    	// Refresh and populate are the same operation for text output.
    	populateResultSetPage(resultSetID);
    }
    
    private void addPopupMenu(final StyledText text, DataStorage sqlEngineData, int resultSetId)
    {
        Menu menu = new Menu(text);
       
        addResultsViewerCommonMenuItems(menu, sqlEngineData, resultSetId);
		
        // The separator appears only when common items were added ahead of Copy and Select All.
        if(menu.getItemCount() != 0)
        {
        	new MenuItem(menu, SWT.SEPARATOR);
        }

		final MenuItem copyItem = new MenuItem(menu, SWT.PUSH);
		copyItem.setText(Messages.ResultsPage_Copy);
		copyItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				text.copy();
			}
		});
		// MOD1 is Ctrl, or Command on macOS, so this shortcut selects all text.
		text.setKeyBinding('A' | SWT.MOD1,  ST.SELECT_ALL);

		MenuItem selectAllItem = new MenuItem(menu, SWT.PUSH);
		selectAllItem.setText(Messages.ResultsPage_SelectAll);
		selectAllItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				text.selectAll();
			}
		});

		text.setMenu(menu);
		text.addMenuDetectListener(new MenuDetectListener() {
			@Override
			public void menuDetected(MenuDetectEvent e)
			{
				// Each time the menu opens, Copy is enabled only if some text is selected.
				copyItem.setEnabled(text.getSelectionText().length()>0);
			}
		});
    }

	@Override
	public void addNewLines(int id, final String lines)
	{
		// Queues the append onto the UI thread; the StyledText is looked up when the runnable runs
		// and is skipped if it is absent or disposed.
		Display.getDefault().asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				StyledText text = getEditor(id);
				if(text != null && !text.isDisposed())
				{
					text.append(lines);
				}
			}
		});
	}
	
	@Override
	public String getResultSetFormat()
	{
		// Format key that tells this page apart from the HTML page.
		return "TEXT_FORMAT";
	}
}
