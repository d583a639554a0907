/*
 * Holds localized text for the UI actions as public static strings, which NLS fills from a
 * properties bundle once, when the class is first loaded.
 */
package com.lanronia.ui.actions;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {
    /**
     * The bundle name is this class's fully qualified name, so the properties file must sit in the
     * same package with base name Messages.
     */
    private static final String BUNDLE_NAME = Messages.class.getName();
    /**
     * Each field name is its key in the bundle, so renaming a field also requires renaming its
     * key.
     */
    public static String ExecuteSQLAction_0;
    public static String ExecuteSQLAction_1;    
    public static String ExecuteSQLAction_3;
    public static String ExecuteSQLAction_4;
    public static String FormatActionFormat;
    public static String ToggleBreadcrumb;
    public static String SQLFormatAction_ParserDisabledTitle;
    public static String SQLFormatAction_ParsingDisabledText;
    public static String SQLHyperlinkCommandAction_dialogTitle;
    public static String SQLHyperlinkCommandAction_dialogMessage;
    
    public static String CommitTransactionAction_1;
    public static String RollbackTransactionAction_1;
    public static String StartTransactionAction_1;
    public static String SetSQLSessionOptionsAction_1;
    public static String SetSQLSessionOptionsAction_2;
    public static String SetSQLSessionOptionsAction_3;
    public static String SetSQLSessionOptionsAction_4;
    public static String CancelSQLAction_0;
    public static String CancelSQLAction_1;
    public static String FileFormatProgressMonitorTitle;

    static {
        // Runs once at class load, before any field is read.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The private constructor prevents instances, since only the static fields are used.
     */
    private Messages() {
    }
}
