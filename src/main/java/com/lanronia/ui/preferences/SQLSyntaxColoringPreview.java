/*
 * Shows a read-only, syntax-colored SQL sample for the SQL syntax coloring preferences page, with
 * a caption label above it. The constructor builds the label and a projection viewer and attaches
 * one document that stays in use for the life of the preview. It then fills that document, via
 * initParse, with text read from a classpath resource and configured for the default parser
 * version. applyPreferences reloads the fonts and re-sets the same document so the viewer picks up
 * new colors. dispose clears the document and unconfigures the viewer.
 */
package com.lanronia.ui.preferences;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.talon.ui.sql.syntax.SQLSyntaxColorFontProvider;
import com.lanronia.ui.SQLEditorPlugin;
import com.lanronia.ui.text.sql.SQLEditorEnvironment;
import com.lanronia.ui.text.sql.SQLProjectionViewer;
import com.lanronia.ui.text.sql.SQLSourceViewerConfiguration;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class SQLSyntaxColoringPreview
{
	private static final String PATH = "/com/lanronia/ui/preferences/resources/";
	/**
	 * Appended to PATH to form the classpath resource name that getFileContent reads for the
	 * sample text.
	 */
	private String fileName = "common.sql";
	protected static Log log = ETLogFactory.getLog(SQLEditorPlugin.getDefault(), SQLSyntaxColoringPreview.class);
	
	/**
	 * Viewer
	 */
	private SourceViewer textViewer;
	private Label label;
	private IDocument document;

	/**
	 * Default constructor
	 * @param parent - parent composite
	 */
	public SQLSyntaxColoringPreview(Composite parent) 
	{
		label = new Label(parent, SWT.LEFT);
		label.setFont(parent.getFont()); 
		label.setText(Messages.SQLSyntaxColoringPreferencesPage_Preview);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// text viewer
		textViewer = new SQLProjectionViewer(parent, null, null, true, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		StyledText styledTextPreview = textViewer.getTextWidget();
		// The preview uses the workbench text font rather than the parent's dialog font, so the
		// sample looks like editor text.
		Font font = JFaceResources.getTextFont();
		styledTextPreview.setFont(font);
		
		// document
		document = new Document();
		// The document is attached before initParse fills it, because initParse only reconfigures
		// the viewer and replaces the document's content.
		textViewer.setDocument(document);
			
		// If the resource cannot be read, getContentFromFile logs the problem and returns null,
		// and that null is what initParse receives as the text.
		initParse(getContentFromFile(), SQLEditorEnvironment.DEFAULT_PARSER_VERSION);
		
		textViewer.setEditable(false);		
	}
	
	/**
	 * Catches every exception from the read and returns null instead, so a failed resource load
	 * never stops the preview from being constructed.
	 */
	private String getContentFromFile()
	{
		try
		{
			return getFileContent(PATH + fileName);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * Get file content with path
	 * @param fileNameWithPath - file path
	 * @return String with file content
	 * @throws IOException Exception
	 */
	private String getFileContent(String fileNameWithPath) throws IOException
	{
		InputStream stream =  SQLSyntaxColoringPreview.class.getClassLoader().getResourceAsStream(fileNameWithPath);
		
		int c;
		StringBuffer sb = new StringBuffer();
		
		// Reads one byte at a time until read returns -1, and casts each byte to a single char
		// without any charset decoding.
		while ((c = stream.read()) != -1)
		{	
			sb.append((char)c);
		}
		
		return sb.toString();
	}
	
	/**
	 * Get Control
	 * @return Control
	 * @see org.eclipse.jface.text.source.SourceViewer#getControl()
	 */
	public Control getControl()
	{
		return textViewer.getControl();
	}
	
	/**
	 * Parse text 
	 * @param text - text
	 * @param parser - parser
     */
	private void initParse(String text, EnumParserVersion parser)
	{		
		// unload old document
		document.set("");
		// Emptying the document and unconfiguring the viewer releases the previous configuration
		// before a new one is installed.
		textViewer.unconfigure();
		
		// set and parse new document
		SQLSourceViewerConfiguration configuration = new SQLSourceViewerConfiguration(); 
		configuration.setParserVersion(parser);		
		
		textViewer.configure(configuration);
		// The document is set up for the chosen parser version after the viewer is configured and
		// before the text goes in, so the text arrives in an already prepared document.
		SQLEditorEnvironment.setupDocument(document, parser, SQLEditorPlugin.getDefault().getPreferenceStore());
		document.set(text);
	}
	
	

	/**
	 * Apply preferences.
	 * Reloads the fonts and sets the document again to show the new fonts and colors.
	 */
	public void applyPreferences()
	{
		SQLSyntaxColorFontProvider.loadFonts();
		// Passing the same IDocument instance makes the viewer present its current content again;
		// the text is not read from the resource again.
		textViewer.setDocument(document);
	}

	public void setVisible(boolean visible) 
	{
		textViewer.getControl().setVisible(visible);
		label.setVisible(visible);
	}
	
	/**
	 * Dispose document and unconfigure textviewer
	 * @see org.eclipse.jface.text.source.SourceViewer#unconfigure()
	 */
	public void dispose()
	{
		// Mirrors the unload steps at the start of initParse.
		document.set("");
		textViewer.unconfigure();		
	}
}
