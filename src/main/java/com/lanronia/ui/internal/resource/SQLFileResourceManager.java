/*
 * Keeps datasource bindings of .sql workspace files in step with changes to those files. A single
 * instance, created by initialize and registered as a workspace resource change listener, receives
 * each change event in resourceChanged, which walks the delta tree through visit. A newly added
 * file is bound on the UI thread, first from a matching file on the clipboard and otherwise by the
 * configurator's default. A moved file takes the binding of its former path, which is then
 * cleared, and a deleted file loses its binding.
 */
package com.lanronia.ui.internal.resource;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.resources.SQLEditorConfigElement;
import com.lanronia.talon.core.support.resources.SQLEditorConfigModel;
import com.lanronia.talon.core.support.resources.SQLFileConfigurator;
import com.lanronia.talon.core.utils.ETTalonCore;
import com.lanronia.talon.ui.ETWorkbenchUtil;
import com.lanronia.ui.SQLEditorPlugin;

import java.io.File;

import org.apache.commons.logging.Log;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;

public final class SQLFileResourceManager implements IResourceChangeListener, IResourceDeltaVisitor {

	private static Log log = ETLogFactory.getLog(SQLEditorPlugin.getDefault(), SQLFileResourceManager.class);

	private static SQLFileResourceManager instance;

	private SQLFileResourceManager () {
	}

	public static void initialize() {
		if (instance == null) {
			instance = new SQLFileResourceManager();
			ETTalonCore.getWorkspace().addResourceChangeListener(instance);
		}
	}
	
	public static void dispose() {
		ETTalonCore.getWorkspace().removeResourceChangeListener(instance);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org.eclipse.core.resources.IResourceChangeEvent)
	 */
	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		IResourceDelta delta = event.getDelta();
		try {
			// The delta can be null for events that carry none, so the walk is skipped then;
			// errors from the walk are only logged.
			if (delta != null) {
				delta.accept(this);
			}
		} catch (CoreException e) {
			log.error(e.getMessage(), e);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.resources.IResourceDeltaVisitor#visit(org.eclipse.core.resources.IResourceDelta)
	 */
	@Override
	public boolean visit(IResourceDelta delta) {
		IResource resource = delta.getResource();
		if (resource.getType() == IResource.FILE) {
			final IFile file = (IFile)delta.getResource();
			// The extension match ignores case, so a.SQL counts too; other files and all folders
			// are passed over but still descended into.
			if (file != null && "sql".equalsIgnoreCase(file.getFileExtension())) { //$NON-NLS-1$
				switch (delta.getKind()) {
				case IResourceDelta.ADDED:
					if ((delta.getFlags() & IResourceDelta.MOVED_FROM) == 0) {
						// syncExec runs the binding on the display thread and waits, since the
						// clipboard and view lookup in configureClipboardFile need that thread.
						Display.getDefault().syncExec(
								new Runnable() {
									@Override
									public void run() {
										configureFile(file);
									}
								});
					} else {
						// a moved or renamed file keeps the binding it had under its former path
						SQLEditorConfigElement binding = ETConfigurationManager.getSQLEditorConfigModel()
								.getConfigElement(delta.getMovedFromPath().toString());
						if (binding != null)
							new SQLFileConfigurator().configure(file, binding.clone());
						// and the former path keeps none
						new SQLFileConfigurator().configure(file.getWorkspace().getRoot().getFile(delta.getMovedFromPath()), null);
					}
					break;
				case IResourceDelta.REMOVED:
					// a deleted file's binding goes with it; a moved one's goes once its new path has it (above)
					if ((delta.getFlags() & IResourceDelta.MOVED_TO) == 0)
						new SQLFileConfigurator().configure(file, null);
					break;
				default:
					break;
				}
			}
		}

		// visit all delta resources
		return true;
	}

	/**
	 * A clipboard match takes precedence; the default configuration applies only when no clipboard
	 * entry yields a binding.
	 */
	@SuppressWarnings("deprecation")
	private void configureFile(IFile file) {
		boolean isClipboardFile = configureClipboardFile(file);
		if (!isClipboardFile) {
			configureNewFile(file);
		}
	}

	@SuppressWarnings("deprecation")
	private boolean configureClipboardFile(IFile file) {
		SQLEditorConfigModel editorConfigModel = ETConfigurationManager.getSQLEditorConfigModel();
		IViewPart view = ETWorkbenchUtil.findView("com.lanronia.talon.project.ui.view.explorer"); //$NON-NLS-1$
		if (view != null && view.getViewSite() != null) {
			Display display = view.getViewSite().getShell().getDisplay();
			// The clipboard is read as a list of OS file paths, and it is disposed right after to
			// free its native handle.
			Clipboard clipboard = new Clipboard(display);  
			Transfer transfer = FileTransfer.getInstance();  
			String[] fileNames = (String[]) clipboard.getContents(transfer);
			clipboard.dispose();
			if (fileNames != null) {
				String relativePath = File.separator + file.getName();
				for (String fileName : fileNames) {
					// An entry matches by file name with its leading separator, so q.sql matches
					// /ws/Proj/a/q.sql but not /ws/Proj/aq.sql; the first matching entry whose
					// path has a binding wins.
					if (fileName.endsWith(relativePath)) {
						IPath containerPath = file.getProject().getLocation().removeLastSegments(1);
						// Stripping the folder above the project turns the OS path into a
						// workspace path: with project location /ws/Proj, /ws/Proj/a/q.sql becomes
						// /Proj/a/q.sql, while a path outside that folder is kept whole.
						String path = fileName.startsWith(containerPath.toOSString()) ? fileName.substring(containerPath.toOSString().length()) : fileName;
						path = path.replace(File.separatorChar, '/');
						SQLEditorConfigElement configElem = editorConfigModel.getConfigElement(path);
						if (configElem != null) {
							// Only the datasource ID and catalog are copied, into a new element,
							// so the pasted file does not share the source file's element.
							SQLEditorConfigElement element = new SQLEditorConfigElement(configElem.getDatasourceID(), configElem.getCatalog()); 
							SQLFileConfigurator configurator = new SQLFileConfigurator();
							configurator.configure(file, element);
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	private void configureNewFile(IFile file) {
		SQLEditorConfigModel editorConfigModel = ETConfigurationManager.getSQLEditorConfigModel();
		// A file that already has a binding is left untouched; only an unbound file gets the
		// configurator's one-argument setup.
		SQLEditorConfigElement configElem = editorConfigModel.getConfigElement(file);
		if (configElem == null) {
			SQLFileConfigurator configurator = new SQLFileConfigurator();
			configurator.configure(file);
		}
	}

}
