/*
 * Robolectric tests for the category analysis screen and the reminder broadcast. The first test
 * seeds bookings across two months and visits the month overview. It then opens the analysis from
 * the Dashboard and checks the averaged rows, their order and their bar widths. The second test
 * fires NotificationBroadcast directly. It checks the notification it posts, which depends on
 * today's day of the month.
 */
package com.fennevel.mfc.sparapp;

import static com.fennevel.mfc.sparapp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;
import com.fennevel.mfc.geldmanager.R;
import com.fennevel.mfc.pojo.Transaktion;
import com.fennevel.utils.TransactionsDataSource;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotification;

@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {

    /**
     * Measures how wide a row's bar is drawn relative to the largest row. It samples the bar's
     * running animation at the current time and returns the X scale of the resulting matrix, so 1
     * means full width.
     */
    private static float barScale(View row) {
        Transformation t = new Transformation();
        row.findViewById(R.id.balken).getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        return m[Matrix.MSCALE_X];
    }

    @Test
    public void analysisListsMonthlyAveragesLargestFirstWithoutSavings() {
        Calendar now = Calendar.getInstance();
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        // A start on the 1st of last month makes last month and this month the two months that the
        // totals are averaged over.
        app().getSharedPreferences("mfc_settings", Context.MODE_PRIVATE).edit().putInt("dayStart", 1)
                .putInt("monthStart", last.get(Calendar.MONTH)).putInt("yearStart", last.get(Calendar.YEAR)).commit();
        Dashboard dashboard = dashboard();
        TransactionsDataSource ds = db();
        // Worked example: type 1 has 300 now plus 100 last month, and 400 over two months gives
        // 200. Type 4 has 100, giving 50. The 1000 of type 17 and the income of type 18 must not
        // become rows.
        ds.createTransaction(new Transaktion(0, 300, 1, 2, now.get(Calendar.MONTH), now.get(Calendar.YEAR), 0, -1));
        ds.createTransaction(new Transaktion(0, 100, 1, 2, last.get(Calendar.MONTH), last.get(Calendar.YEAR), 0, -1));
        ds.createTransaction(new Transaktion(0, 100, 4, 2, last.get(Calendar.MONTH), last.get(Calendar.YEAR), 0, -1));
        ds.createTransaction(new Transaktion(0, 1000, 17, 2, now.get(Calendar.MONTH), now.get(Calendar.YEAR), 0, -1));
        ds.createTransaction(new Transaktion(0, 5000, 18, 2, now.get(Calendar.MONTH), now.get(Calendar.YEAR), 1, -1));
        // the month overview records the two months
        click(dashboard, R.id.start_months);
        startNext(dashboard, OverviewMonths.class);

        click(dashboard, R.id.start_analyse);
        AnalysePosten analyse = startNext(dashboard, AnalysePosten.class);
        assertEquals(str(R.string.title_analyse), analyse.getTitle().toString());
        ListView list = list(analyse);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Lebensmittel: 200.00 €", text(list.getChildAt(0), R.id.amount));
        assertEquals("Auto: 50.00 €", text(list.getChildAt(1), R.id.amount));
        assertNotNull(((ImageView) list.getChildAt(1).findViewById(R.id.imgType)).getDrawable());
        // The largest row fills its bar; 50 / 200 = 0.25 gives the second bar a quarter of that
        // width.
        assertEquals(1f, barScale(list.getChildAt(0)), 0.001);
        assertEquals(0.25f, barScale(list.getChildAt(1)), 0.001);
        // A positive width shows that the bar was laid out, not merely scaled.
        assertTrue(list.getChildAt(0).findViewById(R.id.balken).getWidth() > 0);
    }

    @Test
    public void reminderFollowsTodaysHalfOfTheMonth() {
        Context context = app();
        // onReceive is called directly without any alarm, so the notification depends only on
        // today's date.
        new NotificationBroadcast().onReceive(context, new Intent(context, NotificationBroadcast.class));
        List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        ShadowNotification notification = shadowOf(posted.get(0));
        // The saved intent behind the notification tells which screen it opens and with which
        // extras.
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertTrue(opens.getBooleanExtra("fromnot", false));

        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        String lastName = context.getResources().getStringArray(R.array.months)[last.get(Calendar.MONTH)];
        // Only one branch runs on a given day; the printed line records which one this run
        // covered.
        if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) < 15) {
            System.out.println("reminder branch covered today: savings (before the 15th)");
            // Before the 15th the reminder concerns last month's savings, so its month name comes
            // from today minus one month.
            assertEquals(str(R.string.notification_1) + lastName, notification.getContentTitle().toString());
            assertEquals(str(R.string.notification_2) + lastName + str(R.string.notification_3),
                    notification.getContentText().toString());
            assertEquals(OverviewSparMonths.class.getName(), opens.getComponent().getClassName());
            assertEquals(192, opens.getIntExtra("n_id", 0));
        } else {
            System.out.println("reminder branch covered today: analysis (from the 15th)");
            assertEquals(str(R.string.notification_expense_1), notification.getContentTitle().toString());
            assertEquals("Finde heraus, was dein größter Ausgabeposten in diesem Monat war.",
                    notification.getContentText().toString());
            assertEquals(AnalysePosten.class.getName(), opens.getComponent().getClassName());
            assertEquals(193, opens.getIntExtra("n_id", 0));
        }
    }
}
