/*
 * Overrides the marker hooks of an Eclipse annotation model: deleting markers and listening for
 * marker changes do nothing, and retrieving markers returns null.
 */
package com.lanronia.ui.sqleditor;

import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.texteditor.AbstractMarkerAnnotationModel;

/**
 * Marker annotation model that accepts and retrieves no markers.
 */
class SQLAnnotationModel extends AbstractMarkerAnnotationModel
{
	protected boolean isAcceptable(IMarker marker)
	{
		return false;
	}

	protected void deleteMarkers(IMarker[] markers)
	{
	}

	protected IMarker[] retrieveMarkers()
	{
		return null;
	}

	protected void listenToMarkerChanges(boolean listen)
	{
	}

}
