package com.lanronia.ui;

/** 
 * Help context IDs, this particular class is used for quick infopops. 
 */
public interface IHelpContextIds {

    public static final String PREFIX = "com.lanronia.talon.help."; //$NON-NLS-1$

    /* DTP - Connection Profile*/
    /** DTP Connection Dialog Context ID. */
    public static final String CREATE_PROFILE_DIALOG = PREFIX + "create_profile_dialog"; //$NON-NLS-1$
    
    /** DTP Page Dialog Context ID. */
    public static final String EDIT_DIALOG = PREFIX + "edit_dialog"; //$NON-NLS-1$
    
    /** DTP Conflict Dialog Context ID. */
    public static final String ALREADY_EXISTS_DIALOG = PREFIX + "already_exists_dialog"; //$NON-NLS-1$
    
    /** DTP Rename Dialog Context ID. */
    public static final String RENAME_PROFILE_DIALOG = PREFIX +  "rename_profile_dialog"; //$NON-NLS-1$
    
    /* DTP - Results View */
    /** DTP Results View Perspective Preference Page Context ID. */
    public static final String RESULTS_VIEWER_PREFERENCE_PAGE =  PREFIX + "results_viewer_preference_page"; //$NON-NLS-1$

    /* Data Export */
    /** Data Export Wizard Page Context ID. */
    public static final String DATA_EXPORT_WIZARD_PAGE = PREFIX +  "data_export_wizard_page"; //$NON-NLS-1$

    /* SQL Editor Preference Pages */
    /** SQL Assist Preference Page Context ID. */
    public static final String SQL_ASSIST_PREFERENCES_PAGE = PREFIX +  "sql_assist_preferences_page"; //$NON-NLS-1$

    /** SQL Editor Preference Page Context ID. */
    public static final String SQL_EDITOR_PREFERENCES_PAGE = PREFIX +  "sql_editor_preferences_page"; //$NON-NLS-1$

    /** SQL Formatter Preference Page Context ID. */
    public static final String SQL_FORMATTER_PREFERENCES_PAGE = PREFIX + "sql_formatter_preferences_page"; //$NON-NLS-1$

    /** SQL Template Preference Page Context ID. */
    public static final String SQL_TEMPLATE_PREFERENCES_PAGE = PREFIX +  "sql_template_preferences_page"; //$NON-NLS-1$

    /** SQL Transformation Preferences Page Context ID. */
    public static final String SQL_TRANSFORMATION_PREFERENCES_PAGE = PREFIX +  "sql_transformation_preferences_page"; //$NON-NLS-1$

    /** SQL Syntax Coloring Preferences Page Context ID. */
    public static final String SYNTAX_COLORING_PREFERENCES_PAGE = PREFIX +  "syntax_coloring_preferences_page"; //$NON-NLS-1$

    /** SQL Error View Context ID. */ 
    public static final String SQL_ERROR_VIEW = PREFIX + "sql_error_view";
    
    /** SQL Multi-Paged Editor Context ID. */
    public static final String SQL_EDITOR = PREFIX + "sql_editor"; //$NON-NLS-1$
}
