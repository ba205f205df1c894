/*
 * Shows the helpline entries of one category in an expandable list, with a letter index down the
 * side and a button that switches the title and list between two languages. onCreate reads the
 * category id from the intent, then an AsyncTask parses the asset file category_<id>.json with
 * Gson and sorts it, and onPostExecute builds the adapter through loadListView. Each time the
 * window gains focus, createIndex turns the loaded array into letter ranges that fill the side
 * index. Touches and scrolls on that index reach displayListItem, which jumps the list to a
 * letter's first group. Tapping a child collects that group's phone, mobile and toll numbers and
 * hands them to a call/SMS dialog.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaridor.oursurat.adapters.HelplineExpandedIndexedItemsListAdapter;
import com.quaridor.oursurat.objects.HelpLineNumberDetailsObject;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class HelplineNumbersIndexedListActivity extends Activity implements AdapterView.OnItemClickListener {

	TextView titleTextView;
	/**
	 * Value 2 selects the categoryNameGj title, the Shruti typeface and the en button label; any
	 * other value selects the English side. It is also passed to every new adapter.
	 */
	int selectedLanguage;
	ExpandableListView helplineNumbersExpIndexedListView;
	/**
	 * Stays null until a background load succeeds; loadListView, createIndex and the child click
	 * listener all read it and guard or fail on null.
	 */
	ArrayList<HelpLineNumberDetailsObject> helplineNumbersArray = null;

	String categoryId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_helpline_numbers_indexed_list);
		Utils.setTitleBackgroundColor(this);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(getResources().getString(R.string.helpline_categories));

		Bundle extras = getIntent().getExtras();
		// Without the extra, the asset read becomes category_-1.json.
		categoryId = "-1";
		if (extras != null && extras.containsKey("categoryId")) {
			categoryId = extras.getString("categoryId");
		}

		helplineNumbersExpIndexedListView = (ExpandableListView) findViewById(R.id.helplineExpListView);
		// Remembers the last expanded group and collapses it when another opens, so at most one
		// group is expanded at a time.
		helplineNumbersExpIndexedListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			private int lastExpandedPosition = -1;

			@Override
			public void onGroupExpand(int groupPosition) {
				if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
					helplineNumbersExpIndexedListView.collapseGroup(lastExpandedPosition);
				}
				lastExpandedPosition = groupPosition;
			}
		});
		helplineNumbersExpIndexedListView.setOnChildClickListener(ChildClickListener);
		// Must exist before any touch reaches onTouchEvent, which forwards to it unguarded.
		mGestureDetector = new GestureDetector(HelplineNumbersIndexedListActivity.this, new SideIndexGestureListener());

		// onPostExecute runs on the main thread only after onCreate returns, so
		// initializeLanguagePreferences below has already set selectedLanguage before loadListView
		// uses it.
		new AsyncTaskShowHelpNumberDetails().execute();

		initializeLanguagePreferences();
	}

	private void initializeLanguagePreferences() {
		String titleStr = getResources().getString(R.string.helpline_categories);
		Bundle extras = getIntent().getExtras();
		String enGjStr = "";
		Button languageToggleButton = (Button) findViewById(R.id.languageToggleButton);
		languageToggleButton.setVisibility(View.VISIBLE);

		// The saved preference is the default; a SelectedLanguage intent extra overrides it.
		selectedLanguage = Utils.getCurrentlySelectedLanguage(getContext());
		if (extras != null && extras.containsKey("SelectedLanguage")) {
			selectedLanguage = extras.getInt("SelectedLanguage");
		}

		if (selectedLanguage == 2) {
			enGjStr = getResources().getString(R.string.en);
			titleTextView.setTypeface(Utils.getTypefaceShruti(getContext()));
			if (extras != null && extras.containsKey("categoryNameGj")) {
				titleStr = extras.getString("categoryNameGj");
			}
		} else {
			enGjStr = getResources().getString(R.string.gj);
			if (extras != null && extras.containsKey("categoryNameEn")) {
				titleStr = extras.getString("categoryNameEn");
			}
		}
		titleTextView.setText(titleStr);
		languageToggleButton.setText(enGjStr);

		languageToggleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle tExtras = getIntent().getExtras();
				String gjEnStr = "";
				Button toggleButton = (Button) v;

				// Flips between 1 and 2. The title changes only when the matching name extra
				// exists, but loadListView always rebuilds the adapter so entries redraw in the
				// new language.
				if (selectedLanguage == 2) {
					selectedLanguage = 1;
					gjEnStr = getResources().getString(R.string.gj);
					if (tExtras != null && tExtras.containsKey("categoryNameEn")) {
						titleTextView.setTypeface(Utils.getTypefaceMyraidProSemibold(getContext()));
						titleTextView.setText(tExtras.getString("categoryNameEn"));
					}
				} else {
					selectedLanguage = 2;
					gjEnStr = getResources().getString(R.string.en);
					if (tExtras != null && tExtras.containsKey("categoryNameGj")) {
						titleTextView.setTypeface(Utils.getTypefaceShruti(getContext()));
						titleTextView.setText(tExtras.getString("categoryNameGj"));
					}
				}
				toggleButton.setText(gjEnStr);
				loadListView();
			}
		});
	}

	protected void loadListView() {
		// Skips an empty or unloaded array, leaving any earlier adapter in place.
		if (helplineNumbersArray != null && helplineNumbersArray.size() > 0) {
			// A new adapter is built on every call so it picks up the current selectedLanguage.
			HelplineExpandedIndexedItemsListAdapter gridAdapter = new HelplineExpandedIndexedItemsListAdapter(getContext(), helplineNumbersArray, selectedLanguage);
			if (helplineNumbersExpIndexedListView == null)
				helplineNumbersExpIndexedListView = (ExpandableListView) findViewById(R.id.helplineExpListView);

			helplineNumbersExpIndexedListView.setAdapter(gridAdapter);
			helplineNumbersExpIndexedListView.setOnItemClickListener(this);
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.grow_from_bottom);
			LayoutAnimationController controller = new LayoutAnimationController(animation);
			helplineNumbersExpIndexedListView.setLayoutAnimation(controller);
			helplineNumbersExpIndexedListView.startAnimation(animation);
		}
	}

	private void getHelplineNumbersData() {
		Debugger.logE("getHelpCategoriesData");
		try {
			String fileName = "category_" + categoryId + ".json";
			InputStream is = getAssets().open(fileName);

			// The asset stream's available() is taken as the whole file size and filled with a
			// single read.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();

			String json = new String(buffer);
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(json);
			Type listType = new TypeToken<List<HelpLineNumberDetailsObject>>() {
			}.getType();
			helplineNumbersArray = new Gson().fromJson(element, listType);
			// Sorts with HelpLineNumberDetailsObject's own ordering; the side index positions
			// depend on the adapter receiving this same sorted array.
			Collections.sort(helplineNumbersArray);
			Debugger.logE("TOTAL HElpline numbers OBJECTS " + helplineNumbersArray.size() + "\n" + helplineNumbersArray);
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Context getContext() {
		return this;
	}

	ExpandableListView.OnChildClickListener ChildClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// Looks up only the group; the child position is ignored, and the English details are
			// used whatever the selected language.
			HelpLineNumberDetailsObject helpLineObject = helplineNumbersArray.get(groupPosition);
			HelpLineNumberDetailsObject.HelplineDetailsInLanguage helplineDetails = helpLineObject.getEn();
			String value = helplineDetails.getPhno();
			ArrayList<String> contactNumbers = new ArrayList<String>();
			String code = helplineDetails.getPhcode();
			if (value != null && !value.equalsIgnoreCase("")) {
				value = value.replaceAll("(\\r|\\n)", "");
				// Comma-separated parts are handled one by one. Example: phcode "0261" and phno
				// "2345 to 2347, 2400" give "0261 2345", "0261 2346", "0261 2347" and "0261 2400".
				if (value.contains(",")) {
					List<String> items = Arrays.asList(value.split(","));
					for (int i = 0; i < items.size(); i++) {
						String item = items.get(i);
						if (item.contains("to")) {
							String[] array = item.split("to");
							// Spaces are stripped so Long.valueOf can parse both ends; the range
							// includes its last value.
							long firstValue = Long.valueOf(array[0].replaceAll("\\s+", ""));
							long lastValue = Long.valueOf(array[1].replaceAll("\\s+", ""));
							for (long j = firstValue; j <= lastValue; j++) {
								String number = String.valueOf(j);
								if (code != null && !code.equalsIgnoreCase("")) {
									number = String.valueOf(code) + " " + number;
								}
								contactNumbers.add(number);
							}
						} else {
							if (code != null && !code.equalsIgnoreCase("")) {
								item = String.valueOf(code) + " " + item;
							}
							contactNumbers.add(item);
						}
					}
				} else if (value.contains("to")) {
					String[] array = value.split("to");
					long firstValue = Long.valueOf(array[0].replaceAll("\\s+", ""));
					long lastValue = Long.valueOf(array[1].replaceAll("\\s+", ""));
					for (long j = firstValue; j <= lastValue; j++) {
						String number = String.valueOf(j);
						if (code != null && !code.equalsIgnoreCase("")) {
							number = String.valueOf(code) + " " + number;
						}
						contactNumbers.add(number);
					}
				} else {
					if (code != null && !code.equalsIgnoreCase("")) {
						value = String.valueOf(code) + " " + value;
					}
					contactNumbers.add(value);
				}

			}

			// Mobile and toll numbers are split on commas like phone numbers, but get no code
			// prefix and no range expansion.
			value = helplineDetails.getMobileno();
			if (value != null && !value.equalsIgnoreCase("")) {
				value = value.replaceAll("(\\r|\\n)", "");
				if (value.contains(",")) {
					List<String> items = Arrays.asList(value.split(","));
					for (int i = 0; i < items.size(); i++) {
						String item = items.get(i);
						contactNumbers.add(item);
					}
				} else {
					contactNumbers.add(value);
				}
			}

			value = helplineDetails.getTollno();
			if (value != null && !value.equalsIgnoreCase("")) {
				value = value.replaceAll("(\\r|\\n)", "");
				if (value.contains(",")) {
					List<String> items = Arrays.asList(value.split(","));
					for (int i = 0; i < items.size(); i++) {
						String item = items.get(i);
						contactNumbers.add(item);
					}
				} else {
					contactNumbers.add(value);
				}
			}
			Debugger.logD("dax " + contactNumbers);
			if (contactNumbers != null && contactNumbers.size() > 0) {
				Utils.showCallSMSOptionsDialog(getContext(), contactNumbers);
			}
			// Returning false reports the click as not handled.
			return false;
		}
	};

	private GestureDetector mGestureDetector;
	/**
	 * Each entry is {letter, first position, last position} over the sorted array; indexListSize
	 * mirrors its length.
	 */
	private ArrayList<Object[]> indexList = null;
	private int indexListSize;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumes arrive here.
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Trace for names Ambulance, Apollo, Blood Bank: j=0 emits {"", -1, -1} and starts A at 0; j=2
	 * emits {"A", 0, 1} and starts B at 2; the final entry adds {"B", 2, 2}. The placeholder is
	 * then removed.
	 */
	private ArrayList<Object[]> createIndex(ArrayList<HelpLineNumberDetailsObject> helplineNumbers) {
		try {
			if (helplineNumbers != null) {
				ArrayList<Object[]> tmpIndexList = new ArrayList<Object[]>();
				Object[] tmpIndexItem = null;
				int tmpPos = 0;
				String tmpLetter = "";
				String currentLetter = "";
				Character firstLatter;
				boolean isHashAdded = false;
				for (int j = 0; j < helplineNumbers.size(); j++) {
					currentLetter = helplineNumbers.get(j).getEn().getHelplineName().substring(0, 1).toUpperCase(Locale.ENGLISH);
					firstLatter = currentLetter.charAt(0);
					// Names starting with a letter get their own section; anything else falls into
					// a single "#" section.
					if ((firstLatter >= 'A' && firstLatter <= 'Z') || (firstLatter >= 'a' && firstLatter <= 'z')) {
						if (!currentLetter.equals(tmpLetter)) {
							tmpIndexItem = new Object[3];
							tmpIndexItem[0] = tmpLetter;
							tmpIndexItem[1] = tmpPos - 1;
							tmpIndexItem[2] = j - 1;
							tmpLetter = currentLetter;
							tmpPos = j + 1;
							tmpIndexList.add(tmpIndexItem);
						}
					} else {
						// Only the first non-letter name opens the "#" section; later ones emit
						// nothing and fall inside the current section's range.
						if (!isHashAdded) {
							isHashAdded = true;
							tmpIndexItem = new Object[3];
							tmpIndexItem[0] = tmpLetter;
							tmpIndexItem[1] = tmpPos - 1;
							tmpIndexItem[2] = j - 1;
							tmpLetter = "#";
							tmpPos = j + 1;
							tmpIndexList.add(tmpIndexItem);
						}
					}
				}
				// ADD LETTER FOR LAST LETTER SECTION
				tmpIndexItem = new Object[3];
				tmpIndexItem[0] = tmpLetter;
				tmpIndexItem[1] = tmpPos - 1;
				tmpIndexItem[2] = helplineNumbers.size() - 1;
				tmpIndexList.add(tmpIndexItem);

				// Drops the placeholder emitted for the first name, whose letter differs from the
				// initial empty string.
				if (tmpIndexList != null && tmpIndexList.size() > 0) {
					tmpIndexList.remove(0);
				}

				return tmpIndexList;
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return null;
	}

	class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			try {
				// The scroll distance is the previous position minus the current one, so
				// subtracting it follows the finger.
				sideIndexX = sideIndexX - distanceX;
				sideIndexY = sideIndexY - distanceY;

				if (sideIndexX >= 0 && sideIndexY >= 0) {
					displayListItem();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}

	/**
	 * Static, so these touch coordinates are shared by all instances of the activity.
	 */
	private static float sideIndexX;
	private static float sideIndexY;
	private int sideIndexHeight;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		try {

			LinearLayout sideIndex = (LinearLayout) findViewById(R.id.sideIndexView);
			// Read here because the view has a measured height only after layout. removeAllViews
			// keeps repeated focus changes from stacking duplicate letters.
			sideIndexHeight = sideIndex.getHeight();
			sideIndex.removeAllViews();

			// TextView for every alphabet inside of the side index
			TextView tmpTV = null;
			// If the background load has not finished, this is null and the index stays empty
			// until the next focus change.
			indexList = createIndex(helplineNumbersArray);

			if (indexList != null) {
				String tmpLetter;
				indexListSize = indexList.size();
				int maxTextSize = 18;
				// Example: height 520 with 10 entries gives (520 - 20) / 10 = 50, capped to 18, so
				// up to 520 / 18 = 28 letters fit.
				int iTextSize = (sideIndex.getHeight() - indexListSize * 2) / indexListSize;
				if (iTextSize > maxTextSize) {
					iTextSize = maxTextSize;
				}
				int indexMaxSize = (int) Math.floor(sideIndex.getHeight() / iTextSize);
				int tmpIndexListSize = indexListSize;
				// Halves the shown count until it fits; delta then skips entries, for example 60
				// entries shrink to 15, so delta 4 shows every fourth letter.
				while (tmpIndexListSize > indexMaxSize) {
					tmpIndexListSize = tmpIndexListSize / 2;
				}
				// Integer division happens before the value is widened to double.
				double delta = indexListSize / tmpIndexListSize;
				for (double i = 1; i <= indexListSize; i = i + delta) {
					Object[] tmpIndexItem = indexList.get((int) i - 1);
					tmpLetter = tmpIndexItem[0].toString();

					tmpTV = new TextView(this);
					tmpTV.setText(tmpLetter);
					tmpTV.setGravity(Gravity.CENTER);
					tmpTV.setTextSize(iTextSize);
					tmpTV.setTextColor(Color.BLACK);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
					tmpTV.setLayoutParams(params);
					sideIndex.addView(tmpTV);

				}

				// Returning false leaves the touch unconsumed, so the activity's gesture detector
				// can still see the drag.
				sideIndex.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						try {
							sideIndexX = event.getX();
							sideIndexY = event.getY();
							displayListItem();
							// Halts any fling still running so it does not carry the list away
							// from the chosen letter.
							stopScroll(helplineNumbersExpIndexedListView);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return false;
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopScroll(AbsListView view) {
		try {
			// Reaches the framework's private fling runnable by name; if that field or method is
			// absent, the exception is printed and nothing stops.
			Field flingRunnableField = AbsListView.class.getDeclaredField("mFlingRunnable");
			flingRunnableField.setAccessible(true);
			Object flingRunnable = flingRunnableField.get(view);

			if (flingRunnable != null) {
				Class<?> flingRunnableClass = Class.forName("android.widget.AbsListView$FlingRunnable");
				Method endFlingMethod = flingRunnableClass.getDeclaredMethod("endFling");
				endFlingMethod.setAccessible(true);
				endFlingMethod.invoke(flingRunnable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void displayListItem() {
		try {
			// Maps the touch height to an index entry. Example: 520 px and 26 entries give 20 px
			// each, so y = 130 selects entry 6. The jump is to that letter's first group, which
			// matches the index position because the adapter gets the same sorted array.
			double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;
			int itemPosition = (int) (sideIndexY / pixelPerIndexItem);
			int minPosition = (int) (itemPosition * pixelPerIndexItem);
			Object[] indexItem = indexList.get(itemPosition);
			int indexMin = Integer.parseInt(indexItem[1].toString());
			int indexDelta = Integer.parseInt(indexItem[2].toString()) - indexMin;
			// A single-item section has first and last equal; raising the delta to 1 keeps the
			// next division off zero.
			indexDelta = Math.max(1, indexDelta);
			double pixelPerSubitem = pixelPerIndexItem / indexDelta;
			int subPosition = (int) (indexMin + ((sideIndexY - minPosition) / pixelPerSubitem));
			// Jumps to the first group of the touched letter's section.
			helplineNumbersExpIndexedListView.setSelectedGroup(indexMin);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class AsyncTaskShowHelpNumberDetails extends AsyncTask<String, Void, String> {
		String response = "";
		ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			// The dialog can be dismissed by the user; onPostExecute only dismisses it if it is
			// still showing.
			dialog = ProgressDialog.show(getContext(), "", "Showing Helpline numbers...");
			dialog.setCancelable(true);
		}

		@Override
		protected String doInBackground(String... urls) {
			Debugger.logD("doInBackground");
			try {
				// Cleared first so a failed parse leaves null rather than an earlier category's
				// data.
				helplineNumbersArray = null;
				getHelplineNumbersData();
				response = "Success";
			} catch (Exception e) {
				response = "Failed";
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();

			if (result.equalsIgnoreCase("Failed")) {
				Utils.showToast(getContext(), "Oops.. Something went wrong");
			} else {
				// On a successful load the list is built; an empty or null result gets a toast
				// instead.
				if (helplineNumbersArray != null && helplineNumbersArray.size() > 0) {
					loadListView();
				} else {
					Utils.showToast(getContext(), "No helpline numbers found");
				}
			}
		}
	}

	boolean shouldCall = true;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
