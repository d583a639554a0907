/*
 * Holds the localized texts of the preference dialogs as public static String fields that Eclipse
 * NLS fills in once, when the class is first initialized. The static initializer at the end passes
 * the bundle name and this class to NLS.initializeMessages, which reads the properties bundle and
 * copies each key's text into the field of the same name. Callers read the fields directly, with
 * no instance and no lookup call.
 */
package com.lanronia.ui.preferences.dialogs;

import org.eclipse.osgi.util.NLS;

/**
 * Localized messages of the preference dialogs.
 *
 */
@SuppressWarnings("javadoc")
public final class Messages extends NLS {
    /**
     * Using the class's own fully qualified name makes NLS look for a Messages properties file in
     * this same package, so the bundle has to stay next to this class if either is moved.
     */
    private static final String BUNDLE_NAME = Messages.class.getName();

    /**
     * Private because the class only carries static texts and is never instantiated.
     */
    private Messages() {
    }

    /**
     * Each field name is also a bundle key, matched by exact spelling, so renaming a field without
     * renaming its key leaves that field with NLS's missing-message placeholder instead of the
     * text. Fields must stay public, static and non-final so NLS can assign them reflectively.
     */
    public static String EditDialogTabPage_numberPreference_error_invalid_key;
    public static String EditDialogTabPage_error_msg_values_items_text_unassigned;
    public static String StyleTabPage_general_group_title;
    public static String StyleTabPage_general_group_option_case_LOWERCASE;
    public static String StyleTabPage_general_group_option_case_UPPERCASE;
    public static String StyleTabPage_general_group_option_case_NOCHANGE;
    public static String StyleTabPage_general_group_option_case_INITIALCAPS;
    public static String StyleTabPage_general_group_option_case_Keyword;
    public static String EditDialog_BuildIn_profile;
    public static String EditDialog_ShowProfile;
    public static String EditDialog_EditProfile;
    public static String EditDialog_apply_button;
    public static String EditDialog_preview_label_text;
    public static String RenameProfileDialog_dialog_title;
    public static String RenameProfileDialog_status_message_profile_with_this_name_already_exists;
    public static String RenameProfileDialog_status_message_profile_name_empty;
    public static String RenameProfileDialog_dialog_label_enter_a_new_name;
    public static String AlreadyExistsDialog_message_profile_already_exists;
	public static String AlreadyExistsDialog_message_profile_name_empty;
    public static String AlreadyExistsDialog_dialog_title;
    public static String AlreadyExistsDialog_dialog_label;
    public static String AlreadyExistsDialog_rename_radio_button_desc;
    public static String AlreadyExistsDialog_overwrite_radio_button_desc;
    public static String CreateProfileDialog_dialog_title;
    public static String CreateProfileDialog_status_message_profile_name_is_empty;
    public static String CreateProfileDialog_status_message_profile_with_this_name_already_exists;
    public static String CreateProfileDialog_profile_name_label_text;
    public static String CreateProfileDialog_base_profile_label_text;
    public static String CreateProfileDialog_open_edit_dialog_checkbox_text;
	public static String EditDialogTabPage_numberPreference_error_invalid_value;
	public static String EditDialogTabPage_error_msg_values_text_unassigned;
	
	public static String NewLineTabPage_newline_before_keyword;
	public static String NewLineTabPage_general_group;
	public static String NewlineTabPage_keep_empty_block_on_single_line;
	public static String NewlineTabPage_line_width;
	

    public static String ConditionsTabPage_general_group;
    public static String ConditionsTabPage_condition_formatting_style;
    public static String ConditionsTabPage_keep_simple_then_statement_on_same_line;
    public static String ConditionsTabPage_style_conditions_stacked_with_leading_operators;
    public static String ConditionsTabPage_style_conditions_stacked_with_trailing_operators;
    public static String ConditionsTabPage_style_conditions_wrapped;
    public static String ConditionsTabPage_condition_threshold;

    /**
     * These keys are numbered rather than descriptive; the bundle entries must carry exactly these
     * names.
     */
    public static String ProjectSelectionDialog_0;
    public static String ProjectSelectionDialog_1;
    public static String ProjectSelectionDialog_2;
    public static String ProjectSelectionDialog_3;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
