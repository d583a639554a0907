package com.lanronia.ui.text.sql;

import com.lanronia.ui.sqleditor.SQLEditor;

import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.ui.texteditor.ITextEditor;

class SQLTextHoverClosure1x2 implements Runnable {
	SQLTextHoverClosure1x2(SQLTextHoverClosure owner, LocationEvent event, ITextEditor editor) {
		listener = owner;
		this.event = event;
		this.editor = editor;
	}

	final SQLTextHoverClosure listener;
	private final LocationEvent event;
	private final ITextEditor editor;

	public void run() {
		SQLTextHoverClosure.LocationAdapterCallback callback = listener.new LocationAdapterCallback(event);
		((SQLEditor) editor).connectToProvider(true, false, callback);
	}
}
