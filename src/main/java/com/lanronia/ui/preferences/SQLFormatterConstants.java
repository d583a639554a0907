package com.lanronia.ui.preferences;

/**
 * Has SQL Formatter Preference constants
 * 
 */
public final class SQLFormatterConstants {
	
	// the active profile name
	public static final String FORMATTER_PROFILE = "embt_sql_formatter_profile"; //$NON-NLS-1$

	// use this to access the default profile in the store
	public static final String EMBT_SQL_PROFILE = "com.ebmarcadero.talon.sqlformatter.embtsqlformatter_profile"; //$NON-NLS-1$
}
