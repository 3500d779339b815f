/*
 * Moves money into or out of savings. The transtype extra selects the mode: 0 withdraws, and
 * anything else deposits. A SeekBar picks a whole amount. For a withdrawal its maximum comes from
 * the "amount" extra, and for a deposit from the data source's amount for the current month.
 * Saving a withdrawal stores a savings transaction titled with the typed reason. Saving a deposit
 * stores one titled with the month name and also records it as an ordinary spending. Category
 * buttons play a short shrink animation before chooseType runs, and a result for request 1 sets
 * the chosen category.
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
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennevel.mfc.actionbar.ActionBarActivity;
import com.fennevel.mfc.geldmanager.R;
import com.fennevel.mfc.pojo.Transaktion;
import com.fennevel.mfc.pojo.Type;
import com.fennevel.utils.TransactionsDataSource;
import com.fennevel.utils.UiUtil;

import java.util.Calendar;
import java.util.List;

/**
 * The Class NewSparTransaction.
 */
public class NewSparTransaction extends ActionBarActivity {

	private EditText editTextAmount;
	private TextView  amountView;
	private SeekBar seekbar;
	private ViewPager pager;
	private TransactionsDataSource datasource;
	private List<Type> types;
	// Variable for storing current date and time
	private Calendar c;
	private Context ctx;
	private int transtype, mYear, mMonth, mDay;

	private TextView dateChosen;
	/**
	 * Stays 1 until setChosenKat picks a category.
	 */
	private int typeChosen = 1;
	private int serieID = -1;
	private SharedPreferences prefs;
	private Resources res;
	private int entryState = UiUtil.ENTRY_OK;
	private int chosenWiederholung = 0;
	/**
	 * Intent extras, kept so onCreate can read transtype and the withdrawal amount.
	 */
	private Bundle b;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fennevel.mfc.actionbar.ActionBarActivity#onCreate(android.os.
	 * Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = this.getSharedPreferences("mfc_settings",
				Context.MODE_PRIVATE);
		String lang = prefs.getString("language", "");
		// Same rule as in ListMonth: any stored language switches the locale to "ms".
		if (!lang.equals("")) {
			UiUtil.setLocale(this, "ms");
		}

		setContentView(R.layout.new_spar_trans);
		// The field is replaced by the "hik_settings" preferences once the language has been read.
		prefs = this.getSharedPreferences("hik_settings",
				Context.MODE_PRIVATE);
		res = getResources();

		b = getIntent().getExtras();
		transtype = b.getInt("transtype");
		if (datasource == null) {
			datasource = new TransactionsDataSource(this);
			datasource.open();
		}
		ctx = this;
		// setChosenKat indexes into this list, so it holds expense types for withdrawals and
		// income types for deposits.
		if (transtype == 0) {
			types = datasource.getAllExpenseTypes(false, this);

		} else {

			types = datasource.getAllIncomeTypes(false, this);
		}
		amountView = (TextView) findViewById(R.id.txtViewAmount);
		c = Calendar.getInstance();

		// The date is fixed when the screen is created and saved with the transaction;
		// Calendar.MONTH is 0-based, so January is 0.
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		editTextAmount = (EditText) findViewById(R.id.editTextAmount);
		editTextAmount
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Keeps the keyboard open while the amount field has focus.
						if (hasFocus) {
							getWindow().setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						}
					}
				});
		
		seekbar = (SeekBar) findViewById(R.id.seekBar);
		
		if (transtype == 0) {

			editTextAmount.setTextColor(getResources().getColor(
					R.color.colorRed));
			editTextAmount.setHint(res.getString(R.string.withdrawal_reason));
			amountView.setTextColor(getResources().getColor(R.color.colorRed));
			setTitle(res.getString(R.string.withdraw));
			// The cast cuts off the fraction, so an extra of 249.99 gives a maximum of 249; a
			// missing extra gives 0.
			double p = b.getDouble("amount");
			seekbar.setMax((int)p);
		} else {
			// Deposits need no reason, so the text field is hidden.
			editTextAmount.setVisibility(View.GONE);
			amountView.setTextColor(getResources()
					.getColor(R.color.colorGreen));
			setTitle(res.getString(R.string.save_money));
			double p = datasource.getAmountForMonth(mMonth, mYear);
			seekbar.setMax((int)p);
		}
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The progress is shown as a whole number, with the currency placed by the same
				// language rule as ListMonth's header.
				if (UiUtil.currentLanguageMS(ctx)) {
					amountView.setText(res.getString(R.string.currency)
							+ " " + progress);
				} else {
					amountView.setText(progress + " "
							+ res.getString(R.string.currency));
				}
				
			}
		});
		// Gaining focus triggers the listener above, which opens the keyboard.
		editTextAmount.requestFocus();

		dateChosen = (TextView) findViewById(R.id.dateChosen);

		initButtons();

	}

	public void updateDate() {

	}

	/**
	 * Change the pager to the page 2.
	 * 
	 * @param target
	 */
	public void buttonChangeToEarnings(View target) {
		pager.setCurrentItem(1, true);
	}

	/**
	 * Change the pager to the page 1.
	 * 
	 * @param target
	 */
	public void buttonChangeToSpendings(View target) {
		pager.setCurrentItem(0, true);
	}

	public void initButtons() {

	}

	/**
	 * Animates the pressed type button and chooses the type from its tag.
	 * 
	 * @param target
	 */
	public void buttonChooseType(View target) {

		ImageButton b = (ImageButton) target;

		ScaleAnimation a = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f);

		// The button's tag holds the type number as text; a non-numeric tag throws
		// NumberFormatException.
		startAnimation(b, a, Integer.parseInt("" + b.getTag()));

	}

	/**
	 * Plays the animation on the view and chooses the type when it ends.
	 * 
	 * @param v
	 * @param a
	 * @param type
	 */
	private void startAnimation(View v, Animation a, int type) {

		final int typeFinal = type;
		if (v != null) {
			// The 100 ms shrink to 90 % is not kept after it ends.
			a.setDuration(100);
			a.setFillAfter(false);

			v.setAnimation(a);
			a.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation anim) {
				}

				@Override
				public void onAnimationRepeat(Animation anim) {
				}

				@Override
				public void onAnimationEnd(Animation anim) {
					Log.d("Animation", "Startet " + typeFinal);
					// chooseType runs only after the press animation has finished.
					chooseType(typeFinal);
				}
			});
			v.startAnimation(a);
		}
	}

	/**
	 * Choose the type, that was chosen by the user.
	 * 
	 * @param type
	 */
	public void chooseType(int type) {

	}

	@Override
	protected void onResume() {
		// Paired with close() in onPause; the data source from onCreate is reopened.
		datasource.open();
		
		super.onResume();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case (1): {
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				// A typeid of 0 means nothing was chosen; otherwise typeid minus 1 is the position
				// in types, so typeid 3 selects position 2.
				if (b.getInt("typeid") != 0) {
					setChosenKat(b.getInt("typeid") - 1);
				}

			}
			break;
		}
		}
	}

	/**
	 * Change the image and the text for the chosen press.
	 * 
	 * @param pos
	 */
	public void setChosenKat(int pos) {
		// Positions at or beyond the list size are ignored.
		if (pos < types.size()) {
			Type t = types.get(pos);
			typeChosen = t.getTypeid();
			TextView katChosen = (TextView) findViewById(R.id.katChosen);
			katChosen.setText(t.getText());
			ImageView img = (ImageView) findViewById(R.id.katChosenImage);
			// The image is looked up by name, for example imgid 5 gives "new_transaction_5".
			img.setImageDrawable(res.getDrawable(getDrawable(ctx,
					"new_transaction_" + t.getImgid())));
		}
	}

	public int getDrawable(Context context, String imageName) {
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

			if (transtype == 0) {
				// A withdrawal stores the slider value with the typed reason as its title.
				Transaktion t = new Transaktion(
						1L,
						seekbar.getProgress(),
						1, mDay, mMonth, mYear,
						0, -1);
				t.setTitle(editTextAmount.getText().toString());
				datasource.createSparTransaction(t);
			} else {

				Transaktion t = new Transaktion(
						1L,
						seekbar.getProgress(),
						17, mDay, mMonth, mYear, 1,
						-1);
				t.setTitle(UiUtil.getMonthName(mMonth, this)	
						);
				datasource.createSparTransaction(t);
				
				// The same object is then saved as an ordinary transaction with isEinnahme 0,
				// which ListMonth's calculate counts as spending, so a deposit lowers that month's
				// remaining amount.
				t.setIsEinnahme(0);
				datasource.createTransaction(t);
			}
			finish();
			break;
		case R.id.menu_cancel:
			// Cancel closes the screen without saving.
			finish();
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard that the focus listener forced open before the screen leaves.
		imm.hideSoftInputFromWindow(editTextAmount.getWindowToken(), 0);
		// Reopened in onResume.
		datasource.close();
		super.onPause();
	}

}
