package com.lanronia.ui;

import com.lanronia.talon.commons.support.ETConfigManager;
import com.lanronia.talon.core.utils.ETTalonCore;
import com.lanronia.ui.icons.ImageInfo;
import com.lanronia.ui.icons.SharedImageEnum;
import com.lanronia.ui.internal.resource.SQLFileResourceManager;
import com.lanronia.ui.internal.text.sql.syntax.ColorManager;
import com.lanronia.ui.text.sql.SQLEditorEnvironment;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Implementation of plug-in for SQL Editor
 */
public class SQLEditorPlugin extends AbstractUIPlugin {
	/** the plug-in id */
	public static final String PLUGIN_ID = "com.lanronia.sqleditor";

	private static SQLEditorPlugin plugin;

	/** name of file that describes which shared images should be included */
	private static final String CONFIG_FILE = "com/lanronia/ui/icons/config/SharedImagesConfig.xml"; //$NON-NLS-1$
	/** name of the digester xml file used to read shared images configuration */
	private static final String DIGESTER_FILE = "com/lanronia/ui/icons/config/SharedImagesConfigDigester.xml"; //$NON-NLS-1$
	/** map of shared images, mapped against image ID */
	private static Map<String, ImageInfo> sharedImagesMap = null;

	/**
	 * Constructor
	 */
	public SQLEditorPlugin() {
		super();
	}

	/**
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);

		//Initialialize SQL Editor plug-in.
		plugin = this;
		loadSharedImages();

		//Set default resource listener
		SQLFileResourceManager.initialize();

		// Set default SQL Editor for SQL files
		try {
			PlatformUI.getWorkbench().getEditorRegistry().setDefaultEditor(
					"*.sql", "com.lanronia.ui.editors.MultiPageSQLEditor");
		}
		catch (IllegalStateException e) {
			// workbench is unavailable
		}

		
		//Display information message if parsing is turned off
        SQLEditorEnvironment.displayParsingDisabledInfo(null, ETTalonCore.isParsingEnabled());

	}

	/**
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		ColorManager.dispose();
		super.stop(context);
	}

	/**
	 * Returns shared instance of this plugin class
	 * 
	 * @return the shared plugin instance
	 */
	public static SQLEditorPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path
	 * 
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * Returns the active workbench window
	 * 
	 * @return the active workbench window
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return getDefault().getWorkbench().getActiveWorkbenchWindow();
	}

	/**
	 * Returns the image info object for specified enum
	 * 
	 * @param image
	 *            the image enum
	 * @return image info object, or <code>null</code> if the image does not
	 *         exist, or if the specified parameter is null
	 */
	public static ImageInfo getSharedImageInfo(SharedImageEnum image) {
		if (image == null)
			return null;

		return sharedImagesMap.get(image.getName());
	}

	/**
	 * load shared images from external configuration file, and populate map
	 * accordingly
	 */
	private void loadSharedImages() {
		sharedImagesMap = new HashMap<String, ImageInfo>();
		Collection<?> collection = (Collection<?>) ETConfigManager
				.digestInternalXMLFile(SQLEditorPlugin.this.getClass()
						.getClassLoader(), DIGESTER_FILE, CONFIG_FILE);
		if (collection != null) {
			for (Iterator<?> iterator = collection.iterator(); iterator
					.hasNext();) {
				ImageInfo imageInfo = (ImageInfo) iterator.next();

				if (imageInfo != null) {
					sharedImagesMap.put(imageInfo.getImageID(), imageInfo);
				}
			}
		}
	}
}
