/*
 * Runs the profile editing screen. It loads the stored profile from shared preferences into the
 * form and lets the user pick a gender, an area and a new photo from the gallery or camera. A
 * chosen photo goes through CropImage, and the cropped result is written as JPEG files. On update,
 * the name and email are checked first. If a cropped file exists (mypath is set), UploadImage
 * posts it as a multipart request and then always chains UpdateUserTask with the returned url and
 * file id; otherwise UpdateUserTask runs alone. On success it writes the fields back to
 * preferences, finishes with RESULT_OK and may start AsyncTaskRemovePreviousImage for the old
 * image.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.quaridor.oursurat.cropimage.CropImage;
import com.quaridor.oursurat.dialogs.AreaDialog;
import com.quaridor.oursurat.services.OurSuratServices;
import com.quaridor.oursurat.utils.Constants;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;
import com.beanie.imagechooser.api.ChooserType;
import com.beanie.imagechooser.api.ChosenImage;
import com.beanie.imagechooser.api.ImageChooserListener;
import com.beanie.imagechooser.api.ImageChooserManager;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends Activity implements OnClickListener, ImageChooserListener {

	/**
	 * Static, so it is shared by every instance; set by displayDialog before a chooser result is
	 * submitted, and dismissed by onImageChosen or onError.
	 */
	public static ProgressDialog tempDialog;
	/**
	 * Request code given to startActivityForResult in openCropActivity and matched in
	 * onActivityResult to pick out the crop result.
	 */
	private final int CROP_IMAGE = 3;
	EditText nameEditText, ageEditText, mobileNumberEditText, emailEditText;
	Button updateButton, cancelButton, maleRadioButton, femaleRadioButton;
	/**
	 * Despite its name, this holds the local absolute path of the cropped JPEG; it stays null
	 * until a crop succeeds, and updateUserDetails passes it to UploadImage as params[0].
	 */
	String profileImageURL;
	ImageView maleCheckBoxImageView, femaleCheckBoxImageView;
	TextView maleRadioTextView, femaleRadioTextView
			, areaTextView, occupationLabelTextView, emailLabelTextView, changePhotoTextView;

	ScrollView editProfileScrollView;
	/**
	 * Reset and set only by onUpdate; a true value stops updateUserDetails from being called.
	 */
	boolean isError;
	/**
	 * Written only through enableMaleRadioButton; both UpdateUserTask methods turn it into "M" or
	 * "F".
	 */
	boolean genderMale;

	// Captured Images
	String ThumbImagePath, bigImagePath;
	String webUrlBigImage, webUrlThumbImage;
	// CroppedImage
	ImageView profilePicture;
	/**
	 * Stays null until a cropped bitmap is saved in onActivityResult; from then on every update
	 * takes the upload path in updateUserDetails.
	 */
	File mypath;
	/**
	 * Multipart content length in KB, set just before the request; it is the denominator of the
	 * percentage in updateProgress.
	 */
	Float fileSizeInKb;
	/**
	 * Running byte count of the multipart body written so far, kept by CoutingOutputStream and
	 * reset to 0 in UploadImage.onPreExecute.
	 */
	int fileSize = 0;
	String mImagePath = "";
	int selectedCityID = 0, selectedOccupationID = 0;
	Uri mImageCaptureUri;
	/**
	 * Byte length of the whole multipart entity, read before the request is executed.
	 */
	long fileSizeToUpload = 0;
	String capturedImageName = "";
	/**
	 * File id of the photo stored before this edit; after a successful upload and update it is the
	 * id that AsyncTaskRemovePreviousImage sends for deletion.
	 */
	String currentAnantFileId;

	/**
	 * Accumulated upload percentage; each written chunk adds its share, so it must start at 0 for
	 * every upload.
	 */
	float floatPercentage = 0;
	/**
	 * Becomes true only when UpdateUserTask gets a true "flag"; finish() reports RESULT_OK only in
	 * that case.
	 */
	Boolean isUpdate = false;
	/**
	 * Horizontal progress dialog created fresh by each UploadImage and driven from updateProgress.
	 */
	private ProgressDialog dialog;
	ProgressDialog loading;
	/**
	 * Set true only when the upload response has a true "flag"; this is one of the conditions for
	 * deleting the previous server image.
	 */
	Boolean shouldRemovePreviousImage = false;
	int progressDone = 0;

	// Image Loader of Photo
	DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisc(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_profile);
		// Paths are prepared first, and the views are found before fillDataIntoFields runs,
		// because that method writes into those views.
		initializeImagePath();
		initializeUserInterfaceAndFontSettings();
		fillDataIntoFields();
	}

	@Override
	public void onPause() {
		super.onPause();
		System.gc();
	}

	private void initializeImagePath() {

		// The two file paths built below sit in the Thumb and Original folders under the base
		// folder on external storage.
		Utils.createDirectory(this, "/ourSurat/");
		Utils.createDirectory(this, "/ourSurat/Thumb/");
		Utils.createDirectory(this, "/ourSurat/Original/");

		// The original path is the thumb path with "Thumb" replaced, e.g.
		// ".../ourSurat/Thumb/profilePic.jpg" becomes ".../ourSurat/Original/profilePic.jpg";
		// replace() changes every occurrence of "Thumb" in the string, including any in the
		// storage root.
		ThumbImagePath = Environment.getExternalStorageDirectory() + "/ourSurat/Thumb/" + "profilePic.jpg";
		bigImagePath = (ThumbImagePath).replace("Thumb", "Original");

		// Removing both files at start means neither path holds an image from an earlier visit
		// until a new crop is saved.
		Utils.deleteFileAtPath(ThumbImagePath);
		Utils.deleteFileAtPath(bigImagePath);
	}

	private void initializeUserInterfaceAndFontSettings() {
		Utils.setTitleBackgroundColor(this);

		TextView mTitle = (TextView) findViewById(R.id.titleTextView);
		mTitle.setText("Edit Profile");
		changePhotoTextView = (TextView) findViewById(R.id.changePhotoTextView);

		TextView genderLabelTextView = (TextView) findViewById(R.id.genderLabelTextView);
		emailLabelTextView = (TextView) findViewById(R.id.emailLabelTextView);

		profilePicture = (ImageView) findViewById(R.id.photoImageView);
		nameEditText = (EditText) findViewById(R.id.nameEditText);
		mobileNumberEditText = (EditText) findViewById(R.id.mobileNumberEditText);
		// Drawable alpha runs from 0 to 255, so 220 leaves the mobile field's background slightly
		// transparent.
		mobileNumberEditText.getBackground().setAlpha(220);
		emailEditText = (EditText) findViewById(R.id.emailEditText);

		updateButton = (Button) findViewById(R.id.updateButton);
		cancelButton = (Button) findViewById(R.id.cancelButton);
		editProfileScrollView = (ScrollView) findViewById(R.id.editProfileScrollView);

		Utils.setBackgroundStateColor(this, updateButton);

		// The listener returns true for every action, so the keyboard action is always consumed
		// here; only NEXT moves focus, straight to the email field with the caret at its end.
		nameEditText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Debugger.logE("Action id " + actionId);
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					nameEditText.clearFocus();
					emailEditText.requestFocus();
					emailEditText.setSelection(emailEditText.getText().length());
				}
				return true;
			}
		});

		areaTextView = (TextView) findViewById(R.id.areaTextView);

		updateButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		profilePicture.setOnClickListener(this);
		changePhotoTextView.setOnClickListener(this);

		LinearLayout areaLayout = (LinearLayout) findViewById(R.id.areaDropDownLayout);
		// UpdateUserTask later reads the area from areaTextView's text, the same view that is
		// handed to AreaDialog here.
		areaLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AreaDialog(getContext(), areaTextView).show();
			}
		});

		maleRadioButton = (Button) findViewById(R.id.maleButton);
		femaleRadioButton = (Button) findViewById(R.id.femaleButton);

		maleRadioButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				enableMaleRadioButton(true);
			}
		});
		femaleRadioButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				enableMaleRadioButton(false);
			}
		});

		// The listener returns false, so the scroll view still handles the touch; it only drops
		// focus from the name and email fields.
		editProfileScrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				nameEditText.clearFocus();
				emailEditText.clearFocus();
				return false;
			}
		});
	}

	/**
	 * Keeps the two buttons acting as a radio pair: one shows the checked drawable on its left,
	 * the other the unchecked one, and genderMale records which is checked.
	 */
	private void enableMaleRadioButton(boolean isMale) {
		Drawable img;
		if (isMale) {
			genderMale = true;
			img = getContext().getResources().getDrawable(R.drawable.checked);
			maleRadioButton.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
			img = getContext().getResources().getDrawable(R.drawable.unchecked);
			femaleRadioButton.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
		} else {
			genderMale = false;
			img = getContext().getResources().getDrawable(R.drawable.unchecked);
			maleRadioButton.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
			img = getContext().getResources().getDrawable(R.drawable.checked);
			femaleRadioButton.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
		}
	}

	public void fillDataIntoFields() {
		SharedPreferences sharedPrefSettings = getSharedPreferences(
				Constants.SHARED_PREF_SETTINGS, Context.MODE_PRIVATE);

		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
		String currentProfileUrl = sharedPrefSettings.getString("profileUrl", "");
		currentAnantFileId = sharedPrefSettings.getString("anant_file_id", "");
		// An empty stored URL only changes the label to "add photo" and skips the image load, so
		// the progress bar is never shown.
		if (currentProfileUrl == null || currentProfileUrl.equalsIgnoreCase("")) {
			changePhotoTextView.setText(getResources().getString(R.string.add_photo));
		} else {
			changePhotoTextView.setText(getResources().getString(R.string.change_photo));
			try {
				ImageLoader imageLoader = ImageLoader.getInstance();
				// The shared ImageLoader is initialised with a default configuration on each call;
				// the listener hides the progress bar on completion, failure or cancel.
				imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));
				imageLoader.displayImage(currentProfileUrl, profilePicture, defaultOptions,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								progressBar.setVisibility(View.VISIBLE);
								super.onLoadingStarted(imageUri, view);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								progressBar.setVisibility(View.GONE);
								super.onLoadingComplete(imageUri, view, loadedImage);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								progressBar.setVisibility(View.GONE);
								super.onLoadingFailed(imageUri, view, failReason);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								progressBar.setVisibility(View.GONE);
								super.onLoadingCancelled(imageUri, view);
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		nameEditText.setText(sharedPrefSettings.getString("fullName", ""));
		nameEditText.setSelection(nameEditText.getText().length());

		// An empty stored area shows the placeholder "Area"; UpdateUserTask maps that text back to
		// "" case-insensitively, so a chosen area whose text is "area" is saved empty too.
		String area = sharedPrefSettings.getString("area", "");
		if (area == null || area.length() == 0) {
			area = "Area";
		}
		areaTextView.setText(area);

		// The mobile number is only displayed; UpdateUserTask never sends or saves it.
		mobileNumberEditText.setText(sharedPrefSettings.getString("mobile", "-"));
		// Only a value equal to "m" after trimming and lowercasing selects male; the default "m"
		// applies only when the key is missing, so a stored "" selects female.
		if (sharedPrefSettings.getString("gender", "m").trim().toLowerCase().equals("m")) {
			enableMaleRadioButton(true);
		} else {
			enableMaleRadioButton(false);
		}
		// With no stored email the field stays empty and shows a hint, and onUpdate then skips
		// email validation.
		if (sharedPrefSettings.getString("email", "").equals("")) {
			emailEditText.setHint("Enter email address");
		} else {
			emailEditText.setText(sharedPrefSettings.getString("email", ""));
		}
	}


	/**
	 * Returns the name of the first account of type "com.google", or null when there is none.
	 */
	static String getEmail(Context context) {
		AccountManager accountManager = AccountManager.get(context);
		Account account = getAccount(accountManager);

		if (account == null) {
			return null;
		} else {
			return account.name;
		}
	}

	private static Account getAccount(AccountManager accountManager) {
		Account[] accounts = accountManager.getAccountsByType("com.google");
		Account account;
		if (accounts.length > 0) {
			account = accounts[0];
		} else {
			account = null;
		}
		return account;
	}

	/**
	 * The photo image and the change-photo label both open the same picker dialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.updateButton:
				onUpdate();
				break;
			case R.id.cancelButton:
				finish();
				break;

			case R.id.photoImageView:
				addPhotoDialog();
				break;

			case R.id.changePhotoTextView:
				addPhotoDialog();
				break;

		}
	}

	/**
	 * The name is not trimmed, so a name of only spaces passes the check. The email is trimmed for
	 * validation, but UpdateUserTask sends the untrimmed text. Any exception is printed and
	 * swallowed, so nothing is sent.
	 */
	public void onUpdate() {
		try {
			isError = false;
			if (nameEditText.getText().toString().length() == 0
					|| nameEditText.getText().toString().equals("")) {
				Utils.showToastLong(getContext(),
						getResources().getString(R.string.message_enter_name));
				isError = true;

			} else {
				if (emailEditText.getText().toString().trim().length() > 0) {
					String email = emailEditText.getText().toString().trim();
					if (!isValidEmail(email)) {
						Utils.showToastLong(getContext(), getResources().getString(R.string.message_invalid_email));
						isError = true;
						return;
					}
				}

				if (!isError) {
					updateUserDetails();
				}
			}

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null is rejected; otherwise the whole text must match the platform's EMAIL_ADDRESS pattern,
	 * not just a part of it.
	 */
	public final static boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}

	/**
	 * Chooses the path by mypath: a saved crop goes through UploadImage, which then starts
	 * UpdateUserTask itself; otherwise UpdateUserTask runs directly.
	 */
	private void updateUserDetails() {
		if (Utils.isInternetConnected(getContext())) {
			SharedPreferences sharedPrefSettings = getSharedPreferences(Constants.SHARED_PREF_SETTINGS, Context.MODE_PRIVATE);
			String userId = sharedPrefSettings.getString("oursurat_user_id", "");
			if (mypath != null) {
				new UploadImage().execute(profileImageURL, userId);
			} else {
				new UpdateUserTask().execute();
			}
		} else {
			Utils.showNoInternetConnectionToastMessage(getContext());

		}
	}

	/**
	 * Strict parsing with setLenient(false) rejects "2013-02-30" for "yyyy-MM-dd", where lenient
	 * parsing would roll it into March. parse(String) starts at the beginning and need not consume
	 * the whole text, so "2013-02-10xyz" is accepted.
	 */
	public static boolean isThisDateValid(String dateToValidate,
										  String dateFromat) {

		if (dateToValidate == null) {
			return false;
		}
		boolean isValid = false;

		SimpleDateFormat sdf = new SimpleDateFormat(dateFromat);
		sdf.setLenient(false);

		try {

			// if not valid, it will throw ParseException
			Date date = sdf.parse(dateToValidate);
			System.out.println(date);
			isValid = true;

		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
		return isValid;
	}

	/**
	 * Adds len * 100 / fileSizeInKb to the running total and posts the floored value to the UI
	 * thread. For example, with a 50 KB body a 2 KB chunk adds 4%. When the floor reaches 100, the
	 * bar is moved only if the total exceeds 100.9.
	 */
	private void updateProgress(int len) {

		System.out.println("Uploaded Percentage:-->" + (len * 100 / fileSizeInKb));

		floatPercentage = floatPercentage + (len * 100 / fileSizeInKb);
		final int progress = (int) Math.floor(floatPercentage);
		runOnUiThread(new Runnable() {
			public void run() {
				System.out.println("Progress:-->" + floatPercentage);
				try {

					if (progress == 100) {
						if (floatPercentage > 100.9) {
							dialog.setProgress(progress);
						}
					} else {
						dialog.setProgress(progress);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Converts bytes to KB as a float; callers cast the result to int, which drops the fraction.
	 */
	private float getKB(int kb) {
		return kb / 1024f;
	}

	/**
	 * Example: a 51,200-byte entity gives 50.0 KB.
	 */
	private void convertBytesIntoKiloBytes() {

		fileSizeInKb = (float) (fileSizeToUpload / 1024f);
	}

	/**
	 * Goes through the decimal string, so a value outside int range such as 3000000000 throws
	 * NumberFormatException, an IllegalArgumentException, and yields -1; a null argument is not
	 * caught.
	 */
	public int longToInt(Long l) {
		try {
			return Integer.valueOf(l.toString());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Passes bigImagePath with a 200 by 200 output and asks for return-data, so the crop result's
	 * extras carry the bitmap under "data" that onActivityResult reads.
	 */
	protected void openCropActivity() {

		/*This Function takes the chosen image
		 * And Crop The Image Taking Aspect Ratio 1:1
		 * */
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", bigImagePath);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("return-data", true);
		intent.putExtra("scale", true);

		startActivityForResult(intent, CROP_IMAGE);
	}

	/**
	 * Both choices launch the image chooser first and then dismiss the dialog; the close button
	 * only dismisses it.
	 */
	public void addPhotoDialog() {
		final Dialog addPhotoDialog = new Dialog(this);
		addPhotoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		addPhotoDialog.setContentView(R.layout.dialog_add_photo);

		Window window = addPhotoDialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);

		LinearLayout galleryLinearLayout = (LinearLayout) window.findViewById(R.id.galleryLinearLayout);
		TextView galleryTextView = (TextView) window.findViewById(R.id.galleryTextView);
		TextView takeAPhotoTextView = (TextView) window.findViewById(R.id.takeAPhotoTextView);

		galleryLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onClickOfGallery();
				addPhotoDialog.dismiss();
			}
		});
		LinearLayout takeAPhotoLinearLayout = (LinearLayout) window.findViewById(R.id.takeAPhotoLinearLayout);
		takeAPhotoLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickOfCamera();
				addPhotoDialog.dismiss();
			}
		});
		Button closeButton = (Button) window.findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addPhotoDialog.dismiss();
			}
		});
		addPhotoDialog.show();
	}

	/**
	 * Asks the content resolver for the DATA column. A null cursor, a missing column or an empty
	 * cursor (getString at position -1) throws, and the fallback is the URI's own path.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String fullPath;
		try {
			String[] proj = {MediaStore.Images.Media.DATA};
			Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			fullPath = cursor.getString(column_index);
		} catch (Exception e) {
			fullPath = contentUri.getPath();
		}
		return fullPath;
	}

	/**
	 * Shows an indeterminate dialog with an empty title and stores it in the static tempDialog.
	 */
	public void displayDialog(String Message) {
		tempDialog = ProgressDialog.show(EditProfileActivity.this, "", Message, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {

			// Chooser results go to imageChooserManager, which later calls onImageChosen or
			// onError; crop results are handled in the branch below. Cancelled results of either
			// kind do nothing here.
			if (resultCode == RESULT_OK && (requestCode == ChooserType.REQUEST_PICK_PICTURE || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE)) {

				// tempDialog is static and is dismissed in onImageChosen or onError.
				displayDialog("Processing image");

				// If no manager exists, one is built with the pick type whatever the request code;
				// submit still receives the real requestCode.
				if (imageChooserManager == null) {
					imageChooserManager = new ImageChooserManager(this, ChooserType.REQUEST_PICK_PICTURE);
					imageChooserManager.setImageChooserListener(this);
				}
				imageChooserManager.submit(requestCode, data);

			} else if (requestCode == CROP_IMAGE) {
				try {
					if (resultCode == RESULT_OK) {
						try {

							// With no extras nothing is saved, and mypath keeps its earlier value.
							Bundle extras = data.getExtras();
							if (extras != null) {
								Bitmap bmp = extras.getParcelable("data");
								/*After Cropping Image Save Big Image and Obtain Path*/
								mypath = new File(bigImagePath);

								if (!mypath.exists()) {
									mypath.createNewFile();
								}
								FileOutputStream mFileOutStream = new FileOutputStream(mypath);
								try {
									bmp.compress(Bitmap.CompressFormat.JPEG, 100, mFileOutStream);
									mFileOutStream.flush();
								} finally {
									mFileOutStream.close();
								}
								/*Set this path   to Upload or Save the Image  */
								mypath = new File(bigImagePath);
								profileImageURL = mypath.getAbsolutePath();
								if (!mypath.exists()) {
									mypath.createNewFile();
								}

								// A temp.jpg in the base folder is deleted if present, and the
								// same bitmap is then also written to the thumb path.
								File tempFile = new File(Environment.getExternalStorageDirectory() + "/ourSurat/" + "temp" + ".jpg");
								if (tempFile.exists()) {
									tempFile.delete();
								}
								FileOutputStream mFileOutStreamfull = new FileOutputStream(new File(ThumbImagePath));
								bmp.compress(Bitmap.CompressFormat.JPEG, 100, mFileOutStreamfull);
								mFileOutStreamfull.flush();
								mFileOutStreamfull.close();

								profilePicture.setImageBitmap(bmp);
								changePhotoTextView.setText(getResources().getString(R.string.change_photo));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Reached for every request code, including after both branches above.
			super.onActivityResult(requestCode, resultCode, data);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created by onClickOfGallery or onClickOfCamera with this activity as listener, and used by
	 * onActivityResult to process the returned data.
	 */
	ImageChooserManager imageChooserManager;

	/**
	 * If no app can handle the chooser intent, the exception is only printed and nothing is shown
	 * to the user.
	 */
	protected void onClickOfGallery() {
		try {
			imageChooserManager = new ImageChooserManager(this, ChooserType.REQUEST_PICK_PICTURE);
			imageChooserManager.setImageChooserListener(this);
			imageChooserManager.choose();
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	protected void onClickOfCamera() {
		try {
			imageChooserManager = new ImageChooserManager(this, ChooserType.REQUEST_CAPTURE_PICTURE);
			imageChooserManager.setImageChooserListener(this);
			imageChooserManager.choose();
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Work is moved to the UI thread before touching the dialog. On success bigImagePath becomes
	 * the chosen original file, which openCropActivity then hands to CropImage.
	 */
	public void onImageChosen(final ChosenImage image) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (image != null) {
					bigImagePath = image.getFilePathOriginal();
					if (tempDialog != null && tempDialog.isShowing()) {
						tempDialog.dismiss();
					}
					tempDialog = null;
					openCropActivity();
				} else {
					if (tempDialog != null && tempDialog.isShowing()) {
						tempDialog.dismiss();
					}
					Utils.showToast(getContext(), "Unable to get photo try again");
				}
			}
		});
	}

	/**
	 * The reason text is not shown; the user sees the same generic toast as for a null image.
	 */
	public void onError(final String reason) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (tempDialog != null && tempDialog.isShowing()) {
					tempDialog.dismiss();
				}
				Utils.showToast(getContext(), "Unable to get photo try again");
			}
		});
	}

	private Context getContext() {
		return this;
	}

	/**
	 * Used by the cancel button and after a successful update; only the latter sets RESULT_OK,
	 * otherwise the result stays as already set.
	 */
	@Override
	public void finish() {
		Intent data = new Intent();

		Gson gson = new Gson();

		if (isUpdate) {
			setResult(RESULT_OK, data);
		}
		super.finish();
	}

	/**
	 * After super.onDestroy, the drawables under the root layout are unbound.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.unbindDrawables(findViewById(R.id.editMainProfileLayout));
		System.gc();
	}

	// Reports upload progress while the multipart entity is written out
	class CoutingOutputStream extends FilterOutputStream {

		CoutingOutputStream(OutputStream out) {
			super(out);
		}

		public void write(int b) throws IOException {
			out.write(b);
			fileSize = fileSize + 1;
			System.out.println("Written 1 byte");

		}

		public void write(byte[] b) throws IOException {
			out.write(b);
			fileSize = fileSize + b.length;
			// A write under 1024 bytes truncates to 0 KB and adds no progress.
			updateProgress((int) getKB(b.length));
			System.out.println("Written " + b.length + " bytes");
		}

		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			fileSize = fileSize + len;
			// The difference of truncated KB totals keeps remainders from being lost: going from
			// 1000 to 2100 bytes gives 2 - 0 = 2 KB.
			updateProgress((int) getKB(fileSize) - (int) getKB(fileSize - len));
			System.out.println("Written " + len + " bytes");

		}
	}

	/**
	 * Sends currentAnantFileId to the delete service in the background; the response is ignored.
	 */
	private class AsyncTaskRemovePreviousImage extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			Debugger.logE("AsyncTaskRemovePreviousImage inbackground");
			return OurSuratServices.deletePreviousProfileImage(getContext(), currentAnantFileId);
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);

		}
	}


	private class UploadImage extends AsyncTask<String, Integer, String> {
		String newProfileImageUrl;
		String newAnantFileId;

		/**
		 * All shared upload counters are zeroed here, because CoutingOutputStream and
		 * updateProgress add to them during every upload.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			shouldRemovePreviousImage = false;
			newProfileImageUrl = "";
			newAnantFileId = "";
			fileSizeToUpload = 0;
			progressDone = 0;
			fileSize = 0;
			fileSizeInKb = 0f;
			floatPercentage = 0;
			dialog = new ProgressDialog(getContext());
			dialog.setMessage("Uploading Profile Picture");
			dialog.setIndeterminate(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setProgress(0);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				dialog.setProgressNumberFormat(null);
			}
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String resp = "";
			try {
				File myFile = new File(params[0]);
				// If the file is missing, no request is made and the empty response leads straight
				// to UpdateUserTask without a new image.
				if (myFile.exists()) {
					String extension = "";
					int i = params[0].lastIndexOf('.');
					if (i > 0) {
						extension = params[0].substring(i + 1);
					}
					// Overriding writeTo routes the whole body through CoutingOutputStream, so
					// progress follows the bytes actually sent.
					final MultipartEntity mp = new MultipartEntity(
							HttpMultipartMode.BROWSER_COMPATIBLE) {

						public void writeTo(OutputStream outstream)
								throws IOException {
							super.writeTo(new CoutingOutputStream(outstream));
						}
					};
					JSONObject jsondata = new JSONObject();

					jsondata.put("anant_file_bucket_id", "YOUR_FILE_BUCKET_ID");
					jsondata.put("encoding ", "UTF-8");
					jsondata.put("type", "image");

					mp.addPart("method", new StringBody(
							"anant.file/add"));
					mp.addPart("params", new StringBody(
							jsondata.toString()));
					mp.addPart("file", new FileBody(new File(
							params[0]), "file"));
					Log.d("444444455", params[0] + "  ");
					// The length is read before execute, so fileSizeInKb is ready before the first
					// chunk reaches updateProgress.
					fileSizeToUpload = mp.getContentLength();
					convertBytesIntoKiloBytes();
					System.out.println("Content lenght:-->"
							+ mp.getContentLength());
					HttpClient httpclient = new DefaultHttpClient();
					try {
						HttpPost httppost = new HttpPost("https://platform.example/api/v0/");
						httppost.setEntity(mp);

						HttpResponse httpResponse = httpclient.execute(httppost);
						HttpEntity httpEntity = httpResponse.getEntity();
						resp = EntityUtils.toString(httpEntity, HTTP.UTF_8);
						Log.d("rrrrrr", resp + " ");

					} catch (Exception e) {
						e.printStackTrace();
						resp = "";
					} finally {
						httpclient.getConnectionManager().shutdown();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				resp = "";
			}
			return resp;
		}

		protected void onProgressUpdate(Integer... progress) {

			super.onProgressUpdate(progress);
		}

		/**
		 * Only a true "flag" marks success. On success the URL has its backslashes stripped, e.g.
		 * "a\/b.jpg" becomes "a/b.jpg", and the ImageLoader is rebuilt with its memory and disc
		 * caches cleared. UpdateUserTask is started whatever the outcome; after a failure it gets
		 * empty values, so the stored photo fields are kept.
		 */
		protected void onPostExecute(String result) {
			Debugger.logD("Response on Uploading Image in Edit Profile Activity:-->" + result);
			if (result != null && !result.equals("")) {
				try {
					JSONObject jsonobj = new JSONObject(result);
					if (jsonobj.has("flag")) {
						if (jsonobj.getBoolean("flag")) {
							shouldRemovePreviousImage = true;
							System.out.println("After uploading:-->" + fileSize);
							publishProgress(100);
							JSONObject dataObject = jsonobj.getJSONObject("data");
							newProfileImageUrl = dataObject.getString("url");
							newProfileImageUrl = newProfileImageUrl.replace("\\", "");
							newAnantFileId = dataObject.getString("anant_file_id");

							try {
								ImageLoader imageLoader = ImageLoader.getInstance();
								imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));
								imageLoader.destroy();
								ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext())
										.defaultDisplayImageOptions(defaultOptions)
										.build();
								ImageLoader.getInstance().init(config);
								ImageLoader.getInstance().getMemoryCache().clear();
								ImageLoader.getInstance().getDiscCache().clear();
							} catch (Exception e) {
								e.printStackTrace();
							}

							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						} else {
							Utils.showToast(getContext(), "Can't upload image so try again");
						}
					} else {
						Utils.showToast(getContext(), "Internet connection require");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.showToast(getContext(), "Profile Picture not modified, try again");
				}
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			new UpdateUserTask().execute(newProfileImageUrl, newAnantFileId);
		}
	}

	/**
	 * Maps each drop-down kind to a fixed int from 0 to 3, returned by getValue.
	 */
	enum DropDownState {
		DROPDOWN_CITY(0), DROPDOWN_USER_TYPE(1), DROPDOWN_DEPARTMENT(2), DROPDOWN_OCCUPATION(3);

		private final int id;

		DropDownState(int id) {
			this.id = id;
		}

		public int getValue() {
			return id;
		}
	}

	private class UpdateUserTask extends AsyncTask<String, Void, String> {
		ProgressDialog loading;
		String imageUrl;
		String anantFileId;
		String userId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = ProgressDialog.show(getContext(), "", "Updating user details...");
		}

		/**
		 * Both params are optional: an execute() with no arguments throws
		 * ArrayIndexOutOfBoundsException at params[0], which is caught and gives "". The form
		 * fields are read here, and the result is the service's raw response.
		 */
		@Override
		protected String doInBackground(String... params) {

			SharedPreferences sharedPrefSettings = getSharedPreferences(Constants.SHARED_PREF_SETTINGS, Context.MODE_PRIVATE);
			userId = sharedPrefSettings.getString("oursurat_user_id", "");
			String gender;
			if (genderMale) {
				gender = "M";
			} else {
				gender = "F";
			}
			try {
				imageUrl = params[0];
				if (imageUrl == null) {
					imageUrl = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				imageUrl = "";
			}
			try {
				anantFileId = params[1];
				if (anantFileId == null) {
					anantFileId = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				anantFileId = "";
			}
			return OurSuratServices.updateUser(getContext(), userId, nameEditText.getText().toString(),
					gender, areaTextView.getText().toString(),
					emailEditText.getText().toString(), imageUrl, anantFileId);
		}

		/**
		 * A true "flag" saves each field with its own commit, maps the "Area" placeholder to "",
		 * and replaces the stored URL and file id only when non-empty. It then finishes, and the
		 * deletion check below still runs. A response with no "flag" shows nothing.
		 */
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			if (loading.isShowing()) {
				loading.dismiss();
			}
			if (response != null && !response.equals("")) {
				try {

					JSONObject jsonobj = new JSONObject(response);
					if (jsonobj.has("flag")) {
						if (jsonobj.getBoolean("flag")) {
							isUpdate = true;
							SharedPreferences sharedPrefSettings = getSharedPreferences(Constants.SHARED_PREF_SETTINGS, Context.MODE_PRIVATE);
							sharedPrefSettings.edit().putString("fullName", nameEditText.getText().toString()).commit();
							String area = areaTextView.getText().toString();
							if (area.equalsIgnoreCase("Area")) {
								area = "";
							}
							sharedPrefSettings.edit().putString("area", area).commit();
							sharedPrefSettings.edit().putString("email", emailEditText.getText().toString()).commit();
							if (imageUrl != null && !imageUrl.equalsIgnoreCase("")) {
								sharedPrefSettings.edit().putString("profileUrl", imageUrl).commit();
							}
							String gender;
							if (genderMale) {
								gender = "M";
							} else {
								gender = "F";
							}
							sharedPrefSettings.edit().putString("gender", gender).commit();
							// The file id is replaced only when a new photo was uploaded.
							if (anantFileId != null && !anantFileId.equalsIgnoreCase("")) {
								sharedPrefSettings.edit().putString("anant_file_id", anantFileId).commit();
							}
							Utils.showToast(getContext(), "User details updated Successfully");
							finish();
						} else {
							Utils.showToast(getContext(), "User details not updated. Please try again later.");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showToast(getContext(), "User details not updated. Please try again later.");
				}
			}
			Debugger.logE("currentAnantFileId " + currentAnantFileId + " shouldRemovePreviousImage " + shouldRemovePreviousImage);
			// Deleting the previous server image needs a successful upload in this session, a
			// successful profile update above and a stored id that is neither empty nor the text
			// "null".
			if (currentAnantFileId != null && !currentAnantFileId.equalsIgnoreCase("")
					&& !currentAnantFileId.equalsIgnoreCase("null") && shouldRemovePreviousImage && isUpdate) {
				new AsyncTaskRemovePreviousImage().execute();
			}
		}
	}
}
