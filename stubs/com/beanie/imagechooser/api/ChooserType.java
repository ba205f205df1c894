// Stand-in for the image-chooser library's ChooserType: the two request codes this app's onActivityResult compares
// against (291 pick from gallery, 294 capture with camera).
package com.beanie.imagechooser.api;

public final class ChooserType {

	public static final int REQUEST_PICK_PICTURE = 291;
	public static final int REQUEST_CAPTURE_PICTURE = 294;

	private ChooserType() {
	}
}
