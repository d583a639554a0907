package com.lanronia.ui.sqleditor;

import com.lanronia.talon.core.commands.IConnectCallback;
import com.lanronia.talon.core.model.sqleditor.ISQLProcedureExecutionEvent;

import org.eclipse.swt.widgets.Display;

/**
 * 
 *         This class will execute the procedure after the succesfull
 *         initialization of the content provider
 * 
 */
public class EditorProcedureExecutionConnectCallback implements IConnectCallback {
	/**
	 * Execution event
	 */
	private ISQLProcedureExecutionEvent event;

	/**
	 * Current SQL Editor
	 */
	private SQLEditorExecution editor;

	/**
	 * Constructor - save the editor and the event
	 * 
	 * @param ed
	 * @param ev
	 */
	public EditorProcedureExecutionConnectCallback(SQLEditorExecution ed,
			ISQLProcedureExecutionEvent ev) {
		event = ev;
		editor = ed;
	}

	/**
	 * Executes the procedure on connect
	 * 
	 */
	public void onConnect() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				editor.callbackExecuteProcedure(event);
			}
		});
	}

}
