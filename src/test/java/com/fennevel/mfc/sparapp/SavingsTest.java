/*
 * Robolectric tests for the savings overview, the deposit and withdrawal form, and the reminder
 * dialog opened from a notification. setUp puts the start date two months back and books income
 * and spending so that the month results are -30, +150 and +500. Opening the overview books each
 * finished month as a savings record titled with the month's name, with a negative result booked
 * as 0 and the current month left out. The tests then read the sums back from the screens and from
 * the data source.
 */
package com.fennevel.mfc.sparapp;

import static com.fennevel.mfc.sparapp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import com.fennevel.mfc.geldmanager.R;
import com.fennevel.mfc.pojo.Transaktion;
import com.fennevel.utils.TransactionsDataSource;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavingsTest {
    private final Calendar now = Calendar.getInstance();
    private final Calendar last = Calendar.getInstance();
    private final Calendar twoBack = Calendar.getInstance();
    private Dashboard dashboard;

    /** Start two months back: that month -30 (booked as 0), last month +150, this month +500. */
    @Before
    public void setUp() {
        last.add(Calendar.MONTH, -1);
        twoBack.add(Calendar.MONTH, -2);
        // The month is zero-based, and commit() stores the date before the Dashboard starts.
        app().getSharedPreferences("mfc_settings", Context.MODE_PRIVATE).edit()
                .putInt("dayStart", 1).putInt("monthStart", twoBack.get(Calendar.MONTH))
                .putInt("yearStart", twoBack.get(Calendar.YEAR)).commit();
        dashboard = dashboard();
        TransactionsDataSource ds = db();
        // 100 income - 130 spending = -30 for the start month; last month is 200 - 50 = 150, and
        // this month has only the income of 500.
        book(ds, twoBack, 100, 1);
        book(ds, twoBack, 130, 0);
        book(ds, last, 200, 1);
        book(ds, last, 50, 0);
        book(ds, now, 500, 1);
    }

    private static void book(TransactionsDataSource ds, Calendar month, double amount, int income) {
        // Income uses type 18 and spending type 1, and every entry falls on day 1 of its month.
        ds.createTransaction(new Transaktion(0, amount, income == 1 ? 18 : 1, 1, month.get(Calendar.MONTH),
                month.get(Calendar.YEAR), income, -1));
    }

    private String monthName(Calendar c) {
        return app().getResources().getStringArray(R.array.months)[c.get(Calendar.MONTH)];
    }

    private OverviewSparMonths overview() {
        click(dashboard, R.id.start_sparen);
        return startNext(dashboard, OverviewSparMonths.class);
    }

    private String header(OverviewSparMonths o) {
        return text(o.getWindow().getDecorView(), R.id.headerAmountLeft);
    }

    /**
     * Two records are expected, last month first at 150 and then the start month at 0, so the
     * header total is 150 + 0 = 150.
     */
    @Test
    public void overviewBooksEachPastMonthOnce() {
        OverviewSparMonths overview = overview();
        assertEquals(str(R.string.savings), overview.getTitle().toString());
        List<Transaktion> spar = db().getAllSparTransactions();
        assertEquals("the current month is not booked", 2, spar.size());
        assertEquals(monthName(last), spar.get(0).getTitle());
        assertEquals(150, spar.get(0).getAmount(), 0.001);
        assertEquals(monthName(twoBack), spar.get(1).getTitle());
        assertEquals("a negative month is booked as 0", 0, spar.get(1).getAmount(), 0.001);
        ListView list = list(overview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(monthName(last), text(list.getChildAt(0), R.id.month));
        // The year column shows the first day of the month with a one-based month number, so March
        // 2024 would read 1.3.2024.
        assertEquals("1." + (last.get(Calendar.MONTH) + 1) + "." + last.get(Calendar.YEAR), text(list.getChildAt(0), R.id.year));
        assertEquals("Summe: 150.00 €", header(overview));

        // Opening the overview again must not book the finished months a second time.
        overview();
        assertEquals("nothing is booked twice", 2, db().getAllSparTransactions().size());
    }

    @Test
    public void deletingRecordsRemovesTheirRowsAndUpdatesTheTotal() {
        OverviewSparMonths overview = overview();
        ListView list = list(overview);
        View row = list.getChildAt(0);
        tapRow(list, 0);
        row.findViewById(R.id.remove).performClick();
        assertEquals(1, db().getAllSparTransactions().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(header(overview), header(overview).contains("0.00"));

        // Calling list() again measures and lays out the list afresh, so the remaining row exists
        // as child 0 after the adapter has changed.
        list = list(overview);
        tapRow(list, 0);
        list.getChildAt(0).findViewById(R.id.remove).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, db().getAllSparTransactions().size());
        assertEquals("the second deleted row leaves the list too", 0, list.getAdapter().getCount());
    }

    /**
     * The plus menu opens a dialog titled new_saving; its positive button leads to a deposit and
     * its negative one to a withdrawal, and either starts NewSparTransaction.
     */
    private NewSparTransaction choose(OverviewSparMonths overview, int button) {
        menu(overview, R.id.menu_new_transactions);
        AlertDialog choice = dialog();
        assertEquals(str(R.string.new_saving), title(choice));
        press(button);
        return startNext(overview, NewSparTransaction.class);
    }

    /**
     * The slider's maximum is this month's balance of 500; saving 120 adds a savings record and
     * books 120 as spending, leaving 500 - 120 = 380 for the month.
     */
    @Test
    public void depositIsBookedAsSavingsAndAsSpending() {
        OverviewSparMonths overview = overview();
        NewSparTransaction deposit = choose(overview, AlertDialog.BUTTON_POSITIVE);
        assertEquals(str(R.string.save_money), deposit.getTitle().toString());
        assertEquals(View.GONE, deposit.findViewById(R.id.editTextAmount).getVisibility());
        SeekBar seek = (SeekBar) deposit.findViewById(R.id.seekBar);
        assertEquals(500, seek.getMax());
        seek.setProgress(120);
        assertEquals("120 €", text(deposit.getWindow().getDecorView(), R.id.txtViewAmount));
        menu(deposit, R.id.menu_save);
        assertTrue(deposit.isFinishing());

        TransactionsDataSource ds = db();
        // The new record follows the two month records, so it is read at index 2.
        Transaktion saved = ds.getAllSparTransactions().get(2);
        assertEquals(120, saved.getAmount(), 0.001);
        assertEquals(1, saved.getIsEinnahme());
        assertEquals(monthName(now), saved.getTitle());
        assertEquals(380, ds.getAmountForMonth(now.get(Calendar.MONTH), now.get(Calendar.YEAR)), 0.001);
        // Type 17 comes first among this month's type amounts, which is where the deposit is
        // booked as spending.
        assertEquals(17, ds.getAllTypeAmountsForMonth(now.get(Calendar.MONTH), now.get(Calendar.YEAR)).get(0).getType());
        // The total becomes 150 + 0 + 120 = 270.
        assertEquals("Summe: 270.00 €", header(overview()));
    }

    @Test
    public void withdrawalLowersTheTotal() {
        OverviewSparMonths overview = overview();
        menu(overview, R.id.menu_new_transactions);
        press(AlertDialog.BUTTON_NEGATIVE);
        Intent intent = started(overview, NewSparTransaction.class);
        // A withdrawal is offered the current savings total of 150 as its amount.
        assertEquals(150, intent.getDoubleExtra("amount", 0), 0.001);

        // The same recorded intent is started twice: once to check that cancelling books nothing,
        // and once to withdraw for real.
        NewSparTransaction cancelled = start(NewSparTransaction.class, intent);
        menu(cancelled, R.id.menu_cancel);
        assertEquals(2, db().getAllSparTransactions().size());

        NewSparTransaction withdraw = start(NewSparTransaction.class, intent);
        assertEquals(str(R.string.withdraw), withdraw.getTitle().toString());
        EditText reason = (EditText) withdraw.findViewById(R.id.editTextAmount);
        assertEquals(str(R.string.withdrawal_reason), reason.getHint().toString());
        SeekBar seek = (SeekBar) withdraw.findViewById(R.id.seekBar);
        // The slider's maximum equals the total, and the amount field becomes the reason, whose
        // text is used as the record's title.
        assertEquals(150, seek.getMax());
        reason.setText("Fahrrad");
        seek.setProgress(50);
        menu(withdraw, R.id.menu_save);

        Transaktion out = db().getAllSparTransactions().get(2);
        assertEquals("Fahrrad", out.getTitle());
        assertEquals(0, out.getIsEinnahme());
        // 150 - 50 = 100 after the withdrawal, which is booked with isEinnahme 0.
        assertEquals("Summe: 100.00 €", header(overview()));
    }

    @Test
    public void reminderShowsLastMonthsResult() {
        // The extras fromnot and n_id mark a start from a notification, which shows last month's
        // result in a dialog.
        Intent fromNotification = new Intent().putExtra("fromnot", true).putExtra("n_id", 192);
        start(OverviewSparMonths.class, fromNotification);
        AlertDialog result = dialog();
        assertEquals(monthName(last), title(result));
        assertEquals(str(R.string.success_message_1) + " " + monthName(last) + "  " + str(R.string.success_message_2)
                + " 150.00 " + str(R.string.success_message_3), shadowOf(result).getMessage().toString());

        // An extra 1000 of spending turns last month to 150 - 1000 = -850, and the dialog switches
        // to the failure text.
        book(db(), last, 1000, 0);
        start(OverviewSparMonths.class, fromNotification);
        assertEquals(str(R.string.failure_message_1) + " " + monthName(last) + " " + str(R.string.failure_message_2),
                shadowOf(dialog()).getMessage().toString());
    }
}
