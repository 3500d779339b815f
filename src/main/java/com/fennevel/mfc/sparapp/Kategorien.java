/*
 * Lists income or expense categories for the calling screen to pick from. onResume reads the
 * transtype extra, loads the matching types into a KategorienAdapter, and a tap hands the choice
 * back through setResult and closes the screen. The menu opens NewKategorie for the same
 * transtype; because the list is rebuilt on every onResume, a category added there shows up on
 * return. Image buttons can also play a short shrink animation whose end passes the button's
 * numeric tag to chooseType.
 */
package com.fennevel.mfc.sparapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fennevel.mfc.actionbar.ActionBarActivity;
import com.fennevel.mfc.geldmanager.R;
import com.fennevel.mfc.pojo.Type;
import com.fennevel.utils.Adapter.KategorienAdapter;
import com.fennevel.utils.TransactionsDataSource;
import com.fennevel.utils.UiUtil;

import java.util.Calendar;
import java.util.List;

public class Kategorien extends ActionBarActivity{

	
	//DB
	private TransactionsDataSource datasource;

	private Resources res;
	private SharedPreferences prefs;

	// TODO Move to Transaction ??? setze aber Zugriff auf Transaction Klasse von
	// hier 
	private int transtype;
	private ListView list;
	private int typeChosen=1;
	private int serieID=-1;

	// Manage between spendings and earnings via nested pager
	private ViewPager pager;

	private int entryState = UiUtil.ENTRY_OK;
	private EditText editTextAmount;

	private TextView dateChosen;
	// Year
	private int mYear;
	// Month
	private int mMonth;
	// Day
	private int mDay;
	private Calendar c;
	private Context ctx;
	
	private List<Type> types;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("mfc_settings", Context.MODE_PRIVATE);

		// Apply the Malay locale if a language has been stored
		if (!prefs.getString("language", "").equals("")) {
			UiUtil.setLocale(this, "ms");
		}

		setContentView(R.layout.list_kats);
	}

	protected void onResume() {
		super.onResume();
		/**
		 * Settings and title
		 */
		prefs = this.getSharedPreferences("hik_settings", Context.MODE_PRIVATE);
		res = this.getResources();
		
		this.setTitle(res.getString(R.string.categories));

		/**
		 * DB
		 */
		datasource = new TransactionsDataSource(this);
		datasource.open();
		
		this.ctx=this;
		
		// The caller must supply extras, or getExtras returns null and this line fails. A value of
		// 0 loads expense types; any other value loads income types.
		this.transtype = getIntent().getExtras().getInt("transtype");
		if(transtype==0){
			types = this.datasource.getAllExpenseTypes(true, this);
		}else{
			types = this.datasource.getAllIncomeTypes(true, this);
		}
		

		// get the current date
		c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		list = (ListView) findViewById(R.id.list);

		KategorienAdapter adapter = new KategorienAdapter(this,
				android.R.layout.simple_list_item_1, this.types, this);

		this.list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
					
				Type type = types.get(position);
				
				Intent i = new Intent();
				i.putExtra("transtype", transtype);
				// typeid is the list position plus one; for example, the third row (position 2)
				// returns 3. The caller also gets back the transtype it sent.
				i.putExtra("typeid", position+1);
				
				// The result reaches the activity that started this one for a result, and finish
				// closes the list right away.
				setResult(RESULT_OK, i);
				finish();
			
			}
		});
	}

	public void updateDate() {

	}

	public void buttonChangeToEarnings(View target) {
		pager.setCurrentItem(1, true);
	}

	public void buttonChangeToSpendings(View target) {
		pager.setCurrentItem(0, true);
	}

	public void initButtons() {

	}

	public void buttonChooseType(View target) {
		ImageButton b = (ImageButton) target;
		// Shrinks the button to 90% in both directions; without pivot arguments, ScaleAnimation
		// scales around the view's top-left corner.
		ScaleAnimation a = new ScaleAnimation(1f, 0.9f, 1f, 0.9f);

		// The button's tag must parse as an int, or parseInt throws NumberFormatException.
		startAnimation(b, a, Integer.parseInt(b.getTag() + ""));

	}

	/**
	 * A null view is ignored. The 100 ms scale is not kept after it ends (fillAfter false), so the
	 * button springs back, and the listener is attached before the start so chooseType runs when
	 * the animation finishes.
	 */
	private void startAnimation(View v, Animation a, int type) {
		final int typeFinal=type;
		if (v != null) {
			a.setDuration(100);
			a.setFillAfter(false);
			v.setAnimation(a);
			a.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					Log.d("Animation", "Startet " + typeFinal);
					chooseType(typeFinal);

				}
			});
			v.startAnimation(a);

		}
	}
	
	/**
	 * At present this only writes the chosen number to the log.
	 */
	public void chooseType(int type){
		Log.d("Animation", "Startet " + type);
	}

	/**
	 * getIdentifier returns 0 when the package has no drawable with that name.
	 */
	public int getDrawable(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_add_btn, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_new_transactions:
			Intent i = new Intent(this, NewKategorie.class);
			// The same transtype is passed on, so the new category is created for the kind of list
			// shown here.
			i.putExtra("transtype", transtype);
			startActivity(i);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Closes the source that onResume opened; the next onResume builds a new one.
		datasource.close();
		super.onPause();
	}
}
