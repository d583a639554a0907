/*
 * Holds the localized labels for the expression quick fixes as public static strings. Eclipse NLS
 * fills them in once, when the class is first loaded, from the properties bundle named after this
 * class, and each field's name is the key it is read from.
 */
package com.lanronia.ui.sqleditor.internal.corrections.expressions;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {
    /**
     * Because the bundle name is the fully qualified class name, NLS looks for a Messages
     * properties file in this same package.
     */
    private static final String BUNDLE_NAME = Messages.class.getName();

    private Messages() {
        // Do not instantiate
    }

    /**
     * Field names must match the bundle keys exactly, so renaming a field means renaming its key
     * as well.
     */
    public static String AbsFunctionOptimization_label;
    public static String CoalesceFunctionOptimization_label;
    public static String IsnullFunctionOptimization_label;
    public static String SubstrFunctionOptimization_label;
    public static String SubstringFunctionOptimization_label;
    public static String LengthFunctionOptimization_label;
    public static String LenFunctionOptimization_label;
    public static String RoundFunctionOptimization_label;
    public static String TruncFunctionOptimization_label;
    public static String ToCharFunctionOptimization_label;
    public static String NvlFunctionOptimization_label;
    public static String NullColumnOptimization_label;
    public static String IncompatibleTypes_label;
    public static String ArithmeticExpressionOptimization_label;
	public static String ConvertFunctionOptimization_label;

    static {
        // initialize resource bundle
        NLS.initializeMessages( BUNDLE_NAME, Messages.class );
    }
}
