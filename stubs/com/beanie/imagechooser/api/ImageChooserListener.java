// Stand-in for the image-chooser library's ImageChooserListener: what ImageChooserManager.submit reports back.
package com.beanie.imagechooser.api;

public interface ImageChooserListener {

	void onImageChosen(ChosenImage image);

	void onError(String reason);
}
