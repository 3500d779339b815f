/*
 * Robolectric tests for the month overview, a single month's entry list, the series list and the
 * home and plus navigation shared by several screens. setUp commits a start date two months back
 * into mfc_settings, starts the Dashboard as the launcher would, and books three entries through
 * the data source. Each test then moves through the screens with the Screens helpers, starting
 * every recorded intent by hand. The expected sums follow from the seed data: this month 100 - 30
 * = 70, and last month -20.
 */
package com.fennevel.mfc.sparapp;

import static com.fennevel.mfc.sparapp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.fennevel.mfc.geldmanager.R;
import com.fennevel.mfc.pojo.Transaktion;
import com.fennevel.utils.TransactionsDataSource;
import com.fennevel.utils.UiUtil;
import java.time.Duration;
import java.util.Calendar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MonthsTest {
    /**
     * Moved back one month in setUp, while now keeps the construction time; JUnit makes a new
     * instance for each test, so neither field carries over between tests.
     */
    private final Calendar lastMonth = Calendar.getInstance();
    private final Calendar now = Calendar.getInstance();
    private Dashboard dashboard;

    /** Start date two months back; this month +100 -30 (days 3 and 9), last month -20. */
    @Before
    public void setUp() {
        lastMonth.add(Calendar.MONTH, -1);
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MONTH, -2);
        // The month is Calendar's zero-based value, and commit() writes synchronously, so the
        // start date is stored before the Dashboard starts.
        app().getSharedPreferences("mfc_settings", Context.MODE_PRIVATE).edit()
                .putInt("dayStart", 1).putInt("monthStart", start.get(Calendar.MONTH))
                .putInt("yearStart", start.get(Calendar.YEAR)).commit();
        dashboard = dashboard();
        TransactionsDataSource ds = db();
        // Income of 100 on day 3, flagged by the seventh argument 1 and given type 18; the expense
        // of 30 below has type 1, which the month list shows as Lebensmittel.
        ds.createTransaction(new Transaktion(0, 100, 18, 3, now.get(Calendar.MONTH), now.get(Calendar.YEAR), 1, -1));
        ds.createTransaction(new Transaktion(0, 30, 1, 9, now.get(Calendar.MONTH), now.get(Calendar.YEAR), 0, -1));
        // An expense of 20 in last month, so that month's row shows -20.00.
        ds.createTransaction(new Transaktion(0, 20, 4, 5, lastMonth.get(Calendar.MONTH), lastMonth.get(Calendar.YEAR), 0, -1));
    }

    private String monthName(Calendar c) {
        // The months array is indexed by Calendar's zero-based month, 0 for January.
        return app().getResources().getStringArray(R.array.months)[c.get(Calendar.MONTH)];
    }

    private OverviewMonths overview() {
        click(dashboard, R.id.start_months);
        return startNext(dashboard, OverviewMonths.class);
    }

    /**
     * Three rows are expected because the start date lies two months back: this month, last month
     * and the start month.
     */
    @Test
    public void overviewListsEachMonthBackToTheStart() {
        OverviewMonths overview = overview();
        assertEquals(str(R.string.overview), overview.getTitle().toString());
        ListView list = list(overview);
        assertEquals(3, list.getAdapter().getCount());
        View current = list.getChildAt(0);
        assertEquals(monthName(now), text(current, R.id.month));
        assertEquals("" + now.get(Calendar.YEAR), text(current, R.id.year));
        // 100 income - 30 spending = 70 for the current month, which is listed first.
        assertEquals("70.00 €", text(current, R.id.amount));
        // The current month's amount is black, while earlier months are gray, as the next row
        // shows.
        assertEquals(Color.BLACK, ((TextView) current.findViewById(R.id.amount)).getCurrentTextColor());
        View previous = list.getChildAt(1);
        assertEquals(monthName(lastMonth), text(previous, R.id.month));
        assertEquals("-20.00 €", text(previous, R.id.amount));
        assertEquals(Color.GRAY, ((TextView) previous.findViewById(R.id.amount)).getCurrentTextColor());
        // getMonths counts the months recorded so far; opening the overview a second time must
        // leave it at 3 rather than adding duplicates.
        assertEquals(3, db().getMonths());

        overview();
        assertEquals("each month is recorded once", 3, db().getMonths());
    }

    @Test
    public void nextMonthGoesOnAcrossAYearChange() {
        Calendar start = Calendar.getInstance();
        start.set(2020, Calendar.MARCH, 1);
        Calendar c = Calendar.getInstance();
        c.set(2021, Calendar.FEBRUARY, 1);
        assertTrue(UiUtil.nextMonth(start, c));
        c.set(2020, Calendar.MARCH, 1);
        assertTrue(UiUtil.nextMonth(start, c));
        c.set(2020, Calendar.FEBRUARY, 1);
        assertFalse(UiUtil.nextMonth(start, c));
        c.set(2019, Calendar.DECEMBER, 1);
        assertFalse(UiUtil.nextMonth(start, c));
    }

    private ListMonth thisMonth() {
        OverviewMonths overview = overview();
        // Tapping the first row, which is the current month, must start ListMonth with that month
        // and year as extras.
        tapRow(list(overview), 0);
        Intent intent = started(overview, ListMonth.class);
        assertEquals(now.get(Calendar.MONTH), intent.getIntExtra("month", -1));
        assertEquals(now.get(Calendar.YEAR), intent.getIntExtra("year", -1));
        // Robolectric only records the started intent, so ListMonth is built by hand from it.
        return start(ListMonth.class, intent);
    }

    /**
     * The day-9 expense comes before the day-3 income; expenses are red and income green, and the
     * header sums to 100 - 30 = 70.
     */
    @Test
    public void monthListsItsEntriesNewestFirst() {
        ListMonth month = thisMonth();
        ListView list = list(month);
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getChildAt(0);
        assertEquals("Lebensmittel", text(newest, R.id.title));
        assertEquals("9." + monthName(now), text(newest, R.id.date));
        assertEquals("30.00 €", text(newest, R.id.price));
        assertEquals(month.getResources().getColor(R.color.colorRed),
                ((TextView) newest.findViewById(R.id.price)).getCurrentTextColor());
        assertEquals(month.getResources().getColor(R.color.colorGreen),
                ((TextView) list.getChildAt(1).findViewById(R.id.price)).getCurrentTextColor());
        assertEquals("Summe: 70.00 €", text(month.getWindow().getDecorView(), R.id.headerAmountLeft));
    }

    @Test
    public void deletingAnEntryRemovesItsRowAndUpdatesTheSum() {
        ListMonth month = thisMonth();
        ListView list = list(month);
        // The row view is held before the taps so that the same view's remove button is checked
        // after each tap.
        View row = list.getChildAt(0);
        tapRow(list, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.remove).getVisibility());
        tapRow(list, 0);
        assertEquals("a second tap hides it", View.GONE, row.findViewById(R.id.remove).getVisibility());

        tapRow(list, 0);
        // The database loses the entry at once, but the row leaves the adapter only after 500 ms
        // of main-looper time have been run, so the checks are split around idleFor.
        row.findViewById(R.id.remove).performClick();
        assertEquals(1, db().getAllTransactionsForMonth(now.get(Calendar.MONTH), now.get(Calendar.YEAR)).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, list.getAdapter().getCount());
        // Only the income of 100 is left after the expense of 30 is deleted.
        assertEquals("Summe: 100.00 €", text(month.getWindow().getDecorView(), R.id.headerAmountLeft));
    }

    @Test
    public void seriesAreListedAndDeleted() {
        TransactionsDataSource ds = db();
        Transaktion rent = new Transaktion(0, 700, 2, now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.MONTH),
                now.get(Calendar.YEAR), 0, -1);
        // Series interval 2 is shown as Monatlich and interval 1 as Wöchentlich; type 2 is titled
        // Miete and type 19 Nebenverdienst.
        ds.createSerie(rent, 2);
        Transaktion pay = new Transaktion(0, 40, 19, now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.MONTH),
                now.get(Calendar.YEAR), 1, -1);
        ds.createSerie(pay, 1);

        click(dashboard, R.id.start_serien);
        Serien serien = startNext(dashboard, Serien.class);
        assertEquals(str(R.string.dashboard_series), serien.getTitle().toString());
        ListView list = list(serien);
        View first = list.getChildAt(0);
        assertEquals("Miete", text(first, R.id.title));
        assertEquals("Monatlich", text(first, R.id.date));
        assertEquals("700.00 €", text(first, R.id.price));
        // An expense series is drawn in this magenta tone, while the income series below uses the
        // olive one.
        assertEquals(Color.rgb(221, 0, 127), ((TextView) first.findViewById(R.id.price)).getCurrentTextColor());
        assertEquals("Wöchentlich", text(list.getChildAt(1), R.id.date));
        assertEquals(Color.rgb(192, 197, 25), ((TextView) list.getChildAt(1).findViewById(R.id.price)).getCurrentTextColor());

        // Pausing and resuming first checks that the row taps and remove buttons still work once
        // the screen returns to the front.
        pause(serien);
        resume(serien);
        tapRow(list, 0);
        first.findViewById(R.id.remove).performClick();
        assertEquals(1, db().getAllSerien().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Nebenverdienst", text(list.getChildAt(0), R.id.title));
    }

    @Test
    public void homeReturnsToDashboardAndPlusOpensANewExpense() {
        Intent month = new Intent().putExtra("month", now.get(Calendar.MONTH)).putExtra("year", now.get(Calendar.YEAR));
        // The first two screens, the month overview and one month's list, are also the ones
        // checked for the plus menu below.
        Activity[] screens = { overview(), start(ListMonth.class, month), start(Serien.class, null),
                start(OverviewSparMonths.class, null), start(AnalysePosten.class, null), start(Impressum.class, null) };
        for (Activity screen : screens) {
            home(screen);
            Intent home = started(screen, Dashboard.class);
            // Each screen must return to the Dashboard with FLAG_ACTIVITY_CLEAR_TOP set, and the
            // screen's class name is used as the failure message.
            assertTrue(screen.getClass().getSimpleName(), (home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
        for (int i = 0; i < 2; i++) {
            menu(screens[i], R.id.menu_new_transactions);
            // A new transaction started from the plus menu carries no extras, so the form starts
            // empty.
            assertEquals(null, started(screens[i], NewTransaction.class).getExtras());
        }
    }
}
