/*
 * Implementers supply an SWT image and a display string for presentation.
 */
package com.lanronia.ui.internal.sqlassist.completion;

import org.eclipse.swt.graphics.Image;

public interface ISQLCompletionPresentation {
    Image getImage();

    String getDisplayString();
}
