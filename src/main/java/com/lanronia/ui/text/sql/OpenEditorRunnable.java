/*
 * Carries the result of a finished extract onto the UI thread, where it opens or reuses a SQL
 * editor that shows the extracted source for the object.
 */
package com.lanronia.ui.text.sql;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.framework.ObjectIdentifierImpl;
import com.lanronia.talon.ui.ETWorkbenchUtil;
import com.lanronia.talon.ui.support.SQLEditorManager;

import java.util.Collection;

class OpenEditorRunnable implements Runnable {
	OpenEditorRunnable(SQLTextHoverExtractJob job, Collection objectIds, ServerIdentifier serverId, ObjectIdentifierImpl object, String content, String fullyQualifiedName) {
		this.job = job;
		this.objectIds = objectIds;
		this.serverId = serverId;
		this.object = object;
		this.content = content;
		this.fullyQualifiedName = fullyQualifiedName;
	}

	final SQLTextHoverExtractJob job;
	private final Collection objectIds;
	private final ServerIdentifier serverId;
	private final ObjectIdentifierImpl object;
	private final String content;
	private final String fullyQualifiedName;

	public void run() {
		// The editor mode is the listener's extractMode, which SQLTextHoverExtractJob.addOption
		// extends with one suffix per enabled option. The datasource is passed as the server's
		// unique identifier string.
		SQLEditorManager.createOrReuseSQLEditor(ETWorkbenchUtil.getActiveWorkbenchWindow(), job.listener.extractMode, objectIds, serverId.getUniqueIdentifier(),
				object.getName(), content, fullyQualifiedName);
	}
}
