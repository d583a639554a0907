package com.lanronia.ui.sqleditor;

import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.talon.core.support.resources.SQLFileUtil;
import com.lanronia.ui.SQLEditorPlugin;
import com.lanronia.ui.sqleditor.internal.annotations.SQLFixableTransformationMarkerAnnotation;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.texteditor.MarkerAnnotation;
import org.eclipse.ui.texteditor.ResourceMarkerAnnotationModel;

/**
 * Specialized ResourceMarkerAnnotationModel
 */
class SQLFileAnnotationModel extends ResourceMarkerAnnotationModel
{

	/**
	 * Constructor
	 * 
	 * @param resource
	 *            File containing the document to map
	 */
	public SQLFileAnnotationModel(IResource resource)
	{
		super(resource);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.texteditor.ResourceMarkerAnnotationModel#update(org.eclipse
	 * .core.resources.IMarkerDelta[])
	 */
	@Override
	protected void update(IMarkerDelta[] markerDeltas)
	{
		// Problem-marker deltas are dropped while their resource is being edited; all other marker
		// types always pass through unchanged.
		List<IMarkerDelta> markerDeltasToProcess = new LinkedList<IMarkerDelta>();
		boolean shouldDislayProblemMarkers = true;
		IResource previousResource = null;

		for (IMarkerDelta markerDelta : markerDeltas)
		{
			if (IMarker.PROBLEM.equals(markerDelta.getType()))
			{
				// If this is a problem marker we have to check if the resource
				// is being modified in some open editor so we don't display the
				// problem marker.
				if (!markerDelta.getResource().equals(previousResource))
				{
					previousResource = markerDelta.getResource();
					shouldDislayProblemMarkers = shouldDislayProblemMarkers(previousResource);
				}
				
				if (shouldDislayProblemMarkers)
				{
					// Add the maker to the list of deltas to process
					markerDeltasToProcess.add(markerDelta);
				}
			}
			else
			{
				markerDeltasToProcess.add(markerDelta);
			}
		}
		// Process the remaining markers
		super.update(markerDeltasToProcess.toArray(new IMarkerDelta[markerDeltasToProcess.size()]));
	}

	/**
	 * Returns whether the problem markers should be displayed for the given
	 * resource or not based on whether the resource belongs to a modified
	 * editor or not.
	 * 
	 * @param resource
	 *            IResource to check
	 * @return whether the problem markers in the given resource should be
	 *         displayed or not
	 */
	private boolean shouldDislayProblemMarkers(final IResource resource)
	{
		// A one-element array lets the anonymous Runnable hand its result back, since it can only
		// capture final locals.
		final boolean[] displayProblemMarkers = new boolean[] { true };
		// syncExec blocks until run() finishes on the UI thread, so the value read afterwards is
		// already set.
		Display.getDefault().syncExec(new Runnable()
		{
			@Override
			public void run()
			{
				// Get the active workbench window
				IWorkbenchWindow window = SQLEditorPlugin.getActiveWorkbenchWindow();
				// With no active window or page, problem markers are hidden rather than shown.
				if (window == null || window.getActivePage() == null)
				{
					displayProblemMarkers[0] = false;
					return;
				}
				// Look for dirty editors
				IEditorPart[] dirtyEditors = window.getActivePage().getDirtyEditors();
				for (IEditorPart editor : dirtyEditors)
				{
					// Check if any of the parsed files editors has been modified
					IEditorInput editorInput = editor.getEditorInput();
					// Only a dirty editor with a persistable input whose file adapter equals this
					// resource suppresses the markers.
					if (editorInput.getPersistable() != null
							&& resource.equals(editorInput.getAdapter(IFile.class)))
					{
						displayProblemMarkers[0] = false;
						return;
					}
				}
			}
		});
		return displayProblemMarkers[0];
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.ResourceMarkerAnnotationModel#createMarkerAnnotation(org.eclipse.core.resources.IMarker)
	 */
	@Override
	protected MarkerAnnotation createMarkerAnnotation(IMarker marker) {
		try {
			String markerType = marker.getType();
			// A missing attribute defaults to NONE, which later makes the annotation not
			// quick-fixable.
			String transformationTypeAsString = marker
					.getAttribute("TRANSFORMATION_TYPE", //$NON-NLS-1$
							EnumTransformationType.NONE.toString());
			// The type check comes before the cast to IFile.
			if (marker.getResource().getType() == IResource.FILE
					&& markerType
							.equals("com.lanronia.sqleditor.transformations.marker")) { //$NON-NLS-1$
				EnumParserVersion parserVersion = SQLFileUtil
						.getParserVersion((IFile) marker.getResource());
				EnumTransformationType transformationType = EnumTransformationType
						.valueOf(transformationTypeAsString);
				SQLFixableTransformationMarkerAnnotation annotation = new SQLFixableTransformationMarkerAnnotation(
						marker, transformationType, parserVersion);
				annotation
						.setQuickFixable(transformationType != EnumTransformationType.NONE);
				return annotation;
			}
		} catch (CoreException e) {
			// Do nothing, fall back to the default annotation
		}
		// Reached for non-transformation markers and after a CoreException.
		return super.createMarkerAnnotation(marker);
	}
}
