/*
 * Registers the built-in defaults for the results viewer preferences in the SQL editor plugin's
 * preference store. The Eclipse preference runtime invokes initializeDefaultPreferences, and the
 * results viewer page reads these defaults back on Restore Defaults and in checkResources.
 */
package com.lanronia.ui.preferences;

import com.lanronia.ui.SQLEditorPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The Class ResultsViewerPreferenceInitializer.
 */


public class ResultsViewerPreferenceInitializer extends AbstractPreferenceInitializer {

    /*
     * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences
     * ()
     */
    public void initializeDefaultPreferences() {
        // This is the same plugin store that ResultsViewerPreferencePage edits, so every key here
        // must match one of that page's field editor keys exactly.
        IPreferenceStore store = SQLEditorPlugin.getDefault().getPreferenceStore();

        store.setDefault("GRID_REFRESH_INTERVAL", 2000);
        store.setDefault("GRID_STRIPED", true);
        store.setDefault("TABBED_RESULTS", false);
        store.setDefault("SORTABLE_RESULTSET_SIZE", 25000);
        store.setDefault("DISPLAY_FORMAT", "GRID_FORMAT");
        store.setDefault("GRIDS_PER_PAGE", 100);
        store.setDefault("RESULTS_OUTPUT", "RESULTS_OUTPUT_TO_GRID");
        store.setDefault("FILE_FORMAT", "CSV_FILE_FORMAT");
        store.setDefault("TEXT_QUALIFIER", "TEXT_QUALIFIER_DOUBLEQ");
        store.setDefault("PROMPT_TO_SAVE_RESULTS", true);
        store.setDefault("INCLUDE_SQL_TEXT", true);

    }

}
