/*
 * Registers the SQL assist defaults from SQLAssistPreferences in the plugin's preference store. A
 * key the user never set then reads back as this value, and the preference page's getDefaultColor
 * calls get their colors from here.
 */
package com.lanronia.ui.preferences;

import com.lanronia.ui.SQLEditorPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preferences.
 */
public class SQLAssistPreferenceInitializer extends AbstractPreferenceInitializer {
	public void initializeDefaultPreferences() {
        IPreferenceStore store= SQLEditorPlugin.getDefault().getPreferenceStore();
       
        store.setDefault(SQLAssistPreferences.AUTOACTIVATION, SQLAssistPreferences.AUTOACTIVATION_DEFAULT);
        store.setDefault(SQLAssistPreferences.AUTOACTIVATION_TRIGGERS, 
        		SQLAssistPreferences.AUTOACTIVATION_TRIGGERS_DEFAULT);
        store.setDefault(SQLAssistPreferences.AUTOACTIVATION_DELAY,
        		SQLAssistPreferences.AUTOACTIVATION_DELAY_DEFAULT);
        store.setDefault(SQLAssistPreferences.AUTOQUALIFY, SQLAssistPreferences.AUTOQUALIFY_DEFAULT);
        // The color defaults are strings of three numbers separated by commas. PreferenceConverter
        // on the preference page turns them into RGB values.
        store.setDefault(SQLAssistPreferences.PROPOSALS_BACKGROUND, 
        		SQLAssistPreferences.PROPOSALS_BACKGROUND_DEFAULT);
        store.setDefault(SQLAssistPreferences.PROPOSALS_FOREGROUND, 
        		SQLAssistPreferences.PROPOSALS_FOREGROUND_DEFAULT);
    }
}
