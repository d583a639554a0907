/*
 * Marker resolution generator that can also build resolutions from an editor annotation instead of
 * a marker.
 */
package com.lanronia.ui.sqleditor.internal.corrections;

import org.eclipse.jface.text.source.Annotation;
import org.eclipse.ui.IMarkerResolutionGenerator2;

public interface IMarkerAnnotationResolutionGenerator extends
		IMarkerResolutionGenerator2 {

	public IMarkerAnnotationResolution[] getResolutions(Annotation annotation);

}
