/*
 * Exports a result set held in a DataStorage to a file as a background Eclipse job. run checks the
 * job's export configuration, then picks a writer by file type: the HTML and XML writers run
 * synchronously on the display thread, the XLS writer runs on the job thread, and any other type
 * goes to the delimited text writer, after which the workspace file is refreshed. On success an
 * action shows an information dialog, and showResults queues that action onto the UI thread.
 */
package com.lanronia.ui.jobs;

import com.lanronia.sqlengine.DataStorage;
import com.lanronia.talon.commons.beans.IETDataExportConfigInfo;
import com.lanronia.talon.core.support.ETInvalidArgumentException;
import com.lanronia.talon.ui.jobs.ETJob;
import com.lanronia.ui.internal.resultsview.model.ResultsetViewTableModel;
import com.lanronia.ui.internal.resultsview.model.file.HTMLResults;
import com.lanronia.ui.internal.resultsview.model.file.XLSResults;
import com.lanronia.ui.internal.resultsview.model.file.XMLResults;
import com.lanronia.ui.internal.resultsview.savedata.DelimitedTextDataSaveFileWriter;
import com.lanronia.ui.wizards.SaveDataFileTypesEnum;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Runs a data extraction in the background
 * 
 */
public class DataExtractionJob extends ETJob {

    /**
     * Create a data extraction job
     * 
     * @param parent
     * @param familyID
     * @param data
     */
    public DataExtractionJob(Object parent, Object familyID, IETDataExportConfigInfo data) {
        super(Messages.DataExtractionJob_0, parent, familyID, data);
        // Marks this as a user-initiated job, so the Eclipse job framework reports its progress to
        // the user rather than hiding it as a system job.
        setUser(true);
    }

    /**
     * (non-Javadoc)
     * 
     * @see
     * com.lanronia.talon.ui.jobs.ETJob#run(org.eclipse.core.runtime.IProgressMonitor
     * )
     */
    @Override
    public IStatus run(IProgressMonitor monitor) {
        // Every writer below casts the storage to DataStorage, so a missing config or a storage of
        // any other type is rejected before any file work starts.
        if (getData() == null || !(getData() instanceof IETDataExportConfigInfo)
                || !(((IETDataExportConfigInfo)getData()).getDataStorage() instanceof DataStorage)) {
            throw new ETInvalidArgumentException();
        }
        IStatus status = null;
        final IETDataExportConfigInfo exportConfig = (IETDataExportConfigInfo)getData();
        monitor.setTaskName(Messages.DataExtractionJob_4 + (exportConfig != null ? exportConfig.getFilename() : "")); //$NON-NLS-1$
        
        // Only HTML, XML and XLS have their own cases, and every other file type falls through to
        // the delimited text writer in the default branch.
        switch (SaveDataFileTypesEnum.getFileType(exportConfig.getFileType())) {
        case HTML:
            // syncExec runs the writer on the display thread and blocks this job thread until it
            // returns, so the status below is set only after the content has been generated.
            Display.getDefault().syncExec(new Runnable() {
                @Override
                public void run() {
                    HTMLResults htmlWriter = new HTMLResults(new ResultsetViewTableModel((DataStorage)((IETDataExportConfigInfo)getData()).getDataStorage(), ((IETDataExportConfigInfo)getData()).getResultSetID()), exportConfig.getFilename(), true, exportConfig.getIncludeColumnNames()); 
                    htmlWriter.generateContent();
                }
                
            });            
            status = Status.OK_STATUS;
            break;
            
        case XML:
            Display.getDefault().syncExec(new Runnable() {
                @Override
                public void run() {
                    XMLResults xmlWriter = new XMLResults(new ResultsetViewTableModel((DataStorage)((IETDataExportConfigInfo)getData()).getDataStorage(), ((IETDataExportConfigInfo)getData()).getResultSetID()), exportConfig.getFilename(), true, exportConfig.getIncludeColumnNames()); 
                    xmlWriter.generateContent();
                }                
            });
            status = Status.OK_STATUS;
            break;         
            
        case XLS:
            // Unlike HTML and XML, the XLS writer runs directly on the job thread, and its
            // constructor takes no boolean flag.
            XLSResults xlsWriter = new XLSResults(new ResultsetViewTableModel((DataStorage)((IETDataExportConfigInfo)getData()).getDataStorage(), ((IETDataExportConfigInfo)getData()).getResultSetID()), exportConfig.getFilename(), exportConfig.getIncludeColumnNames()); 
            xlsWriter.generateContent();
            status = Status.OK_STATUS;
            break;            
            
        default:
            // write to a delimited text file (the default)  
            status = DelimitedTextDataSaveFileWriter.saveDataToFile(exportConfig, monitor);
            // This is a reference comparison, so the refresh runs only when the writer returns the
            // OK_STATUS instance itself.
            if(status == Status.OK_STATUS)
            {
                try {
                    // Refreshes just the saved file (DEPTH_ZERO) so the workspace sees it. Any
                    // exception here is dropped, and the writer's status is still returned.
                    ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(exportConfig.getFilename())).refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
                } catch (Exception e) {}
            }
        }
        return status;
    }

    /**
     * Get an action to be run when the job complete successfully
     * 
     * @return The action
     */
    @Override
    protected Action getCompletedAction() {
        // A new action is built on each call, and running it opens an information dialog on this
        // job's shell.
        return new Action (Messages.DataExtractionJob_1){
            @Override
            public void run() {
                MessageDialog.openInformation(
                        DataExtractionJob.this.getShell(),
                        Messages.DataExtractionJob_2,  
                        Messages.DataExtractionJob_3);
            }
        };            
    }

    /**
     * Runs the completed action on the UI thread
     */
    protected void showResults() {
        // asyncExec queues the dialog on the display thread and returns at once, so the caller
        // does not wait for the user to close it.
        Display.getDefault().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				getCompletedAction().run();
			}
		});
    }
    

}
