/*
 * Localized texts for the correction quick fixes, loaded through Eclipse NLS.
 */
package com.lanronia.ui.sqleditor.internal.corrections;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {
	/**
	 * The bundle base name is this class's fully qualified name, so the properties file must sit
	 * beside it under the same name.
	 */
	private static final String BUNDLE_NAME = Messages.class.getName();

	private Messages() {
	}

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	public static String CartesianProduct_label;
	public static String InvalidOuterJoin_label;
	public static String InvalidOuterJoinResolution_0;
	public static String HavingExpressions_label;
	public static String TransformationMarkerAnnotationResolution_0;
	public static String TransitivityProblem_label;
	public static String PushSubquery_label;
	public static String NullComparisonOptimization_label;
	
	public static String ErrorFixingProblemTitle;
	public static String ErrorFixingProblemMessage;
	
}
