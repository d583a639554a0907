/*
 * Mutable holder for three independent strings, an image ID and two file values, read and written
 * through plain getters and setters that never validate or default them.
 */
package com.lanronia.ui.icons;

public class ImageInfo {
	private String imageID;
	private String imageFile;
	private String invalidImageFile;

	public String getImageID() {
		return imageID;
	}

	public void setImageID(String newVal) {
		imageID = newVal;
	}

	public String getImageFile() {
		return imageFile;
	}

	public void setImageFile(String newVal) {
		imageFile = newVal;
	}

	public String getInvalidImageFile() {
		return invalidImageFile;
	}

	public void setInvalidImageFile(String newVal) {
		invalidImageFile = newVal;
	}

}
