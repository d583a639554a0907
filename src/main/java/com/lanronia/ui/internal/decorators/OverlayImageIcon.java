package com.lanronia.ui.internal.decorators;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * A composite image descriptor for images with decorator.
 * 
 */
public class OverlayImageIcon extends CompositeImageDescriptor {

	private Image baseImage;
	private Image overlayImage;

	private Point sizeOfBaseImage;

	/**
	 * Constructor for OverlayImageIcon.
	 * 
	 * @param baseImage
	 * @param overlayImage
	 */
	public OverlayImageIcon(Image baseImage, Image overlayImage) {
		this.baseImage = baseImage;
		this.overlayImage = overlayImage;
		this.sizeOfBaseImage = new Point(baseImage.getBounds().width,
				baseImage.getBounds().height);
	}

	/**
	 * Draws the base image and places the overlay at its bottom-left corner.
	 * 
	 * @see org.eclipse.jface.resource.CompositeImageDescriptor#drawCompositeImage(int,
	 *      int)
	 */
	protected void drawCompositeImage(int width, int height) {
		int y = getSize().y;
		ImageData id = overlayImage.getImageData();
		y -= id.height;

		drawImage(baseImage.getImageData(), 0, 0);

		drawImage(overlayImage.getImageData(), 0, y);
	}

	/**
	 * @see org.eclipse.jface.resource.CompositeImageDescriptor#getSize()
	 */
	protected Point getSize() {
		return sizeOfBaseImage;
	}

}
