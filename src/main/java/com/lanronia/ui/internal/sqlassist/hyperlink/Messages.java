/*
 * Holds the localized message strings for the SQL hyperlink classes.
 */
package com.lanronia.ui.internal.sqlassist.hyperlink;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
    /**
     * The bundle base name is this class's fully qualified name, so the properties file must sit
     * beside it with the same name.
     */
    private static final String BUNDLE_NAME = Messages.class.getName();

    /**
     * NLS fills each public static String field from the bundle key with the same name.
     */
    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    public static String SQLHyperlinkContainer_NoObject;
    public static String SQLObjectHyperlink_Extracting;
	public static String SQLHyperlinkContainer_Extract; 

}
