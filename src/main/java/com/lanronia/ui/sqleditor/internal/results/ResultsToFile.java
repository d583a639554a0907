/*
 * Sends SQL results to a workspace file instead of a view. createResultsOutput picks the target
 * and leaves it in currentFileName: it uses a save-as wizard when the prompt preference is set,
 * and otherwise a remembered name or a default built from the preferences and the editor name,
 * creating the file if needed. configureResultsOutput reads that name to fill the request's file
 * writer settings, so it must follow a successful createResultsOutput. When a request ends or is
 * cancelled, a background job refreshes the file in the workspace, and requestEnd and
 * executeCancel also fire DRAW_END to the editor's execution adapter.
 */
package com.lanronia.ui.sqleditor.internal.results;

import com.lanronia.sqlengine.SQLEngineException;
import com.lanronia.sqlengine.framework.DataFileWriterConfigurationInfo;
import com.lanronia.talon.core.db.IETSQLRequest;
import com.lanronia.talon.core.db.IETSQLRequestParameters;
import com.lanronia.talon.core.model.sqleditor.ISQLEditorExecution;
import com.lanronia.talon.core.thunderbolt.sqlengine.ETResultSetPresentationEnum;
import com.lanronia.talon.core.utils.ETTalonCore;
import com.lanronia.talon.ui.wizards.sqlfile.NewFileWizard;
import com.lanronia.ui.SQLEditorPlugin;
import com.lanronia.ui.sqleditor.MultiPageSQLEditor;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;

public class ResultsToFile extends AbstractResultsOutput
{
	
	private PreferencesHelper prefHelp = new PreferencesHelper();
	
	// The current file is the one which is the target for results output for the currently running request.
	private String currentFileName;
	
	// The stored file name is the one which should be the target for results output the next time a SQL request is executed.
	// If this member is non-null, then the value here will be used, recreating the file if it no longer exists.
	private String storedFileName;
	private static final String DOT = ".";
	
	public ResultsToFile(MultiPageSQLEditor multiPageSQLEditor)
	{
		super(multiPageSQLEditor);
	}
	
	public boolean createResultsOutput()
	{
		// Make sure the default file location preference still points to an existing resource.
		prefHelp.checkResources();
		
		// Cleared first so that any path which ends without a chosen file leaves it null and the
		// method reports false.
		currentFileName = null;
		
		// Either prompt for the target file or use the stored/default one, depending on the preferences.
		if (prefHelp.promptToSaveResults())
		{
			// Clearing the stored name makes a later run without prompting rebuild the default
			// name instead of reusing a wizard choice.
			storedFileName = null;
			currentFileName = openSaveAsWizard(multiPageSQLEditor.getSQLEditor());
		}
		else
		{
			// If there is no stored file name, that means that nothing has been 
			// set.  So, we should use the default.
			if (storedFileName == null)
			{
				// Example: location /Proj/out, editor input query.sql and CSV format give
				// /Proj/out/query.csv on a system whose separator is /.
				storedFileName = getSuggestedFileName();
				
				IPath iPath = new Path(storedFileName);
	        	IFile file = ETTalonCore.getWorkspace().getRoot().getFile(iPath);
	        	// An existing default file is not reused silently: the wizard opens with it
	        	// selected. Cancelling leaves storedFileName null, so this method returns false
	        	// and the next run starts over.
	        	if (file.exists())
				{
					storedFileName = openSaveAsWizard(file);
				}
				// We have a suggested file name, however the file does not exist so try to create the file.
				else
				{
					// On failure createFile has already cleared storedFileName and shown any error
					// dialog.
					if (!createFile(iPath))
						return false;
				}
			}
			// Otherwise, it may be that since the last execution, the file that was the target for results
			// output has been deleted.  If that's the case, recreate the file.
			else
			{
				IPath iPath = new Path(storedFileName);
	        	IFile file = ETTalonCore.getWorkspace().getRoot().getFile(iPath);
				// The remembered target may have been deleted since the last run, so it is
				// recreated at the same path.
				if (!file.exists())
				{
	        		if (!createFile(iPath))
	        		{
	        			return false;
	        		}
				}
			}
			currentFileName = storedFileName;
		}
		
		if (currentFileName != null)
			return true;
		else
			return false;
	}		
	
	/**
	 * the configureResultsOutput method is responsible for setting the execution configuration
	 * information based on the IResultsOutput.
	 */
	public void configureResultsOutput(String mode, boolean resultsVisible, IETSQLRequestParameters sqlRequestParams)
	{
		// Fails with an Eclipse assertion error when no project is open or when the parameters are
		// not an IETSQLRequest.
		IProject[] openProjects = ETTalonCore.getOpenedProjects(ETTalonCore.getWorkspace().getRoot());
		Assert.isTrue(openProjects.length > 0);
		//We are only expecting parameter params for file output
		Assert.isTrue(sqlRequestParams instanceof IETSQLRequest);
		((IETSQLRequest) sqlRequestParams).setAppendResultsToFile(true);
		
		DataFileWriterConfigurationInfo config = new DataFileWriterConfigurationInfo();
		// currentFileName is a workspace path, and getLocation turns it into the file system path
		// the writer needs; this relies on createResultsOutput having set the name.
		IPath p = new Path(currentFileName);
        IFile file = ETTalonCore.getWorkspace().getRoot().getFile(p);
        config.setFilename(file.getLocation().toOSString());
        // Delimiter, qualifier and the SQL text flag are read from preferences at this moment, so
        // a preference change applies from the next configured request.
        config.setFieldDelimiter(prefHelp.getFieldDelimiter());
        config.setTextQualifier(prefHelp.getTextQualifier());
        config.setIncludeColumnNames(true);
        // Append keeps earlier content in the file rather than replacing it.
        config.setAppend(true);
        config.setIncludeSQLText(prefHelp.includeSQLText());
        config.setSupressMessages(suppressMessages());
        ((IETSQLRequest) sqlRequestParams).setFileWriterConfigurations(config);
	}

	
	public void openResultsOutput()
	{
		return;
	}
	
	
	public void refreshResultsOutput(int resultSetID)
	{
		return;
	}

	
	public void executeCancel(int resultSetID)
	{
		// The refresh runs as a job, so this returns before the workspace sees the new file
		// content.
		refreshFile(); // causes a asynch refresh on the current file
		ISQLEditorExecution myExec = (ISQLEditorExecution)multiPageSQLEditor.getAdapter(ISQLEditorExecution.class);
        myExec.fireResultSetPresentationEvent(ETResultSetPresentationEnum.DRAW_END);
	}

	
	public void requestEnd()
	{
        refreshFile(); // causes a asynch refresh on the current file
        ISQLEditorExecution myExec = (ISQLEditorExecution)multiPageSQLEditor.getAdapter(ISQLEditorExecution.class);
        myExec.fireResultSetPresentationEvent(ETResultSetPresentationEnum.DRAW_END);
	}

	public void resultSetEnd(int resultSetID)
	{
		return;
	}
	
	public void cancelRefresh()
	{
		return;
	}

	/**
	 * Unlike executeCancel and requestEnd, this fires no DRAW_END event.
	 */
	public void cancelSQLRequest(int resultSetID)
	{
		refreshFile();
	}
	

	public String getOutputType()
	{
		return "RESULTS_OUTPUT_TO_FILE";
	}
	
	public void error(SQLEngineException e)
	{		
		openErrorDialog(e);
	}
	
	private void refreshFile()
	{
		// The job reads currentFileName when it runs, not when it is scheduled, so the name in the
		// job title and the refreshed file can differ if a new output is created in between.
		RefreshFileJob job = new RefreshFileJob(Messages.ResultsToFile_1 + currentFileName);
		job.schedule();
	}
	
	private class RefreshFileJob extends Job
	{
		public RefreshFileJob(String name)
		{
			super(name);
			// A system job, so no progress dialog is shown to the user.
			setUser(false);
		}
		
		protected IStatus run(IProgressMonitor monitor)
		{
			IPath p = new Path(currentFileName);
			
			try
			{
				// DEPTH_ZERO refreshes only this file. A refresh failure is ignored, and the job
				// still reports OK.
				ResourcesPlugin.getWorkspace().getRoot().getFile(p).refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
			}
			catch (CoreException e)
			{				
			}
			return Status.OK_STATUS;
		}
	}
	
	
	private boolean createFile(IPath path)
	{		
		try
		{
			// The path is split into parent container and file name; for example,
			// /Proj/out/query.csv gives /Proj/out and query.csv.
			ETTalonCore.createFile(path.removeLastSegments(1), path.lastSegment());
		}
		
		catch (CoreException e)
		{
			openErrorDialog(e);
			// Both failure paths clear the stored name, so the next createResultsOutput builds or
			// asks for a fresh target.
			storedFileName = null;
			return false;
		}
		
		catch (OperationCanceledException oce)
		{
			storedFileName = null;
			return false;
		}
		
		return true;
	}

	private String openSaveAsWizard(Object source)
	{
		String ret = null;
		// The source, either the editor or an existing default file, becomes the wizard's initial
		// selection.
		IWorkbenchWindow wbw = SQLEditorPlugin.getActiveWorkbenchWindow();
		NewFileWizard wizard = new NewFileWizard();
		wizard.init(wbw.getWorkbench(), new StructuredSelection(new Object[] { source }));
		wizard.setFileExtension(prefHelp.getFileType());
		WizardDialog dialog = new WizardDialog(wbw.getShell(), wizard);
		// 0 is the value of IDialogConstants.OK_ID
		if (dialog.open() == 0)
		{
			// Only an OK result reaches this point. The chosen full workspace path is created and
			// returned as an OS-style string; cancelling or a creation failure returns null.
			IPath p = wizard.getFile().getFullPath();
			if (createFile(p))
				ret = p.toOSString();
		}
	       
		
		return ret;
	}
	
	private String getSuggestedFileName()
	{
		StringBuilder returnString = new StringBuilder();
		
		String sqlEditorName = getSQLEditorName();
		String fileLocation = prefHelp.getDefaultLocation();
		
		// An empty default location fails this assertion. checkResources does not fill an empty
		// value, so the location preference must be set whenever prompting is off.
		Assert.isTrue(StringUtils.isNotEmpty(fileLocation));
		
		returnString.append(fileLocation);
		returnString.append(System.getProperty("file.separator"));
		returnString.append(sqlEditorName);
		returnString.append(DOT);
		returnString.append(prefHelp.getFileType());
		
		return returnString.toString();
	}
	
	private String getSQLEditorName()
	{
		String sqlEditorName = multiPageSQLEditor.getEditorInput().getName();
		// Example: an input named query.sql yields query, which becomes the base of the suggested
		// name.
		if (sqlEditorName.contains(".sql"))
		{
			sqlEditorName = sqlEditorName.substring(0, sqlEditorName.length() - ".sql".length());
		}
		return sqlEditorName;
	}
		
	private boolean suppressMessages()
	{
		// Passed to the writer configuration as its message-suppression setting.
		return SQLEditorPlugin.getDefault().getPreferenceStore().getBoolean("HIDE_RESULT_MESSAGES");
	}
	
	private void openErrorDialog(final Exception e)
	{
		// syncExec lets this run from worker threads, and the caller waits until the modal error
		// dialog is closed.
		Display.getDefault().syncExec(new Runnable() 
			{
				public void run()
				{
					MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.ResultsToFile_0, e.getLocalizedMessage());
				}
			}
		);		
	}

	/**
	 * Reads the editor plugin's preference store on every call, so no values are cached here.
	 */
	private class PreferencesHelper
	{		
		public PreferencesHelper()
		{
		}
		
		public String getDefaultLocation()
		{
			IPreferenceStore prefStore = SQLEditorPlugin.getDefault().getPreferenceStore();
			return prefStore.getString("DEFAULT_FILE_LOCATION");
		}
		
		public boolean promptToSaveResults()
		{
			IPreferenceStore prefStore = SQLEditorPlugin.getDefault().getPreferenceStore();
			return prefStore.getBoolean("PROMPT_TO_SAVE_RESULTS");
		}
		
		public String getFileType()
		{
			IPreferenceStore prefStore = SQLEditorPlugin.getDefault().getPreferenceStore();
			String fileTypePref = prefStore.getString("FILE_FORMAT");
			
			// Extension and delimiter both derive from FILE_FORMAT, so they match. PPE gives ppe
			// and |, tab gives tab and {tab}, and unknown values give txt.
			if ("CSV_FILE_FORMAT".equalsIgnoreCase(fileTypePref))
			{
				return "csv";
			}
			else if ("SEMICOLON_FILE_FORMAT".equalsIgnoreCase(fileTypePref))
			{
				return "txt";
			}
			else if ("PPE_FILE_FORMAT".equalsIgnoreCase(fileTypePref))
			{
				return "ppe";
			}
			else if ("TAB_FILE_FORMAT".equalsIgnoreCase(fileTypePref))
			{
				return "tab";
			}
			else if ("SPACE_FILE_FORMAT".equalsIgnoreCase(fileTypePref))
			{
				return "txt";
			}
			else
			{
				return "txt";
			}			
		}
		
		public String getFieldDelimiter()
		{
			IPreferenceStore prefStore = SQLEditorPlugin.getDefault().getPreferenceStore();
			String fieldDelimiterPref = prefStore.getString("FILE_FORMAT");
			
			if ("CSV_FILE_FORMAT".equalsIgnoreCase(fieldDelimiterPref))
			{
				return ",";
			}
			else if ("SEMICOLON_FILE_FORMAT".equalsIgnoreCase(fieldDelimiterPref))
			{
				return ";";
			}
			else if ("TAB_FILE_FORMAT".equalsIgnoreCase(fieldDelimiterPref))
			{
				// Tab and space are returned as these brace-wrapped names, not as the characters
				// themselves.
				return "{tab}";
			}
			else if ("PPE_FILE_FORMAT".equalsIgnoreCase(fieldDelimiterPref))
			{
				return "|";
			}			
			else if ("SPACE_FILE_FORMAT".equalsIgnoreCase(fieldDelimiterPref))
			{
				return "{space}";
			}
			else
			{
				// An unknown or empty format falls back to a comma and pairs with the txt
				// extension chosen by getFileType.
				return ",";
			}			
		}
		
		public String getTextQualifier()
		{
			IPreferenceStore prefStore = SQLEditorPlugin.getDefault().getPreferenceStore();
			String textQualifierPref = prefStore.getString("TEXT_QUALIFIER");
			
			if ("TEXT_QUALIFIER_DOUBLEQ".equalsIgnoreCase(textQualifierPref))
			{
				return "\"";
			}
			else if ("TEXT_QUALIFIER_SINGLEQ".equalsIgnoreCase(textQualifierPref))
			{
				return "'";
			}
			else if ("TEXT_QUALIFIER_NONE".equalsIgnoreCase(textQualifierPref))
			{
				// An empty or unknown qualifier value falls back to {none}, the same as the
				// explicit none choice.
				return "{none}";
			}
			else
			{
				return "{none}";
			}		
		}
		
		public boolean includeSQLText()
		{
			IPreferenceStore prefStore = SQLEditorPlugin.getDefault().getPreferenceStore();
			return prefStore.getBoolean("INCLUDE_SQL_TEXT");
		}
		
		/**
		 * Handles only a non-empty location that no longer exists in the workspace. It resets that
		 * location to the store's default and forces prompting on, so createResultsOutput takes
		 * the wizard branch instead of building a name from a missing folder.
		 */
		public void checkResources()
		{
			IPreferenceStore prefStore = SQLEditorPlugin.getDefault().getPreferenceStore();
			String defaultLocation = prefStore.getString("DEFAULT_FILE_LOCATION");
			if (StringUtils.isNotEmpty(defaultLocation))
			{
				// Is this default directory still valid?
				IPath defaultPath = new Path(defaultLocation);
				if (!ETTalonCore.getWorkspace().getRoot().exists(defaultPath))
				{
					prefStore.setValue("DEFAULT_FILE_LOCATION",
							prefStore.getDefaultString("DEFAULT_FILE_LOCATION"));
					prefStore.setValue("PROMPT_TO_SAVE_RESULTS", true);
				}
			}
		}
	}
}
