/*
 * Screen that applies the stored language choice, shows the overview layout and adds an action bar
 * menu. Of the menu items it handles, home opens Dashboard and refresh only shows a toast.
 */
package com.fennevel.mfc.sparapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.fennevel.mfc.actionbar.ActionBarActivity;
import com.fennevel.mfc.geldmanager.R;
import com.fennevel.mfc.pojo.Transaktion;
import com.fennevel.utils.TransactionsDataSource;
import com.fennevel.utils.UiUtil;

public class Overview extends ActionBarActivity {

	private SharedPreferences prefs;
	private TransactionsDataSource datasource;
	private ArrayAdapter<Transaktion> adapter;
	private boolean mAlternateTitle = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = getSharedPreferences("mfc_settings", MODE_PRIVATE);
		if (!prefs.getString("language", "").equals("")) {
			UiUtil.setLocale(this, "ms");
		}

		setContentView(R.layout.overview);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_add_btn, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Starts Dashboard without the clear-top flags that OverviewMonths uses for the same
			// item.
			Intent i = new Intent(this, Dashboard.class);
			startActivity(i);
			break;
		case R.id.menu_refresh:
			Toast.makeText(this, "Fake refreshing...", Toast.LENGTH_SHORT).show();
			break;
		}
		// Both handled items also pass on to the superclass.
		return super.onOptionsItemSelected(item);
	}

}
