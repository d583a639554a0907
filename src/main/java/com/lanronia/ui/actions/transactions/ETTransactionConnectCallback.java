/*
 * Resumes the Start Transaction action after a forced connect: onConnect queues work on the SWT UI
 * thread that refreshes the action against the stored editor and then runs it again.
 */
package com.lanronia.ui.actions.transactions;

import com.lanronia.talon.core.commands.IConnectCallback;
import com.lanronia.talon.core.model.sqleditor.IMultiPageSQLEditor;
import com.lanronia.ui.sqleditor.MultiPageSQLEditor;

import org.eclipse.swt.widgets.Display;

/**
 * Connect callback used when issuing a forced connect request from the
 * Start Transaction Action
 * 
 */
public class ETTransactionConnectCallback implements IConnectCallback 
{
    protected IMultiPageSQLEditor editor;
    protected StartTransactionAction transactionAction;
    
	public ETTransactionConnectCallback(IMultiPageSQLEditor ed, StartTransactionAction action) {
		editor = ed;
		transactionAction = action;
	}

	public void onConnect() 
	{   
	    Display.getDefault().asyncExec(new Runnable(){
	        public void run() {
	            // The cast requires the stored editor to be a MultiPageSQLEditor; any other
	            // implementation throws ClassCastException here.
	            transactionAction.update((MultiPageSQLEditor)editor);
	            transactionAction.run();
	        }});
	}
}
