package com.lanronia.ui.internal.text.sql;

import org.eclipse.osgi.util.NLS;

/**
 * Helper class to extract NL strings
 */
public final class Messages extends NLS {
	private static final String BUNDLE_NAME = Messages.class.getName();
	public static String SQLProblemDetectionJob_0;
	public static String SQLDetectingProblem;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
