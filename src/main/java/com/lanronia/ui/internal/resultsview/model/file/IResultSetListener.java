package com.lanronia.ui.internal.resultsview.model.file;

/**
 * Listener for result view
 * 
 */
public interface IResultSetListener {

	/**
	 * Add new line
	 * 
	 * @param tabId
	 * @param lines
	 */
	public void addNewLines(int tabId, String lines);

}
