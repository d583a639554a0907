package com.lanronia.ui.preferences;

import com.lanronia.ui.SQLEditorPlugin;
import com.idera.sql.facilities.format.SQLFormatOptions;

import java.util.Map;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 * 
 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer
 */
public class SQLFormatterPreferenceInitializer extends
		AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		IPreferenceStore store = SQLEditorPlugin.getDefault().getPreferenceStore();
		
		// set default profile name
		store.setDefault(SQLFormatterConstants.FORMATTER_PROFILE, SQLFormatterConstants.EMBT_SQL_PROFILE);
		
		// retrieve the default list of options and copy them to the store
		Map<String, String> settings = SQLFormatOptions.getDefaultSettings().getMap();
		for (String key : settings.keySet()) {
			store.setDefault(key,settings.get(key));
		}
	}

}
