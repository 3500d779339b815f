/*
 * Static helpers that both screen test classes use to act as a user would. Robolectric only
 * records the activities a screen starts, so started() pops the next recorded intent and checks
 * its class, start() builds that activity through setup, and startNext chains the two. Almost
 * every action idles the main looper afterwards so that posted work, dialogs and started intents
 * are in place for the next assertion; pause is the one exception. db() opens a new data source on
 * the application on each call.
 */
package com.fennevel.mfc.sparapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.fennevel.utils.TransactionsDataSource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives the screens the way a user does: starts, taps, dialogs, and reads the database. */
final class Screens {
    /**
     * The private constructor keeps this class from being instantiated, so it is used only through
     * its static methods.
     */
    private Screens() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String str(int id) {
        return app().getString(id);
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs the lifecycle through resume and visible, and the idle afterwards runs the
        // work posted by onCreate and onResume.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent of the screen that {@code from} started last, checked to be for {@code cls}. */
    static Intent started(Activity from, Class<?> cls) {
        idle();
        // getNextStartedActivity removes the intent from Robolectric's queue, so each start can be
        // read only once.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    static <T extends Activity> T startNext(Activity from, Class<T> cls) {
        return start(cls, started(from, cls));
    }

    static void click(Activity a, int viewId) {
        a.findViewById(viewId).performClick();
        idle();
    }

    static void menu(Activity a, int itemId) {
        shadowOf(a).clickMenuItem(itemId);
        idle();
    }

    /** The screen leaves the front (another screen, the screen off) and comes back. */
    static void pause(Activity a) {
        // No idle follows here; resume idles after the screen comes back.
        new Instrumentation().callActivityOnPause(a);
    }

    static void resume(Activity a) {
        new Instrumentation().callActivityOnResume(a);
        idle();
    }

    /** Taps the action bar's home area: the clickable view around the app icon. */
    static void home(Activity a) {
        View v = a.getWindow().getDecorView().findViewById(android.R.id.home);
        // Climbs from the home icon to the first clickable ancestor, which is the view that takes
        // the tap.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    static void back(Dialog d) {
        d.onBackPressed();
        idle();
    }

    static AlertDialog dialog() {
        idle();
        // Returns the alert dialog shown most recently anywhere in the test, not one tied to a
        // given activity.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    static String title(AlertDialog d) {
        return String.valueOf(shadowOf(d).getTitle());
    }

    static ListView list(Activity a) {
        ListView list = (ListView) a.findViewById(com.fennevel.mfc.geldmanager.R.id.list);
        // An exact 320 x 2000 size lets the ListView create child views for its rows; without the
        // layout pass, getChildAt would find no rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void tapRow(ListView list, int position) {
        // The view, position and id are passed together, so the click reaches the list's item
        // click listener as a real tap would.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    static TransactionsDataSource db() {
        // Each call opens a new data source on the same application database; none of the callers
        // closes it.
        TransactionsDataSource ds = new TransactionsDataSource(app());
        ds.open();
        return ds;
    }

    /** Dashboard as the launcher starts it: records the start date and seeds the categories. */
    static Dashboard dashboard() {
        // An ACTION_MAIN intent matches how the launcher starts the Dashboard.
        return start(Dashboard.class, new Intent(Intent.ACTION_MAIN));
    }
}
