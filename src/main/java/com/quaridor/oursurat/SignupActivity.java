/*
 * Collects a new user's sign-up details, validates them on the device and sends them through
 * OurSuratServices on a background task. Once the server returns a user id, an optional profile
 * picture is uploaded as a multipart POST, and the bytes written drive a progress bar; the
 * returned URL is then saved against the user. The picture is picked from the gallery or camera,
 * cropped to a square and saved as JPEG before that. Whether or not the upload succeeds, the flow
 * ends by registering the device for push messages and opening VerificationActivity with the
 * mobile number and password. The steps hand state to each other through instance fields such as
 * userId, profileImageURL and the upload counters, so the tasks must run in that order.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaridor.oursurat.cropimage.CropImage;
import com.quaridor.oursurat.dialogs.AreaDialog;
import com.quaridor.oursurat.pushnotification.PushNotificationServerUtilities;
import com.quaridor.oursurat.services.OurSuratServices;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;
import com.beanie.imagechooser.api.ChosenImage;
import com.beanie.imagechooser.api.ImageChooserListener;
import com.beanie.imagechooser.api.ImageChooserManager;
import com.google.android.gcm.GCMRegistrar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends Activity implements ImageChooserListener {

	/**
	 * Spinner shown while the image chooser processes a picked photo. It is set by displayDialog
	 * and dismissed in onImageChosen or onError.
	 */
	public static ProgressDialog tempDialog;
	/**
	 * Request code for the crop screen. It differs from the chooser codes 291 and 294, so
	 * onActivityResult can tell the results apart.
	 */
	private final int CROP_IMAGE = 3;
	public final String KEY = "key";
	public String QUERY = "query", userId;
	/**
	 * Extras key under which onActivityResult reads the bitmap returned by the crop screen.
	 */
	public static String DATA = "data";
	EditText nameEditText, mobileEditText, emailEditText, passwordEditText,
			confirmPasswordEditText;
	TextView areaTextView;
	Button maleRadioButton, femaleRadioButton,signupButton,cancelButton;
	ImageChooserManager imageChooserManager;
	ImageView profilePicture;
	/**
	 * profileImageURL stays empty until a cropped picture is saved, and SignUpTask uploads a
	 * picture only when it is non-empty. bigImagePath starts as the app's Original path and is
	 * replaced by the chooser's file path once a photo is picked.
	 */
	String profileImageURL = "", ThumbImagePath, bigImagePath;
	/**
	 * genderMale is true by default and is toggled by the two gender buttons; SignUpTask turns it
	 * into M or F.
	 */
	boolean isError, genderMale;
	File mypath;
	/**
	 * Upload counters, reset by UploadImage before each upload. fileSizeToUpload is the multipart
	 * length in bytes, fileSize the bytes written so far, and floatPercentage the running
	 * percentage shown in the bar.
	 */
	long fileSizeToUpload = 0;
	int fileSize = 0, progressDone = 0;
	float floatPercentage = 0;
	Float fileSizeInKb;
	/**
	 * Static so the static push-registration method can hold the running server registration, and
	 * onDestroy can cancel it.
	 */
	static AsyncTask<Void, Void, Void> mRegisterTask;
	/**
	 * Horizontal progress bar for the picture upload. It is created in UploadImage.onPreExecute
	 * and updated from updateProgress.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sign_up);
		
		((TextView)findViewById(R.id.titleTextView)).setText("Signup");
		// Initialize image paths
		initializeImagePath();
		// Looks up the views and wires their listeners. It has to run after setContentView so
		// findViewById can find the views.
		initializeUserInterfaceAndFontSettings();

	}

	private Context getContext() {
		return this;
	}

	@Override
	protected void onDestroy() {
		// Cancels a push registration that is still running. The field is static, so the task
		// would otherwise stay referenced after this activity is gone.
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}

		try {
			// Failures here are only logged, so the rest of teardown still runs.
			GCMRegistrar.onDestroy(SignupActivity.this);
		} catch (Exception e) {
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}
		super.onDestroy();
		Utils.unbindDrawables(SignupActivity.this
				.findViewById(R.id.signUpActivityLayout));
		System.gc();
	}

	private void initializeUserInterfaceAndFontSettings() {

		// Matches the default male selection, so onSignUp sends M unless the female button was
		// tapped.
		genderMale = true;

		nameEditText = (EditText) findViewById(R.id.nameEditText);
		mobileEditText = (EditText) findViewById(R.id.mobileNumberSignUpEditText);
		emailEditText = (EditText) findViewById(R.id.emailEditText);
		passwordEditText = (EditText) findViewById(R.id.passwordSignUpEditText);
		confirmPasswordEditText = (EditText) findViewById(R.id.confirmPasswordEditText);

		areaTextView = (TextView) findViewById(R.id.areaTextView);
		signupButton = (Button) findViewById(R.id.signUpButton);

		profilePicture = (ImageView) findViewById(R.id.profilePicture);

		cancelButton = (Button) findViewById(R.id.cancelSignUpButton);
		
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		LinearLayout areaLayout = (LinearLayout) findViewById(R.id.areaDropDownLayout);
		areaLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// AreaDialog is handed areaTextView, and whatever text that view holds at sign-up
				// is sent as the area.
				AreaDialog areaDialog = new AreaDialog(getContext(), areaTextView);
				areaDialog.show();
			}
		});

		signupButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onSignUp();
			}
		});

		profilePicture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addPhotoDialog();
			}
		});

		maleRadioButton = (Button) findViewById(R.id.maleButton);
		femaleRadioButton = (Button) findViewById(R.id.femaleButton);

		maleRadioButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Swaps the check icons so only the chosen gender appears checked; the female
				// handler mirrors this.
				genderMale = true;
				Drawable img = getContext().getResources().getDrawable( R.drawable.checked );
				maleRadioButton.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
				img = getContext().getResources().getDrawable( R.drawable.unchecked );
				femaleRadioButton.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
						
			}
		});
		femaleRadioButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				genderMale = false;
				Drawable img = getContext().getResources().getDrawable( R.drawable.unchecked );
				maleRadioButton.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
				img = getContext().getResources().getDrawable( R.drawable.checked );
				femaleRadioButton.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
						
			}
		});

	}

	/**
	 * Checks fields in a fixed order: name, mobile, password, confirm password, optional email,
	 * password length, then match. It stops at the first failure with a toast, so the user sees
	 * one message per tap. SignUpTask starts only when every check passes and the device is
	 * online. For example, password abc123 with confirmation abc124 passes the six-character check
	 * but shows the mismatch toast.
	 */
	protected void onSignUp() {

		try {
			isError = false;
			// An empty name shows the name toast. Text made only of spaces is not trimmed here and
			// passes.
			if (nameEditText.getText().toString().length() != 0
					&& !nameEditText.getText().toString().equals("")) {
				if (mobileEditText.getText().toString().length() != 0
						&& !mobileEditText.getText().toString().equals("")) {
					// The mobile number is trimmed before the MSISDN check, and SignUpTask also
					// sends it trimmed.
					if (!Utils.MsisdnRegex
							.isValidMsisdn(mobileEditText.getText()
									.toString().trim())) {
						Toast.makeText(
								getContext(),
								getResources()
										.getString(
												R.string.message_enter_valid_mobile_number),
								Toast.LENGTH_LONG).show();
						isError = true;
					} else if (passwordEditText.getText().toString().length() != 0
							&& !passwordEditText.getText().toString()
									.equals("")) {

						if (confirmPasswordEditText.getText().toString().length() != 0
								&& !confirmPasswordEditText.getText().toString()
										.equals("")) {

							// Email is optional: only a non-blank value is validated, and an
							// invalid one returns at once.
							if (emailEditText.getText().toString().trim().length() > 0){
								String email = emailEditText.getText().toString().trim();
								if (!isValidEmail(email)) {
									Toast.makeText(
											getContext(),
											getResources()
													.getString(
															R.string.message_invalid_email),
											Toast.LENGTH_LONG).show();
									isError = true;
									return;
								}
							}

							if (!isError) {
								// Passwords need at least six characters, so abc12 (5) is rejected
								// and abc123 (6) passes.
								if (passwordEditText.getText().toString()
										.length() < 6) {
									Utils.showToast(
											getContext(),
											getResources()
													.getString(
															R.string.message_password_length));
								} else if (!passwordEditText.getText()
										.toString()
										.equals(confirmPasswordEditText
												.getText().toString())) {

									Utils.showToast(
											getContext(),
											getResources()
													.getString(
															R.string.message_password_does_not_match));
								} else {

									// When offline, no request is made and only the no-connection
									// toast is shown.
									if (Utils.isInternetConnected(getContext())) {
										addNewUser();
									} else {
										Utils.showNoInternetConnectionToastMessage(getContext());
									}
								}
							}
						} else {
							Toast.makeText(
									getContext(),
									getResources().getString(
											R.string.message_enter_confirm_password),
									Toast.LENGTH_LONG).show();
							isError = true;
						}
					} else {
						Toast.makeText(
								getContext(),
								getResources().getString(
										R.string.message_enter_password),
								Toast.LENGTH_LONG).show();
						isError = true;
					}

				} else {
					Toast.makeText(
							getContext(),
							getResources().getString(
									R.string.message_enter_mobile_number),
							Toast.LENGTH_LONG).show();
					isError = true;
				}

			} else {
				Toast.makeText(getContext(),
						getResources().getString(R.string.message_enter_name),
						Toast.LENGTH_LONG).show();
				isError = true;
			}

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final static boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
		}
	}

	/**
	 * Shows a titleless dialog with gallery, camera and close choices. Each choice starts its
	 * chooser and then dismisses the dialog.
	 */
	public void addPhotoDialog() {
		final Dialog addPhotoDialog = new Dialog(this);
		addPhotoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		addPhotoDialog.setContentView(R.layout.dialog_add_photo);

		Window dialogWindow = addPhotoDialog.getWindow();
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

		LinearLayout galleryLinearLayout = (LinearLayout) dialogWindow.findViewById(R.id.galleryLinearLayout);
		TextView galleryTextView = (TextView) dialogWindow.findViewById(R.id.galleryTextView);
		
		TextView takeAPhotoTextView = (TextView) dialogWindow.findViewById(R.id.takeAPhotoTextView);
		
		galleryLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onClickOfGallery();
				addPhotoDialog.dismiss();
			}
		});

		LinearLayout takeAPhotoLinearLayout = (LinearLayout) dialogWindow
				.findViewById(R.id.takeAPhotoLinearLayout);

		takeAPhotoLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickOfCamera();
				addPhotoDialog.dismiss();
			}
		});

		Button closeButton = (Button) dialogWindow.findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addPhotoDialog.dismiss();
			}
		});

		addPhotoDialog.show();
	}

	/* On clicking the gallery option */
	protected void onClickOfGallery() {
		try {

			// 291: pick picture from gallery
			imageChooserManager = new ImageChooserManager(this, 291);
			// Registers this activity so the library reports its result through onImageChosen or
			// onError.
			imageChooserManager.setImageChooserListener(this);
			// choose launches the picker. Its result returns to onActivityResult, which must call
			// submit to finish processing.
			imageChooserManager.choose();

		} catch (ActivityNotFoundException e) {

			// Thrown when no app can handle the request; the tap then has no effect beyond the
			// printed trace.
			e.printStackTrace();
		}
	}

	/* On clicking the camera option */
	protected void onClickOfCamera() {
		try {

			// 294: capture picture with camera
			imageChooserManager = new ImageChooserManager(this, 294);
			imageChooserManager.setImageChooserListener(this);
			imageChooserManager.choose();

		} catch (ActivityNotFoundException e) {

			e.printStackTrace();
		}
	}

	public void displayDialog(String Message) {
		// Indeterminate spinner with no title, kept in the static tempDialog so the chooser
		// callbacks can dismiss it.
		tempDialog = ProgressDialog.show(this, "", Message, true);

	}

	/**
	 * Creates the app folders, fixes the thumbnail path and derives the original path by swapping
	 * the folder name. For example, <external>/ourSurat/Thumb/profilePic.jpg becomes
	 * <external>/ourSurat/Original/profilePic.jpg. Both files are deleted so a picture from an
	 * earlier sign-up does not carry over.
	 */
	private void initializeImagePath() {
		// Create the ourSurat folders in external storage.
		Utils.createDirectory(SignupActivity.this, "/ourSurat/");
		Utils.createDirectory(SignupActivity.this, "/ourSurat/Thumb/");
		Utils.createDirectory(SignupActivity.this, "/ourSurat/Original/");

		// Thumb path
		ThumbImagePath = Environment.getExternalStorageDirectory()
				+ "/ourSurat/Thumb/profilePic.jpg";
		// Original path
		bigImagePath = ThumbImagePath.replace("Thumb", "Original");

		// Delete thumbnail existing file if available
		Utils.deleteFileAtPath(ThumbImagePath);
		// Delete Original Bitmap file if available
		Utils.deleteFileAtPath(bigImagePath);
	}

	/**
	 * Handles two stages of the picture flow. A picked or captured photo is handed to
	 * ImageChooserManager, which answers through onImageChosen. The crop result carries the
	 * cropped bitmap, which is saved to disk and shown. Results with any other request code only
	 * reach super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		try {

			// Chooser results need RESULT_OK; a cancelled pick goes straight to super.
			if ((resultCode == RESULT_OK)
					&& (requestCode == 291 || requestCode == 294)) {
				try {
					// The spinner has to exist before submit, because onImageChosen dismisses
					// tempDialog without a null check.
					displayDialog("Processing image");
					// Uses the manager built in onClickOfGallery or onClickOfCamera. submit
					// processes the returned intent and calls back this listener.
					imageChooserManager.submit(requestCode, intent);

				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}

			else if (requestCode == CROP_IMAGE) {

				// The crop branch runs whatever the result code is. If there is no intent, the
				// exception is only printed and the previous picture stays in place.
				try {
					Bundle extras = intent.getExtras();

					if (extras != null) {

						// The cropped bitmap, requested as 200 by 200 with return-data in
						// openCropActivity.
						Bitmap bmp = extras.getParcelable(DATA);

						// Store big profile picture

						mypath = new File(bigImagePath);
						if (!mypath.exists())
							mypath.createNewFile();
						// bigImagePath was set to the chosen photo's file in onImageChosen, so the
						// cropped bitmap is written over that file as a quality-100 JPEG. The
						// finally block closes the stream even if compress throws.
						FileOutputStream mfOutputStream = new FileOutputStream(
								mypath);
						try {
							bmp.compress(Bitmap.CompressFormat.JPEG, 100, mfOutputStream);
							mfOutputStream.flush();
						} finally {
							mfOutputStream.close();
						}

						mypath = new File(bigImagePath);
						// This absolute path is what SignUpTask checks later and what UploadImage
						// sends as the file part.
						profileImageURL = mypath.getAbsolutePath();

						if (!mypath.exists())
							mypath.createNewFile();
						// Delete the temp file if present
						File myfilePath = new File(
								Environment.getExternalStorageDirectory()
										+ "/ourSurat/temp.jpg");

						// Removes a leftover temp image from the app folder if one exists.
						if (myfilePath.exists())
							myfilePath.delete();

						FileOutputStream thumbOutputStream = new FileOutputStream(
								new File(ThumbImagePath));

						// The thumbnail gets the same bitmap at the same quality, written to the
						// fixed Thumb path.
						bmp.compress(Bitmap.CompressFormat.JPEG, 100,
								thumbOutputStream);
						thumbOutputStream.flush();
						thumbOutputStream.close();

						profilePicture.setImageBitmap(bmp);

					}

				} catch (Exception e) {

					e.printStackTrace();

				}

			}

			super.onActivityResult(requestCode, resultCode, intent);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	protected void addNewUser() {
		// Each call starts a new SignUpTask; onSignUp only reaches it after validation and a
		// connectivity check.
		new SignUpTask().execute();
	}

	/**
	 * Sends the form to the sign-up service off the UI thread, then reads the JSON reply on the UI
	 * thread. A reply with flag true and data gives the user id the rest of the flow needs. A
	 * reply with flag false shows the server's error message when one is present.
	 */
	private class SignUpTask extends AsyncTask<Void, Void, String> {
		ProgressDialog loading;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// No dialog is shown if the activity is already finishing, so loading can stay
					// null; onPostExecute checks for that.
					if (!isFinishing())
						loading = ProgressDialog.show(getContext(), "",
								"Signup user...");
				}
			});

		}

		@Override
		protected String doInBackground(Void... params) {
			String response;

			String gender;
			if (genderMale) {
				gender = "M";
			} else {
				gender = "F";
			}

			// Name, area, password and email are sent as typed; only the mobile number is trimmed.
			response = OurSuratServices.signUpUser(nameEditText.getText()
					.toString(), gender, mobileEditText.getText().toString().trim(),
					areaTextView.getText().toString(), passwordEditText
							.getText().toString(), emailEditText.getText()
							.toString());

			Log.d("#######", response + " ");
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);

			// A null or empty reply, or one that is not valid JSON, gives the generic failure
			// toast. A reply without flag, or with flag true but no data, shows nothing.
			if (response != null && !response.equals("")) {
				try {
					JSONObject jsonobj = new JSONObject(response);
					if (jsonobj.has("flag")) {

						if (jsonobj.getBoolean("flag")) {

							if (jsonobj.has("data")) {

								// userId is kept on the activity because UploadImage,
								// AsyncTaskUpdateProfileUrl and push registration all read it
								// later.
								userId = jsonobj.getString("data");

								// With a saved picture the flow continues in UploadImage. Without
								// one it registers the device and goes straight to verification.
								if (profileImageURL != null
										&& !profileImageURL.equals("")) {
									new UploadImage().execute(profileImageURL,
											userId);

								} else {

									registerUserDevice();
									Intent intent = new Intent(
											SignupActivity.this,
											VerificationActivity.class);
									// This path starts VerificationActivity directly rather than
									// through showVerificationScreen, so the image folders are
									// left as they are.
									intent.putExtra("mobile", mobileEditText
											.getText().toString().trim());
									intent.putExtra("original_password",
											passwordEditText.getText()
													.toString().trim());

									startActivity(intent);
								}

							}
						} else {
							if (jsonobj.has("error")) {
								JSONObject errorObj = jsonobj
										.getJSONObject("error");

								if (errorObj.has("message")) {
									Utils.showToast(SignupActivity.this,
											errorObj.getString("message"));

								} else {
									Utils.showToast(
											SignupActivity.this,
											"Oops.. Something went wrong. Please try again later.");
								}

							} else {
								Utils.showToast(
										SignupActivity.this,
										"Oops.. Something went wrong. Please try again later.");
							}
						}
					}
				} catch (Exception ex) {

					ex.printStackTrace();
					Utils.showToast(SignupActivity.this, "Failed to sign up!");

				}

			} else {
				Utils.showToast(SignupActivity.this, "Failed to sign up!");
			}

			// The dialog is dismissed on every outcome, after any follow-up task has been started.
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}

		}

	}

	/**
	 * Uploads the saved picture as a multipart POST, with params[0] as the file path, and starts
	 * AsyncTaskUpdateProfileUrl on success. On failure it still registers the device and opens
	 * verification, with a toast saying the picture was not uploaded.
	 */
	private class UploadImage extends AsyncTask<String, Integer, String> {

		@SuppressLint("NewApi")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Clears the counters shared with CoutingOutputStream and updateProgress, so a second
			// upload starts its bar from zero.
			fileSizeToUpload = 0;
			progressDone = 0;
			fileSize = 0;
			fileSizeInKb = (float) 0;

			floatPercentage = 0;

			dialog = new ProgressDialog(getContext());
			dialog.setMessage("Uploading Profile Picture");
			dialog.setIndeterminate(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setProgress(0);
			// setProgressNumberFormat exists from API 11 on, and passing null hides the count text
			// beside the bar.
			if (Build.VERSION.SDK_INT >= 11) {
				dialog.setProgressNumberFormat(null);
			}
			dialog.show();

		}

		@Override
		protected String doInBackground(String... params) {

			String res = "";

			try {
				File inputFile = new File(params[0]);
				// If the file is missing, no request is made, and the empty result leads to the
				// failure path in onPostExecute.
				if (inputFile.exists()) {
					int indexExt = params[0].lastIndexOf('.');
					String ext = "";
					if (indexExt > 0) {
						ext = params[0].substring(indexExt + 1);
					}

					// writeTo is overridden to wrap the connection stream in CoutingOutputStream,
					// so each chunk the client writes advances the bar.
					MultipartEntity mp = new MultipartEntity(
							HttpMultipartMode.BROWSER_COMPATIBLE) {
						@Override
						public void writeTo(OutputStream outstream)
								throws IOException {
							super.writeTo(new CoutingOutputStream(outstream));
						}
					};

					JSONObject jsondata = new JSONObject();
					jsondata.put("anant_file_bucket_id",
							"YOUR_FILE_BUCKET_ID");
					jsondata.put("encoding ", "UTF-8");
					jsondata.put("type", "image");

					// The request carries a method name, a JSON params object and the file itself.
					mp.addPart("method", new StringBody("anant.file/add"));
					mp.addPart("params", new StringBody(jsondata.toString()));
					mp.addPart("file", new FileBody(new File(params[0]), "file"));

					Log.d("444444455", params[0] + "  ");

					// The full multipart length, boundaries and text parts included, is the 100%
					// mark. It is read before execute because updateProgress divides by
					// fileSizeInKb.
					fileSizeToUpload = mp.getContentLength();
					convertBytesIntoKiloBytes();
					System.out.println("Content lenght:-->"
							+ mp.getContentLength());

					HttpClient httpclient = new DefaultHttpClient();
					try {
						HttpPost httppost = new HttpPost(
								"http://files.platform.example/api/v0/");
						httppost.setEntity(mp);
						// execute writes the entity on this background thread, which is why
						// updateProgress posts its dialog changes to the UI thread.
						HttpResponse response = httpclient.execute(httppost);

						HttpEntity entity = response.getEntity();

						res = EntityUtils.toString(entity, "UTF-8");

						Log.d("rrrrrr", res + " ");

					} catch (Exception e) {
						e.printStackTrace();
						res = "";
					} finally {
						// Shuts down the client's connections whether the request succeeded or
						// threw.
						httpclient.getConnectionManager().shutdown();
					}

				}

			} catch (Exception ex) {

				ex.printStackTrace();
				res = "";
			}

			return res;

		}

		/**
		 * Only defers to super; the bar is driven by updateProgress rather than by published
		 * progress.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String res) {

			Debugger.logD("Response on Uploading Image in SignUp Activity:-->"
					+ res);

			if (res != null && !res.equals("")) {

				try {

					JSONObject jsonobj = new JSONObject(res);
					if (jsonobj.has("flag")) {

						// On success the bar is dismissed and the url and anant_file_id are passed
						// to AsyncTaskUpdateProfileUrl, which handles registration and
						// verification. A missing data object throws JSONException and falls to
						// the failure path.
						if (jsonobj.getBoolean("flag")) {

							publishProgress(100);
							try {
								if (dialog.isShowing()) {
									dialog.dismiss();
								}

							} catch (Exception e) {

								e.printStackTrace();

							}

							JSONObject dataObject = jsonobj
									.getJSONObject("data");

							String profileUrl = dataObject.getString("url");
							profileUrl = profileUrl.replace("\\", "");
							String anantFileId = dataObject
									.getString("anant_file_id");

							new AsyncTaskUpdateProfileUrl().execute(
									profileUrl, anantFileId);

						} else {
							registerUserDevice();
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							Utils.showToast(getContext(),
									"Profile Picture not uploaded, please try again later");

							showVerificationScreen();

						}

					} else {
						registerUserDevice();

						Utils.showToast(getContext(),
								"Profile Picture not uploaded, please try again later");

						showVerificationScreen();

					}

				} catch (JSONException e) {
					registerUserDevice();
					Utils.showToast(getContext(),
							"Profile Picture not uploaded, please try again later");

					e.printStackTrace();

					showVerificationScreen();

				}

			} else {
				registerUserDevice();

				Utils.showToast(getContext(),
						"Profile Picture not uploaded, please try again later");

				showVerificationScreen();

			}

			// This final dismiss covers the branches that did not already close the bar.
			try {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {

				e.printStackTrace();

			}
		}
	}

	/**
	 * Pass-through stream that counts bytes written into the activity's fileSize and reports
	 * progress in whole kilobytes.
	 */
	class CoutingOutputStream extends FilterOutputStream {
		CoutingOutputStream(OutputStream out) {
			super(out);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			// Single bytes are counted but do not move the bar.
			fileSize++;

			System.out.println("Written 1 byte");
		}

		@Override
		public void write(byte[] b) throws IOException {
			out.write(b);
			fileSize += b.length;

			// Reports this buffer's size in truncated KB, so 4096 bytes give 4 and 500 bytes give
			// 0.
			updateProgress((int) getKB(b.length));

			System.out.println("Written " + b.length + " bytes");

		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			fileSize += len;

			// Reports how many whole-KB boundaries this write crossed, so small writes still add
			// up. With 512-byte writes, going from 0 to 512 reports 0 and going from 512 to 1024
			// reports 1.
			updateProgress((int) getKB(fileSize) - (int) getKB(fileSize - len));
			System.out.println("Written " + len + " bytes");

		}
	}

	/**
	 * Wraps push registration for the current userId so that a failure never stops the move to
	 * verification.
	 */
	private void registerUserDevice() {
		try {
			registerUserForPushNotification(userId, getContext());

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Opens verification with the trimmed mobile number and password, then deletes the Thumb and
	 * Original folders once the picture step is over.
	 */
	private void showVerificationScreen() {
		Intent intent = new Intent(SignupActivity.this,
				VerificationActivity.class);
		intent.putExtra("mobile", mobileEditText.getText().toString().trim());
		intent.putExtra("original_password", passwordEditText.getText()
				.toString().trim());

		startActivity(intent);

		// Delete files
		Utils.deleteRecursive(new File(Environment
				.getExternalStorageDirectory() + "/ourSurat/Thumb/"));
		Utils.deleteRecursive(new File(Environment
				.getExternalStorageDirectory() + "/ourSurat/Original/"));
	}

	/**
	 * Reads the stream to its end in 1 KB chunks and returns every byte. The stream is left open
	 * for the caller to close.
	 */
	public byte[] readBytes(InputStream inputStream) throws IOException {
		// this dynamically extends to take the bytes you read
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

		// this is storage overwritten on each iteration with bytes
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		// we need to know how may bytes were read to write them to the
		// byteBuffer
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}

		// and then we can return the byte array.
		return byteBuffer.toByteArray();
	}

	/**
	 * Uses float division, so 1536 bytes give 1.5 rather than 1.
	 */
	private float getKB(int logicalBytes) {

		return (float) logicalBytes / 1024;
	}

	/**
	 * Must run before any write reaches updateProgress, since fileSizeInKb is the divisor there.
	 */
	private void convertBytesIntoKiloBytes() {
		fileSizeInKb = (float) fileSizeToUpload / 1024;
	}

	/**
	 * Turns i kilobytes into a share of fileSizeInKb and adds it to the running percentage. For
	 * example, with a 50 KB body, i = 4 adds 4*100/50 = 8%. The floored total is set on the bar
	 * from the UI thread. A floored value of exactly 100 is applied only once the running total
	 * exceeds 100.9; any other value is set directly.
	 */
	private void updateProgress(int i) {
		System.out.println("Uploaded Percentage:-->" + i * 100 / fileSizeInKb);
		floatPercentage = floatPercentage + (i * 100 / fileSizeInKb);
		final int progress = (int) (Math.floor(floatPercentage));
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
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
	 * Posts to the UI thread before touching the dialog or views. A chosen image replaces
	 * bigImagePath with its original file and opens the crop screen; a null image closes the
	 * spinner and shows a retry toast.
	 */
	@Override
	public void onImageChosen(final ChosenImage image) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (image != null) {
					// Relies on displayDialog having set tempDialog in onActivityResult before
					// submit.
					tempDialog.dismiss();
					bigImagePath = image.getFilePathOriginal();
					openCropActivity();
				} else {
					if (tempDialog != null && tempDialog.isShowing()) {
						tempDialog.dismiss();
					}
					Utils.showToast(getContext(),
							"Unable to get photo try again");
				}

			}
		});

	}

	/**
	 * Asks CropImage for a scaled, square 200 by 200 crop of bigImagePath, with the bitmap
	 * returned in the result data. The result comes back to onActivityResult under CROP_IMAGE.
	 */
	protected void openCropActivity() {

		Intent intent1 = new Intent(SignupActivity.this, CropImage.class);
		intent1.putExtra("image-path", bigImagePath);
		intent1.putExtra("outputX", 200);
		intent1.putExtra("outputY", 200);
		intent1.putExtra("aspectX", 1);
		intent1.putExtra("aspectY", 1);
		intent1.putExtra("return-data", true);
		intent1.putExtra("scale", true);

		startActivityForResult(intent1, CROP_IMAGE);

	}

	/**
	 * On chooser failure, closes the processing spinner if it is showing and asks the user to try
	 * again.
	 */
	@Override
	public void onError(String error) {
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

	/**
	 * Takes the user id and context as arguments and acts only when online. It stores the id on
	 * PushNotificationServerUtilities and checks GCM support and manifest setup. With no stored
	 * registration id it asks GCM to register; otherwise it sends the stored id to the app server
	 * on mRegisterTask. Any exception, including one from the GCM checks, is printed and
	 * registration is skipped.
	 */
	public static void registerUserForPushNotification(final String userId,
			final Context context) {

		try {

			if (Utils.isInternetConnected(context)) {
				PushNotificationServerUtilities.currentUserId = userId;
				GCMRegistrar.checkDevice(context);
				GCMRegistrar.checkManifest(context);

				final String regId = GCMRegistrar.getRegistrationId(context);
				Debugger.logE("regId " + regId);

				// GCMRegistrar.getRegistrationId returns an empty string when the device has no
				// stored id.
				if (regId.equals("")) {

					GCMRegistrar.register(context,
							"YOUR_GCM_SENDER_ID");
				} else {

					mRegisterTask = new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							// Sends the stored id to the server off the UI thread.
							PushNotificationServerUtilities
									.register(context, regId);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							// Clearing the static field marks that no registration is running, so
							// onDestroy has nothing to cancel.
							mRegisterTask = null;
						}
					};

					mRegisterTask.execute(null, null, null);

				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Saves the uploaded picture's url and file id against userId. It then registers the device
	 * and opens verification whatever the reply; only the toast depends on the reply.
	 */
	private class AsyncTaskUpdateProfileUrl extends
			AsyncTask<String, Void, String> {

		ProgressDialog loading;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (!isFinishing())

						loading = ProgressDialog.show(getContext(), "",
								"Saving user details...");
				}
			});

		}

		@Override
		protected String doInBackground(String... params) {
			String response;
			response = OurSuratServices.updateImageUrl(getContext(), userId,
					params[0], params[1]);

			Log.d("#######", response + " ");
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);

			try {
				if (loading != null && loading.isShowing()) {
					loading.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			registerUserDevice();

			// An empty reply shows no toast. A reply with flag false, without flag, or that is not
			// JSON shows the not-updated toast.
			if (response != null && !response.equals("")) {
				try {
					JSONObject jsonobj = new JSONObject(response);
					if (jsonobj.has("flag")) {
						if (!jsonobj.getBoolean("flag")) {
							Utils.showToast(getContext(),
									"User details not updated, please try again later");
						}
					}

					else {
						Utils.showToast(getContext(),
								"User details not updated, please try again later");
					}
				} catch (JSONException e) {
					Utils.showToast(getContext(),
							"User details not updated, please try again later");
					e.printStackTrace();
				}
			}

			showVerificationScreen();
		}

	}

}
