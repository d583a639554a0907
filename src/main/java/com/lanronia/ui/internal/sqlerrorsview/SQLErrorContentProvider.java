package com.lanronia.ui.internal.sqlerrorsview;

import com.lanronia.sqlengine.SQLEngineException;
import com.lanronia.talon.core.thunderbolt.sqlengine.ETRequestCallbackEvent;
import com.lanronia.talon.core.thunderbolt.sqlengine.IETRequestCallbackEventListener;
import com.lanronia.talon.core.thunderbolt.sqlengine.IETRequestCallbackEventProvider;
import com.lanronia.talon.ui.ETWorkbenchUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

/**
 * This class provides the content for the ETSQLErrorPage.
 */
public class SQLErrorContentProvider implements IStructuredContentProvider, IETRequestCallbackEventListener 
{
	// This list is a list of SourcedSQLEngineException objects...
	private List<SourcedSQLEngineException> errorList = new ArrayList<SourcedSQLEngineException>();
	
	// The viewer which this content provider is viewing...
	private Viewer viewer = null;
	
	//  IETRequestCallbackEventProvider listening for callback events to show/hide
	private IETRequestCallbackEventProvider requestCallbackEventProvider = null;
	
	// When set, the SQL error view is shown as errors arrive
	private IWorkbenchSiteProgressService progressService = null;
	
	/**
	 * A default constructor which takes the progressService
	 * @param ps  The IWorkbenchSiteProgressService associated with the root SQLErrorView
	 */
	public SQLErrorContentProvider(IWorkbenchSiteProgressService ps) 
	{
		progressService = ps;
	}
	
    /**
     * Returns the errors currently held by this provider.
     */
    public Object[] getElements(Object inputElement) 
    {
        Object[] array = ArrayUtils.EMPTY_OBJECT_ARRAY;
        
        if(errorList != null) 
        {
        	array = errorList.toArray();
        }
        
        return array;
    }

    /**
     * Disposes of the resources used
     */
    public void dispose() 
    {
    	if(requestCallbackEventProvider != null) 
    	{
    		requestCallbackEventProvider.removeRequestCallbackListener(this);
    	}
    	
    	requestCallbackEventProvider = null;
    	
    	if(errorList != null) 
    	{
    		errorList.clear();
    	}
    	
    	errorList = null;
    	
    	viewer = null;
    }

    /**
     * Here the viewer in which we're viewing the sql errors parent is cached along with the input element
     * This will be the IETRequestCallBackProvider source.
     */
    public void inputChanged(Viewer inputViewer, Object oldInput, Object newInput) 
    {
    	this.viewer = inputViewer;
    	
    	if(requestCallbackEventProvider != null) 
    	{
    		requestCallbackEventProvider.removeRequestCallbackListener(this);
    	}
    	
    	if(oldInput != null && oldInput instanceof IETRequestCallbackEventProvider) 
    	{
    		((IETRequestCallbackEventProvider)oldInput).removeRequestCallbackListener(this);
    	}
    	
    	if(newInput != null && newInput instanceof IETRequestCallbackEventProvider) 
    	{
    		((IETRequestCallbackEventProvider)newInput).addRequestCallbackListener(this);
    		requestCallbackEventProvider = (IETRequestCallbackEventProvider)newInput; 
    	}
    }

    /**
     * Receive the SQL error event here.
     */
    public void receiveRequestCallback(ETRequestCallbackEvent event) 
    {
    	if(errorList == null) 
    	{
    		// Should never be null, but let's just insure that the list exists
    		errorList = new ArrayList<SourcedSQLEngineException>();
    	}
        
    	switch(event.type.getValue()) 
    	{
    		case 1: 
    		{
    			errorList = new ArrayList<SourcedSQLEngineException>();
    			
    			if(viewer != null) 
    			{
    				viewer.refresh();
    			}
    			break;
    		}
    		
    		case 2: 
    		{
    			if(viewer != null) 
    			{
    				viewer.refresh();
    			}
    			break;
    		}
    		
    		case 3: 
    		{
    			// Show the SQL Error view so the user knows the errors are there
    			if(progressService != null) 
    			{
    				try 
    				{
    					IWorkbenchWindow window = ETWorkbenchUtil.getActiveWorkbenchWindow();
    					IWorkbenchPage page = window.getActivePage();
    					String targetViewID = "com.lanronia.talon.ui.views.sqlerror.SQLErrorView";

    					page.showView(targetViewID);
    				} 
    				catch (PartInitException e) 
    				{
    					// ignore - no view or something is wrong
    				}
    			}
    			
    			errorList.add(new SourcedSQLEngineException((SQLEngineException)event.value, event.source));
    			break;
    		}
    			
			default: 
			{
				break;
			}
    	}
    }

    /**
     * This can be used to preset the initial List of SQLErrors
     */
    public void setInitialElements(List<SourcedSQLEngineException> initialElements) 
    {
    	this.errorList = initialElements;
    }
}
