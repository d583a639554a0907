/*
 * Shows a read-only, SQL-highlighted preview of how the formatter lays out a parsed statement
 * under the options being edited. The constructor builds the viewer and its document; callers then
 * supply a fragment manager, and optionally a new map of working values, and call update to
 * reformat and replace the document text. The working-values map is held by reference, so the
 * caller's later edits to it appear on the next update.
 */
package com.lanronia.ui.preferences;

import com.lanronia.ui.SQLEditorPlugin;
import com.lanronia.ui.text.sql.SQLEditorEnvironment;
import com.lanronia.ui.text.sql.SQLProjectionViewer;
import com.lanronia.ui.text.sql.SQLSourceViewerConfiguration;
import com.idera.sql.facilities.format.SQLFormatOptions;
import com.idera.sql.facilities.format.SQLFormatter;
import com.idera.sql.facilities.format.SQLFormatterFactory;
import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import java.util.ArrayList;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.texteditor.ChainedPreferenceStore;

public class SQLFormatterEditorPreview {
	private SourceViewer textViewer;
	private IDocument document;
	private IFragmentManager fragmentManager;
	private Map<String, String> workingValues;
	
	public SQLFormatterEditorPreview(Composite parent,
			Map<String, String> workingValues) {
		this.workingValues = workingValues;
		// The read-only style keeps the preview from being edited, so the text always reflects the
		// formatter's output.
		textViewer = new SQLProjectionViewer(parent, null, null, true,
	                SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER
	                        | SWT.FULL_SELECTION | SWT.READ_ONLY);
		document = new Document();
		textViewer.setDocument(document);
		StyledText styledTextPreview = textViewer.getTextWidget();
		Font font = JFaceResources.getTextFont();
		styledTextPreview.setFont(font);
		
		// One parser version is shared by the viewer configuration, the document setup and the
		// formatter, so highlighting and formatting agree.
		EnumParserVersion parserVersion = getParserVersion();
		
		SQLSourceViewerConfiguration configuration = new SQLSourceViewerConfiguration();
		configuration.setParserVersion(parserVersion);
		textViewer.configure(configuration);			
				
		SQLEditorEnvironment.setupDocument(document, parserVersion, SQLEditorPlugin.getDefault().getPreferenceStore());
	}
	
	public Control getControl() {
		return textViewer.getControl();
	}
	
	public void setFragmentManager(IFragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}
	
	private String getFormattedSQL() {
		String formattedSQL = null;
	
		// With no fragment manager set, nothing is formatted and null is returned, so
		// setFragmentManager must be called before update.
		if (fragmentManager != null) {				
			// create formatter
			SQLFormatter sqlFormatter = SQLFormatterFactory.create(getParserVersion());
	
		    // get default settings
			SQLFormatOptions options = SQLFormatOptions.getDefaultSettings();

			// set the settings 
			options.set(workingValues);  
			// The options start from the defaults and then take the working values, so the preview
			// reflects the current settings.
			sqlFormatter.setOptions(options);
		
		    formattedSQL = (String) sqlFormatter.format(fragmentManager).getFormattedObject();
		};
		return formattedSQL;
	}
	
	private IPreferenceStore createCombinedPreferenceStore() {
		ArrayList<IPreferenceStore> storeList = new ArrayList<IPreferenceStore>();

		storeList.add(SQLEditorPlugin.getDefault().getPreferenceStore());

		IPreferenceStore[] stores = (IPreferenceStore[]) storeList.toArray(new IPreferenceStore[storeList.size()]);
		ChainedPreferenceStore chainedStore = new ChainedPreferenceStore(stores);

		return chainedStore;
	}
	
	/**
	 * Always Oracle 12, whatever the preference store holds.
	 */
	private EnumParserVersion getParserVersion() {
		return EnumParserVersion.ORACLE_12;
	}
	
	public void dispose() {
		// Clears the preview text before the viewer's configuration is removed.
		document.set("");
		textViewer.unconfigure();
	}

	public void update() {
		// Replaces the whole document text with a fresh formatting pass.
		document.set(getFormattedSQL());
	}

	public void setWorkingValues(Map<String, String> values) {
		workingValues = values;
	}	
	
}
