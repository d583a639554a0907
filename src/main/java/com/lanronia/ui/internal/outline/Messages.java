/*
 * Holds localized outline strings: the static block has NLS fill each public static String field
 * from the bundle named after this class, whose keys must match the field names.
 */
package com.lanronia.ui.internal.outline;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS
{
	private static final String BUNDLE_NAME = Messages.class.getName();

	public static String SQLFragmentOutlineNode_0;
	public static String SQLFragmentOutlineNode_1;
	public static String SQLFragmentOutlineNode_2;
	public static String SQLFragmentOutlineNode_3;
	public static String SQLGroupOutlineNode_1;
	public static String SQLGroupOutlineNode_2;
	public static String SQLContentOutlinePage_0;

	static
	{
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
