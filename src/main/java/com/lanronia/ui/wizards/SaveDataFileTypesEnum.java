package com.lanronia.ui.wizards;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum to provide the file types and it's corresponding labels to be displayed
 * and to provide standard methods for wrapping them up.
 */
public enum SaveDataFileTypesEnum {

	// file types
	CSV, TXT, HTML, XLS, XML, PPE, TAB;
	
	// file types strings
    public static final String CSV_STRING  = "csv";  //$NON-NLS-1$
    public static final String TXT_STRING  = "txt";  //$NON-NLS-1$
	public static final String HTML_STRING = "html"; //$NON-NLS-1$
	public static final String XLS_STRING  = "xls";  //$NON-NLS-1$
	public static final String XML_STRING  = "xml";  //$NON-NLS-1$
	public static final String PPE_STRING  = "ppe";  //$NON-NLS-1$
	public static final String TAB_STRING  = "tab";  //$NON-NLS-1$
	
	// file types labels
	public static final String DTF_LABEL   = "Delimited text files (*.csv, *.ppe, *.tab, *.txt)"; //$NON-NLS-1$
	public static final String HTML_LABEL  = "HTML files (*.html)"; //$NON-NLS-1$
	public static final String XLS_LABEL   = "Excel files (*.xls)"; //$NON-NLS-1$
	public static final String XML_LABEL   = "XML files (*.xml)";   //$NON-NLS-1$
	public static final String CSV_LABEL   = "csv"; //$NON-NLS-1$
	public static final String PPE_LABEL   = "ppe"; //$NON-NLS-1$
	public static final String TAB_LABEL   = "tab"; //$NON-NLS-1$
	public static final String TXT_LABEL   = "txt"; //$NON-NLS-1$
	
	private static final Map<String, String> EXTENSIONS = new HashMap<String,String>();

	
	/**
	 * Static initializer for the map.
	 */
	static {
		EXTENSIONS.put(CSV_LABEL, CSV_STRING);
		EXTENSIONS.put(PPE_LABEL, PPE_STRING);
		EXTENSIONS.put(TAB_LABEL, TAB_STRING);
		EXTENSIONS.put(TXT_LABEL, TXT_STRING);
		EXTENSIONS.put(HTML_LABEL, HTML_STRING);
		EXTENSIONS.put(XLS_LABEL, XLS_STRING);
		EXTENSIONS.put(XML_LABEL, XML_STRING);

	}
	
	/**
	 * Return the {@link SaveDataFileTypesEnum} based on the string passed.
	 * 
	 * @param fileTypeString
	 * @return Return the corresponding file type 
	 */
	public static SaveDataFileTypesEnum getFileType(String fileTypeString){
		if(CSV_STRING.equalsIgnoreCase(fileTypeString)){
			return CSV;
		}else if(HTML_STRING.equalsIgnoreCase(fileTypeString)){
			return HTML;
		}else if(XLS_STRING.equalsIgnoreCase(fileTypeString)){
			return XLS;
		}else if(XML_STRING.equalsIgnoreCase(fileTypeString)){
			return XML;
		}else if(PPE_STRING.equalsIgnoreCase(fileTypeString)){
			return PPE;
		}else if(TAB_STRING.equalsIgnoreCase(fileTypeString)){
			return TAB;
		}
		
		return TXT;
	}
	
	/**
	 * Returns a list of all the {@link SaveDataFileTypesEnum}.
	 * 
	 * @return a list with all the file types.
	 */
	public static String[] getFileTypes(){
		return new String[]{CSV_STRING, XLS_STRING, XML_STRING, HTML_STRING, TXT_STRING, PPE_STRING, TAB_STRING};
	}
	
	/**
	 * Returns a list of all the {@link SaveDataFileTypesEnum} labels.
	 * 
	 * @return a list with all the file types.
	 */
	public static String[] getFileTypesLabels(){
		return new String[]{DTF_LABEL, XLS_LABEL, XML_LABEL, HTML_LABEL};
	}
	
	/**
	 * Returns the string value for the extension for the specified label.
	 * @param label
	 * @return the extension for the label or null if not found.
	 */
	public static String getExtension(String label){
		return EXTENSIONS.get(label);
	}
	
	/**
	 * Returns the label by the file type.
	 * 
	 * @param fileType
	 * @return the label if the file type is HTML, XLS or XML or the delimited file type otherwise.
	 */
	public static String getFileLabel(SaveDataFileTypesEnum fileType){
		switch(fileType){
		case HTML:
			return HTML_LABEL;
		case XLS:
			return XLS_LABEL;
		case XML:
			return XML_LABEL;
		default:
			//any other
			return DTF_LABEL;
		}
	}
}
