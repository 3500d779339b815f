/*
 * Stand-in for the AppRate library (com.tjeannin.apprate), which no reachable registry serves.
 * Written from Dashboard's calls only: it counts launches and the days since the first launch in
 * its own SharedPreferences and shows the caller's dialog once both thresholds are passed. The
 * positive button opens this package's store page, the negative one ends prompting, the neutral
 * one ("later") and Back start counting again. No rating is sent anywhere.
 */
package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

public class AppRate {

	private static final String PREFS_NAME = "apprate_prefs";
	private static final String KEY_LAUNCHES = "launch_count";
	private static final String KEY_FIRST_LAUNCH = "first_launch";
	private static final String KEY_DONT_SHOW = "dont_show";
	private static final String KEY_CRASHED = "app_crashed";
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private final Activity hostActivity;
	private final SharedPreferences preferences;
	private AlertDialog.Builder dialogBuilder;
	private long minDaysUntilPrompt;
	private long minLaunchesUntilPrompt;
	private boolean showIfHasCrashed = true;

	public AppRate(Activity hostActivity) {
		this.hostActivity = hostActivity;
		this.preferences = hostActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public AppRate setMinDaysUntilPrompt(long minDaysUntilPrompt) {
		this.minDaysUntilPrompt = minDaysUntilPrompt;
		return this;
	}

	public AppRate setMinLaunchesUntilPrompt(long minLaunchesUntilPrompt) {
		this.minLaunchesUntilPrompt = minLaunchesUntilPrompt;
		return this;
	}

	public AppRate setCustomDialog(AlertDialog.Builder customBuilder) {
		this.dialogBuilder = customBuilder;
		return this;
	}

	public AppRate setShowIfAppHasCrashed(boolean showIfHasCrashed) {
		this.showIfHasCrashed = showIfHasCrashed;
		return this;
	}

	/** Counts this launch and shows the dialog when it is due. */
	public void init() {
		if (preferences.getBoolean(KEY_DONT_SHOW, false)) {
			return;
		}
		if (!showIfHasCrashed) {
			recordCrashes();
			if (preferences.getBoolean(KEY_CRASHED, false)) {
				return;
			}
		}
		long now = System.currentTimeMillis();
		long launches = preferences.getLong(KEY_LAUNCHES, 0) + 1;
		long firstLaunch = preferences.getLong(KEY_FIRST_LAUNCH, 0);
		if (firstLaunch == 0) {
			firstLaunch = now;
		}
		preferences.edit().putLong(KEY_LAUNCHES, launches).putLong(KEY_FIRST_LAUNCH, firstLaunch)
				.commit();

		if (launches >= minLaunchesUntilPrompt
				&& now - firstLaunch >= minDaysUntilPrompt * DAY_MILLIS && dialogBuilder != null) {
			showDialog();
		}
	}

	private void showDialog() {
		final AlertDialog dialog = dialogBuilder.create();
		// Back or a tap outside counts as "later".
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				onButton(DialogInterface.BUTTON_NEUTRAL);
			}
		});
		dialog.show();
		// The caller's buttons carry no listeners, so each one gets its action here.
		for (final int which : new int[] { DialogInterface.BUTTON_POSITIVE,
				DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL }) {
			if (dialog.getButton(which) == null) {
				continue;
			}
			dialog.getButton(which).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onButton(which);
					dialog.dismiss();
				}
			});
		}
	}

	private void onButton(int which) {
		SharedPreferences.Editor editor = preferences.edit();
		if (which == DialogInterface.BUTTON_POSITIVE) {
			try {
				hostActivity.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + hostActivity.getPackageName())));
			} catch (ActivityNotFoundException e) {
				// No store on this device: prompting ends all the same.
			}
			editor.putBoolean(KEY_DONT_SHOW, true);
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			editor.putBoolean(KEY_DONT_SHOW, true);
		} else {
			editor.putLong(KEY_LAUNCHES, 0).putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
		}
		editor.commit();
	}

	/** Notes an uncaught exception in the preferences, then hands it on. */
	private void recordCrashes() {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		if (previous instanceof CrashRecorder) {
			return;
		}
		Thread.setDefaultUncaughtExceptionHandler(new CrashRecorder(previous));
	}

	private class CrashRecorder implements Thread.UncaughtExceptionHandler {
		private final Thread.UncaughtExceptionHandler previous;

		CrashRecorder(Thread.UncaughtExceptionHandler previous) {
			this.previous = previous;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable throwable) {
			preferences.edit().putBoolean(KEY_CRASHED, true).commit();
			if (previous != null) {
				previous.uncaughtException(thread, throwable);
			}
		}
	}
}
