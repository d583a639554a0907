package com.lanronia.ui.sqleditor.internal.config;

import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.resources.SQLEditorConfigElement;
import com.lanronia.talon.core.support.resources.SQLEditorConfigModel;
import com.lanronia.talon.core.support.resources.SQLFileConfigurator;
import com.lanronia.talon.core.support.resources.UntitledSQLEditorConfigurator;
import com.lanronia.talon.ui.support.SQLEditorManager;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;

/**
 * Manages SQL editor data source and catalog handling, from loading the
 * previous settings to saving the current settings 
 */
public class SQLEditorConfigurator {
	/**
	 * Configure the datasource and the catalog on the given editor
	 * @param editorInput
	 */
	public void configure(IEditorInput editorInput, SQLEditorConfigElement configElement) {
		if (editorInput instanceof IFileEditorInput) {
			IFileEditorInput fileEditorInput = (IFileEditorInput) editorInput;

			SQLFileConfigurator configurator = new SQLFileConfigurator();
			configurator.configure(fileEditorInput.getFile(), configElement);
		} else {
			UntitledSQLEditorConfigurator configurator = new UntitledSQLEditorConfigurator();
			String editorID = SQLEditorManager.getEditorInputID(editorInput);

			configurator.configure(editorID, configElement);
		}
	}

	/**
	 * Configure the datasource and the catalog on the given editor
	 * @param editorInput
	 */
	public void configure(IEditorInput editorInput) {
		if (editorInput instanceof IFileEditorInput) {
			IFileEditorInput fileEditorInput = (IFileEditorInput) editorInput;

			SQLFileConfigurator configurator = new SQLFileConfigurator();
			configurator.configure(fileEditorInput.getFile());
		} else {
			UntitledSQLEditorConfigurator configurator = new UntitledSQLEditorConfigurator();
			String editorID = SQLEditorManager.getEditorInputID(editorInput);

			configurator.configure(editorID);
		}
	}

	/**
	 * Sets the last save data source id and catalog name, then configures the editor.
	 */
	public void save(IEditorInput editorInput) {
		SQLEditorConfigModel configModel = ETConfigurationManager.getSQLEditorConfigModel();

		String editorID = SQLEditorManager.getEditorInputID(editorInput);
		SQLEditorConfigElement configElement = configModel.getConfigElement(editorID);

		if (configElement != null) {
			configElement.setLastSaveDataSourceID(configElement.getDatasourceID());
			configElement.setLastSaveCatalog(configElement.getCatalog());
		}

		configure(editorInput, configElement);
	}

	public void revert(IEditorInput editorInput) {
		SQLEditorConfigModel configModel = ETConfigurationManager.getSQLEditorConfigModel();

		String editorID = SQLEditorManager.getEditorInputID(editorInput);
		SQLEditorConfigElement configElement = configModel.getConfigElement(editorID);

		if (configElement != null) {
			configElement.setDatasourceID(configElement.getLastSaveDataSourceID());
			configElement.setCatalog(configElement.getLastSaveCatalog());
		}

		configure(editorInput, configElement);
	}

}
