/*
 * Keeps a local table of areas filled from the area service, and can also read an area list
 * bundled as an asset. manageAreas checks connectivity and a status string in shared preferences,
 * then starts AsyncTaskRetrieveAreas. The task marks the status as saving, fetches and parses the
 * areas off the main thread, and passes them to saveAllAreas, which also refreshes the module
 * constants. It then records success or failure back in the status. Two static fields carry the
 * context and the dialog choice from manageAreas into the task.
 */
package com.quaridor.oursurat.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.quaridor.oursurat.objects.AreaObject;
import com.quaridor.oursurat.objects.AreasObject;
import com.quaridor.oursurat.objects.ModuleConstantsObject;
import com.quaridor.oursurat.services.OurSuratServiceConstants;
import com.quaridor.oursurat.services.OurSuratServices;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaUtils {
	/**
	 * Reads the asset into one buffer sized by available(), decodes it with the platform charset
	 * and lets Gson build the list. Any exception is only printed, so on failure the result is
	 * null rather than a thrown error.
	 */
	public static ArrayList<AreaObject> getAllAreas(final Context context) {
		ArrayList<AreaObject> areasArray = null;
		try {
			InputStream is = context.getAssets().open("areas.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String bufferString = new String(buffer);
			Gson gson = new Gson();
			Type type = new TypeToken<ArrayList<AreaObject>>() {
			}.getType();
			areasArray = gson.fromJson(bufferString, type);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return areasArray;
	}

	public static boolean saveAllAreas(Context context,
			ArrayList<AreasObject> areasArray) {

		// Clears every area first, so a failed insert below leaves the table partly filled rather
		// than as it was.
		OurSuratDatabaseManager.deleteAllRecordsFromTable(context,
				"table_area");
		// Both area tasks save through here, off the main thread, so the modules come with them.
		saveModuleConstants(context);

		// Starts true, so an empty list counts as saved. Insertion stops at the first failure:
		// with three areas and a failing second one, one row is kept, the third is never tried,
		// and false is returned.
		boolean added = true;
		for (AreasObject object : areasArray) {
			added = addNewArea(context, object.getOursurat_area_id(),
					object.getArea(), object.getParent());
			if (!added) {
				break;
			}
		}

		return added;
	}

	/**
	 * Fetches the modules (one per place kind) and saves them in table_module_constants, where
	 * each details screen looks up its module id by config. A failed fetch keeps the saved rows.
	 */
	static void saveModuleConstants(Context context) {
		try {
			JSONArray results = new JSONObject(OurSuratServices.retrieveModuleConstants(context))
					.getJSONObject(OurSuratServiceConstants.DATA).getJSONArray(OurSuratServiceConstants.RESULT);
			ArrayList<ModuleConstantsObject> modules = new Gson().fromJson(results.toString(),
					new TypeToken<List<ModuleConstantsObject>>() {
					}.getType());
			OurSuratDatabaseManager.deleteAllRecordsFromTable(context,
					OurSuratDatabaseManager.TABLE_MODULE_CONSTANTS);
			for (ModuleConstantsObject module : modules) {
				// Fields and values are matched by position, so each field must be added in the
				// same order as its value.
				ArrayList<String> fieldsArray = new ArrayList<String>();
				ArrayList<String> valuesArray = new ArrayList<String>();
				fieldsArray.add(OurSuratServiceConstants.MODULE_ID_OURSURAT);
				valuesArray.add(module.getOursurat_module_id());
				fieldsArray.add(OurSuratServiceConstants.MODULE_NAME);
				valuesArray.add(module.getName());
				fieldsArray.add(OurSuratServiceConstants.MODULE_CONFIG);
				valuesArray.add(module.getConfig());
				// An exception part way through keeps the rows already written and skips the rest.
				OurSuratDatabaseManager.insertIntoTable(context,
						OurSuratDatabaseManager.TABLE_MODULE_CONSTANTS, fieldsArray, valuesArray);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected static boolean addNewArea(final Context context,
			String oursurat_area_id, String area, String parent) {

		ArrayList<String> fieldsArray = new ArrayList<String>();
		ArrayList<String> valuesArray = new ArrayList<String>();

		fieldsArray.add(OurSuratServiceConstants.AREA_ID);
		valuesArray.add(oursurat_area_id);

		fieldsArray.add(OurSuratServiceConstants.AREA);
		valuesArray.add(area);

		fieldsArray.add(OurSuratServiceConstants.PARENT);
		valuesArray.add(parent);

		// Returns true only when insertIntoTable reports success; a false result or an exception
		// both give false, which stops saveAllAreas.
		try {
			if (OurSuratDatabaseManager.insertIntoTable(context,
					"table_area", fieldsArray, valuesArray)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void manageAreas(Context context, boolean progress) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(
				Constants.SHARED_PREF_SETTINGS, Context.MODE_PRIVATE);

		String areaSaveStatus = sharedPrefs.getString(
				"area_saved_status", "area_saved_status_saved_no");

		if (Utils.isInternetConnected(context)) {
			// A fetch starts in the "no" state, or in a "saving" state left by an earlier process
			// (no task has started in this one yet). Otherwise "saving" and "yes" skip it. A
			// missing key counts as "no", so the first online call fetches.
			if (areaSaveStatus.equalsIgnoreCase("area_saved_status_saved_no")
					|| (contextForAsync == null && areaSaveStatus
							.equalsIgnoreCase("area_saved_status_saving"))) {
				// The task takes no arguments, so these statics are how it gets the context and
				// the dialog choice. Once set, contextForAsync stays non-null for the process,
				// which is what blocks a second fetch while the status reads saving.
				contextForAsync = context;
				showProgrsessDialog = progress;
				new AsyncTaskRetrieveAreas().execute();
			}
		} else {
			// Offline, the status is left unchanged, so a later online call can still fetch.
			Utils.showNoInternetConnectionToastMessage(context);
		}
	}

	static Context contextForAsync;
	static boolean showProgrsessDialog;

	static class AsyncTaskRetrieveAreas extends
			AsyncTask<Integer, Void, String> {
		ProgressDialog loading;
		SharedPreferences sharedPref;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Debugger.logE("onPreExecute");

			sharedPref = contextForAsync.getSharedPreferences(
					Constants.SHARED_PREF_SETTINGS, Context.MODE_PRIVATE);

			// Written with commit before the work starts, so a manageAreas call made in the
			// meantime already sees saving and does not start a second task.
			sharedPref
					.edit()
					.putString("area_saved_status",
							"area_saved_status_saving").commit();

			if (showProgrsessDialog) {
				// Shown with the context passed to manageAreas, before the swap below replaces it.
				loading = ProgressDialog.show(contextForAsync, "",
						"Retrieving areas...");
			}
			// Only the dialog needs the screen, so the static field keeps the application context.
			contextForAsync = contextForAsync.getApplicationContext();
		}

		@Override
		protected String doInBackground(Integer... params) {
			Debugger.logE("doInBackground");
			String response = OurSuratServices
					.retrieveAreas(contextForAsync);

			try {
				JSONObject jsonobj = new JSONObject(response);
				 // A missing or false flag is treated as a failed fetch.
				 if (jsonobj.has(OurSuratServiceConstants.FLAG)
						&& jsonobj.getBoolean(OurSuratServiceConstants.FLAG)) {
					JSONObject jsonData = jsonobj.getJSONObject(OurSuratServiceConstants.DATA);
					JSONArray jsonArray = jsonData.getJSONArray(OurSuratServiceConstants.RESULT);
					
					JsonElement el = new JsonParser().parse(jsonArray
							.toString());
					Type listType = new TypeToken<List<AreasObject>>() {
					}.getType();
					ArrayList<AreasObject> areasArray = new Gson().fromJson(el,
							listType);

					Debugger.logE("areasArray");

					boolean allareasSaved = saveAllAreas(contextForAsync,
							areasArray);
					Debugger.logE("saved " + allareasSaved);

					// A local that shadows the field; both point at the same preferences file.
					SharedPreferences sharedPref = contextForAsync
							.getSharedPreferences(
									Constants.SHARED_PREF_SETTINGS,
									Context.MODE_PRIVATE);

					if (allareasSaved) {
						Debugger.logE("done");

						sharedPref
								.edit()
								.putString(
										"area_saved_status",
										"area_saved_status_saved_yes")
								.commit();

					} else {

						Debugger.logE("not done");

						// An empty response is the failure signal that onPostExecute checks.
						response = "";

						sharedPref
								.edit()
								.putString(
										"area_saved_status",
										"area_saved_status_saved_no")
								.commit();
					}

				} else {
					response = "";

					sharedPref
							.edit()
							.putString("area_saved_status",
									"area_saved_status_saved_no")
							.commit();
				}

			} catch (Exception e) {
				e.printStackTrace();
				response = "";
				
				sharedPref
				.edit()
				.putString("area_saved_status",
						"area_saved_status_saved_no")
				.commit();
			}

			// Returns the raw response on success and an empty string on every failure path.
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);

			Debugger.logE("yatta onPostExecute " + response);

			if (showProgrsessDialog && loading != null && loading.isShowing()) {
				loading.dismiss();
			}

			if (showProgrsessDialog) {
				// The failure toast shows only when the dialog was requested; a silent fetch just
				// leaves the status at no for a later retry.
				if (response.equalsIgnoreCase("")) {
					Utils.showSomethingWentWrongToastMessage(contextForAsync);
				}
			}
		}
	}
}
