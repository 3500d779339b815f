package com.fennevel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennevel.mfc.geldmanager.R;
import com.fennevel.mfc.pojo.Month;
import com.fennevel.mfc.pojo.Serie;
import com.fennevel.mfc.pojo.Transaktion;
import com.fennevel.mfc.pojo.Type;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Shared helpers for seeding data, catching up recurring transactions, checking dates and applying
 * fonts and locale.
 */
public class UiUtil {
	public static final boolean DEBUG = false;
	public static final String TAG = "UiUtil";
	public static final int ENTRY_TOO_LATE = 1;
	public static final int ENTRY_TOO_EARLY = 2;
	public static final int ENTRY_OK = 3;

	public static void createAllInitialTransactions(
			TransactionsDataSource datasource, Context ctx) {

		String[] types = ctx.getResources().getStringArray(R.array.types);
		// First fill our types
		for (int i = 0; i < types.length; i++) {
			boolean isEinnahme = false;
			// Types at index 17 and above are income; the lower ones are expenses. The type id is
			// the array index, and the last argument is the index plus one.
			if (i >= 17) {
				isEinnahme = true;
			}
			Type t = new Type(i, isEinnahme, types[i], i + 1);
			datasource.createType(t, ctx);
		}
	}

	/**
	 * Walks backwards month by month from the current month down to the user's start month. It
	 * runs at least once, even if the start month lies after today.
	 */
	public static void createAllSparMonths(TransactionsDataSource datasource,
			SharedPreferences set,
			Context ctx) {

		// Actual date
		Calendar c = Calendar.getInstance();

		// User set start date
		Calendar cStart = Calendar.getInstance();
		cStart.set(Calendar.DAY_OF_MONTH, set.getInt("dayStart", 1));
		cStart.set(Calendar.MONTH, set.getInt("monthStart", 1));
		cStart.set(Calendar.YEAR, set.getInt("yearStart", 1));

		Calendar cEnd = Calendar.getInstance();

		// Add reoccurring transactions first
		datasource.open();
		// Recurring series are caught up before the months are filled, so the month amounts below
		// include them.
		createAllSeries(datasource);

		ArrayList<Month> values = new ArrayList<Month>();
		int i = 0;
		do {
			// Avoid transactions having been duplicated
			int month = c.get(Calendar.MONTH);
			int year = c.get(Calendar.YEAR);
			// A month is filled only once. Months already in the database are skipped, so running
			// this again does not duplicate monthly transactions.
			if (!datasource.sparMonthIsAlreadyinDB(c.get(Calendar.MONTH),
					c.get(Calendar.YEAR))) {
				// Add transactions
				datasource.addMonthlyTransactions(month, year, set);
			}
			i++;

			// The step back happens after month and year were read, so the Month built below is
			// the one just processed. Calendar rolls the year over, so January minus one gives
			// December of the previous year.
			c.add(Calendar.MONTH, -1);
			Month m = new Month(getMonthName(month, ctx), month, year);
			m.setAmount(datasource.getAmountForMonth(month, year));
			values.add(m);
		} while (nextMonth(cStart, c));
	}

	/**
	 * For each series, adds the occurrences missing between its newest stored transaction and now.
	 * Type 1 steps weekly and type 2 monthly. Other types and series without transactions are left
	 * alone.
	 */
	public static void createAllSeries(TransactionsDataSource datasource) {
		// Fetch all series
		List<Serie> serien = datasource.getAllSerien();
		// Actual date
		Calendar c = Calendar.getInstance();
		// Temporary
		Calendar tempC = Calendar.getInstance();
		for (Serie serie : serien) {
			// For each serie -> add based on
			List<Transaktion> transactions = datasource
					.getAllTransactionsForSerie((int) serie.getId());
			if (transactions.size() > 0) {
				// Get the latest regular Transaktion, always sorted by date
				// newer first -> oldest last
				Transaktion lastTrans = transactions.get(0);
				// tempC keeps the time of day from its creation, which is slightly later than c.
				// An occurrence falling on today is therefore not before c and is not created.
				tempC.set(lastTrans.getYear(), lastTrans.getMonth(),
						lastTrans.getDayOfMonth());
				if (serie.getSerieType() == 1) {
					// weekly
					tempC.add(Calendar.DAY_OF_MONTH, 7);
					while (tempC.before(c)) {
						// The same Transaktion object is rewritten and passed again on every
						// cycle.
						lastTrans.setMonth(tempC.get(Calendar.MONTH));
						lastTrans.setYear(tempC.get(Calendar.YEAR));
						lastTrans.setDayOfMonth(tempC.get(Calendar.DAY_OF_MONTH));
						// add transaction with given parameters, save
						// them
						// automatically
						datasource.createTransaction(lastTrans);
						// next cycle
						tempC.add(Calendar.DAY_OF_MONTH, 7);
					}

				} else if (serie.getSerieType() == 2) {
					// monthly
					tempC.add(Calendar.MONTH, 1);
					// Adding a month clamps the day, so the series' own day is set again: a series
					// on Jan 31 continues on Feb 28 (or 29) and then on Mar 31.
					tempC.set(Calendar.DAY_OF_MONTH, Math.min(serie.getDayOfMonth(), tempC.getActualMaximum(Calendar.DAY_OF_MONTH)));
					while (tempC.before(c)) {
						lastTrans.setMonth(tempC.get(Calendar.MONTH));
						lastTrans.setYear(tempC.get(Calendar.YEAR));
						lastTrans.setDayOfMonth(tempC.get(Calendar.DAY_OF_MONTH));
						// add transaction with given parameters, save
						// them
						// automatically
						datasource.createTransaction(lastTrans);
						// next cycle
						tempC.add(Calendar.MONTH, 1);
						tempC.set(Calendar.DAY_OF_MONTH, Math.min(serie.getDayOfMonth(), tempC.getActualMaximum(Calendar.DAY_OF_MONTH)));
					}
				}
			}
		}
	}

	/**
	 * True while c's month/year is not before cStart's. Example: with a start of March 2020, Feb
	 * 2021 gives true, because the earlier month is allowed in a later year. Feb 2020 gives false.
	 */
	public static boolean nextMonth(Calendar cStart, Calendar c) {
		// Continue as long as c has not gone before the start month
		if (cStart.get(Calendar.MONTH) <= c.get(Calendar.MONTH)) {
			return (cStart.get(Calendar.YEAR) <= c.get(Calendar.YEAR));
		} else {
			return (cStart.get(Calendar.YEAR) < c.get(Calendar.YEAR));
		}
	}

	/**
	 * Sets a custom font to a view given its attrs.
	 * 
	 * @param textViewOrButton
	 *            - The View to set font to.
	 * @param ctx
	 *            - The current context.
	 * @param attrs
	 *            - The attribute set, from the view's constructor.
	 * @param attributeSet
	 *            - An int[] of attrs.xml attributes, such as <code>
	 *            int[] attributeSet = {
	 *               R.attr.customFont
	 *            }</code>
	 * @param fontId
	 *            - The attrs.xml id of the custom font property.
	 */
	public static void setCustomFont(View textViewOrButton, Context ctx,
			AttributeSet attrs, int[] attributeSet, int fontId) {
		TypedArray a = ctx.obtainStyledAttributes(attrs, attributeSet);
		String customFont = a.getString(fontId);
		setCustomFont(textViewOrButton, ctx, customFont);
		// The TypedArray is recycled only after the font name has been read from it; values must
		// not be read after recycle().
		a.recycle();
	}

	/**
	 * @param cEntry
	 *            - Entered date
	 * @param prefs
	 *            - Settings
	 * @return 1 = too late, 2 = too early, 3 = ok
	 */
	public static int dateIsLegit(Calendar cEntry, SharedPreferences prefs) {
		// Starting point
		Calendar cStart = Calendar.getInstance();
		cStart.set(Calendar.DAY_OF_MONTH, 1);
		cStart.set(Calendar.MONTH, prefs.getInt("monthStart", 1));
		cStart.set(Calendar.YEAR, prefs.getInt("yearStart", 1));
		cStart.set(Calendar.HOUR_OF_DAY, 0);
		cStart.set(Calendar.MINUTE, 0);
		cStart.set(Calendar.SECOND, 0);
		cStart.set(Calendar.MILLISECOND, 0);
		Log.d("Log", cStart.toString());
		// End point = last day of the current month, to its last millisecond
		Calendar cToday = Calendar.getInstance();
		cToday.set(Calendar.DAY_OF_MONTH,
				cToday.getActualMaximum(Calendar.DAY_OF_MONTH));
		cToday.set(Calendar.HOUR_OF_DAY, 23);
		cToday.set(Calendar.MINUTE, 59);
		cToday.set(Calendar.SECOND, 59);
		cToday.set(Calendar.MILLISECOND, 999);

		// Check for too early/too late
		if (cEntry.before(cToday) && cEntry.after(cStart)) {
			// Everything is as it should be!
			return ENTRY_OK;
		} else if (cEntry.equals(cToday) || cEntry.equals(cStart)) {
			// Barely ok
			return ENTRY_OK;
		} else {
			if (cEntry.after(cToday)) {
				return ENTRY_TOO_LATE;
			} else if (cEntry.before(cStart)) {
				return ENTRY_TOO_EARLY;
			}
		}
		return ENTRY_OK;
	}

	/**
	 * Returns true only if the stored date is today. Otherwise it stores today and returns false,
	 * so only the first call of a day returns false.
	 */
	public static boolean hasAlreadyBeenInformedToday(SharedPreferences prefs) {
		boolean informed = false;

		int day = prefs.getInt("informedDay", 1);
		int month = prefs.getInt("informedMonth", 1);
		int year = prefs.getInt("informedYear", 1);

		// No informational day has been saved -> defaults 1+1+1 = 3 -> save
		if (day + month + year == 3) {
			Calendar c = Calendar.getInstance();

			SharedPreferences.Editor e = prefs.edit();
			e.putInt("informedDay", c.get(Calendar.DAY_OF_MONTH));
			e.putInt("informedMonth", c.get(Calendar.MONTH));
			e.putInt("informedYear", c.get(Calendar.YEAR));

			// commit() writes synchronously, so a second call right afterwards already sees today.
			e.commit();
		} else {
			// Else save if it's unequal to the currently saved day
			Calendar c = Calendar.getInstance();

			// If equal, no need to resave again
			if (day == c.get(Calendar.DAY_OF_MONTH)
					&& month == c.get(Calendar.MONTH)
					&& year == c.get(Calendar.YEAR)) {
				informed = true;
			} else {
				SharedPreferences.Editor e = prefs.edit();
				e.putInt("informedDay", c.get(Calendar.DAY_OF_MONTH));
				e.putInt("informedMonth", c.get(Calendar.MONTH));
				e.putInt("informedYear", c.get(Calendar.YEAR));

				e.commit();
			}
		}

		return informed;
	}

	public static String getMonthName(int month, Context ctx) {
		String s;
		String str[] = ctx.getResources().getStringArray(R.array.months);
		// Expects a 0-based month as from Calendar.MONTH (0 = first entry of R.array.months).
		// Other values produce an error label instead of throwing.
		if (month >= 0 && month < 12) {
			s = str[month];
		} else {
			s = "Fehler" + month;
		}
		return s;
	}

	/**
	 * Sets a custom font to a view.
	 * 
	 * @param textViewOrButton
	 *            - The View to set font to.
	 * @param ctx
	 *            - The current context.
	 * @param asset
	 *            - The font file name inside the assets "fonts" folder.
	 */
	public static boolean setCustomFont(View textViewOrButton, Context ctx,
			String asset) {
		boolean success = false;
		// A null or empty asset name returns false without touching the view.
		if (!TextUtils.isEmpty(asset)) {
			try {
				Typeface tf = getFont(ctx, asset);
				// Button extends TextView, so buttons take the first branch. Any other View fails
				// the cast; the exception is caught and logged, and the method returns false.
				if (textViewOrButton instanceof TextView) {
					((TextView) textViewOrButton).setTypeface(tf);
				} else {
					((Button) textViewOrButton).setTypeface(tf);
				}
				success = true;
			} catch (Exception e) {
				Log.e(TAG, "Could not get typeface: " + asset, e);
			}
		}
		return success;
	}

	public static void setLocale(Context context, String language) {
		Locale locale = new Locale(language);
		// This changes both the process-wide default Locale and the app resources. Strings loaded
		// afterwards use the new language.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		context.getResources().updateConfiguration(config,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * In this language the currency symbol is placed before the amount instead of after it.
	 */
	public static boolean currentLanguageMS(Context context) {
		String lng = context.getResources().getConfiguration().locale
				.getLanguage();
		if (lng.equals("ms")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Typefaces are cached per file name. Soft references let the GC reclaim them under memory
	 * pressure; they are then rebuilt on the next request.
	 */
	private static final Hashtable<String, SoftReference<Typeface>> fontCache = new Hashtable<String, SoftReference<Typeface>>();

	// Benutzerdefinierte Schriftart verwenden, Custom Fonts
	public static Typeface getFont(Context c, String name) {
		// Lookup and creation happen under one lock, so concurrent callers never create the same
		// font twice at once.
		synchronized (fontCache) {
			if (fontCache.get(name) != null) {
				SoftReference<Typeface> ref = fontCache.get(name);
				if (ref.get() != null) {
					return ref.get();
				}
			}
			Typeface typeface = Typeface.createFromAsset(c.getAssets(),
					"fonts/" + name);
			fontCache.put(name, new SoftReference<Typeface>(typeface));
			return typeface;
		}
	}

}
