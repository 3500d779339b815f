/*
 * Shows the info screen with a delete-all button. After a confirmation dialog, that button wipes
 * the transaction database and sets the stored start date back to the -400 marker. When Dashboard
 * next resumes, it treats the marker as unset, stamps today's date, and seeds initial data if no
 * types are left. The action bar home button returns to Dashboard.
 */
package com.fennevel.mfc.sparapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.fennevel.mfc.actionbar.ActionBarActivity;
import com.fennevel.mfc.geldmanager.R;
import com.fennevel.utils.Post;
import com.fennevel.utils.TransactionsDataSource;
import com.fennevel.utils.UiUtil;

import java.util.ArrayList;

public class Impressum extends ActionBarActivity {
	public ArrayList<Post> PostList = new ArrayList<Post>();
	ListView lv1;
	ProgressDialog ShowProgress;

	private Resources res;
	private SharedPreferences prefs;

	/** Called when the activity is first created. */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("mfc_settings", Context.MODE_PRIVATE);

		// Apply the Malay locale if a language has been stored
		if (!prefs.getString("language", "").equals("")) {
			UiUtil.setLocale(this, "ms");
			this.setTitle(getResources().getString(R.string.app_name));
		}

		setContentView(R.layout.impressum);

		res = getResources();

		// Enable the home button in the action bar if possible
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getActionBar().setHomeButtonEnabled(true);
		}

		Button deletAll = (Button) findViewById(R.id.btn_delete_all);
		deletAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Impressum.this);
				builder.setTitle(res.getString(R.string.are_you_sure));
				builder.setMessage(res.getString(R.string.confirmation_message));
				builder.setCancelable(true);
				// Only the positive button runs dropAllData; the abort listener is empty, so that
				// button just closes the dialog.
				builder.setPositiveButton(res.getString(R.string.delete),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dropAllData();
							}
						});

				builder.setNegativeButton(res.getString(R.string.abort),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});

				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}

	public void dropAllData() {
		// The wipe uses its own data source, opened and closed around the drop, because this
		// activity holds none.
		TransactionsDataSource datasourse = new TransactionsDataSource(this);
		datasourse.open();
		datasourse.drop();
		datasourse.close();

		SharedPreferences prefs = getSharedPreferences("mfc_settings",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		// -400 is the value Dashboard.initOnResumeActions checks for, so writing it here makes the
		// next dashboard resume record a new start date.
		e.putInt("monthStart", -400);
		e.putInt("dayStart", -400);
		e.putInt("yearStart", -400);
		e.commit();

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case android.R.id.home:
			Intent i = new Intent(this, Dashboard.class);
			// With CLEAR_TOP, any activities above an existing Dashboard are finished, so going
			// home does not stack another copy of the dashboard.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
