/*
 * Holds the localized strings for the template preference dialogs as public static fields, which
 * Eclipse NLS fills in when the class loads.
 */
package com.lanronia.ui.preferences.templates;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle that NLS reads; each key in it must match a field name
	 * below.
	 */
	private static final String BUNDLE_NAME = "com.lanronia.ui.preferences.templates.Messages"; //$NON-NLS-1$

	/**
	 * Private, so the class is used only through its static fields.
	 */
	private Messages() {
	}

	static {
		// Assigns each public static String field from the bundle, matching keys to field names.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Fields are matched to keys by name, not by order, so renaming a field requires renaming its
	 * key in the bundle.
	 */
	public static String ContextChooserDialog_1;

	public static String ContextChooserDialog_2;

	public static String ContextChooserDialog_3;

	public static String SQLTemplateDialog_0;

	public static String SQLTemplateDialog_1;

	public static String SQLTemplateDialog_10;

	public static String SQLTemplateDialog_11;

	public static String SQLTemplateDialog_12;

	public static String SQLTemplateDialog_13;

	public static String SQLTemplateDialog_14;

	public static String SQLTemplateDialog_15;

	public static String SQLTemplateDialog_16;

	public static String SQLTemplateDialog_17;

	public static String SQLTemplateDialog_2;

	public static String SQLTemplateDialog_3;

	public static String SQLTemplateDialog_4;

	public static String SQLTemplateDialog_5;

	public static String SQLTemplateDialog_6;

	public static String SQLTemplateDialog_7;

	public static String SQLTemplateDialog_8;

	public static String SQLTemplateDialog_9;

	public static String SQLTemplateResolver_0;

	public static String SQLTemplateResolver_1;

	public static String SQLTemplatesPreferencePage_0;

	public static String SQLTemplatesPreferencePage_1;

	public static String SQLTemplatesPreferencePage_2;

	public static String SQLTemplatesPreferencePage_3;

	public static String SQLTemplateUtil_0;

	public static String TemplateVariableProposal_0;

}
