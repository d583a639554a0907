/*
 * Holds this package's localized UI strings as static fields, such as action text and tooltips.
 * The Eclipse NLS mechanism fills these fields when the class is first loaded, and other classes
 * read them directly.
 */
package com.lanronia.ui.internal.sqlerrorsview;

import org.eclipse.osgi.util.NLS;

/**
 * Localization strings used by the classes of this package
 */
public final class Messages extends NLS 
{
	/**
	 * Using the fully qualified class name makes NLS look up a properties file named after this
	 * class, in the same package.
	 */
	private static final String BUNDLE_NAME = Messages.class.getName();

	private Messages()
	{
		// Do not instantiate
	}

	/**
	 * Each field's name must match a key in that bundle, because NLS assigns values by field name.
	 */
	public static String ETSQLErrorNavigateAction_0;
	public static String ETSQLErrorNavigateAction_1;
	public static String ETSQLErrorSelectAllAction_0;
	public static String ETSQLErrorSelectAllAction_1;
	public static String ETSQLErrorDetailsAction_2;
	public static String ETSQLErrorDetailsAction_3;
	public static String ETSQLErrorLabelProvider_0;
	public static String ETSQLErrorLabelProvider_1;
	public static String ETSQLErrorCopyAction_0;
	public static String ETSQLErrorCopyAction_1;
	public static String ETSQLErrorPage_0;
	public static String ETSQLErrorPage_1;
	public static String ETSQLErrorPage_2;
	public static String ETSQLErrorPage_3;
	public static String ETSQLErrorPage_4;
	public static String ETSQLErrorPage_5;
	public static String ETSQLErrorPage_6;
	public static String ETSQLErrorPage_7;
	public static String ETSQLErrorView_0;

	static 
	{
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
}
