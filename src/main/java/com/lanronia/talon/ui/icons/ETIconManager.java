package com.lanronia.talon.ui.icons;

import com.lanronia.talon.ui.ETTalonUIPlugin;
import com.lanronia.ui.icons.IconManager;
import com.lanronia.ui.icons.ImageInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Images of the product UI: the shared images of {@link ETSharedImageEnum}
 * and other image files of the bundle, cached and counted by
 * {@link IconManager} (the UI ships in the SQL editor bundle), and images
 * decorated with an overlay, cached here and disposed when their last user
 * gives them back with {@link #unregisterImages(List)}.
 */
public final class ETIconManager {

	private static final int TOP_RIGHT = 0;
	private static final int LEFT_DOWN = 1;

	/** decorated images by base, decorator and corner */
	private static final Map<DecorationKey, Image> decorated = new HashMap<DecorationKey, Image>();
	/** the number of users of each decorated image */
	private static final Map<Image, Integer> users = new HashMap<Image, Integer>();

	private ETIconManager() {
	}

	/**
	 * @param path image file relative to the bundle root
	 * @return the cached image, or null if it cannot be loaded
	 */
	public static Image getPluginImage(String path) {
		return IconManager.getPluginImage(path);
	}

	/**
	 * @param path image file relative to the bundle root
	 * @return the descriptor of the image
	 */
	public static ImageDescriptor getPluginImageDescriptor(String path) {
		return IconManager.getPluginImageDescriptor(path);
	}

	/**
	 * @param plugin the plug-in holding the image
	 * @param path image file relative to the plug-in's bundle root
	 * @return the descriptor of the image
	 */
	public static ImageDescriptor getPluginImageDescriptor(Plugin plugin, String path) {
		return IconManager.getPluginImageDescriptor(plugin, path);
	}

	/**
	 * @return the cached image of a shared image, or null if it cannot be loaded
	 */
	public static Image getSharedCachedImage(ETSharedImageEnum image) {
		ImageInfo info = ETTalonUIPlugin.getSharedImageInfo(image);
		return info == null ? null : getPluginImage(info.getImageFile());
	}

	/**
	 * @return the descriptor of a shared image; the missing-image descriptor if there is none
	 */
	public static ImageDescriptor getSharedCachedImageDescriptor(ETSharedImageEnum image) {
		ImageInfo info = ETTalonUIPlugin.getSharedImageInfo(image);
		return info == null ? ImageDescriptor.getMissingImageDescriptor() : getPluginImageDescriptor(info.getImageFile());
	}

	/**
	 * @return the base image with the decorator drawn at its size in the top
	 *         right corner; cached, to give back with {@link #unregisterImages(List)}
	 */
	public static Image decorateImage(Image baseImage, Image decorator) {
		return decorate(baseImage, decorator, TOP_RIGHT);
	}

	/**
	 * @return the base image with the decorator shrunk into its bottom left
	 *         quarter; cached, to give back with {@link #unregisterImages(List)}
	 */
	public static Image decorateImageLeftDownCorner(Image baseImage, Image decorator) {
		return decorate(baseImage, decorator, LEFT_DOWN);
	}

	private static synchronized Image decorate(Image baseImage, Image decorator, int corner) {
		if (baseImage == null || decorator == null)
			return baseImage;
		DecorationKey key = new DecorationKey(baseImage, decorator, corner);
		Image result = decorated.get(key);
		if (result == null || result.isDisposed()) {
			result = new DecoratedImageDescriptor(baseImage, decorator, corner).createImage();
			decorated.put(key, result);
			users.remove(result);
		}
		Integer count = users.get(result);
		users.put(result, count == null ? 1 : count + 1);
		return result;
	}

	/**
	 * Gives back images got from this class, each once per time it was got:
	 * an image nobody uses any more is disposed. Empties the list.
	 */
	public static void unregisterImages(List<Image> images) {
		for (Image image : images) {
			if (image != null && !unregisterDecorated(image))
				IconManager.unregisterImage(image);
		}
		images.clear();
	}

	private static synchronized boolean unregisterDecorated(Image image) {
		Integer count = users.get(image);
		if (count == null)
			return false;
		if (count > 1) {
			users.put(image, count - 1);
		}
		else {
			users.remove(image);
			decorated.values().remove(image);
			image.dispose();
		}
		return true;
	}

	/** A base image with an overlay. */
	private static final class DecoratedImageDescriptor extends CompositeImageDescriptor {
		private final Image base;
		private final Image decorator;
		private final int corner;

		DecoratedImageDescriptor(Image base, Image decorator, int corner) {
			this.base = base;
			this.decorator = decorator;
			this.corner = corner;
		}

		@Override
		protected void drawCompositeImage(int width, int height) {
			drawImage(createCachedImageDataProvider(base), 0, 0);
			if (corner == TOP_RIGHT) {
				Rectangle bounds = decorator.getBounds();
				drawImage(createCachedImageDataProvider(decorator), Math.max(0, width - bounds.width), 0);
			}
			else {
				final int quarterWidth = Math.max(1, width / 2);
				final int quarterHeight = Math.max(1, height / 2);
				drawImage((int zoom) -> {
					ImageData data = decorator.getImageData(zoom);
					return data == null ? null
							: data.scaledTo(quarterWidth * zoom / 100, quarterHeight * zoom / 100);
				}, 0, height - quarterHeight);
			}
		}

		@Override
		protected Point getSize() {
			Rectangle bounds = base.getBounds();
			return new Point(bounds.width, bounds.height);
		}
	}

	/** The identity of a decorated image. */
	private static final class DecorationKey {
		private final Image base;
		private final Image decorator;
		private final int corner;

		DecorationKey(Image base, Image decorator, int corner) {
			this.base = base;
			this.decorator = decorator;
			this.corner = corner;
		}

		@Override
		public boolean equals(Object other) {
			if (!(other instanceof DecorationKey))
				return false;
			DecorationKey key = (DecorationKey) other;
			return base == key.base && decorator == key.decorator && corner == key.corner;
		}

		@Override
		public int hashCode() {
			return Objects.hash(System.identityHashCode(base), System.identityHashCode(decorator), corner);
		}
	}
}
