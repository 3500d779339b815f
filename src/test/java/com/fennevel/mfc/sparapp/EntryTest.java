/*
 * Robolectric tests of booking entry. The Dashboard's income or expense choice opens
 * NewTransaction, and a category is picked in Kategorien through a result round trip. Amount,
 * date, recurrence and savings rules are checked when saving. A Dashboard is started before each
 * test, which seeds the categories and records this month as the start. Series catch-up is checked
 * by starting the Dashboard again over a stored series. The helpers drive the screens by clicks,
 * menu items and results, as a user would.
 */
package com.fennevel.mfc.sparapp;

import static com.fennevel.mfc.sparapp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import com.fennevel.mfc.geldmanager.R;
import com.fennevel.mfc.pojo.Serie;
import com.fennevel.mfc.pojo.Transaktion;
import com.fennevel.utils.TransactionsDataSource;
import java.util.Calendar;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {
    private Dashboard dashboard;
    /**
     * Read when the test instance is created; thisMonth and thisYear derive from it.
     */
    private final Calendar today = Calendar.getInstance();

    @Before
    public void setUp() {
        // Every test begins after a first start, so the categories exist and the start month is
        // this month.
        dashboard = dashboard();
    }

    private NewTransaction newEntry(int transtype) {
        click(dashboard, R.id.start_einnahme_ausgabe);
        assertEquals(str(R.string.dashboard_title), title(dialog()));
        // The positive button chooses income (transtype 1), and the negative button chooses
        // expense.
        press(transtype == 1 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
        return startNext(dashboard, NewTransaction.class);
    }

    /** Taps the category area; the intent it sends to Kategorien for a result. */
    private Intent openPicker(NewTransaction entry) {
        click(entry, R.id.startKat);
        // The intent is read back from the entry screen rather than built here, so it carries
        // whatever extras NewTransaction sends.
        return shadowOf(entry).getNextStartedActivityForResult().intent;
    }

    /** Picks row {@code position} in Kategorien and hands the result back. */
    private void pickCategory(NewTransaction entry, int position) {
        Intent request = openPicker(entry);
        Kategorien kategorien = start(Kategorien.class, request);
        // Tapping a row chooses it and finishes Kategorien. Its result code and intent are then
        // handed to the entry screen the way Android would.
        tapRow(list(kategorien), position);
        assertTrue(kategorien.isFinishing());
        shadowOf(entry).receiveResult(request, shadowOf(kategorien).getResultCode(),
                shadowOf(kategorien).getResultIntent());
    }

    private void pickDate(NewTransaction entry, int year, int month, int day) {
        ((DatePicker) entry.findViewById(R.id.datePicker)).updateDate(year, month, day);
    }

    private void amount(Activity entry, String amount) {
        ((EditText) entry.findViewById(R.id.editTextAmount)).setText(amount);
    }

    private int thisMonth() {
        return today.get(Calendar.MONTH);
    }

    private int thisYear() {
        return today.get(Calendar.YEAR);
    }

    @Test
    public void incomeAndExpenseChoiceOpenTheEntryScreen() {
        NewTransaction income = newEntry(1);
        assertEquals(str(R.string.new_income), income.getTitle().toString());
        assertEquals(income.getResources().getColor(R.color.colorGreen),
                ((EditText) income.findViewById(R.id.editTextAmount)).getCurrentTextColor());

        NewTransaction expense = newEntry(0);
        assertEquals(str(R.string.new_expense), expense.getTitle().toString());
        assertEquals(expense.getResources().getColor(R.color.colorRed),
                ((EditText) expense.findViewById(R.id.editTextAmount)).getCurrentTextColor());
    }

    @Test
    public void savingStoresOneEntryAndFinishes() {
        NewTransaction entry = newEntry(0);
        amount(entry, "12.50");
        pickCategory(entry, 1);
        // Row 1 of the expense picker is Miete, stored below as type 2.
        assertEquals("Miete", text(entry.findViewById(R.id.startKat), R.id.katChosen));
        assertNotNull(((ImageView) entry.findViewById(R.id.katChosenImage)).getDrawable());
        // the picker again, left with Back: the entry screen is paused meanwhile and keeps Miete
        Intent again = openPicker(entry);
        pause(entry);
        Kategorien kategorien = start(Kategorien.class, again);
        kategorien.onBackPressed();
        // Back leaves no result intent, so null is passed, and the earlier choice of Miete must
        // survive it.
        shadowOf(entry).receiveResult(again, shadowOf(kategorien).getResultCode(), null);
        resume(entry);
        // a day other than today, so that the picker reports a change
        int day = today.get(Calendar.DAY_OF_MONTH) == 2 ? 3 : 2;
        pickDate(entry, thisYear(), thisMonth(), day);
        // The label reads day.month.year with a 1-based month, e.g. day 2 of month index 4 shows
        // as 2.5. followed by the year.
        assertEquals(day + "." + (thisMonth() + 1) + "." + thisYear(), text(entry.getWindow().getDecorView(), R.id.dateChosen));

        menu(entry, R.id.menu_save);

        List<Transaktion> all = db().getAllTransactions();
        assertEquals(1, all.size());
        Transaktion t = all.get(0);
        assertEquals(12.5, t.getAmount(), 0.001);
        assertEquals(2, t.getType());
        assertEquals(day, t.getDayOfMonth());
        assertEquals(thisMonth(), t.getMonth());
        assertEquals(thisYear(), t.getYear());
        assertEquals(0, t.getIsEinnahme());
        // -1 marks a booking outside any series.
        assertEquals(-1, t.getSerieID());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void cancelStoresNothing() {
        NewTransaction entry = newEntry(1);
        amount(entry, "5");
        pickCategory(entry, 0);
        menu(entry, R.id.menu_cancel);
        assertTrue(entry.isFinishing());
        assertEquals(0, db().getAllTransactions().size());
    }

    @Test
    public void incomePickerListsIncomeCategories() {
        Intent request = openPicker(newEntry(1));
        // The income choice forwards transtype 1 to the picker.
        assertEquals(1, request.getIntExtra("transtype", -1));
        ListView list = list(start(Kategorien.class, request));
        // Only the four income categories are listed.
        assertEquals(4, list.getAdapter().getCount());
        // income categories come sorted by name
        assertEquals("Gehalt", text(list.getChildAt(0), R.id.title));
    }

    @Test
    public void checksRefuseUntilTheEntryIsInRange() {
        NewTransaction entry = newEntry(0);
        // The amount is checked first, so an empty amount is reported although no category is
        // chosen yet.
        menu(entry, R.id.menu_save);
        assertEquals(str(R.string.no_value_money_title), title(dialog()));

        amount(entry, "3");
        menu(entry, R.id.menu_save);
        assertEquals(str(R.string.no_category_title), title(dialog()));

        pickCategory(entry, 0);
        // a point alone is no amount
        amount(entry, ".");
        menu(entry, R.id.menu_save);
        assertEquals(str(R.string.no_value_money_title), title(dialog()));
        amount(entry, "3");

        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        // The 1st of next month is refused, and the message ends with this month's name and year.
        pickDate(entry, next.get(Calendar.YEAR), next.get(Calendar.MONTH), 1);
        menu(entry, R.id.menu_save);
        assertEquals(str(R.string.too_early_title), title(dialog()));
        String monthName = entry.getResources().getStringArray(R.array.months)[thisMonth()];
        assertTrue(shadowOf(dialog()).getMessage().toString().endsWith(monthName + " " + thisYear()));

        Calendar before = Calendar.getInstance();
        before.add(Calendar.MONTH, -1);
        // A day in the month before the start month is refused too, with the same ending.
        pickDate(entry, before.get(Calendar.YEAR), before.get(Calendar.MONTH), 1);
        menu(entry, R.id.menu_save);
        // the start month is this month, recorded by Dashboard's first start
        assertTrue(shadowOf(dialog()).getMessage().toString().endsWith(monthName + " " + thisYear()));
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith(str(R.string.too_early_message_1) + monthName));

        assertEquals(0, db().getAllTransactions().size());
        assertTrue(!entry.isFinishing());

        // the 1st of the start month is the first day allowed
        pickDate(entry, thisYear(), thisMonth(), 1);
        // Now every check passes: one booking is stored and the screen finishes.
        menu(entry, R.id.menu_save);
        assertEquals(1, db().getAllTransactions().size());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void newCategoryIsStoredAndListed() {
        Intent picker = openPicker(newEntry(0));
        Kategorien kategorien = start(Kategorien.class, picker);
        menu(kategorien, R.id.menu_new_transactions);

        // A name typed and then cancelled must not be stored; the count of 18 below shows it was
        // not.
        NewKategorie cancelled = startNext(kategorien, NewKategorie.class);
        ((EditText) cancelled.findViewById(R.id.editTextKategorieName)).setText("Nichts");
        menu(cancelled, R.id.menu_cancel);
        assertTrue(cancelled.isFinishing());

        menu(kategorien, R.id.menu_new_transactions);
        Intent request = started(kategorien, NewKategorie.class);
        // The picker forwards the expense transtype 0 to the new category screen.
        assertEquals(0, request.getIntExtra("transtype", -1));
        NewKategorie neu = start(NewKategorie.class, request);
        ((EditText) neu.findViewById(R.id.editTextKategorieName)).setText("Haustier");
        // Pausing and resuming must keep the typed name.
        pause(neu);
        resume(neu);
        menu(neu, R.id.menu_save);
        assertTrue(neu.isFinishing());

        kategorien = start(Kategorien.class, picker);
        ListView list = list(kategorien);
        // 17 seeded expense categories plus Haustier, which appears as the last row with an image.
        assertEquals(18, list.getAdapter().getCount());
        assertEquals("Haustier", text(list.getChildAt(17), R.id.title));
        assertNotNull(((ImageView) list.getChildAt(17).findViewById(R.id.imgType)).getDrawable());
    }

    @Test
    public void monthlyEntryStoresItsSeries() {
        NewTransaction entry = newEntry(0);
        amount(entry, "700");
        pickCategory(entry, 1);
        click(entry, R.id.startSerie);
        assertEquals(str(R.string.reoccurrence), title(dialog()));
        // Item 2 of the reoccurrence list is Monatlich, stored as serieType 2.
        shadowOf(dialog()).clickOnItem(2);
        assertEquals("Monatlich", text(entry.getWindow().getDecorView(), R.id.txtViewSerieType));
        menu(entry, R.id.menu_save);

        TransactionsDataSource ds = db();
        List<Serie> serien = ds.getAllSerien();
        assertEquals(1, serien.size());
        assertEquals(2, serien.get(0).getSerieType());
        assertEquals(700, serien.get(0).getAmount(), 0.001);
        // Saving a series also books its first occurrence, linked by the series id.
        assertEquals(1, ds.getAllTransactionsForSerie((int) serien.get(0).getId()).size());
    }

    /** Stores a series whose last occurrence was on {@code last}, then starts the app again. */
    private List<Transaktion> catchUp(int serieType, Calendar last) {
        // The first occurrence is booked under the new series id. A fresh Dashboard start then
        // books the occurrences missed since.
        TransactionsDataSource ds = db();
        Transaktion t = new Transaktion(0, 50, 3, last.get(Calendar.DAY_OF_MONTH), last.get(Calendar.MONTH),
                last.get(Calendar.YEAR), 0, -1);
        int id = ds.createSerie(t, serieType);
        t.setSerieID(id);
        ds.createTransaction(t);
        dashboard();
        return db().getAllTransactionsForSerie(id);
    }

    @Test
    public void weeklySeriesCatchesUpAWeekApart() {
        Calendar last = Calendar.getInstance();
        // Worked example: the last booking was 15 days ago. Catch-up a week apart adds days -8 and
        // -1, making 3 in all, listed newest first.
        last.add(Calendar.DAY_OF_MONTH, -15);
        List<Transaktion> all = catchUp(1, last);
        assertEquals(3, all.size());
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(expected.get(Calendar.DAY_OF_MONTH), all.get(0).getDayOfMonth());
        expected.add(Calendar.DAY_OF_MONTH, -7);
        assertEquals(expected.get(Calendar.DAY_OF_MONTH), all.get(1).getDayOfMonth());
        assertEquals(expected.get(Calendar.MONTH), all.get(1).getMonth());
    }

    @Test
    public void monthlySeriesCatchesUpAMonthApart() {
        Calendar last = Calendar.getInstance();
        // Worked example: the last booking was 2 months and 1 day ago. Catch-up adds one at 1
        // month and 1 day ago and one at 1 day ago, making 3, newest first.
        last.add(Calendar.MONTH, -2);
        last.add(Calendar.DAY_OF_MONTH, -1);
        List<Transaktion> all = catchUp(2, last);
        assertEquals(3, all.size());
        last.add(Calendar.MONTH, 1);
        assertEquals(last.get(Calendar.MONTH), all.get(1).getMonth());
        last.add(Calendar.MONTH, 1);
        assertEquals(last.get(Calendar.MONTH), all.get(0).getMonth());
        // started again, nothing is added twice
        dashboard();
        // The count is still 3.
        assertEquals(3, db().getAllTransactionsForSerie(all.get(0).getSerieID()).size());
    }

    @Test
    public void savingsWithinTheBalanceIsBookedTwice() {
        // An income of 100 this month is the balance that savings may draw on.
        db().createTransaction(new Transaktion(0, 100, 18, 1, thisMonth(), thisYear(), 1, -1));
        NewTransaction entry = newEntry(0);
        amount(entry, "40");
        // Row 16 of the expense picker is the savings category.
        pickCategory(entry, 16);
        assertEquals(str(R.string.cat_savings), text(entry.findViewById(R.id.startKat), R.id.katChosen));
        menu(entry, R.id.menu_save);

        TransactionsDataSource ds = db();
        // The 40 counts as spending, leaving 100 - 40 = 60 for the month, and is also stored as a
        // savings record.
        assertEquals(60, ds.getAmountForMonth(thisMonth(), thisYear()), 0.001);
        List<Transaktion> spar = ds.getAllSparTransactions();
        assertEquals(1, spar.size());
        assertEquals(40, spar.get(0).getAmount(), 0.001);
        assertEquals(1, spar.get(0).getIsEinnahme());
        // The savings record is titled with the month's name.
        assertEquals(entry.getResources().getStringArray(R.array.months)[thisMonth()], spar.get(0).getTitle());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void savingsAboveTheBalanceIsRefused() {
        db().createTransaction(new Transaktion(0, 100, 18, 1, thisMonth(), thisYear(), 1, -1));
        NewTransaction entry = newEntry(0);
        amount(entry, "150");
        pickCategory(entry, 16);
        menu(entry, R.id.menu_save);
        assertEquals(str(R.string.savings_too_high), title(dialog()));
        // The refusal quotes the available balance, 100.00.
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("100.00"));
        // Only the income booked above remains, and no savings record exists.
        assertEquals(1, db().getAllTransactions().size());
        assertEquals(0, db().getAllSparTransactions().size());
    }

    @Test
    public void savingsWithNothingLeftSaysSo() {
        // With no income booked, even 1 is refused with the no_money_left message.
        NewTransaction entry = newEntry(0);
        amount(entry, "1");
        pickCategory(entry, 16);
        menu(entry, R.id.menu_save);
        assertEquals(str(R.string.no_money_left), shadowOf(dialog()).getMessage().toString());
        assertEquals(0, db().getAllTransactions().size());
    }

    @Test
    public void actionBarItemOpensANewExpense() {
        menu(dashboard, R.id.menu_new_transactions);
        Intent intent = started(dashboard, NewTransaction.class);
        // The action bar item sends no extras, and the screen then opens as a new expense.
        assertEquals(null, intent.getExtras());
        assertEquals(str(R.string.new_expense), start(NewTransaction.class, intent).getTitle().toString());
    }
}
