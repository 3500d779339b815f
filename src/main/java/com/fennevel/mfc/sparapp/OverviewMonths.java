/*
 * Month list screen, rebuilt on every resume. It creates the series entries due so far, then walks
 * back month by month from the current month toward the start date stored in preferences. On the
 * way it adds monthly transactions for months not yet in the database and collects each month's
 * name and amount, newest first. Tapping a row opens ListMonth for that month and year. The
 * datasource opened in onResume is closed in onPause.
 */
package com.fennevel.mfc.sparapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fennevel.mfc.actionbar.ActionBarActivity;
import com.fennevel.mfc.geldmanager.R;
import com.fennevel.mfc.pojo.Month;
import com.fennevel.utils.Adapter.MonthsAdapter;
import com.fennevel.utils.TransactionsDataSource;
import com.fennevel.utils.UiUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OverviewMonths extends ActionBarActivity {

	private SharedPreferences prefs;
	private TransactionsDataSource datasource;
	private MonthsAdapter adapter;
	private Context ctx;
	private List<Month> values;
	private ListView list;
	private boolean mAlternateTitle = false;
	private int lastClickedItemPosition;
	private ImageView lastView;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = getSharedPreferences("mfc_settings", MODE_PRIVATE);
		if (!prefs.getString("language", "").equals("")) {
			UiUtil.setLocale(this, "ms");
		}

		setTitle(R.string.overview);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getActionBar().setHomeButtonEnabled(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onPause() {
		super.onPause();
		datasource.close();
	}

	@Override
	protected void onResume() {
		super.onResume();

		ctx = this;
		// The layout is set here rather than in onCreate, so the list and its adapter are rebuilt
		// each time the screen returns.
		setContentView(R.layout.overview);

		datasource = new TransactionsDataSource(this);

		//Einstellungen aus den SharedPrefs fuellen
		SharedPreferences set = getSharedPreferences("mfc_settings", MODE_PRIVATE);
		Calendar calendar = Calendar.getInstance();
		Calendar cStart = Calendar.getInstance();
		cStart.set(Calendar.DAY_OF_MONTH, set.getInt("dayStart", 1));
		// monthStart goes into Calendar.MONTH, which is zero based, so the default 1 means
		// February.
		cStart.set(Calendar.MONTH, set.getInt("monthStart", 1));
		cStart.set(Calendar.YEAR, set.getInt("yearStart", 1));
		Calendar cEnd = Calendar.getInstance();

		// The datasource must be open before createAllSeries and the month loop, since both use
		// it.
		datasource.open();
		
		//Alle Serien bis heute erstellen
		UiUtil.createAllSeries(datasource);

		// Monate anzeigen (liste): Objekt Month erstellen

		values = new ArrayList<Month>();
		int count = 0;

		// The do-while always handles the current month at least once. UiUtil.nextMonth then
		// decides from cStart and the already stepped-back calendar whether to go on.
		do {
			int calMonth = calendar.get(Calendar.MONTH);
			int calYear = calendar.get(Calendar.YEAR);
			// Missing months get their monthly transactions first, so getAmountForMonth below
			// includes them.
			if (!datasource.monthIsAlreadyinDB(
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.YEAR))) {
				datasource.addMonthlyTransactions(calMonth, calYear, set);
			}

			count++;

			// Month and year were read before this step back, so the Month item below describes
			// the month just processed.
			calendar.add(Calendar.MONTH, -1);

			Month monthItem = new Month(UiUtil.getMonthName(calMonth, this), calMonth, calYear);
			monthItem.setAmount(datasource.getAmountForMonth(calMonth, calYear));
			values.add(monthItem);

		} while (UiUtil.nextMonth(cStart, calendar));

		list = (ListView) findViewById(R.id.list);
		adapter = new MonthsAdapter(this,
				android.R.layout.simple_list_item_1, values, this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				//listmonth starten
				Intent i = new Intent(OverviewMonths.this, ListMonth.class);
				// position indexes values, which the adapter shows in the same order.
				i.putExtra("month", values.get(position).getMonth());
				i.putExtra("year", values.get(position).getYear());
				startActivity(i);
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent i = new Intent(this, Dashboard.class);
			// Clear top with new task returns to an existing Dashboard instead of stacking another
			// one above this screen.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		case R.id.menu_new_transactions:
			// No transtype extra is set, so NewTransaction opens as an expense.
			Intent in = new Intent(this, NewTransaction.class);
			startActivity(in);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
