package com.lanronia.talon.core.utils;

import com.lanronia.talon.core.sqllog.ETSQLLogManager;
import com.lanronia.talon.core.sqllog.IETSQLLogManager;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Core services: parsing settings, the workspace, extension points.
 */
public final class ETTalonCore {

	/** the project property naming the server type (an EnumServerType name) of a SQL project */
	public static final QualifiedName SERVER_TYPE = new QualifiedName("com.lanronia.sqleditor", "serverType"); //$NON-NLS-1$ //$NON-NLS-2$

	private static final Log LOG = LogFactory.getLog(ETTalonCore.class);

	private ETTalonCore() {
	}

	public static boolean isParsingEnabled() {
		return ETConfigurationManager.getPreferences().getBoolean("SQLEDITOR_PARSER_ENABLED"); //$NON-NLS-1$
	}

	/** @return true when parsing is on and a file of that many bytes is not larger than the limit in KB. */
	public static boolean isParsingEnabledForFile(long bytes) {
		return isParsingEnabled() && bytes <= 1024L * ETConfigurationManager.getPreferences().getInt("SQLEDITOR_FILE_SIZE"); //$NON-NLS-1$
	}

	/** @return the server type set for the project, or null. */
	public static String getProjectNature(IProject project) {
		try {
			return project == null || !project.isOpen() ? null : project.getPersistentProperty(SERVER_TYPE);
		}
		catch (CoreException e) {
			return null;
		}
	}

	/** @return the log of the statements run. */
	public static IETSQLLogManager getSQLLogManager() {
		return ETSQLLogManager.getInstance();
	}

	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	public static IProject[] getOpenedProjects(IWorkspaceRoot root) {
		List<IProject> open = new ArrayList<IProject>();
		for (IProject project : root.getProjects())
			if (project.isOpen())
				open.add(project);
		return open.toArray(new IProject[open.size()]);
	}

	/** Creates the folder at the workspace path, with its missing parents. */
	public static void createFolder(IPath path) throws CoreException {
		IContainer container = getWorkspace().getRoot();
		for (int i = 0; i < path.segmentCount(); i++) {
			container = i == 0 ? getWorkspace().getRoot().getProject(path.segment(0))
					: container.getFolder(new org.eclipse.core.runtime.Path(path.segment(i)));
			if (container instanceof IFolder && !container.exists())
				((IFolder) container).create(true, true, null);
		}
	}

	/** Creates an empty file in the folder at the workspace path, then tells the monitor (if any) that it is done. */
	public static void createEmptyFile(IPath folder, String name, IProgressMonitor monitor) throws CoreException {
		IContainer container = folder.segmentCount() == 1 ? getWorkspace().getRoot().getProject(folder.segment(0))
				: getWorkspace().getRoot().getFolder(folder);
		container.getFile(new org.eclipse.core.runtime.Path(name)).create(new ByteArrayInputStream(new byte[0]), true, monitor);
		SubMonitor.done(monitor);
	}

	/** Creates an empty file in the folder at the workspace path, and the folder if it is missing. */
	public static void createFile(IPath folder, String name) throws CoreException {
		createFolder(folder);
		createEmptyFile(folder, name, null);
	}

	/** @return the objects of the "class" attribute of the extensions to the point, of the given type. */
	public static <T> List<T> retrieveExtensionPoints(String pointId, Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(pointId)) {
			try {
				Object object = element.createExecutableExtension("class"); //$NON-NLS-1$
				if (type.isInstance(object))
					result.add(type.cast(object));
			}
			catch (CoreException e) {
				LOG.error(e.getLocalizedMessage(), e);
			}
		}
		return result;
	}
}
