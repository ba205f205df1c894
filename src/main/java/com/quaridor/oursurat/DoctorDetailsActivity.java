/*
 * Shows one doctor's details, taken from the "objectDetails" intent extra, and hides each section
 * whose value is missing or blank. Education and specialities are joined with commas and phones
 * one per line. Tapping the phone text splits it back into numbers and offers call or SMS options.
 * When the doctor has hospital ids, a background task fetches those hospitals from the server,
 * parses the JSON with Gson, and adds one clickable row per hospital that opens
 * HospitalDetailsActivity. The setup step must assign hospitals and hospitalsListLinearLayout
 * before the task starts, because the task and showHospitals both read them.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaridor.oursurat.objects.DoctorsObject;
import com.quaridor.oursurat.objects.HospitalsObject;
import com.quaridor.oursurat.services.OurSuratServices;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.OurSuratDatabaseManager;
import com.quaridor.oursurat.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorDetailsActivity extends Activity {

    /**
     * The doctor read from the intent extra; it stays null when the extra is absent, and then none
     * of the detail fields are filled.
     */
    DoctorsObject objectDetails;
    ProgressBar progressBar;
    LinearLayout hospitalsListLinearLayout;
    /**
     * Hospital ids of the doctor, sent as they are to the server by AsyncTaskRetrieveHospitals.
     */
    ArrayList<String> hospitals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws at runtime,
        // so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_doctor_details);
        initializeUserInterfaceAndFontSettings();
    }

    /**
     * Returns the activity itself, so the anonymous listeners and the inner task can get a Context
     * without writing DoctorDetailsActivity.this.
     */
    private Context getContext() {
        return this;
    }

    private void initializeUserInterfaceAndFontSettings() {
        Utils.setTitleBackgroundColor(DoctorDetailsActivity.this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        Utils.setTextColor(DoctorDetailsActivity.this,
                (TextView) findViewById(R.id.areaTextView),
                (TextView) findViewById(R.id.phoneTitleTextView),
                (TextView) findViewById(R.id.educationTitleTextView),
                (TextView) findViewById(R.id.specialityTitleTextView),
                (TextView) findViewById(R.id.experienceTitleTextView),
                (TextView) findViewById(R.id.websiteTitleTextView),
                (TextView) findViewById(R.id.hospitalTitleTextView));
        Utils.setMainLayoutColor(DoctorDetailsActivity.this);
        findViewById(R.id.mainLayout).setVisibility(View.GONE);
        findViewById(R.id.detailsLayout).setPadding(0, 10, 0, 0);
        // Extras can be null when the activity is started without any, so both checks guard the
        // cast to DoctorsObject.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("objectDetails")) {
                objectDetails = (DoctorsObject) extras.getSerializable("objectDetails");
            }
        }
        if (objectDetails != null) {
            // The name is lowercased with a fixed English locale before each word is capitalised,
            // so "ABC XYZ" becomes "Abc Xyz" and locale-specific rules such as the Turkish dotless
            // i do not change letters.
            titleTextView.setText(StringUtils.capitaliseAllWords(objectDetails.getName().toLowerCase(Locale.ENGLISH)));
            ((TextView) findViewById(R.id.areaTextView)).setText(OurSuratDatabaseManager.getAreaByAreaId(getContext(),
                    objectDetails.getArea()));

            // Trimming first means a whitespace-only value counts as missing and hides the whole
            // experience row.
            if (objectDetails.getExperience() != null
                    && !objectDetails.getExperience().trim().equalsIgnoreCase("")) {
                ((TextView) findViewById(R.id.experienceValueTextView)).setText(objectDetails.getExperience());
            } else {
                ((LinearLayout) findViewById(R.id.experienceLayout)).setVisibility(View.GONE);
            }
            if (objectDetails.getWebsite() != null
                    && !objectDetails.getWebsite().trim().equalsIgnoreCase("")) {
                final String website = objectDetails.getWebsite();
                ((TextView) findViewById(R.id.websiteValueTextView)).setText(website);
            } else {
                ((LinearLayout) findViewById(R.id.websiteLayout)).setVisibility(View.GONE);
            }

            // Joins the list with ", ", for example ["MBBS","MD"] gives "MBBS, MD"; an empty list
            // leaves "" and the education row is hidden.
            ArrayList<String> educations = objectDetails.getEducation();
            String education = "";
            for (int j = 0; j < educations.size(); j++) {
                if (j != 0) {
                    education += ", ";
                }
                education += educations.get(j);
            }
            TextView educationValueTextView = (TextView) findViewById(R.id.educationValueTextView);

            if (education != null && !education.trim().equalsIgnoreCase("")) {
                educationValueTextView.setText(education);
            } else {
                ((LinearLayout) findViewById(R.id.educationLayout)).setVisibility(View.GONE);
            }
            // Joined the same way as education, so ["Cardiology"] gives "Cardiology" with no
            // trailing comma.
            ArrayList<String> speciality = objectDetails.getSpeciality();
            String specialityWithComma = "";
            for (int k = 0; k < speciality.size(); k++) {
                if (k != 0) {
                    specialityWithComma += ", ";
                }
                specialityWithComma += speciality.get(k);
            }
            TextView specialityValueTextView = (TextView) findViewById(R.id.specialityValueTextView);
            if (specialityWithComma != null && !specialityWithComma.trim().equalsIgnoreCase("")) {
                specialityValueTextView.setText(specialityWithComma);
            } else {
                ((LinearLayout) findViewById(R.id.specialityLayout)).setVisibility(View.GONE);
            }
            // Phones are trimmed and joined with a newline, for example [" 123 ","456"] gives
            // "123\n456"; CallClickListner splits on the same newline, so the two separators must
            // change together.
            ArrayList<String> phoneNumbers = objectDetails.getPhones();
            String phoneNumbersWithComma = "";
            for (int k = 0; k < phoneNumbers.size(); k++) {
                if (k != 0) {
                    phoneNumbersWithComma += "\n";
                }
                phoneNumbersWithComma += phoneNumbers.get(k).trim();
            }
            TextView phoneValueTextView = (TextView) findViewById(R.id.phoneValueTextView);
            Utils.setLightBackgroundStateColor(getContext(), phoneValueTextView);
            if (phoneNumbersWithComma != null && !phoneNumbersWithComma.trim().equalsIgnoreCase("")) {
                phoneValueTextView.setText(phoneNumbersWithComma);
            } else {
                ((LinearLayout) findViewById(R.id.phoneLayout)).setVisibility(View.GONE);
            }

            phoneValueTextView.setOnClickListener(CallClickListner);
            hospitals = objectDetails.getHospitals();
            // The list layout is only looked up when there are ids; showHospitals depends on that
            // assignment, which happens before the task starts.
            if (hospitals.size() > 0) {
                hospitalsListLinearLayout = (LinearLayout) findViewById(R.id.hospitalsListLayout);
                // Hospital details are fetched from the server by their ids
                new AsyncTaskRetrieveHospitals().execute();
            } else {
                ((LinearLayout) findViewById(R.id.hospitalLayout)).setVisibility(View.GONE);
            }
        }
    }

    private OnClickListener EmailClickListner = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView clickedTextView = (TextView) v;
            String value = clickedTextView.getText().toString().replaceAll("(\\r|\\n)", "");
            ArrayList<String> emails = new ArrayList<String>();
            if (value.contains(",")) {
                List<String> items = Arrays.asList(value.split(","));
                for (int i = 0; i < items.size(); i++) {
                    String _value = items.get(i);
                    emails.add(_value);
                }
            } else {
                emails.add(value);
            }
            Debugger.logD("dax " + emails);
            if (emails != null && emails.size() > 0) {
                Utils.showEmailConfirmationDialog(getContext(), emails.get(0));
            }
        }
    };

    /**
     * Reverses the newline join done during setup: "123\n456" becomes ["123","456"], and text
     * without a newline gives a one-element list, all passed to the call/SMS dialog.
     */
    private OnClickListener CallClickListner = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView clickedTextView = (TextView) v;
            String value = clickedTextView.getText().toString();
            ArrayList<String> contactNumbers = new ArrayList<String>();
            contactNumbers.addAll(Arrays.asList(value.split("\n")));
            Debugger.logD("dax " + contactNumbers);
            if (contactNumbers != null && contactNumbers.size() > 0) {
                Utils.showCallSMSOptionsDialog(getContext(), contactNumbers);
            }
        }
    };

    /**
     * Fetches the doctor's hospitals; onPreExecute and onPostExecute run on the UI thread, and
     * only doInBackground runs off it, so views are touched only in the first and last.
     */
    private class AsyncTaskRetrieveHospitals extends AsyncTask<Integer, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Network call on the worker thread; it returns the raw response string, which is
            // parsed later on the UI thread.
            String response = OurSuratServices.retrieveDoctorHospitals(getContext(), hospitals);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // The progress bar is hidden before parsing, so it disappears on success and on every
            // failure path.
            progressBar.setVisibility(View.GONE);
            try {
                // The expected shape is {"flag":true,"data":{"result":[...]}}; a missing or false
                // flag shows the generic toast, and a null or malformed response throws a
                // JSONException, which the catch turns into the same toast.
                JSONObject jsonobj = new JSONObject(response);
                if (jsonobj.has("flag") && jsonobj.getBoolean("flag")) {
                    JSONObject dataObject = jsonobj.getJSONObject("data");
                    JSONArray hospitalsArrayJson = dataObject
                            .getJSONArray("result");

                    // The org.json array is serialised back to text and reparsed by Gson; the
                    // TypeToken keeps the generic element type, so each array entry is mapped to a
                    // HospitalsObject.
                    JsonElement json = new JsonParser().parse(hospitalsArrayJson.toString());
                    Type type = new TypeToken<List<HospitalsObject>>() {
                    }.getType();
                    ArrayList<HospitalsObject> hospitalsArray = (ArrayList<HospitalsObject>) new Gson()
                            .fromJson(json, type);
                    showHospitals(hospitalsArray);
                } else {
                    Utils.showSomethingWentWrongToastMessage(getContext());
                }
            } catch (Exception e) {
                Utils.showSomethingWentWrongToastMessage(getContext());
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the hospital rows from the given list; old rows are removed first, so a repeated
     * call does not duplicate them, and a null or empty list leaves the list empty.
     */
    public void showHospitals(ArrayList<HospitalsObject> hospitalsArray) {
        try {
            if (hospitalsListLinearLayout.getChildCount() > 0) {
                hospitalsListLinearLayout.removeAllViews();
            }
            if (hospitalsArray != null && hospitalsArray.size() > 0) {
                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for (int i = 0; i < hospitalsArray.size(); i++) {
                    // Declared final so each row's click listener captures its own hospital rather
                    // than the last one in the loop.
                    final HospitalsObject hospital = hospitalsArray.get(i);
                    View inflatedView = mInflater.inflate(R.layout.hospital_view, null);
                    Utils.setListViewBackgroundColor(getContext(), inflatedView);
                    TextView titleTextView = (TextView) inflatedView
                            .findViewById(R.id.hospitalValueTextView);
                    titleTextView.setText(hospital.getName());
                    inflatedView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), HospitalDetailsActivity.class);
                            // Uses the same "objectDetails" key this activity reads its doctor
                            // from, so HospitalDetailsActivity receives the hospital under that
                            // key.
                            intent.putExtra("objectDetails", hospital);
                            startActivity(intent);
                        }
                    });
                    hospitalsListLinearLayout.addView(inflatedView);
                }
            }
        } catch (Exception e) {
            // Failures while building rows are only printed; rows added before the failure stay on
            // screen.
            e.printStackTrace();
        }
    }
}
