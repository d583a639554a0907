package com.lanronia.ui.icons;

import com.lanronia.ui.SQLEditorPlugin;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

public final class IconManager {
	/**
	 * URL to SWT Image maps. This will handle all images retrieved from URLS.
	 */
	private static Map<URL, Image> urlImageMap = new HashMap<URL, Image>();
	private static Map<ImageDescriptor, Image> descriptorImageMap = new HashMap<ImageDescriptor, Image>();
	private static Map<String, Image> classImageMap = new HashMap<String, Image>();
	private static Map<String, Image> pluginImageFileMap = new HashMap<String, Image>();
	private static Map<Image, HashMap<Image, Image>> imageToDecoratorMap = new HashMap<Image, HashMap<Image, Image>>();
	private static Map<Image, Integer> consumers = new HashMap<Image, Integer>(); // map
																					// of
																					// images
																					// to
																					// consumer
																					// count
	/**
	 * Private constructor - as all the methods are static
	 */
	private IconManager() {
		;
	}

	public static Image getSharedCachedImage(SharedImageEnum image) {
		ImageInfo imageResource = SQLEditorPlugin.getSharedImageInfo(image);
		try {
			return getPluginImage(SQLEditorPlugin.getDefault(), imageResource.getImageFile());
		} catch (NullPointerException npException) {
			return getImage(ImageDescriptor.createFromURL((URL) null));
		}
	}

	/**
	 * Returns the {@link Image} for the name of a {@link SharedImageEnum}.
	 * 
	 * @param string
	 *            the name of the shared image
	 * 
	 * @return the image for the given name
	 */
	public static Image getSharedCachedImage(String string) {
		try {
			return getSharedCachedImage(SharedImageEnum.getEnum(string));
		} catch (IllegalArgumentException iAException) {
			return getImage(ImageDescriptor.createFromURL((URL) null));
		}
	}

	
	public static ImageDescriptor getSharedCachedImageDescriptor(SharedImageEnum image) {
		ImageInfo imageResource = SQLEditorPlugin.getSharedImageInfo(image);
		try {
			return getPluginImageDescriptor(SQLEditorPlugin.getDefault(), imageResource.getImageFile());
		} catch (NullPointerException npException) {
			return ImageDescriptor.createFromURL(null);
		}
	}

	/**
	 * Returns the {@link ImageDescriptor} for a shared SWT {@link Image}.
	 * 
	 * @param string
	 *            the name of the shared image.
	 * 
	 * @return the descriptor for the given shared image name
	 */
	public static ImageDescriptor getSharedCachedImageDescriptor(String string) {
		try {
			return getSharedCachedImageDescriptor(SharedImageEnum.getEnum(string));
		} catch (IllegalArgumentException iAException) {
			return ImageDescriptor.createFromURL(null);
		}
	}

	/**
	 * Wrapper for getPluginImage(SQLEditorPlugin.getDefault(), name)
	 * 
	 * @param name
	 *            the path to the image
	 * 
	 * @return the image
	 */
	public static Image getPluginImage(String name) {
		return getPluginImage(SQLEditorPlugin.getDefault(), name);
	}

	/**
	 * Returns an SWT {@link Image} using the passed plugin and image path.
	 * 
	 * @param plugin
	 *            the plugin where the image resides.
	 * @param name
	 *            relative path to the image in the plugin
	 * 
	 * @return the image, (possibly) cached, or null if it can not be loaded
	 */
	@SuppressWarnings("deprecation")
	public static Image getPluginImage(Plugin plugin, String name) {
		String imageName = formatImagePath(name);
		try {
			URL url = getPluginImageURL(plugin, imageName);

			// Image map handles cache and consumers for the given image
			if (urlImageMap.containsKey(url) && !urlImageMap.get(url).isDisposed()) {
				Image image = urlImageMap.get(url);
				registerConsumer(image);
				return image;
			}

			// Get the image stream from the given file path i.e. "Images/png/16x16/MyGreatImage.png"
			InputStream is = url.openStream();
			Image image = null;
			try {
				image = getImage(is);
				// Register the image to handle cache and consumers for the given image
				urlImageMap.put(url, image);
				registerConsumer(image);
			} finally {
				is.close();
			}
			return image;
		} catch (Throwable exception) {
			// image could not be found or loaded
		}
		return null;
	}

	private static String formatImagePath(String name) {
		return StringUtils.replace(name, "\\", File.separatorChar + "");
	}

	/**
	 * Returns an ImageDescriptor using the passed plugin and image path.
	 * 
	 * @param plugin
	 * @param name
	 * @return image descriptor
	 */
	public static ImageDescriptor getPluginImageDescriptor(Plugin plugin, String name) {
		try {
			URL url = getPluginImageURL(plugin, name);
			return ImageDescriptor.createFromURL(url);
		} catch (Throwable exception) {
			return ImageDescriptor.createFromURL(null);
		}
	}

	/**
	 * Returns an ImageDescriptor for the image name in the SQL editor plugin.
	 * 
	 * @param name
	 *            the filename of the image resource
	 * @return image descriptor
	 */
	public static ImageDescriptor getPluginImageDescriptor(String name) {
		return getPluginImageDescriptor(SQLEditorPlugin.getDefault(), name);
	}

	/**
	 * Returns a URL to an image in a plug-in using the passed plugin and image path. If the path is not found in the bundle, it is
	 * interpreted as a URL itself.
	 * 
	 * @param plugin
	 *            the plugin where the image resides.
	 * @param name
	 *            relative path to the image in the plugin
	 * @return the URL, null if the bundle is not ready or the name can not be resolved
	 */
	private static URL getPluginImageURL(Plugin plugin, String name) throws Exception {
		Bundle pluginBundle = plugin.getBundle();
		if (!isBundleReady(pluginBundle)) {
			return null;
		}

		URL fullUrl = findURL(pluginBundle, name);
		if (fullUrl == null) {
			try {
				fullUrl = new URL(name);
			} catch (MalformedURLException badDescFile) {
				return null;
			}
		}
		return fullUrl;
	}

	/**
	 * Returns an SWT Image for an image file loaded through the plugin class loader. Returns null if the resource is not found.
	 * 
	 * @param pluginClass
	 *            the class of the plugin to use to find the image
	 * @param imageFileAtRootOfPluginJar
	 *            full "path" of the file to open
	 * @return the Image, or null if the resource is not found
	 */
	public static Image getPluginImage(Class<? extends Plugin> pluginClass, String imageFileAtRootOfPluginJar) {
		String cacheKey = pluginClass.getName() + "|" + imageFileAtRootOfPluginJar;

		Image image = pluginImageFileMap.get(cacheKey);
		if (image == null) {
			ClassLoader pluginLoader = pluginClass.getClassLoader();
			InputStream stream = pluginLoader.getResourceAsStream(imageFileAtRootOfPluginJar);
			if (stream != null) {
				image = new Image(null, stream);
				pluginImageFileMap.put(cacheKey, image);
			}
		}

		return image;
	}

	private static Image getImage(InputStream is) {
		Display display = Display.getCurrent();

		ImageData imageData = new ImageData(is);

		Image image;
		if (imageData.transparentPixel > 0) {
			image = new Image(display, imageData, imageData.getTransparencyMask());
		} else {
			image = new Image(display, imageData);
		}
		return image;
	}

	/**
	 * Returns a SWT Image from the passed descriptor.
	 * 
	 * Calling this with a null descriptor will return a null image.
	 * 
	 */
	public static Image getImage(ImageDescriptor descriptor) {
		if (descriptor == null) {
			return null;
		}
		Image image = descriptorImageMap.get(descriptor);

		if (image == null || image.isDisposed()) {
			image = descriptor.createImage();
			descriptorImageMap.put(descriptor, image);
		}
		registerConsumer(image);

		return image;
	}

	/**
	 * Returns a SWT Image from the passed class loader and image path.
	 * 
	 * @param clazz
	 *            the class
	 * @param path
	 *            the name of the resource from the class loader
	 * @return the image
	 */
	public static Image getImage(Class<? extends Object> clazz, String path) {
		Image image;
		String cacheKey = clazz.getName() + "|" + path;

		image = classImageMap.get(cacheKey);
		if (image == null) {
			// a leading slash means the path is resolved from the root of the
			// class loader, otherwise relative to the class
			if (path.length() > 0 && path.charAt(0) == '/') {
				String newPath = path.substring(1, path.length());
				image = getImage(clazz.getClassLoader().getResourceAsStream(newPath));
			} else {
				image = getImage(clazz.getResourceAsStream(path));
			}
			classImageMap.put(cacheKey, image);
		}
		return image;
	}

	public static ImageDescriptor getImageDescriptor(Class<? extends Object> clazz, String path) {
		return ImageDescriptor.createFromFile(clazz, path);
	}

	/**
	 * Returns a SWT Image Descriptor from the passed resource path.
	 * 
	 * @param path
	 *            a String path to the image desriptor to return
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		try {
			return ImageDescriptor.createFromURL(new File(path).toURL());
		} catch (MalformedURLException mue) {
			return null;
		}
	}

	public static Image decorateImage(Image baseImage, Image decorator) {
		HashMap<Image, Image> decoratorMap = imageToDecoratorMap.get(baseImage);
		if (decoratorMap == null) {
			decoratorMap = new HashMap<Image, Image>();
			imageToDecoratorMap.put(baseImage, decoratorMap);
		}

		Image result = decoratorMap.get(decorator);
		if (result == null || result.isDisposed()) {
			ImageData baseImageData = baseImage.getImageData();
			ImageData decoratorData = decorator.getImageData();

			result = new Image(Display.getCurrent(), baseImageData.width, baseImageData.height);
			GC gc = new GC(result);

			gc.drawImage(baseImage, 0, 0);
			gc.drawImage(decorator, baseImageData.width - decoratorData.width - 1, baseImageData.height - decoratorData.height - 1);

			gc.dispose();
			decoratorMap.put(decorator, result);
		}

		registerConsumer(result);

		return result;
	}

	public static Image decorateImageLeftDownCorner(Image baseImage, Image decorator) {
		HashMap<Image, Image> decoratorMap = imageToDecoratorMap.get(baseImage);
		if (decoratorMap == null) {
			decoratorMap = new HashMap<Image, Image>();
			imageToDecoratorMap.put(baseImage, decoratorMap);
		}

		Image result = decoratorMap.get(decorator);
		if (result == null || result.isDisposed()) {
			ImageData baseImageData = baseImage.getImageData();
			ImageData decoratorData = decorator.getImageData();

			result = new Image(Display.getCurrent(), baseImageData.width, baseImageData.height);
			GC gc = new GC(result);

			gc.drawImage(baseImage, 0, 0);
			gc.drawImage(decorator, 0, 0, decoratorData.width, decoratorData.height, 0, baseImageData.height / 2, baseImageData.width / 2,
					baseImageData.width / 2);

			gc.dispose();
			decoratorMap.put(decorator, result);
		}

		registerConsumer(result);

		return result;
	}

	public static synchronized void registerConsumer(Image img) {
		if (img == null) {
			return;
		}

		Integer clients = consumers.get(img);

		consumers.put(img, clients == null ? 1 : clients + 1);
	}

	public static synchronized void unregisterImage(Image img) {
		int count = consumers.get(img) == null ? 0 : consumers.get(img);

		if (count <= 1) {
			disposeImage(img);
			consumers.remove(img);
		} else {
			consumers.put(img, count - 1);
		}
	}

	public static void unregisterImages(List<Image> images) {
		for (Image img : images) {
			unregisterImage(img);
		}

		images.clear();
	}

	private static void disposeImage(Image image) {
		for (HashMap<Image, Image> decoratorMap : imageToDecoratorMap.values()) {
			for (Image img : decoratorMap.values()) {
				if (img.equals(image)) {
					img.dispose();
					img = null;
				}
			}
		}

		for (Image img : urlImageMap.values()) {
			if (image.equals(img)) {
				img.dispose();
				img = null;
			}
		}

		for (Image img : descriptorImageMap.values()) {
			if (image.equals(img)) {
				img.dispose();
				img = null;
			}
		}
	}

	// dispose method to free all cached images
	public static void disposeImages() {
		// dispose of all decorated images
		for (HashMap<Image, Image> decoratorMap : imageToDecoratorMap.values()) {
			for (Image img : decoratorMap.values()) {
				if (img != null && !img.isDisposed()) {
					img.dispose();
					img = null;
				}
			}
		}

		imageToDecoratorMap.clear();

		for (Image img : urlImageMap.values()) {
			if (img != null && !img.isDisposed()) {
				img.dispose();
				img = null;
			}
		}

		urlImageMap.clear();

		for (Image img : classImageMap.values()) {
			if (img != null && !img.isDisposed()) {
				img.dispose();
				img = null;
			}
		}

		classImageMap.clear();

		for (Image img : descriptorImageMap.values()) {
			if (img != null && !img.isDisposed()) {
				img.dispose();
				img = null;
			}
		}

		descriptorImageMap.clear();

		for (Image img : pluginImageFileMap.values()) {
			if (img != null && !img.isDisposed()) {
				img.dispose();
				img = null;
			}
		}

		pluginImageFileMap.clear();

		consumers.clear();
	}

	/**
	 * Looks up the bundle state, if it is available for this image.
	 */
	private static boolean isBundleReady(Bundle bundle) {
		if (bundle != null && isBundleReady(bundle.getState())) {
			return true;
		}
		return false;
	}

	/**
	 * Uses the state to determine if the plugin is ready--resources are not available until the bundle is resolved.
	 */
	private static boolean isBundleReady(int bundleState) {
		// Resolved, starting, active or stopping
		if ((bundleState & (Bundle.ACTIVE | Bundle.RESOLVED | Bundle.STARTING | Bundle.STOPPING)) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Gets the URL reference to the resource in the bundle.
	 */
	public static URL findURL(Bundle bundle, String path) {
		return FileLocator.find(bundle, new Path(path), null);
	}
}
