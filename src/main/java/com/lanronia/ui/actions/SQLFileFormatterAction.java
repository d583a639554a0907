/*
 * Formats the SQL files chosen in a view, in place on disk, as a background user job. The job
 * walks the structured selection, and format recurses into projects and folders through their
 * members. Each file goes to formatFile, which skips non-.sql files and files without a resolvable
 * parser version, formats the rest with options from the plugin preference store, and refreshes
 * the workspace resource. The job's monitor is kept in a shared field that formatFile reads, so
 * formatFile must only run inside the job. A cancel seen before a file throws
 * CancelSQLFileFormatException, which ends the walk with OK status.
 */
package com.lanronia.ui.actions;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.resources.SQLEditorConfigElement;
import com.lanronia.talon.core.utils.ETParserVersionSupport;
import com.lanronia.talon.core.utils.ETTalonCore;
import com.lanronia.ui.SQLEditorPlugin;
import com.idera.sql.facilities.format.SQLFormatOptions;
import com.idera.sql.facilities.format.SQLFormatter;
import com.idera.sql.facilities.format.SQLFormatterFactory;
import com.idera.sql.model.infrastructure.EnumCharacterSet;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class SQLFileFormatterAction implements IViewActionDelegate {
	private IStructuredSelection selection;
	private IProgressMonitor jobMonitor;

	private static Log log = ETLogFactory.getLog(SQLEditorPlugin.getDefault(), SQLFileFormatterAction.class);
	
	public void init(IViewPart view) {
	}

	public void run(IAction action) {
		run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// The cast throws ClassCastException for a non-structured selection, and the job iterates
		// this field, so a selection must arrive before run.
		this.selection = (IStructuredSelection) selection;
	}

	private void run() {
		Job job = new Job(Messages.FileFormatProgressMonitorTitle) {
			protected IStatus run(final IProgressMonitor monitor) {
		      IProgressMonitor useMonitorLocal;
		      // A null monitor becomes a NullProgressMonitor, so the later isCanceled, setTaskName
		      // and done calls need no null checks.
		      if (monitor == null) {
		          useMonitorLocal = new NullProgressMonitor();
		      } else {
		    	  useMonitorLocal = monitor;
		      }
		      SQLFileFormatterAction.this.jobMonitor = useMonitorLocal; 
	      		SQLFileFormatterAction.this.jobMonitor.beginTask("", IProgressMonitor.UNKNOWN);

				Iterator<?> iter = selection.iterator();

				try {
					while (iter.hasNext()) {

						format(iter.next());

						// A cancel noticed here returns CANCEL_STATUS without calling done. A
						// cancel thrown from formatFile instead falls through to done and
						// OK_STATUS.
						if (SQLFileFormatterAction.this.jobMonitor.isCanceled())
							return Status.CANCEL_STATUS;
					}
				} catch (CancelSQLFileFormatException e) {
					// nothing more to do
				}

				SQLFileFormatterAction.this.jobMonitor.done();
			    return Status.OK_STATUS;
			}
		};
		// Marks the job as user-initiated so the workbench shows its progress.
		job.setUser(true); 
		job.schedule();
	}

	private void format(Object obj) throws CancelSQLFileFormatException {
		// Only projects and folders are recursed into, and only IFile leaves are formatted; any
		// other selected object is ignored.
		if (obj instanceof IProject || obj instanceof IFolder) {
			formatContainer((IContainer) obj);
		} else if (obj instanceof IFile) {
			formatFile((IFile) obj);
		}
	}

	private void formatContainer(final IContainer container) throws CancelSQLFileFormatException {
		try {
			IResource[] resources = null;
			// A CoreException from members, as for a closed project, silently skips the whole
			// container.
			resources = container.members();
			
			for (IResource resource : resources)
				format(resource);

		} catch (CoreException cE) {
			// ignore
		}
	}

	private void formatFile(IFile file) throws CancelSQLFileFormatException {
		if (jobMonitor.isCanceled())
			throw new CancelSQLFileFormatException();

		// The match ignores case, so "a.SQL" is formatted. Calling equalsIgnoreCase on the literal
		// also copes with a null extension.
		if (!"sql".equalsIgnoreCase(file.getFileExtension()))
			return;

		EnumParserVersion version = getVersion(file);
		if (version == null)
			return;

		jobMonitor.setTaskName(file.getName());
		
		SQLFormatter formatter = SQLFormatterFactory.create(version, getFormatterOptions());

		String charSetString = null;
		EnumCharacterSet charSet = null;
		try {
			// The charset name is trimmed and upper-cased before lookup. If getCharset fails or
			// the lookup yields null, the formatter's overload without a charset is used.
			charSetString = file.getCharset().trim().toUpperCase();
			charSet = EnumCharacterSet.valueFromCharset(charSetString);
		} catch (CoreException e) {
			log.error(e.getMessage(), e);
		}
		
		if (charSet == null)
			formatter.format(file.getLocation().toFile());
		else
			formatter.format(file.getLocation().toFile(), charSet);
		
		// Depth zero refreshes just this file, so the workspace sees the formatter's on-disk
		// change.
		try {
			// no depth (e.g. not a folder, so no children)
			file.refreshLocal(0, jobMonitor);
		} catch (CoreException e) {
			// ignore
		}
	}
	
	/**
	 * Gets the parser version for the provided source file
	 * 
	 * @param file - The source System file
	 * @return The parser version for the provided source file
	 */
	private EnumParserVersion getVersion(IFile file) {
		// A datasource configured for the file decides the parser. With no config element, no
		// datasource ID, or an ID matching no datasource, the project's nature decides instead.
		SQLEditorConfigElement configElement = ETConfigurationManager.getSQLEditorConfigModel().getConfigElement(file);
		if (configElement != null) {
			String datasourceID = configElement.getDatasourceID();
			if (datasourceID != null) {
				IETDatasource datasource = ETConfigurationManager.getDatasourcebyID(datasourceID);
				if (datasource != null)
					return ETParserVersionSupport.getParserVersionByDatasource(datasource);
			}
		}

		return getVersion(file.getProject());
	}

	/**
	 * Gets a parser version for the given project
	 * 
	 * @param project the project whose nature selects the parser
	 * @return the default parser version for the project's nature, or null if it has none
	 */
	private EnumParserVersion getVersion(IProject project) {
		String type = ETTalonCore.getProjectNature(project);
		if (type == null)
			return null;

		// The nature string is mapped to a server type, and that type's default parser is
		// returned.
		return ETParserVersionSupport.getDefaultParser(EnumServerType.get(type));
	}

	private SQLFormatOptions getFormatterOptions() {
		IPreferenceStore preferences = SQLEditorPlugin.getDefault().getPreferenceStore();
		SQLFormatOptions options = SQLFormatOptions.getDefaultSettings();

		// Each key of the default options is overwritten with the preference string stored under
		// the same key. Only option names present in the defaults are ever read from preferences.
		Map<String, String> settings = options.getMap();
		for (String key : settings.keySet())
			settings.put(key, preferences.getString(key));

		options.set(settings);
		return options;
	}

}
