package com.lanronia.ui.sqleditor.internal.corrections;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.ui.IMarkerResolution2;

// allows marker resolutions to be associated with annotations
public interface IMarkerAnnotationResolution extends IMarkerResolution2 {
	public void run(Annotation annotation);
	public void setMarker(IMarker anMarker);
}
