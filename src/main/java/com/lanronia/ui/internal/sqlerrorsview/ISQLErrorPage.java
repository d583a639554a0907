/*
 * Declares what a page shown in the SQL error page-book view must provide: it is a page-book page
 * that both supplies and listens to selections, and it exposes its viewer, progress service and
 * double-click hook.
 */
package com.lanronia.ui.internal.sqlerrorsview;

import java.util.List;

import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

/**
 * This interface should be implemented by pages shown on the SQLErrorView.
 */
public interface ISQLErrorPage extends IPageBookViewPage, ISelectionProvider, ISelectionChangedListener 
{
	public void addDoubleClickListener(IDoubleClickListener listener);

	public void setProgressService(IWorkbenchSiteProgressService progressService);
	
	public IWorkbenchSiteProgressService getProgressService();
	
	public ISelectionProvider getSelectionProvider();
	
	public StructuredViewer getStructuredViewer();	
	
	/**
	 * Gives the page the errors it starts with, as SourcedSQLEngineException elements.
	 */
	public void setInitialErrors(List<SourcedSQLEngineException> errors);
}
