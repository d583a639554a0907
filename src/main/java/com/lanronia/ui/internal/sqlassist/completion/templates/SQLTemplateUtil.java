package com.lanronia.ui.internal.sqlassist.completion.templates;

import com.lanronia.ui.SQLEditorPlugin;
import com.lanronia.ui.preferences.templates.Messages;

import java.io.IOException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.ui.editors.text.templates.ContributionContextTypeRegistry;
import org.eclipse.ui.editors.text.templates.ContributionTemplateStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Provides access to templates, context type registry and preference store.
 */
public final class SQLTemplateUtil {
	/**
	 * The template store; lazily initialized in {@link #getTemplateStore()}.
	 */
	private TemplateStore fStore;

	/**
	 * The context type registry; lazily initialized in {@link #getContextTypeRegistry()}.
	 */
	private ContributionContextTypeRegistry fRegistry;

	/**
	 * The singleton instance
	 */
	private static SQLTemplateUtil fInstance;

	private static final String SQL_TEMPLATES_KEY = "com.lanronia.sqleditor.templates.sqltemplateskey"; //$NON-NLS-1$


	/**
	 * Creates the template utility object
	 */
	private SQLTemplateUtil() {
	}

	public static SQLTemplateUtil getDefault() {
		if (fInstance == null) {
			fInstance = new SQLTemplateUtil();
		}
		return fInstance;
	}


	/**
	 * Returns this plug-ins template store.
	 * 
	 * @return the template store of this plug-in instance
	 */
	public TemplateStore getTemplateStore() {
		if (fStore == null) {
			fStore = new ContributionTemplateStore(getContextTypeRegistry(),
			        SQLEditorPlugin.getDefault().getPreferenceStore(), SQL_TEMPLATES_KEY);
			try {
				fStore.load();
			} catch (IOException e) {
				SQLEditorPlugin.getDefault().getLog().log(
				        new Status(IStatus.ERROR, "com.lanronia.sqleditor", 0, Messages.SQLTemplateUtil_0, e));
			}
		}
		return fStore;
	}

	/**
	 * Returns this plug-ins context type registry.
	 * 
	 * @return the context type registry for this plug-in instance
	 */
	public ContextTypeRegistry getContextTypeRegistry() {
		if (fRegistry == null) {

			// create and configure the contexts available in the template editor
			fRegistry = new SQLContextTypeRegistry();

			// register the generic SQL context type
			fRegistry.addContextType(SQLContextType.SQL_CONTEXT_TYPE);
		}
		return fRegistry;
	}

	public ImageRegistry getImageRegistry() {
		return SQLEditorPlugin.getDefault().getImageRegistry();
	}

	public static ImageDescriptor imageDescriptorFromPlugin(String pluginId, String imageFilePath) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, imageFilePath);
	}

	/**
	 * Returns the template preference store.
	 * 
	 * @return the template preference store
	 */
	public IPreferenceStore getPreferenceStore() {
		return SQLEditorPlugin.getDefault().getPreferenceStore();
	}

	/**
	 * Saves the plug-ins preference store.
	 */
	public void savePluginPreferences() {
		SQLEditorPlugin.getDefault().savePluginPreferences();
	}
}
