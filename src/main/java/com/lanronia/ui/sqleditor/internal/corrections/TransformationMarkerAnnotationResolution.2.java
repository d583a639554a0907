package com.lanronia.ui.sqleditor.internal.corrections;

import org.eclipse.ui.views.markers.WorkbenchMarkerResolution;

public abstract class TransformationMarkerAnnotationResolution extends WorkbenchMarkerResolution
	implements IMarkerAnnotationResolution {

}
