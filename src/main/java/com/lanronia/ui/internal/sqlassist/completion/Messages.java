/*
 * Public static string fields are filled by NLS from a properties bundle when the class first
 * loads, matched by field name to bundle keys.
 */
package com.lanronia.ui.internal.sqlassist.completion;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Using the class's own name locates the bundle beside this class in the same package.
     */
    private static final String BUNDLE_NAME = Messages.class.getName();
    public static String SQLCompletionProcessor_0;
    public static String SQLCompletionProcessor_1;
    public static String SQLCompletionProcessor_2;
    public static String SQLCompletionProcessor_3;
    public static String SQLCompletionProcessor_4;
    public static String SQLCompletionProcessor_5;
    public static String SQLCompletionProcessor_6;
    public static String SQLCompletionProcessor_LoadingSuggestions;
    public static String SQLCompletionProcessorAliasLabel;
    public static String SQLCompletionProcessorNoCompletionsAvailable;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
