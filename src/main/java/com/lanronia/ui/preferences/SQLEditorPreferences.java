package com.lanronia.ui.preferences;

/**
 * Constants used as keys in the preference store.
 */
public final class SQLEditorPreferences {
	
	// Show Breadcrumb in the SQL Editor
	public static final String EDITOR_SHOW_BREADCRUMB = "breadcrumb"; //$NON-NLS-1$
		
	// the initial string of the preference store keys
	public static final String SQLEDITOR_PREFIX = "SQLEDITOR"; //$NON-NLS-1$
	
	// the initial string of the Syntax Color preference store keys
	public static final String SYNTAXCOLORING_PREFIX = "SYNTAXCOLOR"; //$NON-NLS-1$
	
	// Preference settings to content assist feature
	public static final String CODEASSIST_PREFIX = "content_assist"; //$NON-NLS-1$
	

	private SQLEditorPreferences() {
	}
}
