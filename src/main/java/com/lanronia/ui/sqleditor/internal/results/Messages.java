package com.lanronia.ui.sqleditor.internal.results;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = Messages.class.getName();//$NON-NLS-1$

	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	private Messages()
	{
	}
	// This is the title of the error dialog shown when writing results to a file fails
	public static String ResultsToFile_0;

	// This is the prefix to the file name in the job name while refreshing a file
	public static String ResultsToFile_1;
}
