/*
 * Runs the app's start screen. On create it applies the stored language, sets up a rating prompt
 * and opens the transaction data source. On the first start in the Kuala Lumpur time zone it asks
 * whether to switch to Malay before wiring the tiles; otherwise it wires them at once. initAll
 * connects each tile to its activity or to the share chooser, then schedules two
 * NotificationBroadcast alarms, one for the 1st and one for the 15th of a month. Every onResume
 * reopens the data source, records a start date when none is stored and seeds initial data when no
 * types exist; onPause closes the data source again.
 */
package com.fennevel.mfc.sparapp;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.fennevel.mfc.actionbar.ActionBarActivity;
import com.fennevel.mfc.geldmanager.R;
import com.fennevel.mfc.pojo.Transaktion;
import com.fennevel.mfc.pojo.Type;
import com.fennevel.utils.TransactionsDataSource;
import com.fennevel.utils.UiUtil;
import com.tjeannin.apprate.AppRate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class Dashboard extends ActionBarActivity {

	private boolean mAlternateTitle = false;
	private TransactionsDataSource datasource;
	private ArrayAdapter<Transaktion> adapter;
	private AlarmManager alarmManager;
	private Context ctx;
	private SharedPreferences prefs;
	private ArrayList<Type> types;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("mfc_settings", Context.MODE_PRIVATE);

		// Apply the Malay locale if a language has been stored
		if (!prefs.getString("language", "").equals("")) {
			UiUtil.setLocale(this, "ms");
			this.setTitle(getResources().getString(R.string.app_name));
		}

		setContentView(R.layout.dashboard);

		/**
		 * App Rater
		 */

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.review_prompt_title)
				.setIcon(R.drawable.ic_launcher)
				.setMessage(R.string.review_prompt_message)
				.setPositiveButton(R.string.review_prompt_positive, null)
				.setNegativeButton(R.string.review_prompt_negative, null)
				.setNeutralButton(R.string.review_prompt_later, null);

		// The prompt is configured with a minimum of 7 days and 20 launches, and it uses the
		// builder above, so its title, icon and button texts come from resources.
		new AppRate(this).setMinDaysUntilPrompt(7)
				.setCustomDialog(builder)
				.setMinLaunchesUntilPrompt(20)
				.setShowIfAppHasCrashed(false) // Do not show a dialog if the app
												// has crashed recently.
				.init();

		this.ctx = this;
		datasource = new TransactionsDataSource(this);
		// The source is open before any dialog is shown; initOnResumeActions opens it again on
		// every resume, because onPause closes it.
		datasource.open();

		Resources res = getResources();

		// Language dialog is only shown on the first start if the device
		// time zone is Kuala Lumpur
		if (TimeZone.getDefault().getID().equals("Asia/Kuala_Lumpur")
				&& prefs.getBoolean("firstStart", true)) {

			AlertDialog.Builder languageDialog = new AlertDialog.Builder(this)
					.setTitle("Bahasa Melayu")
					.setMessage(
							"This app is also available in Bahasa Melayu. Do you want to change the language?");

			languageDialog.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							UiUtil.setLocale(Dashboard.this, "ms");
							SharedPreferences.Editor e = prefs.edit();
							e.putString("language", "ms");
							e.commit();

							// Restart App to show lang
							initAll();
							// Schedules a fresh Dashboard launch 100 ms ahead and then ends the
							// whole process, so the app starts over with the Malay locale in
							// place. FLAG_CANCEL_CURRENT replaces any earlier pending intent that
							// used request code 123456.
							Intent mStartActivity = new Intent(Dashboard.this,
									Dashboard.class);
							int mPendingIntentId = 123456;
							PendingIntent mPendingIntent = PendingIntent
									.getActivity(Dashboard.this,
											mPendingIntentId, mStartActivity,
											PendingIntent.FLAG_CANCEL_CURRENT);
							AlarmManager mgr = (AlarmManager) Dashboard.this
									.getSystemService(Context.ALARM_SERVICE);
							mgr.set(AlarmManager.RTC,
									System.currentTimeMillis() + 100,
									mPendingIntent);
							System.exit(0);
						}
					});

			// In this branch the tiles are wired only after the user answers, so both buttons must
			// reach initAll; the Yes path does so before the process exits.
			languageDialog.setNegativeButton("Keep Default Language",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							initAll();
						}
					});

			// Without this, dismissing the dialog with back would leave the tiles without click
			// listeners.
			languageDialog.setCancelable(false);
			languageDialog.show();
		} else {
			initAll();
		}

		// Flag gesetzt das der erste Start des Programmes abgeschlossen ist
		SharedPreferences.Editor edit = prefs.edit();
		// This runs right after the dialog is shown, not after it is answered. Because commit
		// writes synchronously, the flag is already false when the Yes path exits the process, so
		// the dialog does not come back after the restart.
		edit.putBoolean("firstStart", false);
		edit.commit();
	}

	/**
	 * Initialize all core actions
	 */
	private void initAll() {
		// This tile asks first whether the new entry is income or expense and then opens
		// NewTransaction with that choice.
		FrameLayout frStartEinnahmeAusgabe = (FrameLayout) findViewById(R.id.start_einnahme_ausgabe);
		frStartEinnahmeAusgabe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle(R.string.dashboard_title);

				builder.setCancelable(true);
				builder.setPositiveButton(R.string.income,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent i = new Intent(Dashboard.this,
										NewTransaction.class);
								// A transtype of 1 marks income and 0 marks expense; Kategorien
								// reads the same extra, where 0 selects expense types.
								i.putExtra("transtype", 1);
								startActivity(i);
							}
						});

				builder.setNegativeButton(R.string.expense,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent i = new Intent(Dashboard.this,
										NewTransaction.class);
								i.putExtra("transtype", 0);
								startActivity(i);
							}
						});

				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});

		FrameLayout frStartMonths = (FrameLayout) findViewById(R.id.start_months);
		frStartMonths.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Dashboard.this, OverviewMonths.class);
				startActivity(i);
			}
		});

		FrameLayout frStartAnalyse = (FrameLayout) findViewById(R.id.start_analyse);
		frStartAnalyse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Dashboard.this, AnalysePosten.class);
				startActivity(i);
			}
		});

		FrameLayout frStartSerien = (FrameLayout) findViewById(R.id.start_serien);
		frStartSerien.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Dashboard.this, Serien.class);
				startActivity(i);
			}
		});

		FrameLayout frStartImpressum = (FrameLayout) findViewById(R.id.start_impressum);
		frStartImpressum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Dashboard.this, Impressum.class);
				startActivity(i);
			}
		});

		FrameLayout frStartSparen = (FrameLayout) findViewById(R.id.start_sparen);
		frStartSparen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Dashboard.this, OverviewSparMonths.class);
				startActivity(i);
			}
		});

		FrameLayout frStartShare = (FrameLayout) findViewById(R.id.startShare);
		frStartShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareApp();
			}
		});

		// initButtons currently has an empty body.
		initButtons();

		// Init monthly notifications
		createScheduledNotification();

		// Init done postings notifications
		createScheduledNotificationForPosten();
	}

	/**
	 * Sends plain text through ACTION_SEND wrapped in a chooser titled with menu_share, so the
	 * user picks the receiving app each time.
	 */
	private void shareApp() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");

		// Add data to the intent, the receiving app will decide
		// what to do with it.
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(
				R.string.dashboard_title));
		sharingIntent.putExtra(Intent.EXTRA_TEXT,
				getResources().getString(R.string.share_message));

		startActivity(Intent.createChooser(sharingIntent, getResources()
				.getString(R.string.menu_share)));
	}

	// ! Only 1 monthly notification is active
	private void createScheduledNotification() {
		// set the time when the notification alarm should be started
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.HOUR_OF_DAY, 10);
		// The day is set to the 1st before the month is added, so a day such as the 31st cannot
		// overflow into a shorter month. For example, March 31 becomes March 1 and then April 1 at
		// 10:00:00.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.MONTH, 1);

		// This assigns the field that createScheduledNotificationForPosten also uses, so initAll
		// must call this method first.
		alarmManager = (AlarmManager) getApplicationContext()
				.getSystemService(Context.ALARM_SERVICE);
		// Request codes 132 and 133 keep the two alarms apart: both target NotificationBroadcast
		// with otherwise equal intents, so a shared code would yield one PendingIntent, and the
		// second alarm would replace the first.
		int notificationID = 132;

		Intent intent = new Intent(this, NotificationBroadcast.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				getApplicationContext(), notificationID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Clears any alarm already held by this PendingIntent before setting the new time, so
		// repeated starts leave a single pending alarm for this id.
		alarmManager.cancel(pendingIntent);
		alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(),
				pendingIntent);

	}

	// Every 15th day of month
	private void createScheduledNotificationForPosten() {

		Calendar calendar = Calendar.getInstance();
		// The day is read before the calendar is reset, and it decides whether this month's 15th
		// has already come.
		int today = calendar.get(Calendar.DAY_OF_MONTH);

		// set the time when the notification alarm should be started
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.HOUR_OF_DAY, 10);
		calendar.set(Calendar.DAY_OF_MONTH, 15);

		// From the 15th on, the reminder moves to the next month
		if (today >= 15) {
			// For example, on the 20th the alarm goes to the 15th of next month at 10:00; on the
			// 10th it stays on this month's 15th.
			calendar.add(Calendar.MONTH, 1);
		}

		int notificationID = 133;

		Intent intent = new Intent(this, NotificationBroadcast.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				getApplicationContext(), notificationID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		alarmManager.cancel(pendingIntent);
		alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(),
				pendingIntent);

	}

	protected void onResume() {
		super.onResume();
		// Runs on every start before any tile can be tapped, and again on each return, so a wipe
		// in Info gets a new start date and categories.
		initOnResumeActions();
	}

	/**
	 * Prepares settings and data when the dashboard is set up
	 */
	public void initOnResumeActions() {
		this.prefs = getSharedPreferences("mfc_settings", Context.MODE_PRIVATE);

		// Reopening is needed because onPause closes the source each time the screen leaves the
		// foreground.
		datasource.open();

		// -400 is the marker for "no start date". Impressum.dropAllData writes it back after a
		// wipe, so the next resume stamps today as the start. monthStart uses Calendar.MONTH,
		// which counts January as 0.
		if (this.prefs.getInt("yearStart", -400) == -400) {
			Calendar c = Calendar.getInstance();
			SharedPreferences.Editor e = prefs.edit();
			e.putInt("monthStart", c.get(Calendar.MONTH));
			e.putInt("dayStart", c.get(Calendar.DATE));
			e.putInt("yearStart", c.get(Calendar.YEAR));
			e.commit();
		}

		// The cast requires getAllTypes to return an ArrayList.
		types = (ArrayList<Type>) datasource.getAllTypes(true, this);

		// Create initial data
		if (types.isEmpty()) {
			// An empty type list means the database has no categories yet, so the initial set is
			// created.
			UiUtil.createAllInitialTransactions(datasource, this);
		} else {
			// TODO Check if amount date values has changed
			for (Type type : types) {

			}
		}

		// Create all possible series
		UiUtil.createAllSeries(datasource);

	}

	/**
	 * Returns true when any of goalAmount, earnings or fixcost is missing or stored as -400, since
	 * getFloat falls back to -400 for absent keys.
	 */
	public boolean settingsEmpty() {
		return (prefs.getFloat("goalAmount", -400) == -400
				|| prefs.getFloat("earnings", -400) == -400 || prefs.getFloat(
					"fixcost", -400) == -400);
	}

	public void initButtons() {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the open in initOnResumeActions, so the source is open only while the screen
		// is in the foreground.
		datasource.close();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_new_transactions:
			// Unlike the tile dialog, this entry opens NewTransaction without a transtype extra.
			Intent i = new Intent(this, NewTransaction.class);
			startActivity(i);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
