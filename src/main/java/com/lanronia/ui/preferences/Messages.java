/*
 * Holds the localized UI strings for the preference pages as public static fields, filled once
 * when the class is first loaded. The static initializer hands the class to NLS. NLS reads the
 * properties bundle named after this class's fully qualified name and gives each field the entry
 * whose key matches the field's name. Callers read the fields directly, for example
 * Messages.ResultsViewerPreferencePage_14. Strings with placeholders are passed through NLS.bind.
 * The class cannot be instantiated and only serves as a holder for the strings.
 */
package com.lanronia.ui.preferences;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS lets initializeMessages find and fill these fields by reflection. NLS only assigns
 * fields that are public, static and not final, so the declarations must keep those modifiers.
 */
public final class Messages extends NLS {

    /**
     * Using the class name as the bundle name makes NLS look for a properties file named Messages
     * beside this class in the same package. NLS also resolves the locale-specific variants of
     * that file.
     */
    private static final String BUNDLE_NAME = Messages.class.getName();

    /**
     * Each field name is the exact key looked up in the bundle. If a field is renamed without also
     * renaming its key, NLS fills it with its missing-message text instead of the translation.
     */
    public static String SQLEditorPreferencePage_0;
    public static String SQLEditorPreferencePage_1;
    public static String SQLEditorPreferencePage_2;
    public static String SQLEditorPreferencePage_3;
    public static String SQLEditorPreferencePage_disable;
    public static String SQLEditorPreferencePage_enable;
    public static String SQLEditorPreferencesPage_Parsing1;
    public static String SQLEditorPreferencesPage_Parsing5;
    public static String SQLEditorPreferencesPage_Parsing7;
    public static String SQLEditorPreferencesPage_Parsing8;
    public static String SQLEditorPreferencesPage_Parsing12;
    public static String SQLEditorPreferencesPage_25;
    public static String SQLEditorPreferencesPage_26;
    public static String SQLEditorPreferencesPage_27;
    public static String SQLEditorPreferencesPage_28;
    public static String SQLEditorPreferencesPage_link;
    public static String SQLEditorPreferencesPage_linkToolTip;
    public static String SQLSyntaxColoringPreferencesPage_SQL;
    public static String SQLSyntaxColoringPreferencesPage_Comment;
    public static String SQLSyntaxColoringPreferencesPage_Keyword;
    public static String SQLSyntaxColoringPreferencesPage_String;
    public static String SQLSyntaxColoringPreferencesPage_Number;
    public static String SQLSyntaxColoringPreferencesPage_Other;
    public static String SQLSyntaxColoringPreferencesPage_SingleComment;
    public static String SQLSyntaxColoringPreferencesPage_MultiComment;
    public static String SQLSyntaxColoringPreferencesPage_NonExecutableCL;
    public static String SQLSyntaxColoringPreferencesPage_Element;
    public static String SQLSyntaxColoringPreferencesPage_Enable;
    public static String SQLSyntaxColoringPreferencesPage_Color;
    public static String SQLSyntaxColoringPreferencesPage_Bold;
    public static String SQLSyntaxColoringPreferencesPage_Italic;
    public static String SQLSyntaxColoringPreferencesPage_Preview;
    public static String SQLAssistPreferencesPage_EnableAutoActivation;
    public static String SQLAssistPreferencesPage_AutoActivateTriggers;
    public static String SQLAssistPreferencesPage_AutoActivationDelay;
    public static String SQLAssistPreferencesPage_Codeassistcoloroptions;
    public static String SQLAssistPreferencesPage_Color;
    public static String SQLAssistPreferencesPage_CompletionProposalBackground;
    public static String SQLAssistPreferencesPage_CompletionProposalForeground;
    public static String SQLAssistPreferencesPage_EnableAutoQualifyCompletions;
    public static String SQLFormatterPreferencesPage_0;
    public static String SQLFormatterPreferencesPage_edit_button_desc;
    public static String SQLFormatterPreferencesPage_rename_button_desc;
    public static String SQLFormatterPreferencesPage_remove_button_desc;
    public static String SQLFormatterPreferencesPage_new_button_desc;
    public static String SQLFormatterPreferencesPage_load_button_desc;
    public static String SQLFormatterPreferencesPage_save_button_desc;
    public static String SQLFormatterPreferencesPage_preview_label_text;
    public static String SQLFormatterPreferencesPage_show_button_desc;
    public static String SQLFormatterPreferencesPage_delete_confirmation_title;
    public static String SQLFormatterPreferencesPage_delete_confirmation_question;
    public static String SQLFormatterPreferencesPage_save_profile_dialog_title;
    public static String SQLFormatterPreferencesPage_save_profile_overwrite_message;
    public static String SQLFormatterPreferencesPage_load_profile_dialog_title;
    public static String SQLFormatterPreferencesPage_load_profile_error_message;
    public static String ProfileManager_embt_conventions_profile_name;
    public static String ProfileStore_error_reading_xml_message;
    public static String ProfileStore_error_serializing_xml_message;
    /**
     * The ResultsViewerPreferencePage entries are used by that page for group titles, editor
     * labels, the tooltip, the validation error and the grid-page warning.
     */
    public static String ResultsViewerPreferencePage_0;
    public static String ResultsViewerPreferencePage_1;
    public static String ResultsViewerPreferencePage_2;
    /**
     * Declaration order has no effect, because NLS matches by name. Keys such as _20 can sit
     * between _2 and _3 without harm.
     */
    public static String ResultsViewerPreferencePage_20;
    public static String ResultsViewerPreferencePage_21;
    public static String ResultsViewerPreferencePage_22;
    public static String ResultsViewerPreferencePage_28;
    public static String ResultsViewerPreferencePage_3;
    public static String ResultsViewerPreferencePage_4;
    public static String ResultsViewerPreferencePage_5;
    public static String ResultsViewerPreferencePage_6;
    public static String ResultsViewerPreferencePage_7;
    public static String ResultsViewerPreferencePage_8;
    public static String ResultsViewerPreferencePage_9;
    /**
     * ResultsViewerPreferencePage_10 is formatted with NLS.bind, so its text can hold a {0}
     * placeholder. That placeholder receives the grids-per-page warning limit of 100.
     */
    public static String ResultsViewerPreferencePage_10;
    public static String ResultsViewerPreferencePage_11;
    public static String ResultsViewerPreferencePage_12;
    /**
     * ResultsViewerPreferencePage_14 is read once, when ResultsViewerPreferencePage initializes
     * its GRID_FORMAT constant. Later changes to this field do not reach that constant.
     */
    public static String ResultsViewerPreferencePage_13;
    public static String ResultsViewerPreferencePage_14;
    public static String ResultsViewerPreferencePage_15;
    public static String ResultsViewerPreferencePage_16;
    public static String ResultsViewerPreferencePage_17;
    public static String ResultsViewerPreferencePage_18;
    public static String ResultsViewerPreferencePage_19;
    public static String NullComparisonPreferences_label;
    public static String CartesianProductPreferences_label;
    public static String OuterJoinPreferences_label;
    public static String HavingExprPreferences_label;
    public static String Transitivity_label;
    public static String PushSubquery_label;
    public static String Expressions_label;
    public static String Mismatched_label;
    public static String SQLTransformationsPreferencesPage_1;
    public static String SQLTransformationsPreferencesPage_2;
    public static String SQLTransformationsPreferencesPage_3;
    public static String SQLTransformationsPreferencesPage_NotLicensed;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so no instance is ever created; every member is static.
     */
    private Messages() {
    }
}
