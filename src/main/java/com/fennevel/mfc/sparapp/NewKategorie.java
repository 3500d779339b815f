/*
 * Creates a new category for either income or expenses. The transtype extra decides which: 0 means
 * expense, and any other value means income. Saving takes the name from the text field, stores it
 * as a Type through the data source and closes the screen. The data source opens in onCreate,
 * closes in onPause and reopens in onResume.
 */
package com.fennevel.mfc.sparapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennevel.mfc.actionbar.ActionBarActivity;
import com.fennevel.mfc.geldmanager.R;
import com.fennevel.mfc.pojo.Type;
import com.fennevel.utils.TransactionsDataSource;
import com.fennevel.utils.UiUtil;

import java.util.Calendar;
import java.util.List;

public class NewKategorie extends ActionBarActivity {

	private EditText editTextAmount;
	private ViewPager pager;
	private TransactionsDataSource datasource;
	private List<Type> types;
	// Variable for storing current date and time
	private Calendar c;
	private Context ctx;
	private int transtype, mYear, mMonth, mDay;
	private boolean isEinnahme;

	private TextView dateChosen;
	private ListView list;
	private int typeChosen = 1;
	private int serieID = -1;
	private int entryState = UiUtil.ENTRY_OK;
	private SharedPreferences prefs;
	private Resources res;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_kategorie);
		prefs = this.getSharedPreferences("hik_settings",
				Context.MODE_PRIVATE);
		res = getResources();
		setTitle(res.getString(R.string.categories));
		datasource = new TransactionsDataSource(this);
		datasource.open();
		ctx = this;

		Bundle extras = getIntent().getExtras();
		// Requires extras to be present; a missing transtype key reads as 0 and so gives an
		// expense category.
		transtype = extras.getInt("transtype");
		isEinnahme = true;
		if (transtype == 0) {
			isEinnahme = false;
		}

	}

	public void initButtons() {

	}

	/**
	 * Looks up the resource id of a drawable by its name.
	 */
	public int getDrawable(Context context, String imageName) {
		// Returns 0 when no drawable has that name.
		return context.getResources().getIdentifier(imageName, "drawable",
				context.getPackageName());
	}

	public boolean onCreateOptionsMenu(final Menu menu) {

		getMenuInflater().inflate(R.menu.new_transaction, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_save:
			EditText katName = (EditText) findViewById(R.id.editTextKategorieName);
			// The name is passed as entered, including empty text.
			String katNameString = katName.getText().toString();
			Type t = new Type(99, isEinnahme,
					katNameString, 99);
			datasource.createType(t, this);
			finish();
			break;
		case R.id.menu_cancel:
			// Cancel closes the screen without saving; the fall-through into default only breaks.
			finish();
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		datasource.open();
	}

	@Override
	protected void onPause() {
		// Closed before super.onPause, and paired with open() in onResume.
		datasource.close();
		super.onPause();
	}

}
