package com.lanronia.talon.ui.util;

import org.eclipse.swt.widgets.Control;

/**
 * Converts character counts and dialog units to pixels with the font of a
 * control (JFace's converter, under the name the product's dialogs use).
 */
public class PixelConverter extends org.eclipse.jface.layout.PixelConverter {

	/**
	 * @param control the control whose font is measured
	 */
	public PixelConverter(Control control) {
		super(control);
	}
}
