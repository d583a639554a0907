/*
 * Provides shared plumbing for result outputs: a single background QueuedExecutor drains the
 * workpool queue in order and hands each task to the SWT UI thread. It also supplies identifiers
 * derived from the construction time and empty default implementations of the IResultsOutput
 * callbacks. Subclasses submit display work through queuedExecute, and displayRequestOutstanding
 * reports whether queued work remains. Once shutdownResultsSetExecutor has run, the executor field
 * is null, so no further queuedExecute or shutdown call may follow.
 */
package com.lanronia.ui.sqleditor.internal.results;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.QueuedExecutor;

import com.lanronia.sqlengine.BatchInfoCollection;
import com.lanronia.sqlengine.DataStorage;
import com.lanronia.talon.ui.jobs.ETSQLEngineRequestJobBase;
import com.lanronia.ui.internal.resultsview.storage.ResultSetQueue;
import com.lanronia.ui.sqleditor.MultiPageSQLEditor;

import org.eclipse.swt.widgets.Display;

/**
 * This is the base class for classes which have to output results from executing SQL statements against the data source.  The output
 * might go to a file or to the query results view.
 */ 
public abstract class AbstractResultsOutput implements IResultsOutput
{
	/**
	 * The three IDs are consecutive values taken from the construction time; an object created at
	 * 5000 ms gets objectID 5000, sqlRequestFamilyID 5001 and dataExtractionFamilyID 5002.
	 */
	protected final Object objectID = new Long(System.currentTimeMillis());
	protected final Object sqlRequestFamilyID = new Long(((Long) objectID).longValue() + 1);
	protected final Object dataExtractionFamilyID = new Long(((Long) objectID).longValue() + 2);
	
	// This object is used for synchronizing access to the workpool queue
	// which holds the display requests yet to be executed.
	protected Object mutex = new Object();
	protected LinkedQueue workpool = new LinkedQueue();
	/**
	 * The executor takes its tasks from workpool, so a non-empty workpool means display tasks are
	 * still waiting to run.
	 */
	protected QueuedExecutor resultSetExecutor = new QueuedExecutor(workpool);

	
	protected ResultSetQueue resultSetStorage = new ResultSetQueue();

	protected MultiPageSQLEditor multiPageSQLEditor;
	
	protected boolean presentationChanged = false;

	public AbstractResultsOutput(MultiPageSQLEditor multiPageSQLEditor)
	{
		this.multiPageSQLEditor = multiPageSQLEditor;
	}

	public Object getSqlRequestFamilyID()
	{
		return sqlRequestFamilyID;
	}

	public QueuedExecutor getResultSetExecutor()
	{
		return resultSetExecutor;
	}

	/**
	 * shutdownNow stops the background thread, so tasks still waiting in workpool are not run; the
	 * field is null afterwards.
	 */
	public void shutdownResultsSetExecutor()
	{
		resultSetExecutor.shutdownNow();
		resultSetExecutor = null;
	}
	
	public boolean displayRequestOutstanding()
	{
		boolean outstanding = false;
		
		synchronized (mutex)
		{
			outstanding = !workpool.isEmpty();
		}
			
		return outstanding;
	}
	

	/**
	 * Wraps the task so that the executor thread forwards it to the UI thread, which makes tasks
	 * run one after another in submission order. If the caller is interrupted while handing the
	 * task over, the task is dropped and no error is reported.
	 */
	protected void queuedExecute(final Runnable runnable)
	{
		try
		{
			resultSetExecutor.execute(
					new Runnable()
					{
						public void run()
						{
							displaySyncExec(runnable);
						}
					});
		}
		catch (InterruptedException e)
		{
		}
	}

	/**
	 * On the UI thread the task runs inline. From any other thread, syncExec blocks until the UI
	 * thread has run it, which keeps the executor from starting the next task early.
	 */
	protected void displaySyncExec(final Runnable runnable)
	{
		if (Display.getCurrent() != null)
		{
			runnable.run();
		}
		else
		{
			Display.getDefault().syncExec(runnable);
		}
	}

	public void setPresentationChanged(boolean value)
	{   		
		presentationChanged = value;
	}
	
	@Override
	public void requestBegin(){}
	
	@Override
	public void resultSetBegin(DataStorage sqlEngineData,
			ETSQLEngineRequestJobBase sqlRequestJob,
			BatchInfoCollection sqlEngineBatchInfo, Integer resultSetID,
			boolean lastRequestProcedure){}
	
	@Override
	public void addResultSet(DataStorage sqlEngineData,
			ETSQLEngineRequestJobBase sqlRequestJob,
			BatchInfoCollection sqlEngineBatchInfo, Integer resultSetID,
			boolean lastRequestProcedure){}

	@Override
	public void resultSetReturnedRows(int numRows){}

	public void cancelDisplayRequests(){}
	
	public void dispose(){}

	public void showHideResults(){}

	@Override
	public String getResultSetFormat()
	{
		return null;
	}

	public void populate(){}



}
