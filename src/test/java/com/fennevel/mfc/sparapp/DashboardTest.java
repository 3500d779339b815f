/*
 * Robolectric tests of what starting the Dashboard does. They cover seeding the categories and the
 * start date exactly once, scheduling the two reminders, and the share tile. They also cover
 * wiping all data from Impressum and reseeding on the next resume, and the database upgrade. The
 * Malay language question is tested under the Kuala Lumpur time zone, along with Malay texts and
 * currency, and the rating prompt. The tests read and change the mfc_settings preferences that the
 * screens use.
 */
package com.fennevel.mfc.sparapp;

import static com.fennevel.mfc.sparapp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import com.fennevel.mfc.geldmanager.R;
import com.fennevel.mfc.pojo.Transaktion;
import com.fennevel.mfc.pojo.Type;
import com.fennevel.utils.MySQLiteHelper;
import com.fennevel.utils.TransactionsDataSource;
import java.security.Permission;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * The same preferences file the screens read, so a test can prepare or check start dates and
     * the language.
     */
    private SharedPreferences settings() {
        return app().getSharedPreferences("mfc_settings", Context.MODE_PRIVATE);
    }

    @Test
    public void firstStartSeedsCategoriesAndStartDateOnce() {
        Dashboard dashboard = dashboard();
        List<Type> types = db().getAllTypes(true, dashboard);
        String[] names = dashboard.getResources().getStringArray(R.array.types);
        // The seed holds 21 categories with ids and image ids 1 to 21 in the order of
        // R.array.types. Index 17 and up, ids 18 to 21, are income.
        assertEquals(21, types.size());
        for (int i = 0; i < 21; i++) {
            assertEquals(i + 1, types.get(i).getTypeid());
            assertEquals(names[i], types.get(i).getText());
            assertEquals(i + 1, types.get(i).getImgid());
            assertEquals("type " + (i + 1), i >= 17, types.get(i).isEinnahme());
        }
        Calendar today = Calendar.getInstance();
        // The first start records today as the start date.
        assertEquals(today.get(Calendar.DATE), settings().getInt("dayStart", -1));
        assertEquals(today.get(Calendar.MONTH), settings().getInt("monthStart", -1));
        assertEquals(today.get(Calendar.YEAR), settings().getInt("yearStart", -1));

        // A second start must not seed again, so the count stays 21.
        dashboard();
        assertEquals(21, db().getAllTypes(true, dashboard).size());
    }

    @Test
    public void remindersAreSetForThe1stAndThe15th() {
        dashboard();
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms();
        // One alarm for the 1st and one for the 15th, told apart by request code.
        assertEquals(2, alarms.size());
        // Expected 1st: the 1st of the next month, e.g. the 20th of one month gives the 1st of the
        // following one.
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.add(Calendar.MONTH, 1);
        Calendar fifteenth = Calendar.getInstance();
        // The 15th stays in this month only while today is before it; on the 15th or later it
        // moves to next month's 15th.
        if (fifteenth.get(Calendar.DAY_OF_MONTH) >= 15) {
            fifteenth.add(Calendar.MONTH, 1);
        }
        fifteenth.set(Calendar.DAY_OF_MONTH, 15);
        for (ScheduledAlarm alarm : alarms) {
            ShadowPendingIntent operation = shadowOf(alarm.operation);
            assertTrue(operation.isBroadcast());
            assertEquals(NotificationBroadcast.class.getName(), operation.getSavedIntent().getComponent().getClassName());
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // Request code 132 marks the alarm for the 1st; any other code is checked against the
            // 15th.
            Calendar expected = operation.getRequestCode() == 132 ? first : fifteenth;
            assertEquals(expected.get(Calendar.YEAR), at.get(Calendar.YEAR));
            assertEquals(expected.get(Calendar.MONTH), at.get(Calendar.MONTH));
            assertEquals(expected.get(Calendar.DAY_OF_MONTH), at.get(Calendar.DAY_OF_MONTH));
            // Both reminders fire at 10:00 on their day.
            assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(0, at.get(Calendar.MINUTE));
        }
        // Distinct request codes keep the two pending intents for the same broadcast from matching
        // and replacing each other.
        assertTrue(shadowOf(alarms.get(0).operation).getRequestCode() != shadowOf(alarms.get(1).operation).getRequestCode());
    }

    @Test
    public void shareTileOffersThePlainTextMessage() {
        Dashboard dashboard = dashboard();
        click(dashboard, R.id.startShare);
        // The tile starts a chooser that wraps the plain text SEND intent, not the SEND intent
        // itself.
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(str(R.string.menu_share), chooser.getStringExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(str(R.string.dashboard_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(str(R.string.share_message), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deleteAllEmptiesTheTablesAndTheNextStartBeginsAnew() {
        Dashboard dashboard = dashboard();
        // A booking and a changed start year give the wipe something to remove.
        db().createTransaction(new Transaktion(0, 10, 1, 1, 0, 2020, 0, -1));
        settings().edit().putInt("yearStart", 2020).commit();
        click(dashboard, R.id.start_impressum);
        // The Dashboard is paused by hand, as Android does when Impressum covers it, so that
        // resume below runs its start checks again.
        pause(dashboard);
        Impressum impressum = startNext(dashboard, Impressum.class);

        click(impressum, R.id.btn_delete_all);
        assertEquals(str(R.string.are_you_sure), title(dialog()));
        // The negative answer cancels, and the booking survives.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, db().getAllTransactions().size());

        click(impressum, R.id.btn_delete_all);
        press(AlertDialog.BUTTON_POSITIVE);
        TransactionsDataSource ds = db();
        assertEquals(0, ds.getAllTransactions().size());
        assertEquals(0, ds.getAllTypes(true, impressum).size());
        // The wipe also removes the categories and sets the start day, month and year to -400
        // each.
        assertEquals(-400, settings().getInt("yearStart", 0));
        assertEquals(-400, settings().getInt("monthStart", 0));
        assertEquals(-400, settings().getInt("dayStart", 0));

        // Back to the Dashboard below, which was paused meanwhile
        impressum.onBackPressed();
        resume(dashboard);
        // Resuming with no categories seeds all 21 again and records this year as the new start.
        assertEquals(21, db().getAllTypes(true, impressum).size());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), settings().getInt("yearStart", 0));
    }

    @Test
    public void upgradeRebuildsEveryTableEmpty() {
        dashboard();
        db().createTransaction(new Transaktion(0, 10, 1, 1, 0, 2020, 0, -1));
        MySQLiteHelper helper = new MySQLiteHelper(app());
        // what Android runs when a raised version meets the stored database
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        TransactionsDataSource ds = db();
        assertEquals(0, ds.getAllTransactions().size());
        assertEquals(0, ds.getAllTypes(true, app()).size());
    }

    /**
     * Runs r with the default time zone set to Kuala Lumpur, the zone under which the tests expect
     * the Malay question. The finally block restores the previous zone even when an assertion
     * fails, so later tests see the usual zone.
     */
    private void inKualaLumpur(Runnable r) {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kuala_Lumpur"));
        try {
            r.run();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void malayQuestionKeepingTheDefaultIsAskedOnce() {
        inKualaLumpur(() -> {
            dashboard();
            assertEquals("Bahasa Melayu", title(dialog()));
            back(dialog());
            assertTrue("Back leaves the question open", dialog().isShowing());
            press(AlertDialog.BUTTON_NEGATIVE);
            // Refusing keeps the language empty, and the categories were still seeded.
            assertEquals("", settings().getString("language", ""));
            assertEquals(21, db().getAllTypes(true, app()).size());
            ShadowAlertDialog.reset();
            // A fresh start shows no dialog, so the answer is remembered.
            dashboard();
            assertNull(dialog());
        });
    }

    @Test
    public void malayQuestionYesStoresTheLanguageAndRestarts() {
        inKualaLumpur(() -> {
            dashboard();
            SecurityManager before = System.getSecurityManager();
            // After a yes the app ends its process with System.exit. This manager turns exit into
            // a SecurityException so the test JVM survives. It allows every other permission
            // check, so restoring the previous manager in finally still works.
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission perm) {
                }

                @Override
                public void checkExit(int status) {
                    throw new SecurityException("exit " + status);
                }
            });
            boolean exited = false;
            try {
                press(AlertDialog.BUTTON_POSITIVE);
            } catch (RuntimeException e) {
                // The exception may arrive wrapped by the dialog's click handling, so the whole
                // cause chain is searched for exit status 0.
                for (Throwable t = e; t != null; t = t.getCause()) {
                    exited |= t instanceof SecurityException && "exit 0".equals(t.getMessage());
                }
            } finally {
                System.setSecurityManager(before);
            }
            assertTrue("the app ends its process", exited);
            assertEquals("ms", settings().getString("language", ""));
            // The restart is an alarm whose pending intent starts the Dashboard activity.
            boolean restart = false;
            for (ScheduledAlarm alarm : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE))
                    .getScheduledAlarms()) {
                Intent target = shadowOf(alarm.operation).getSavedIntent();
                restart |= shadowOf(alarm.operation).isActivityIntent()
                        && Dashboard.class.getName().equals(target.getComponent().getClassName());
            }
            assertTrue("an alarm restarts Dashboard", restart);
        });
    }

    @Test
    public void storedMalayShowsMalayTextAndTheCurrencyFirst() {
        dashboard();
        // Storing "ms" after the first start makes the next screens come up in Malay without
        // asking.
        settings().edit().putString("language", "ms").commit();
        Calendar now = Calendar.getInstance();
        db().createTransaction(new Transaktion(0, 12.5, 1, 4, now.get(Calendar.MONTH), now.get(Calendar.YEAR), 0, -1));
        ListMonth month = start(ListMonth.class, new Intent().putExtra("month", now.get(Calendar.MONTH))
                .putExtra("year", now.get(Calendar.YEAR)));
        ListView list = list(month);
        assertEquals("Makanan", text(list.getChildAt(0), R.id.title));
        // In Malay the currency stands before the amount. The total is negative because the
        // booking is spending (isEinnahme 0).
        assertEquals("RM 12.50", text(list.getChildAt(0), R.id.price));
        assertEquals("Jumlah: RM -12.50", text(month.getWindow().getDecorView(), R.id.headerAmountLeft));
    }

    @Test
    public void ratingPromptWaitsForLaunchesAndDays() {
        // 25 launches alone do not bring the prompt while the first launch is under 7 days old.
        for (int i = 0; i < 25; i++) {
            dashboard();
        }
        assertNull("not before 7 days", dialog());
        // Moving the first launch 8 days back meets the day condition as well.
        app().getSharedPreferences("apprate_prefs", Context.MODE_PRIVATE).edit()
                .putLong("first_launch", System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000).commit();
        dashboard();
        assertEquals(str(R.string.review_prompt_title), title(dialog()));
        // Back dismisses the prompt like "later": the next start shows nothing.
        back(dialog());
        ShadowAlertDialog.reset();
        dashboard();
        assertNull("Back counts as later", dialog());

        // Setting the launch count and the first launch past their limits again brings the prompt
        // back.
        app().getSharedPreferences("apprate_prefs", Context.MODE_PRIVATE).edit().putLong("launch_count", 25)
                .putLong("first_launch", System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000).commit();
        dashboard();
        assertEquals(str(R.string.review_prompt_title), title(dialog()));
        // Agreeing opens the store details for this package, and after that the prompt never
        // returns.
        press(AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals("market://details?id=" + app().getPackageName(), store.getDataString());

        ShadowAlertDialog.reset();
        dashboard();
        assertNull("rated: never again", dialog());
    }
}
