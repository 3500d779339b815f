/*
 * Shows spending per category as a list, using the settings file to choose the UI locale first.
 * Each time the screen comes to the front, onResume opens a TransactionsDataSource. It queries the
 * per-type amounts, the recorded months and all types, and hands them to AnalysePostenAdapter.
 * onPause closes the source again, so onResume and onPause must stay paired. Up navigation returns
 * to the Dashboard.
 */
package com.fennevel.mfc.sparapp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.fennevel.mfc.actionbar.ActionBarActivity;
import com.fennevel.mfc.geldmanager.R;
import com.fennevel.utils.Adapter.AnalysePostenAdapter;
import com.fennevel.utils.TransactionsDataSource;
import com.fennevel.utils.UiUtil;

/**
 * Lists the spending per category over all months, largest first, each row with its monthly
 * average and a bar relative to the largest.
 */
public class AnalysePosten extends ActionBarActivity {

	private SharedPreferences prefs;
	private TransactionsDataSource datasource;
	private AnalysePostenAdapter adapter;
	private ListView list;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = getSharedPreferences("mfc_settings", MODE_PRIVATE);
		// Any non-empty stored language switches the locale to "ms" before the layout is inflated,
		// so the title and list texts below come out in that locale.
		if (!prefs.getString("language", "").equals("")) {
			UiUtil.setLocale(this, "ms");
		}

		setContentView(R.layout.list_analyse);
		setTitle(getResources().getString(R.string.title_analyse));

		// setHomeButtonEnabled exists only from API 14 on, so older devices skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getActionBar().setHomeButtonEnabled(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opened here and closed in onPause, so the list is reloaded on every return.
		datasource = new TransactionsDataSource(this);
		datasource.open();

		list = (ListView) findViewById(R.id.list);
		// Three separate queries feed the adapter: the amounts per type, the list of months, and
		// the types fetched with true.
		adapter = new AnalysePostenAdapter(this, android.R.layout.simple_list_item_1,
				datasource.getAllTypeAmounts(), this, datasource.getMonths(),
				datasource.getAllTypes(true, this));
		list.setAdapter(adapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// CLEAR_TOP returns to the existing Dashboard and finishes the screens above it,
			// instead of stacking a second Dashboard.
			Intent i = new Intent(this, Dashboard.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Closes the source opened in onResume; any query after this point needs the next
		// onResume.
		datasource.close();
		super.onPause();
	}

}
