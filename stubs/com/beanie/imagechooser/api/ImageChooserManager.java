// Stand-in for the image-chooser library's ImageChooserManager: a small working replacement. choose() starts the
// gallery pick (ACTION_GET_CONTENT, image/*) or the camera (ACTION_IMAGE_CAPTURE into a file) with the chooser
// type as request code; submit() copies the picked content (or takes the captured file) into
// <external files dir or cache dir>/imagechooser and reports it to the listener, synchronously.
package com.beanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {

	/** The camera's output file; static so a manager rebuilt after the activity was recreated still finds it. */
	private static volatile File lastCaptureFile;

	private final Activity activity;
	private final int type;
	private ImageChooserListener listener;

	public ImageChooserManager(Activity activity, int type) {
		this.activity = activity;
		this.type = type;
	}

	public void setImageChooserListener(ImageChooserListener listener) {
		this.listener = listener;
	}

	/** Starts the picker for this manager's type; throws ActivityNotFoundException if nothing handles it. */
	public void choose() {
		if (type == ChooserType.REQUEST_CAPTURE_PICTURE) {
			File file = new File(folder(), "capture-" + System.currentTimeMillis() + ".jpg");
			lastCaptureFile = file;
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			activity.startActivityForResult(intent, type);
		} else {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			activity.startActivityForResult(intent, ChooserType.REQUEST_PICK_PICTURE);
		}
	}

	/** Handles the result of choose(): reports the saved file through onImageChosen, or onError. */
	public void submit(int requestCode, Intent data) {
		try {
			Uri picked = data == null ? null : data.getData();
			File file;
			if (requestCode == ChooserType.REQUEST_CAPTURE_PICTURE) {
				file = lastCaptureFile;
				if ((file == null || file.length() == 0) && picked != null) {
					file = copy(picked);
				}
			} else if (requestCode == ChooserType.REQUEST_PICK_PICTURE) {
				file = picked == null ? null : copy(picked);
			} else {
				error("Unknown request code " + requestCode);
				return;
			}
			if (file == null || !file.isFile() || file.length() == 0) {
				error("No image was returned");
			} else if (listener != null) {
				listener.onImageChosen(new ChosenImage(file.getAbsolutePath()));
			}
		} catch (IOException | RuntimeException e) {
			error(String.valueOf(e.getMessage()));
		}
	}

	private File copy(Uri uri) throws IOException {
		String mime = activity.getContentResolver().getType(uri);
		String extension = mime == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
		File file = new File(folder(), "picked-" + System.currentTimeMillis() + "."
				+ (extension == null ? "jpg" : extension));
		InputStream in = activity.getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException("Cannot read " + uri);
		}
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		return file;
	}

	private File folder() {
		File base = activity.getExternalFilesDir(null);
		if (base == null) {
			base = activity.getCacheDir();
		}
		File folder = new File(base, "imagechooser");
		folder.mkdirs();
		return folder;
	}

	private void error(String reason) {
		if (listener != null) {
			listener.onError(reason);
		}
	}
}
