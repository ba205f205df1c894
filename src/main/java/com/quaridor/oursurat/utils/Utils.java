/*
 * Static helpers for an Android app: they tint views from a user-chosen palette entry, build small
 * custom dialogs, clear login state, check connectivity, format elapsed times, and read assets and
 * files. The palette arrays are static state that setColors loads from resources the first time a
 * tinting method finds colorCodes null. The palette index comes from the "color"
 * shared-preferences int, so that stored value must stay within the arrays' bounds. Several
 * theming methods wrap the chosen color and an 80%-brightness version in a StateListDrawable, so
 * pressed and focused states show the darker shade. Many helpers catch and print exceptions and
 * return an empty string, false, null or a placeholder instead of throwing.
 */
package com.quaridor.oursurat.utils;

import quaridor.oursurat.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quaridor.oursurat.DashboardActivity;
import com.quaridor.oursurat.LoginScreenActivity;
import com.quaridor.oursurat.adapters.CallSMSListAdapter;
import com.quaridor.oursurat.objects.AreaObject;
import com.quaridor.oursurat.objects.AreasObject;
import com.androidquery.service.MarketService;
import com.facebook.Session;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class Utils 
{
	/**
	 * Main palette from R.array.menu_colors, indexed by the saved color preference. It stays null
	 * until setColors runs, and the tinting methods use its null check to decide whether to load
	 * all four arrays.
	 */
	public static int[] colorCodes;
	/**
	 * Background palette from R.array.back_colors. It is loaded in the same setColors call as
	 * colorCodes, so a non-null colorCodes means this array is loaded as well.
	 */
	public static int[] backgroundColors;
	/**
	 * Loaded together with the other arrays from R.array.menu_colors_pressed.
	 */
	public static int[] colorCodesPressed;
	/**
	 * Loaded together with the other arrays from R.array.back_colors_pressed.
	 */
	public static int[] backgroundColorsPressed;
	
	/**
	 * Shared options for displayImage: loaded images are cached both in memory and on disk, so a
	 * repeated URL can be served without downloading it again.
	 */
	static DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();

	/**
	 * Captures the activity's whole window, crops away the rows above the content view, saves a
	 * JPEG copy through saveScreenshot and returns the cropped bitmap. ctx must be an Activity,
	 * otherwise the casts throw ClassCastException.
	 */
	public static Bitmap getWholeListViewItemsToBitmap(Context ctx) 
	{
		Bitmap bitmap = null;
		View v1 = ((Activity)ctx).getWindow().getDecorView();
		// The drawing cache must be enabled before getDrawingCache can return a bitmap. It is
		// turned off again only after the crop at the createBitmap call has been made from it.
		v1.setDrawingCacheEnabled(true);
		bitmap = v1.getDrawingCache();
	    Log.i("bitmap", "bmap:"+bitmap);
	    
	     // The y offset of the content area inside the decor view. Everything above it, such as
	     // the status bar, is dropped from the result.
	     int contentViewTop = 
	            ((Activity)ctx).getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();

	    // Copies from row contentViewTop to the bottom at full width. Example: a 720x1280 decor
	    // with the content starting at row 75 yields a 720x1205 bitmap.
	    Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, contentViewTop, bitmap.getWidth(), bitmap.getHeight()-contentViewTop, null, true);
	    v1.setDrawingCacheEnabled(false);
	    saveScreenshot(bitmap1);
	    return bitmap1;
	}
	
	/**
	 * Draws v into a new ARGB_8888 bitmap. width and height only size the bitmap; the view is laid
	 * out from its own LayoutParams width and height, so those must be real pixel sizes for the
	 * drawing to match.
	 */
	public static Bitmap loadBitmapFromView(View v, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); 
        Canvas c = new Canvas(b);
        v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
        v.draw(c);
        saveScreenshot(b);
        return b;
    }

	/**
	 * Compresses to JPEG at quality 40 in memory, then writes the bytes to a fixed "test.jpg" at
	 * the root of external storage. Each call replaces the previous file. I/O errors are printed
	 * and swallowed, so callers never learn whether the write worked.
	 */
	private static void saveScreenshot(Bitmap _bitmapScaled)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(); 
		_bitmapScaled.compress(Bitmap.CompressFormat.JPEG, 40, bytes);

		//you can create a new file name "test.jpg" in sdcard folder. 
		File f = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "test.jpg"); 
		try {
			f.createNewFile();
			FileOutputStream fo = new FileOutputStream(f);
			try {
				//write the bytes in file
				fo.write(bytes.toByteArray());
			} finally {
				// Runs even when write throws, so the file handle is released before the
				// IOException reaches the outer catch.
				fo.close();
			}
		} 
		catch (IOException e) {
			e.printStackTrace();
		} 
	}
	/**
	 * Reads the palette index from the preferences file "color", key "color". It defaults to 0,
	 * the first palette entry, and callers use it as an array index without a bounds check.
	 */
	private static int getSelectedColor(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("color", 0);
	    int color = prefs.getInt("color", 0); //0 is the default value.
		return color;
	}
	
	/**
	 * SRC_ATOP keeps the image's alpha and replaces its colors, so the icon's shape is drawn
	 * entirely in the selected palette color.
	 */
	public static void setImageViewColor(Context context, ImageView imageView)
	{
		if(colorCodes == null)
		{
			setColors(context);
		}
		
		int newColor = -1;
		newColor = colorCodes[getSelectedColor(context)];
		imageView.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
	}
	/**
	 * Applies the tint to the drawable object passed in; context is not read.
	 */
	public static void setDrawableColor(Context context, Drawable drawable, int color)
	{
		drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}
	
	/**
	 * Uses the background palette entry darkened to 80% brightness by getDarkColor, not a main
	 * palette color.
	 */
	public static void setImageViewColorLight(Context context, ImageView imageView)
	{
		if(colorCodes == null)
		{
			setColors(context);
		}
		int newColor = -1;
		newColor = getDarkColor(backgroundColors[getSelectedColor(context)]);
		imageView.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
	}
	/**
	 * Unlike the other setters, the palette index is passed in by the caller and not read from
	 * preferences.
	 */
	public static void setTextViewBackgroundColor(Context context, TextView textView, int colorPositionNumber)
	{
		if(colorCodes == null)
		{
			setColors(context);
		}
		textView.setBackgroundColor(colorCodes[colorPositionNumber]);
	}
	
	/**
	 * Tints the title bar and, if the screen has one, the search layout. titleBarLayout must exist
	 * in the content view; only the search layout is null-checked before use.
	 */
	public static void setTitleBackgroundColor(Activity activity)
	{
		View mainViewOfScreen = activity.findViewById(android.R.id.content);
		if(colorCodes == null)
		{
			setColors(activity);
		}
		View container = mainViewOfScreen.findViewById(R.id.titleBarLayout);
		setBackgroundColor(activity,container);
		
		//SEARCH PART//////////////
		container = null;
		container = mainViewOfScreen.findViewById(R.id.wholeSearchLayout);
		if(container != null)
		{
			setBackgroundColor(activity,container);
		}
	}
	
	/**
	 * Builds a new state-list drawable for each view in the loop, so no two views share a drawable
	 * or its state. Normal state uses the palette color and pressed or focused uses its 80%
	 * version.
	 */
	public static void setBackgroundColor(Context context,View ...conatinerview)
	{
		if(colorCodes == null)
		{
			setColors(context);
		}
		for (View layout : conatinerview) 
		{
			StateListDrawable drawable = Utils.createStateListDrable(null, 
					colorCodes[getSelectedColor(context)], 
					getDarkColor(colorCodes[getSelectedColor(context)]));
			// setBackground exists only from API 16. This branch reads DashboardActivity.apiLevel,
			// while setBackground below reads Build.VERSION.SDK_INT.
			if(DashboardActivity.apiLevel<16){
				layout.setBackgroundDrawable(drawable);
			}else{
				layout.setBackground(drawable);
			}
		}
	}
	
	/**
	 * Chooses between setBackground and the older setBackgroundDrawable by the running platform
	 * level.
	 */
	public static void  setBackground(View layout,Drawable drawable){
		if(Build.VERSION.SDK_INT >=16){
			layout.setBackground(drawable);
		}else{
			layout.setBackgroundDrawable(drawable);
		}
	}
	
	/**
	 * Changes the fill of the view's existing background in place. That background must be a
	 * GradientDrawable, such as a shape resource, or the cast throws ClassCastException.
	 */
	public static void setBackgroundViewColor(Context context, View layout)
	{
		if(colorCodes == null)
		{
			setColors(context);
		}
		GradientDrawable drawable = (GradientDrawable) layout.getBackground();
		drawable.setColor(colorCodes[getSelectedColor(context)]);
	}
	
	/**
	 * Normal state uses the palette color and pressed or focused uses its darkened form, e.g.
	 * 0xFFFF0000 becomes 0xFFCC0000 when pressed.
	 */
	public static void setBackgroundStateColor(Context context, View layout)
	{
		if(colorCodes == null)
		{
			setColors(context);
		}
		setBackStateColor(layout, 
				colorCodes[getSelectedColor(context)],
				getDarkColor(colorCodes[getSelectedColor(context)]));
	}
	/**
	 * Normal state is transparent. Only pressed or focused shows the background palette color,
	 * which suits rows that should look plain until they are touched.
	 */
	public static void setLightBackgroundStateColor(Context context, View layout)
	{
		if(colorCodes == null)
		{
			setColors(context);
		}
		setBackStateColor(layout, 
				Color.TRANSPARENT, 
				backgroundColors[getSelectedColor(context)]);
	}
	
	/**
	 * Shared by the state-color setters; it uses the same API 16 split as setBackgroundColor.
	 */
	private static void setBackStateColor(View layout,int firstColor,int secondColor){
		StateListDrawable drawable = Utils.createStateListDrable(null, firstColor, secondColor);
		if(DashboardActivity.apiLevel>=16){
			layout.setBackground(drawable);
		}else{
			layout.setBackgroundDrawable(drawable);
		}	
	}
	
	/**
	 * A plain background color from the background palette, with no pressed or focused state.
	 */
	public static void setBackgroundColorLight(Context context, View layout)
	{
		if(colorCodes == null)
		{
			setColors(context);
		}
		layout.setBackgroundColor(backgroundColors[getSelectedColor(context)]);
	}
	
	/**
	 * context must be an Activity whose layout has mainLayout containing locationImageView. The
	 * layout gets the background-palette state list and the icon gets the main palette tint.
	 */
	public static void setMainLayoutColor(Context context)
	{
		View layout = ((Activity)context).findViewById(R.id.mainLayout);
		Utils.setListViewBackgroundColor(context, layout);
		Utils.setImageViewColor(context, (ImageView)layout.findViewById(R.id.locationImageView));
	}
	/**
	 * Same as the overload above, but the caller supplies the layout, so it also works for views
	 * outside an activity's content.
	 */
	public static void setMainLayoutColor(Context context , View layout)
	{
		Utils.setListViewBackgroundColor(context, layout);
		Utils.setImageViewColor(context, (ImageView)layout.findViewById(R.id.locationImageView));
	}
	
	
	
	/**
	 * Sets each view's text color to the selected palette color. Views that are not TextViews are
	 * skipped without error.
	 */
	public static void setTextColor(Context context,View ...textViews)
	{
		if(colorCodes == null)
		{
			setColors(context);
		}
		for (View v : textViews) 
		{
			// Button, EditText, RadioButton and CheckBox all extend TextView, so they are matched
			// by this check as well.
			if(v instanceof TextView)
			{
				((TextView)v).setTextColor(colorCodes[getSelectedColor(context)]);
			}
			else if(v instanceof Button)
			{
				((Button)v).setTextColor(colorCodes[getSelectedColor(context)]);
			}
			else if(v instanceof EditText)
			{
				((EditText)v).setTextColor(colorCodes[getSelectedColor(context)]);
			}
			else if(v instanceof RadioButton)
			{
				((RadioButton)v).setTextColor(colorCodes[getSelectedColor(context)]);
			}
			else if(v instanceof CheckBox)
			{
				((CheckBox)v).setTextColor(colorCodes[getSelectedColor(context)]);
			}
		}
	}
	
	/**
	 * Gives list rows the background palette color normally and its 80% darker form while pressed
	 * or focused.
	 */
	public static void setListViewBackgroundColor(Context context, View view)
	{
		if(colorCodes == null)
		{
			setColors(context);
		}
		setBackStateColor(view,
				backgroundColors[getSelectedColor(context)],
				getDarkColor(backgroundColors[getSelectedColor(context)]));
	}
	
	/**
	 * A StateListDrawable uses the first state set that matches. The empty set matches every
	 * state, so it must be added last or the pressed and focused colors never show. A non-null
	 * states argument is appended to.
	 */
	private static StateListDrawable createStateListDrable(StateListDrawable states, int normalColor, int pressedColor)
	{
		if(states == null)
		{
			states = new StateListDrawable();
		}
		states.addState(
				new int[]{android.R.attr.state_pressed},
				new ColorDrawable(pressedColor));
		states.addState(
				new int[]{android.R.attr.state_focused},
				new ColorDrawable(pressedColor));
		states.addState(
				new int[]{},
				new ColorDrawable(normalColor));
		return states;
	}

	/**
	 * Loads all four palettes in one step. colorCodes serves as the "already loaded" flag for the
	 * others.
	 */
	private static void setColors(Context context)
	{
		colorCodes = context.getResources().getIntArray(R.array.menu_colors);
		backgroundColors = context.getResources().getIntArray(R.array.back_colors);
		colorCodesPressed = context.getResources().getIntArray(R.array.menu_colors_pressed);
		backgroundColorsPressed = context.getResources().getIntArray(R.array.back_colors_pressed);
	}
	/**
	 * Multiplies the HSV value by 0.8 and keeps hue and saturation. Example: red 0xFFFF0000 has
	 * value 1.0, which becomes 0.8, giving 0xFFCC0000. HSVToColor(float[]) returns a fully opaque
	 * color, so the input's alpha is not kept.
	 */
	public static int getDarkColor(int color)
	{
	    float[] hsv = new float[3]; 
	    Color.colorToHSV(color, hsv);
	    hsv[2] *= 0.8f; // value component
	    color = Color.HSVToColor(hsv);
	    return color;
	}
	/**
	 * Moves the value 20% of the way toward full brightness. Example: a value of 0.5 becomes 1 -
	 * 0.8 * 0.5 = 0.6.
	 */
	public static int getLightColor(int color)
	{
	    float[] hsv = new float[3]; 
	    Color.colorToHSV(color, hsv);
	    hsv[2] = 1 - 0.8f * (1-hsv[2]); // value component
	    color = Color.HSVToColor(hsv);
	    return color;
	}
	/**
	 * colorPercent is a fraction, not a percent: 0.5 halves the brightness value and 1.0 leaves it
	 * unchanged.
	 */
	public static int getColor(int color,float colorPercent)
	{
	    float[] hsv = new float[3]; 
	    Color.colorToHSV(color, hsv);
	    hsv[2] *= colorPercent; // value component
	    color = Color.HSVToColor(hsv);
	    return color;
	}
	/**
	 * percentage runs from 0 to 100 and closes that share of the gap to full brightness. Example:
	 * a value of 0.6 with 50 becomes 0.6 + 0.5 * 0.4 = 0.8.
	 */
	public static int lightterByPercent(int color,float percentage)
	{
	    float[] hsv = new float[3]; 
	    Color.colorToHSV(color, hsv);
	    hsv[2] += ((percentage/100) * (1 - hsv[2])); // value component
	    color = Color.HSVToColor(hsv);
	    return color;
	}

	/**
	 * Clears the login keys, opens the login screen, signs out of Facebook and Google and finishes
	 * the current screen. context must be an Activity for the final cast.
	 */
	public static void logOut(Context context)//oursurat_user_id,isLogin,userType,userIdForSocialMedia
	{
		SharedPreferences sharedPrefSettings = context.getSharedPreferences(Constants.SHARED_PREF_SETTINGS, 0);
		SharedPreferences.Editor sharedPrefEdit = sharedPrefSettings.edit();
		
		// The editor applies all removals before any puts at commit time, whatever the call order.
		// So isLogin ends up stored as false even though it is also removed below. commit writes
		// synchronously, so the login screen reads the cleared values.
		sharedPrefEdit.putBoolean("isLogin", false);
		sharedPrefEdit.remove("userType");
		sharedPrefEdit.remove("userIdForSocialMedia");
		sharedPrefEdit.remove("oursurat_user_id");
		sharedPrefEdit.remove("isLogin");
		sharedPrefEdit.commit();
		
		Intent intent = new Intent(context,LoginScreenActivity.class);
		context.startActivity(intent);
		
		// Both sign-outs catch their own exceptions, so a failure there cannot stop finish from
		// running.
		logoutFromFacebook();
		logoutFromGmail(context,sharedPrefSettings);
		((Activity)context).finish();
	}
	
	/**
	 * Clears the stored Google credentials, then removes all WebView cookies. The two parts are in
	 * separate try blocks, so cookies are still cleared when clearing the credentials throws.
	 */
	private static void logoutFromGmail(Context context,SharedPreferences preferences)
	{
		try{
			com.quaridor.oursurat.googleplus.SharedPreferencesCredentialStore authStore = com.quaridor.oursurat.googleplus.SharedPreferencesCredentialStore.getInstance(preferences);
			 authStore.clearCredentials(preferences);
		}catch (Exception e) {
			e.printStackTrace();
		}
		try{
			// CookieSyncManager.createInstance must run before CookieManager is used on older
			// platform versions.
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Closes the active session and deletes its cached token, then clears the active session so
	 * later getActiveSession calls return null.
	 */
	private static void logoutFromFacebook()
	{
		try{
			if(Session.getActiveSession()!=null)
			{
				com.facebook.Session.getActiveSession().closeAndClearTokenInformation();
			}
			Session.setActiveSession(null);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Passes the activity to MarketService and starts its version check.
	 */
	public static void service_version_auto(Activity activity){
		MarketService ms=new MarketService(activity);
    	ms.checkVersion();
	}
	
	/**
	 * Loads the URL into the ImageView through the Universal Image Loader singleton. The progress
	 * bar is visible while the image loads and hidden on success, failure or cancel. A null or
	 * empty URL does nothing and leaves the progress bar as it was.
	 */
	public static void displayImage(Context mContext,String profileUrl,final ImageView userProfileImage,final ProgressBar progressBar){
		if(profileUrl!=null && !profileUrl.equalsIgnoreCase("")){
			// If init or displayImage throws, the catch hides the progress bar so a spinner is not
			// left showing.
			try{
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
				
				imageLoader
				.displayImage(profileUrl,
				userProfileImage, defaultOptions,new SimpleImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progressBar.setVisibility(View.VISIBLE);
						super.onLoadingStarted(imageUri, view);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						progressBar.setVisibility(View.GONE);
						super.onLoadingComplete(imageUri, view, loadedImage);
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						progressBar.setVisibility(View.GONE);
						super.onLoadingFailed(imageUri, view, failReason);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						progressBar.setVisibility(View.GONE);
						super.onLoadingCancelled(imageUri, view);
					}
				});
			}catch(Exception e){e.printStackTrace();progressBar.setVisibility(View.GONE);}
		}
	}
	
	/**
	 * A count above zero shows the count and the average, formatted with "#.00": 4.5 shows as
	 * "4.50" and 0.75 as ".75", because the integer digit is optional. A count of zero or less
	 * blanks the fields and shows "Not Rated".
	 */
	public static void setRatingsDetails(View layout,int totalRatingCount,double averageRating)
	{
		TextView totalRatingCountTextView = (TextView)layout.findViewById(R.id.totalRatingsCountTextView);
		TextView averageRatingTextView = (TextView)layout.findViewById(R.id.averageRatingTextView);
		TextView notRatedYetTextView = (TextView)layout.findViewById(R.id.notRatedYetTextView);
		TextView byTextView = (TextView)layout.findViewById(R.id.byTextView);
		TextView peopleTextView = (TextView)layout.findViewById(R.id.peopleTextView);
		if(totalRatingCount > 0)
		{
			totalRatingCountTextView.setText(new StringBuilder().append(totalRatingCount).toString());
			DecimalFormat decimalFormat = new DecimalFormat("#.00");
			String formatedRating = decimalFormat.format(averageRating);
			averageRatingTextView.setText(formatedRating);
			byTextView.setText("by");
			peopleTextView.setText("people");
			notRatedYetTextView.setText("Rated");
		}
		else
		{
			totalRatingCountTextView.setText("");
			averageRatingTextView.setText("");
			byTextView.setText("");
			peopleTextView.setText("");
			notRatedYetTextView.setText("Not Rated");
		}
	}
	/**
	 * Shows the saved full name and, if there is one, loads the saved profile picture. Missing
	 * keys yield the string "-1".
	 */
	public static void showOwnUserNameAndImage(Context context,TextView ownUserNameTextView,ImageView ownUserImageView,ProgressBar ownImageProgressBas)
	{
		SharedPreferences sharedPrefSettings = context.getSharedPreferences(Constants.SHARED_PREF_SETTINGS, 0);
		String userName = sharedPrefSettings.getString("fullName", "-1");
		ownUserNameTextView.setText(userName);
		String profileUrl=sharedPrefSettings.getString("profileUrl", "-1");
		if(profileUrl!=null && !profileUrl.equalsIgnoreCase(""))
		{
			Utils.displayImage(context, profileUrl, ownUserImageView, ownImageProgressBas);
		}
	}
	/**
	 * Short toast centered on screen. Any exception from making or showing it is printed and
	 * swallowed.
	 */
	public static void showToast(Context context,String message){
		Toast toastMessage;
		
		try{
			toastMessage=Toast.makeText(context, message, Toast.LENGTH_SHORT);
			toastMessage.setGravity(Gravity.CENTER, 0, 0);
			toastMessage.show();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Same as showToast, but uses LENGTH_LONG.
	 */
	public static void showToastLong(Context context,String message){
		Toast toastMessage;
		
		try{
			toastMessage=Toast.makeText(context, message, Toast.LENGTH_LONG);
			toastMessage.setGravity(Gravity.CENTER, 0, 0);
			toastMessage.show();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * First checks network types 0 and 1 (mobile and Wi-Fi); only the CONNECTED state counts as
	 * connected there.
	 */
	public static boolean isInternetConnected(Context mContext) {
		boolean isConnected = false;
	        ConnectivityManager connec =(ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	        try  
	        {
	        	
		        // getNetworkInfo returns null on a device that lacks one of these radios. The
		        // resulting exception goes to the catch, which falls back to the active network
		        // and also accepts the connecting state.
		        if ( connec.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTED ||
		        		connec.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTED ) 
		        {
		        	
		        	Debugger.logE("connected");
		            isConnected=true;
		        }else {
		        	Debugger.logE("Notconnected");
		        }
	        }
	        catch(Exception e) {
	          
	        	Debugger.logE("connect exception"+e.toString());
	          e.printStackTrace();
	          
	          ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		        // test for connection
		        if (cm.getActiveNetworkInfo() != null 
		             && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
		           
		            isConnected=true;
		        }
	          
	          
	        }               
	        return isConnected;
	    }
	
	/**
	 * Returns the stored language index, or 2 when the setting has never been saved.
	 */
	public static int getCurrentlySelectedLanguage(Context context)
	{
		SharedPreferences sharedPrefSettings = context.getSharedPreferences(Constants.SHARED_PREF_SETTINGS, 0);
		int selectedLanguage = sharedPrefSettings.getInt("SelectedLanguage", 2);
		
		return selectedLanguage;
	}
	
	/**
	 * Loads the font file from assets on every call with no caching. The file must exist in assets
	 * or Typeface.createFromAsset throws.
	 */
	public static Typeface getTypefaceShruti(Context context)
	{
		return Typeface.createFromAsset(context.getAssets(), "shruti.ttf");
	}
	
	/**
	 * Loads the regular-weight font from assets on every call.
	 */
	public static Typeface getTypefaceMyraidProRegular(Context context)
	{
		return Typeface.createFromAsset(context.getAssets(), "MyriadPro-Regular.ttf");
	}
	
	/**
	 * Loads the semibold font from assets on every call.
	 */
	public static Typeface getTypefaceMyraidProSemibold(Context context)
	{
		return Typeface.createFromAsset(context.getAssets(), "MyriadPro-Semibold.ttf");
	}
	/**
	 * Walks the view tree depth-first, detaching each background drawable's callback and then
	 * emptying each ViewGroup. Detaching the callbacks lets the drawables drop their link back to
	 * the views. Only backgrounds are handled, not image or compound drawables.
	 */
	public static void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		try{
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				// AdapterView.removeAllViews throws UnsupportedOperationException, so
				// adapter-backed groups keep their children.
				if (!(view instanceof AdapterView<?>)) 
					((ViewGroup) view).removeAllViews();
			}
		}catch(Exception ex){ex.printStackTrace();}
		
	}
	
	
	/**
	 * path is added straight onto the external storage root, so it must start with a separator,
	 * e.g. "/photos". mkdir creates only the last level. The method returns true only when the
	 * directory was just created, and false both when it already exists and when creation fails.
	 */
	public static Boolean createDirectory(Context context,String path){
		File direct = new File(Environment.getExternalStorageDirectory()+path);

		if(!direct.exists()) {
		    if(direct.mkdir()) {
		        //directory is created;
		    	return true;

		    }
		    else{
		    	return false;
		    }

		}else {
			return false;
		}
	}
	
	/**
	 * Returns File.delete's result, which is false for a missing path or a non-empty directory.
	 */
	public static Boolean deleteFileAtPath(String path){
		
		File file = new File(path);
		boolean result = file.delete();
		return result;
	}
	
	/**
	 * Deletes children before their parent, because a directory can only be deleted once it is
	 * empty. The results of delete are ignored.
	 */
	public static void deleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles()){
	            deleteRecursive(child);
	        }

	    fileOrDirectory.delete();

	}
	
	/**
	 * date is treated as Unix seconds and compared with the current time in seconds; any fraction
	 * is dropped by longValue. Example: a timestamp 90 seconds old gives a difference of 90, which
	 * is shown as "1 min ago".
	 */
	public static String getTimeDifferenceInWordsAgoSinceNow(Number date)
	{
		Double temp = new Double(date.doubleValue());
		
		long currentSeconds = (long) (System.currentTimeMillis()/1000);
		long lastUpdatedTimeSeconds = Double.valueOf(temp.doubleValue()).longValue();
		long difference = (currentSeconds - lastUpdatedTimeSeconds);
		String timeAgo; 
		timeAgo = getTimeDifferenceInWordsAgo(difference);
		return timeAgo;
	}
	/**
	 * Every unit is derived by integer division, with a 30-day month and a 12-month (360-day)
	 * year. The largest unit that is at least 1 wins. Example: 100000 seconds gives 27 hours and 1
	 * day, so the result is "1 day ago".
	 */
	public static String getTimeDifferenceInWordsAgo(long difference)
	{
		int minutes, hours, days, months, years;
		minutes = 0;
		hours = 0;
		days = 0;
		months = 0;
		years = 0;
		// Negative differences, i.e. future times, are made positive, so they are worded exactly
		// like past ones.
		if(difference  <0) difference = difference * -1;
		minutes = (int) (difference/60);
		hours = (int) (difference/3600);
		days = hours / 24;
		months = days / 30;
		// Example: 400 days of seconds gives 13 months and 1 year, so the result is "1 yr ago".
		// Anything under 60 seconds falls through to "Just Now...".
		years = months / 12;
		String formattedString;
		
		if(years >=1)
		{
			if(years == 1)
			{
				formattedString = new StringBuilder().append(years).append(" yr ago").toString(); 
			}
			else
			{
				formattedString = new StringBuilder().append(years).append(" yrs ago").toString();
			}
		}
		else if(months >=1)
		{
			if(months == 1)
			{
				formattedString = new StringBuilder().append(months).append(" month ago").toString(); 
			}
			else
			{
				formattedString = new StringBuilder().append(months).append(" months ago").toString();
			}
		}
		else if(days >=1)
		{
			if(days == 1)
			{
				formattedString = new StringBuilder().append(days).append(" day ago").toString(); 
			}
			else
			{
				formattedString = new StringBuilder().append(days).append(" days ago").toString();
			}
		}
		else if(hours >=1)
		{
			if(hours == 1)
			{
				formattedString = new StringBuilder().append(hours).append(" hr ago").toString(); 
			}
			else
			{
				formattedString = new StringBuilder().append(hours).append(" hrs ago").toString();
			}
		}
		else if(minutes >=1)
		{
			if(minutes == 1)
			{
				formattedString = new StringBuilder().append(minutes).append(" min ago").toString(); 
			}
			else
			{
				formattedString = new StringBuilder().append(minutes).append(" mins ago").toString();
			}
		}
		else if(difference>= 1)
		{
			formattedString = "Just Now...";
			
		}
		else
		{
			formattedString = "Just Now...";
		}
		return formattedString;
	}
	/**
	 * Trims every number and changes the caller's list in place before showing it. A null or empty
	 * list skips that loop, but the dialog is still built and shown with that list.
	 */
	public static void showCallSMSOptionsDialog(Context context, ArrayList<String> contactsArray)
	{
		Debugger.logE("contactsArray "+contactsArray);
		if(contactsArray!=null && contactsArray.size()>0){
		
		for(int i=0;i<contactsArray.size();i++){
			String contact=contactsArray.get(i).trim();
			Debugger.logE("contact "+contact.length());
			// seven-digit numbers get the local area code prefixed
			if(contact.length()==7){
				Debugger.logE("add");
				// Uses a fixed four-character prefix, so a seven-character entry becomes eleven
				// characters.
				contact="0261"+contact;
			}
			contactsArray.set(i, contact);
		}
		}
		Debugger.logE("contactsArray2 "+contactsArray);
		final Dialog callSMSListViewDialog = new Dialog(context);
		// requestWindowFeature must come before setContentView, otherwise the platform throws once
		// content has been added.
		callSMSListViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		callSMSListViewDialog.setContentView(R.layout.call_sms_list_view);
		Window window = callSMSListViewDialog.getWindow();
		// A transparent window background lets the layout's own shape and corners show instead of
		// the default dialog frame.
		window.setBackgroundDrawableResource(android.R.color.transparent);
		TextView textView = (TextView)window.findViewById(R.id.titleTextView);
		textView.setText("Select Number");
		Button closeButton = (Button)window.findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(callSMSListViewDialog!=null&&callSMSListViewDialog.isShowing())
					callSMSListViewDialog.dismiss();
			}
		});
		Utils.setBackgroundColor(context, window.findViewById(R.id.titleBarLayout));
		ListView menuListView = (ListView)window.findViewById(R.id.menuListView);
		// Each listed number's actions are handled by CallSMSListAdapter, not by this dialog.
		CallSMSListAdapter dialogListAdapter = new CallSMSListAdapter(context, contactsArray);
		menuListView.setAdapter(dialogListAdapter);
		callSMSListViewDialog.show();
	}
	
	/**
	 * YES closes the dialog and opens a chooser for an ACTION_SEND intent addressed to the single
	 * given address, with an empty subject and body. NO only closes the dialog. The YES button and
	 * the title are tinted with the palette.
	 */
	public static void showEmailConfirmationDialog(final Context context,final String emailAddressToSend)
	{
		final Dialog emailConfirmationDialog = new Dialog(context);
		emailConfirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		emailConfirmationDialog.setContentView(R.layout.dialog_alert_view);
		Window window = emailConfirmationDialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		TextView titleTextView = (TextView)window.findViewById(R.id.titleTextView);
		titleTextView.setText("Email");
		TextView description = (TextView)window.findViewById(R.id.dialogDescription);
		description.setText("Are you sure, you want to send email to '"+emailAddressToSend+"'?");
		Button negativeButton = (Button)window.findViewById(R.id.dialogNegativeButton);
		negativeButton.setText("NO");
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) 
			{
				if(emailConfirmationDialog!=null&&emailConfirmationDialog.isShowing())
					emailConfirmationDialog.dismiss();
			}
		});
		Button positiveButton = (Button)window.findViewById(R.id.dialogPositiveButton);
		positiveButton.setText("YES");
		setBackgroundColor(context, positiveButton);
		setTextColor(context, titleTextView);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) 
			{
				if(emailConfirmationDialog!=null&&emailConfirmationDialog.isShowing())
					emailConfirmationDialog.dismiss();
				Intent email = new Intent(Intent.ACTION_SEND);
			      email.setType("plain/text");  
			      email.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddressToSend});  
			      email.putExtra(Intent.EXTRA_SUBJECT, "");  
			      email.putExtra(Intent.EXTRA_TEXT, "");  
			      context.startActivity(Intent.createChooser(email, "Send Email"));  
			}
		});
		
		emailConfirmationDialog.show();
	}
	/**
	 * The positive button closes the dialog and opens the system location-source settings; the
	 * negative one only closes it.
	 */
	public static void showEnableGPSServiceDialog(final Context context)
	{
		final Dialog enableGPSServiceDialog = new Dialog(context);
		enableGPSServiceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		enableGPSServiceDialog.setContentView(R.layout.dialog_alert_view);
		Window window = enableGPSServiceDialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		TextView textView = (TextView)window.findViewById(R.id.titleTextView);
		textView.setText("Enable Location Service");
		TextView description = (TextView)window.findViewById(R.id.dialogDescription);
		description.setText("Please enable the 'Google Location Service' first. It will help us to track your current location.");
		Button negativeButton = (Button)window.findViewById(R.id.dialogNegativeButton);
		negativeButton.setText("Cancel");
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) 
			{
				if(enableGPSServiceDialog!=null&&enableGPSServiceDialog.isShowing())
					enableGPSServiceDialog.dismiss();
			}
		});
		Button positiveButton = (Button)window.findViewById(R.id.dialogPositiveButton);
		positiveButton.setText("Location Settings");
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) 
			{
				if(enableGPSServiceDialog!=null&&enableGPSServiceDialog.isShowing())
					enableGPSServiceDialog.dismiss();
				Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				context.startActivity(intent);
			}
		});
		
		enableGPSServiceDialog.show();
	}
	/**
	 * Shows the given title and text. SHARE closes the dialog and sends the text as plain text,
	 * prefixed with a newline and with a fixed subject, through a chooser.
	 */
	public static void showShareDialog(final Context context,String titleString,final String descriptionString)
	{
		final Dialog shareDialog = new Dialog(context);
		shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		shareDialog.setContentView(R.layout.dialog_alert_view);
		Window window = shareDialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		TextView titleTextView = (TextView)window.findViewById(R.id.titleTextView);
		titleTextView.setText(titleString);
		TextView description = (TextView)window.findViewById(R.id.dialogDescription);
		description.setText(descriptionString);
		Button negativeButton = (Button)window.findViewById(R.id.dialogNegativeButton);
		negativeButton.setText("OK");
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) 
			{
				if(shareDialog != null && shareDialog.isShowing())
				{
					shareDialog.dismiss();
				}
			}
		});
		Button positiveButton = (Button)window.findViewById(R.id.dialogPositiveButton);
		positiveButton.setText("SHARE");
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) 
			{
				if(shareDialog != null && shareDialog.isShowing())
				{
					shareDialog.dismiss();
				}
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Source : OurSurat");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n"+descriptionString);
				context.startActivity(Intent.createChooser(sharingIntent, "Share via..."));          
			}
		});
		shareDialog.show();
	}
	
	
	  /**
	   * Accepted phone-number formats. matches() must match the whole string, so, for example,
	   * "1234567890", "+12-1234567890" and "123 456 7890" each pass one of these patterns.
	   */
	  public static enum MsisdnRegex 
	  {
	    PATTERN_1("[+]?[0-9]{10}"),
	    PATTERN_2("^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{4})$"), //esempio: 604 575 8888
	    PATTERN_3("[0-9]{10}"), //E164 ma non vuole il carattere + e  non puo' accettare un caratteri separatori.
	    PATTERN_4("[+]?[0-9]{2}[-][0-9]{10}"),
	    PATTERN_5("[+]?[0-9]{12}"),
	    PATTERN_6("[0-9]{13}");

	    String pattern = "";

	    MsisdnRegex(String paramString)
	    {
	      this.pattern = paramString;
	    }

	    public String getPattern()
	    {
	      return this.pattern;
	    }

	    /**
	     * Returns true as soon as any pattern fully matches, trying them in declaration order.
	     * paramString must not be null, because matcher throws NullPointerException for null
	     * input.
	     */
	    public static boolean isValidMsisdn(String paramString)
	    {
	      boolean str = false;
	      for (MsisdnRegex regex : values())
	      {
	        if (Pattern.compile(regex.getPattern()).matcher(paramString).matches())
	        {
	          str = true;
	          break;
	        }
	      }
	      return str;
	    }
	  }
	  
	  /**
	   * Returns the MD5 digest of the string's default-charset bytes as 32 lowercase hex
	   * characters, or an empty string if MD5 is unavailable.
	   */
	  public static String getMD5Password(String oldPassword)
	  {
		  String newPassword = "";
		  try{
		        MessageDigest md = MessageDigest.getInstance("MD5");
		        md.update(oldPassword.getBytes());
		        byte[] bytes = md.digest();
		        StringBuilder sb = new StringBuilder();
		        for(int i=0; i< bytes.length ;i++)
		        {
		            // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1,
		            // which keeps a leading zero. Example: byte 0x0a becomes 0x10a, then "10a",
		            // then "0a".
		            sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
		        }
		        newPassword = sb.toString();
		    }
		    catch (NoSuchAlgorithmException e)
		    {
		    	e.printStackTrace();
		    }
		  return newPassword;
	  }
	  
	  /**
	   * Returns the telephony device id. A null id, an empty id or any exception all produce the
	   * fixed text "No DeviceId", so callers always get a non-null string.
	   */
	  public static String getDeviceId(Context c) 
	    { 
	        String deviceId = null;
	        
	        try 
	        { 
		        TelephonyManager telephonyManager = ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)); 
		        deviceId = telephonyManager.getDeviceId();
		        
		        if (deviceId == null) 
		        { 
		        	deviceId ="No DeviceId";
		        } 
		        else if(deviceId.length()<=0)
		        {
		        	deviceId ="No DeviceId";
		        }
	        }
	        catch (Exception e) 
	    	{ 
	        	e.printStackTrace();
	        	deviceId ="No DeviceId";
	    	} 
	        
	        return deviceId;
	 }
	  
	  /**
	   * Centered long toast with a fixed no-connection text. Exceptions are printed and swallowed.
	   */
	  public static void showNoInternetConnectionToastMessage(Context context)
	  {
		  try
		  {
			  Toast toastMessage;
			  toastMessage = Toast.makeText(context, "No Internet Connection", Toast.LENGTH_LONG);
			  toastMessage.setGravity(Gravity.CENTER, 0, 0);
			  toastMessage.show();
		  }
		  catch (Exception e) 
		  {
			  e.printStackTrace();
		  }
	  }
	  
	  /**
	   * Centered long toast with a fixed generic error text. Exceptions are printed and swallowed.
	   */
	  public static void showSomethingWentWrongToastMessage(Context context)
	  {
		  try
		  {
			  Toast toastMessage;
			  toastMessage = Toast.makeText(context, "Oops.. Something went wrong", Toast.LENGTH_LONG);
			  toastMessage.setGravity(Gravity.CENTER, 0, 0);
			  toastMessage.show();
		  }
		  catch (Exception e) 
		  {
			  e.printStackTrace();
		  }
	  }
	  
	  /**
	   * Reads the bundled areas.json and parses it into AreaObject entries. Any failure is printed
	   * and the method returns null, so callers must check for null.
	   */
	  public static ArrayList<AreaObject> getAllAreas(Context context)
	  {
		  ArrayList<AreaObject> areas = null;
		  try 
	        {
	          InputStream is = context.getAssets().open("areas.json");
	          int size = is.available();
	         // The buffer is sized from available() and filled by a single read. The bytes are
	         // decoded with the platform default charset.
	         byte[] buffer = new byte[size];
	         is.read(buffer);
	         is.close();
	         String json = new String(buffer);
	         Gson gson = new Gson();
	         // The anonymous TypeToken subclass keeps the generic element type, so Gson creates
	         // AreaObject elements and not generic maps.
	         Type type = new TypeToken<ArrayList<AreaObject>>() {}.getType();
	         areas = gson.fromJson(json, type);
	        }
	        catch (IOException ex) 
	        {
	            ex.printStackTrace();
	        }
	        catch(Exception e)
	        {
	        	e.printStackTrace();
	        }
	     return areas;
	  }
	  
	  /**
	   * Inserts areas in list order and stops at the first failed insert, returning false. Rows
	   * inserted before the failure stay in the table. An empty list returns true.
	   */
	  public static boolean saveAllAreas(Context context,ArrayList<AreasObject> areas)
	  {
		  boolean added = true;
		  for(AreasObject area : areas)
		  {
			  added = addNewArea(context,area.getOursurat_area_id(), area.getArea(), area.getParent());
			  if(!added)
			  {
				  break;
			  }
		  }
		  return added;
	  }
	  /**
	   * Builds matching column and value lists, where index i of one pairs with index i of the
	   * other, and inserts one table_area row. Returns false on a failed insert or on an
	   * exception.
	   */
	  protected static boolean addNewArea(final Context context,String areaId,String area,String parent) 
		{
			ArrayList<String> fieldsArray = new ArrayList<String>();
			ArrayList<String> valuesArray = new ArrayList<String>();

			fieldsArray.add("oursurat_area_id");
			valuesArray.add(areaId);
			
			fieldsArray.add("area");
			valuesArray.add(area);
			
			fieldsArray.add("parent");
			valuesArray.add(parent);
			
			try {
				if(OurSuratDatabaseManager.insertIntoTable(context, 
						"table_area", 
						fieldsArray, 
						valuesArray))
				{
					return true;
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			return false;
		}
	  
	  	/**
	  	 * Sends a broadcast with this custom action; only receivers registered for it get the
	  	 * text, under the extra "message".
	  	 */
	  	public static void displayMessage(Context context, String message) {
        Intent intent = new Intent("quaridor.oursurat.DISPLAY_MESSAGE");
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
	  	}
	  	
	  	/**
	  	 * Reverse-geocodes the point to one English address and builds "locality - zip, country",
	  	 * leaving out any missing part. Example: no locality, zip "12345" and country "Y" give
	  	 * "12345, Y". The result is also shown in a toast.
	  	 */
	  	public static String getAddressFromLatLong(Context context,LatLng latLong)
	  	{		
			double x = latLong.latitude;
			double y = latLong.longitude;
			try
			{
				Geocoder geocoder = null;
				
				geocoder = new Geocoder(context, Locale.ENGLISH);
				
				List<Address> addresses;
				
				// getFromLocation blocks until it has an answer. An empty result list makes get(0)
				// throw, and the catch below then returns "".
				addresses = geocoder.getFromLocation(x, y, 1);
				
				
				StringBuilder wholeAddress = new StringBuilder();
				
				// This check runs only after the lookup has already been attempted; when no
				// geocoder is present the method returns "".
				if(Geocoder.isPresent())
				{
					Address returnAddress = addresses.get(0);
					String localityString = returnAddress.getLocality();
					String country = returnAddress.getCountryName();
					String zipcode = returnAddress.getPostalCode();
					if(localityString == null || localityString.equalsIgnoreCase(""))
					{
						if(zipcode == null || zipcode.equalsIgnoreCase(""))
						{
							if(country == null || country.equalsIgnoreCase(""))
							{
								//Do Nothing
							}
							else
							{
								wholeAddress.append(country);
							}
						}
						else
						{
							wholeAddress.append(zipcode);
							if(country == null || country.equalsIgnoreCase(""))
							{
								//Do Nothing
							}
							else
							{
								wholeAddress.append(", "+country);
							}
						}
					}
					else
					{
						wholeAddress.append(localityString);
						if(zipcode == null || zipcode.equalsIgnoreCase(""))
						{
							//Do Nothing
						}
						else
						{
							wholeAddress.append(" - "+zipcode);
						}
						if(country == null || country.equalsIgnoreCase(""))
						{
							//Do Nothing
						}
						else
						{
							wholeAddress.append(", "+country);
						}
					}
					Toast.makeText(context, wholeAddress, Toast.LENGTH_SHORT).show();
					return wholeAddress.toString();
				}
				else
				{
					return "";
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				try
				{
					return "";
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					return "";
				}
			}
		}
	  	  
	  	/** Helper method to know if our string is a valid email format   **/
		public final static boolean isValidEmail(CharSequence target) {
	              // Returns false for null; otherwise the whole sequence must match the platform's
	              // email-address pattern.
	              if (target == null)
	                      return false;
	              else
	                      return Patterns.EMAIL_ADDRESS.matcher(
	                                      target).matches();
		}
		
		
		/**helper Method for slide Animation to Top **/
		public static void  slideToTop(View view) {

		    // Moves the view up by its own height over 500 ms. A view that has not been laid out
		    // yet has height 0 and does not move.
		    TranslateAnimation animate = new TranslateAnimation(
		        0,0,0,-view.getHeight());
		    animate.setDuration(500);
		    // fillAfter keeps the view at the end position after the animation instead of snapping
		    // back.
		    animate.setFillAfter(true);
		    view.startAnimation(animate);
		    // The view is set to GONE right away, without waiting for the animation to end.
		    view.setVisibility(View.GONE);

		}
		
		/**helper Method for slide Animation from Top **/
		public static void slideToBottom(View view){
		   // Starts one view-height above the view's place and slides down into it over 500 ms.
		   // The height is read before the view is made visible.
		   TranslateAnimation animate = new TranslateAnimation(
		     0,0,-view.getHeight(),0);
		   animate.setDuration(500);
		   animate.setFillAfter(true);
		   view.startAnimation(animate);
		   // VISIBLE is set right away, at the start of the animation, not when it ends.
		   view.setVisibility(View.VISIBLE);

		}
	  
}
