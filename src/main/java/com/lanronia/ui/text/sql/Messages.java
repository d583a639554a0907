/*
 * Holds the SQL editor's localized UI strings as public static fields, which Eclipse NLS fills
 * from a properties bundle named after this class's fully qualified name. The same bundle is also
 * kept as a ResourceBundle for callers that look strings up by key rather than by field. Both are
 * set up once, during class initialization.
 */
package com.lanronia.ui.text.sql;

import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {
	private static final String BUNDLE_NAME = Messages.class.getName();
	/**
	 * getBundle throws MissingResourceException if no bundle with this base name exists, and class
	 * initialization then fails.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	
	private Messages() {
		// Do not instantiate
	}

	/**
	 * Returns the same bundle instance, loaded once at class initialization, on every call.
	 */
	public static ResourceBundle getResourceBundle() {
		return RESOURCE_BUNDLE;
	}
	
	/**
	 * NLS binds each field to the bundle key spelled exactly like its name, so renaming a field
	 * needs the same change to its key.
	 */
	public static String SQLEditorEnvironment_0;
	public static String SQLEditorEnvironment_1;
	public static String SQLEditorEnvironment_2;
	public static String SQLEditorEnvironment_3;
	public static String SQLEditorEnvironment_4;
	public static String SQLEditorEnvironment_5;
	public static String SQLEditorEnvironment_6;
	public static String SQLParserDisabledTitle;
	public static String SQLParserDisabledHyperlinkText;

	public static String HoverLabelElements_alias;
	public static String HoverLabelElements_objectType;
	public static String HoverLabelElementsl_catalog;
	public static String HoverLabelElementsl_columnType;
	public static String HoverLabelElementsl_parameters;
	public static String HoverLabelElementsl_package;
	public static String HoverLabelElementsl_parentTable;
	public static String HoverLabelElementsl_parentView;
	public static String HoverLabelElementsl_realName;
	public static String HoverLabelElementsl_schema;

	public static String SQLHooverLabelCreator_packageFunction;
	public static String SQLHooverLabelCreator_packageProcedure;
	public static String SQLHooverLabelCreator_notAvailable;

	public static String SQLProblemHooverLabelCreator_OneQuickFix;
	public static String SQLProblemHooverLabelCreator_SeveralQuickFixes;

	// others
	public static String SQLTextSourceViewerConfiguration_Loading;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
