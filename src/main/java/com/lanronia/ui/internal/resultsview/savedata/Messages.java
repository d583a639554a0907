/*
 * Fills the public static String fields with localized text through NLS, from a bundle named after
 * this class's fully qualified name.
 */
package com.lanronia.ui.internal.resultsview.savedata;

import org.eclipse.osgi.util.NLS;

/**
 * Messages for i18n of the plugin.
 */
public final class Messages extends NLS {
	private static final String BUNDLE_NAME = Messages.class.getName(); //$NON-NLS-1$

	private Messages() {
	}

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	public static String SaveData_0;
}
