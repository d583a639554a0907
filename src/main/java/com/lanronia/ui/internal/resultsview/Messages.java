/*
 * Holds localized strings for the results view; the static block has NLS fill each public static
 * field from the bundle named after this class, matching entries by field name.
 */
package com.lanronia.ui.internal.resultsview;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {

	private static final String BUNDLE_NAME = Messages.class.getName();

	public static String GridRefreshJob_0;

	public static String GridRefreshJob_1;

	public static String ResultsPage_HideResults;

	public static String ResultsPageGrid_2;

	public static String ResultsPageGrid_3;

	public static String ResultsPageGrid_4;

	public static String ResultsPage_Copy;

	public static String ResultsPage_SelectAll;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
