package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaridor.oursurat.adapters.ActivityListAdapter;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;

/**
 * The signed-in home: a menu of the top-level screens. Each entry pairs its name with the
 * screen that its position opens.
 */
public class DashboardActivity extends Activity implements
		AdapterView.OnItemClickListener {

	public static int apiLevel = Build.VERSION.SDK_INT;

	private static final Object[][] MENU = {
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_common_list);

		Utils.setTitleBackgroundColor(this);
		((TextView) findViewById(R.id.titleTextView)).setText(R.string.app_name);

		ArrayList<String> menuNamesArray = new ArrayList<String>();
		for (Object[] entry : MENU) {
			menuNamesArray.add(getResources().getString((Integer) entry[0]));
		}
		ListView menuListView = ((ListView) findViewById(R.id.menuListView));
		menuListView.setAdapter(new ActivityListAdapter(this, menuNamesArray));
		menuListView.setOnItemClickListener(this);

		Utils.service_version_auto(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		startActivity(new Intent(this, (Class<?>) MENU[position][1]));
	}
}
