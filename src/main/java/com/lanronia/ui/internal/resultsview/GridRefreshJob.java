/*
 * Eclipse system job that refreshes an editor's results output and reschedules itself at the
 * GRID_REFRESH_INTERVAL preference until it is cancelled or a refresh fails.
 */
package com.lanronia.ui.internal.resultsview;

import com.lanronia.talon.core.support.ETInvalidArgumentException;
import com.lanronia.talon.ui.jobs.ETJob;
import com.lanronia.ui.SQLEditorPlugin;
import com.lanronia.ui.sqleditor.MultiPageSQLEditor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class GridRefreshJob extends ETJob {

	public GridRefreshJob(Object parent, Object familyID) {
		super(Messages.GridRefreshJob_0, parent, familyID, null);
		
		setSystem(true);
	}

	@Override
	public IStatus run(IProgressMonitor monitor) {
		boolean error = false;
		
		if (!(getParent() instanceof MultiPageSQLEditor)) {
			// This is thrown before the try block, so a wrong parent type ends the job without
			// rescheduling it.
			throw new ETInvalidArgumentException();
		}
		try {
			MultiPageSQLEditor parent = (MultiPageSQLEditor) getParent();
			
			if (!monitor.isCanceled()) {
				//show results
				parent.getResultsOutput().populate();		
			}
			return Status.OK_STATUS;
		} catch (Exception e) {
			error = true;
			return new Status(IStatus.ERROR, "com.lanronia.sqleditor", 1, Messages.GridRefreshJob_1, e); //$NON-NLS-1$
		} finally {
			// Runs after either return; only the error flag set in the catch or a cancelled
			// monitor stops the next run from being scheduled.
			if (!monitor.isCanceled() && !error) {
			    //schedule next grid refresh
		    	schedule(SQLEditorPlugin.getDefault().getPreferenceStore().getInt("GRID_REFRESH_INTERVAL")); //$NON-NLS-1$
			}
		}
	}

	
	protected void showResults(){
		
	}
}
