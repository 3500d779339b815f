package com.fennevel.mfc.actionbar;

import android.app.Activity;

/**
 * Base class of every screen. The screens use the platform action bar through the Activity
 * members (getActionBar, getMenuInflater, setTitle), so nothing is added here.
 */
public class ActionBarActivity extends Activity {

}
