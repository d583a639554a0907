/*
 * Defers the Set SQL Session Options work until a forced connect completes: onConnect hands
 * control to the SWT UI thread, which calls back into the action only if the editor's content
 * provider then reports a connection.
 */
package com.lanronia.ui.actions.sessionoptions;

import com.lanronia.talon.core.commands.IConnectCallback;
import com.lanronia.talon.core.db.IETSQLRequestParent;
import com.lanronia.talon.core.support.IETContentProvider;

import org.eclipse.swt.widgets.Display;

/**
 * Connect callback used when issuing a forced connect request from the
 * Set SQL Session Options Action
 * 
 */
public class SessionOptionsActionConnectCallback implements IConnectCallback 
{
    private SetSQLSessionOptionsAction sessionOptions = null;
    private IETSQLRequestParent editor = null;
    
	public SessionOptionsActionConnectCallback(SetSQLSessionOptionsAction options, IETSQLRequestParent ed) {
		sessionOptions = options;
		editor = ed;
	}

	public void onConnect() 
	{   
	    // asyncExec queues the work on the UI thread and returns at once, without blocking whoever
	    // calls onConnect.
	    Display.getDefault().asyncExec(new Runnable(){
	        public void run() {
	            IETContentProvider provider = editor.getContentProvider();
	            // A null provider or a still-unconnected one skips the callback with no message.
	            if ( provider != null && provider.isConnected() == true ) 
	                sessionOptions.callbackSessionOptions(editor);
	        }});
	}
}
