package com.lanronia.ui.internal.decorators;

import com.lanronia.common.datasource.core.support.DatasourceCategoriesManager;

import org.eclipse.swt.graphics.Image;

/**
 * Utility class used to create an icon with a decorator. The decorator
 * depends on the datasource category.
 * 
 */
public final class DecoratorUtil {

	private DecoratorUtil() {

	}

	/**
	 * Creates an icon decorated.
	 * 
	 * @param sourceImage
	 *            The icon to be used as the main image.
	 * @param datasourceCategory
	 *            The category considered to be used when generating the
	 *            decorator.
	 * @return The generated icon.
	 */
	public static Image createDatasourceImage(Image sourceImage,
			String datasourceCategory) {

		Image sqlEditorIconDecorator = DatasourceCategoriesManager
				.getInstance().getDecoratorImage(datasourceCategory);

		if (sqlEditorIconDecorator != null) {
			OverlayImageIcon overlayImage = new OverlayImageIcon(sourceImage,
					sqlEditorIconDecorator);
			return overlayImage.createImage();
		}

		return sourceImage;
	}

}
