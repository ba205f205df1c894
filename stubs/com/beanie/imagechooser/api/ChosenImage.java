// Stand-in for the image-chooser library's ChosenImage: the local file a picked or captured image was saved to.
// No thumbnails are made, so both thumbnail paths are the original file.
package com.beanie.imagechooser.api;

public class ChosenImage {

	private final String filePathOriginal;

	public ChosenImage(String filePathOriginal) {
		this.filePathOriginal = filePathOriginal;
	}

	public String getFilePathOriginal() {
		return filePathOriginal;
	}

	public String getFileThumbnail() {
		return filePathOriginal;
	}

	public String getFileThumbnailSmall() {
		return filePathOriginal;
	}

	@Override
	public String toString() {
		return "ChosenImage " + filePathOriginal;
	}
}
