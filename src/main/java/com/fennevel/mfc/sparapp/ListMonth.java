/*
 * Lists the transactions of one month and shows the month's earnings minus spendings in a header.
 * Month and year come from intent extras. Each onResume rebuilds everything through initAll, and
 * each onPause closes the data source again. Tapping a row slides in that row's remove button, and
 * tapping the same row again hides it. Pressing the button deletes the entry from storage, fades
 * the row out, drops it from the adapter a little later and recomputes the header sum.
 */
package com.fennevel.mfc.sparapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennevel.mfc.actionbar.ActionBarActivity;
import com.fennevel.mfc.geldmanager.R;
import com.fennevel.mfc.pojo.Transaktion;
import com.fennevel.utils.Adapter.TransactionsAdapter;
import com.fennevel.utils.TransactionsDataSource;
import com.fennevel.utils.UiUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The Class ListMonth.
 */
public class ListMonth extends ActionBarActivity {

	private TextView headerAmountLeft, headerMonthAndYear;
	private List<Transaktion> values;
	private ListView list;
	private TransactionsAdapter adapter;
	/**
	 * Remove button of the row that is currently expanded; null when no row shows one.
	 */
	private ImageView lastView;
	/**
	 * Position of the last tapped row, read later by the remove button's click handler.
	 */
	private int lastClickedItemPosition;
	private int month, year;
	private double remainingAmount;
	private Calendar today;
	private SharedPreferences prefs;
	private Resources res;
	private float fixCost, earning;
	private TransactionsDataSource datasource;
	private boolean mAlternateTitle = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = this.getSharedPreferences("mfc_settings",
				Context.MODE_PRIVATE);
		String lang = prefs.getString("language", "");
		// Any non-empty stored language switches the locale to "ms", and the title is then
		// reloaded so it appears in that locale.
		if (!lang.equals("")) {
			UiUtil.setLocale(this, "ms");
			setTitle(getResources().getString(R.string.app_name));
		}
		setContentView(R.layout.list_month);
		res = getResources();
	}

	@SuppressLint("NewApi")
	private void initAll() {
		Bundle extras = getIntent().getExtras();
		// Without extras, month and year keep their previous values, which are 0 on the first
		// call.
		if (extras != null) {
			month = extras.getInt("month");
			year = extras.getInt("year");
		}
		setTitle(res.getString(R.string.dashboard_new_entry));
		getSharedPreferences("hik_settings", Context.MODE_PRIVATE);
		// setHomeButtonEnabled() exists only from API 14, hence the version check and the NewApi
		// suppression.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getActionBar().setHomeButtonEnabled(true);
		}
		today = Calendar.getInstance();
		headerAmountLeft = (TextView) findViewById(R.id.headerAmountLeft);
		// initAll runs on every onResume, so a new data source is created and opened each time;
		// onPause closes it.
		datasource = new TransactionsDataSource(this);
		datasource.open();
		values = new ArrayList<Transaktion>();
		// Reloading on each resume lets the list show entries added in other screens, such as
		// NewTransaction.
		values = datasource.getAllTransactionsForMonth(month, year);
		// Must run after values is loaded and headerAmountLeft is found, because calculate reads
		// both.
		calculate();
		list = (ListView) findViewById(R.id.list);

		adapter = new TransactionsAdapter(this, android.R.layout.simple_list_item_1,
				values, this, datasource.getAllTypes(true, this));
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, final long id) {

				lastClickedItemPosition = position;
				// Hides the previous row's button so at most one remove button is visible.
				if (lastView != null)
					lastView.setVisibility(View.GONE);

				// A tap on a different row (or the first tap) shows that row's button; a second
				// tap on the same row takes the else branch and hides it.
				if (lastView != view.findViewById(R.id.remove)) {
					lastView = (ImageView) view.findViewById(R.id.remove);
					lastView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The entry is deleted from storage at once; it leaves the adapter
							// only after the delay below.
							// The row is held here: another tap within the delay moves the position.
							final Transaktion deleted = values.get(lastClickedItemPosition);
							datasource.deleteTransaction(deleted);
							AlphaAnimation fadeAnimation = new AlphaAnimation(
									1, 0);
							fadeAnimation.setDuration(500);
							view.startAnimation(fadeAnimation);
							// The 400 ms delay lets most of the 500 ms fade play before the
							// adapter drops the row and the sum is recomputed.
							getWindow().getDecorView().postDelayed(
									new Runnable() {
										public void run() {
											adapter.remove(deleted);
											calculate();
										}
									}, 400);

							if (lastView != null) {
								lastView.setVisibility(View.GONE);
								lastView = null;
							}

						}
					});
					lastView.setVisibility(View.VISIBLE);
					// Slides the button in from 50 px to the left with a bounce.
					TranslateAnimation slideAnimation = new TranslateAnimation(
							-50, 0, 0, 0);
					slideAnimation.setInterpolator(new BounceInterpolator());
					slideAnimation.setDuration(500);
					lastView.startAnimation(slideAnimation);

				} else {
					TranslateAnimation slideAnimation = new TranslateAnimation(
							0, -50, 0, 0);
					slideAnimation.setInterpolator(new BounceInterpolator());
					slideAnimation.setDuration(500);
					lastView.startAnimation(slideAnimation);
					// The view is hidden right after the slide-out starts, then the field is
					// cleared so the next tap counts as a new row.
					lastView.setVisibility(View.GONE);
					lastView = null;
				}
			}
		});

	}

	/**
	 * Sums up earnings minus spendings of the month and shows the result in
	 * the header.
	 */
	private void calculate() {
		// Entries with isEinnahme 0 count as spendings and any other value as earnings. For
		// example, earnings of 1200 and spendings of 850.5 give 349.5, which is shown as "349.50".
		remainingAmount = 0;
		double amountSpendings = 0, amountEarnings = 0;
		for (Transaktion t : values) {
			if (t.getIsEinnahme() == 0) {
				amountSpendings += t.getAmount();
			} else {
				amountEarnings += t.getAmount();
			}
		}
		remainingAmount = amountEarnings - amountSpendings;
		DecimalFormat df = new DecimalFormat("0.00");
		String amountReadable = df.format(remainingAmount);
		// For the MS language the currency goes before the number; otherwise it follows it.
		if (UiUtil.currentLanguageMS(this)) {
			headerAmountLeft.setText(res.getString(R.string.sum) + " "
					+ res.getString(R.string.currency) + " " + amountReadable);
		} else {
			headerAmountLeft.setText(res.getString(R.string.sum) + " "
					+ amountReadable + " " + res.getString(R.string.currency));
		}
	}

	/**
	 * Set the layout to animate if elements appear on the screen
	 */
	private void setListViewLayoutAnimation() {
		// Each list child fades and scales in over 1 s. The 0.25 delay starts every child a
		// quarter of the duration (250 ms) after the previous one.
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(1000);
		set.addAnimation(animation);

		animation = new ScaleAnimation(0, 1, 0, 1);
		animation.setDuration(1000);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.25f);

		list.setLayoutAnimation(controller);
	}

	/**
	 * Removes an element at the given position from the list view.
	 * 
	 * @param position
	 */
	public void removeElement(int position) {
		// Removes the child view at that index among the list's current child views.
		list.removeViewAt(position);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Closes the data source opened in initAll, which the next onResume reopens.
		datasource.close();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fennevel.mfc.actionbar.ActionBarActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initAll();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		Intent i;
		switch (item.getItemId()) {

		case R.id.menu_new_transactions:
			Intent intent = new Intent(this, NewTransaction.class);
			startActivity(intent);

			break;
		case android.R.id.home:
			i = new Intent(this, Dashboard.class);
			// CLEAR_TOP brings back an existing Dashboard and finishes the activities above it.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		}

		// The superclass also sees every item, including the handled ones.
		return super.onOptionsItemSelected(item);
	}
}
