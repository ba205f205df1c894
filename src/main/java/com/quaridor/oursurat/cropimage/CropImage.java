package com.quaridor.oursurat.cropimage;

import quaridor.oursurat.R;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

/**
 * Crops the picture at "image-path" to the centre part of aspectX:aspectY, scaled to
 * outputX x outputY when "scale" is set, and returns it as the "data" extra on Save.
 */
public class CropImage extends Activity {

	private Bitmap croppedBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_crop_image);

		Bundle extras = getIntent().getExtras();
		Bitmap source = BitmapFactory.decodeFile(extras.getString("image-path"));
		if (source == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		croppedBitmap = crop(source, extras.getInt("aspectX", 0), extras.getInt("aspectY", 0));
		int outputX = extras.getInt("outputX", 0);
		int outputY = extras.getInt("outputY", 0);
		if (extras.getBoolean("scale", false) && outputX > 0 && outputY > 0) {
			croppedBitmap = Bitmap.createScaledBitmap(croppedBitmap, outputX, outputY, true);
		}
		((ImageView) findViewById(R.id.image)).setImageBitmap(croppedBitmap);

		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent result = new Intent();
				result.putExtra("data", croppedBitmap);
				setResult(RESULT_OK, result);
				finish();
			}
		});
		findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/**
	 * The largest centred part of the bitmap with the given aspect; the whole bitmap when no
	 * aspect is given.
	 */
	static Bitmap crop(Bitmap source, int aspectX, int aspectY) {
		int width = source.getWidth();
		int height = source.getHeight();
		if (aspectX <= 0 || aspectY <= 0) {
			return source;
		}
		if (width * aspectY > height * aspectX) {
			width = height * aspectX / aspectY;
		} else {
			height = width * aspectY / aspectX;
		}
		return Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
				(source.getHeight() - height) / 2, width, height);
	}
}
