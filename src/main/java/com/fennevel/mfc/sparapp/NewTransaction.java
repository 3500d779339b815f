/*
 * Screen for entering one expense or income: an amount field, a date picker, a category chosen in
 * the Kategorien activity, and a repeat option picked from a dialog. onCreate loads the category
 * list for the transaction kind and wires the listeners. The date listener updates the shared
 * calendar and entryState, the category result sets typeChosen and typeChosenPos, and the repeat
 * dialog sets chosenWiederholung. The save menu item reads all of these and checks the date, then
 * the amount, then the category. It then writes through the datasource and finishes, and the
 * datasource is opened in onCreate and onResume and closed in onPause.
 */
package com.fennevel.mfc.sparapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevel.mfc.actionbar.ActionBarActivity;
import com.fennevel.mfc.geldmanager.R;
import com.fennevel.mfc.pojo.Transaktion;
import com.fennevel.mfc.pojo.Type;
import com.fennevel.utils.TransactionsDataSource;
import com.fennevel.utils.UiUtil;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

public class NewTransaction extends ActionBarActivity {
	private SharedPreferences prefs;
	private ViewPager pager;
	private int transtype;
	private List<Type> types;
	private EditText editTextAmount;
	private TransactionsDataSource datasource;
	private Context ctx;
	private Resources res;
	private TextView dateChosen;
	private int mDay;
	private int mMonth;
	private int mYear;
	/**
	 * A value of -1 means no category is picked yet, and save refuses with a dialog until
	 * onActivityResult stores a type id here through setChosenKat.
	 */
	private int typeChosen = -1;
	/**
	 * Index into types of the chosen category. Save reads types at this index to test for the
	 * savings category, so it must stay in step with typeChosen; setChosenKat sets both together.
	 */
	private int typeChosenPos = 0;
	/**
	 * Shared by the date listener and save. It starts at today, and its day, month and year become
	 * the stored transaction date.
	 */
	private Calendar calendar;
	private int serieID = -1;
	/**
	 * Holds the result of UiUtil.dateIsLegit. Save only writes when this is ENTRY_OK; ENTRY_TOO_LATE
	 * and ENTRY_TOO_EARLY show a "too early" dialog. It starts at ENTRY_OK, so the initial date saves
	 * without running the check.
	 */
	private int entryState = UiUtil.ENTRY_OK;
	/**
	 * Index into the reoccurrences string array, starting at 0. Save creates a series only for
	 * indexes 1 and 2.
	 */
	private int chosenWiederholung = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = getSharedPreferences("mfc_settings", MODE_PRIVATE);
		if (!prefs.getString("language", "").equals("")) {
			UiUtil.setLocale(this, "ms");
		}

		setContentView(R.layout.new_transaction);

		prefs = getSharedPreferences("mfc_settings", MODE_PRIVATE);
		res = getResources();

		// A missing transtype, or no extras at all (the action bar item), reads as 0: expense.
		transtype = getIntent().getIntExtra("transtype", 0);

		// The datasource opened here is closed in onPause and reopened in onResume.
		if (datasource == null) {
			datasource = new TransactionsDataSource(this);
			datasource.open();
		}

		// Only transtype 0 loads expense types. Any other value loads income types, and further
		// down it also gets green text and the income title.
		if (transtype == 0) {
			types = datasource.getAllExpenseTypes(true, this);
		} else {
			types = datasource.getAllIncomeTypes(true, this);
		}

		ctx = this;

		calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);

		editTextAmount = (EditText) findViewById(R.id.editTextAmount);

		editTextAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Keeps the soft keyboard shown while the amount field has focus. The date
					// views and onPause hide it again.
					getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});

		if (transtype == 0) {
			editTextAmount.setTextColor(getResources().getColor(R.color.colorRed));
			setTitle(res.getString(R.string.new_expense));
		} else {
			editTextAmount.setTextColor(getResources().getColor(R.color.colorGreen));
			setTitle(res.getString(R.string.new_income));
		}

		editTextAmount.requestFocus();

		dateChosen = (TextView) findViewById(R.id.dateChosen);
		dateChosen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editTextAmount.getWindowToken(), 0);

			}
		});

		ImageView imgChooseDate = (ImageView) findViewById(R.id.imgChooseDate);
		imgChooseDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editTextAmount.getWindowToken(), 0);
			}
		});

		DatePicker.OnDateChangedListener mDateSetListener = new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

				// The picker's monthOfYear and Calendar.MONTH are both zero based, so values pass
				// straight through and only the label adds one. Example: day 3 with monthOfYear 2
				// is stored as month 2 and shown as 3.3. followed by the year.
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				// Rechecked on every change, so save always sees the state of the latest pick,
				// including a move back to a valid date.
				entryState = UiUtil.dateIsLegit(calendar, prefs);

				dateChosen.setText(dayOfMonth + "." + (monthOfYear + 1) + "." + year);

			}
		};

		FrameLayout frStartKat = (FrameLayout) findViewById(R.id.startKat);
		frStartKat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(NewTransaction.this, Kategorien.class);
				intent.putExtra("transtype", transtype);
				// Request code 1 is the only code onActivityResult handles, and transtype is
				// passed on to Kategorien.
				startActivityForResult(intent, 1);
			}
		});

		FrameLayout frStartSerie = (FrameLayout) findViewById(R.id.startSerie);
		frStartSerie.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Anzeigen, ob Buchung sich wiederholen soll, oder nicht:

				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle(res.getString(R.string.reoccurrence));
				builder.setItems(res.getStringArray(R.array.reoccurrences),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// which is the tapped index in the reoccurrences array, and the
								// label shows the entry at that same index.
								chosenWiederholung = which;
								TextView txtChosen = (TextView) findViewById(R.id.txtViewSerieType);
								txtChosen.setText(res.getStringArray(R.array.reoccurrences)[chosenWiederholung]);
							}
						});

				builder.show();

			}

		});
		DatePicker datePicker = (DatePicker) findViewById(R.id.datePicker);
		// init shows today and attaches the listener. The initial value does not call
		// onDateChanged, so entryState stays ENTRY_OK until the user picks a date.
		datePicker.init(mYear, mMonth, mDay, mDateSetListener);

		initButtons();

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

	/**
	 * Typ wurde ausgewählt
	 */
	public void buttonChooseType(View target) {
		ImageButton button = (ImageButton) target;

		// The button shrinks to 90 percent on both axes. The button's tag must parse as an
		// integer, because parseInt throws otherwise, and that number reaches chooseType when the
		// animation ends.
		final float currvalue = 0.9f;

		ScaleAnimation animation = new ScaleAnimation(1f, currvalue, 1f, currvalue);
		startAnimation(button, animation, Integer.parseInt("" + button.getTag()));

	}

	private void startAnimation(View view, Animation animation, int type) {
		if (view != null) {
			// A null view skips everything. With setFillAfter(false) the view returns to full size
			// after the 100 ms shrink, and the end listener then passes type on to chooseType.
			animation.setDuration(100);
			animation.setFillAfter(false);
			view.setAnimation(animation);

			final int typeFinal = type;

			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation anim) {
				}

				@Override
				public void onAnimationRepeat(Animation anim) {
				}

				@Override
				public void onAnimationEnd(Animation anim) {
					Log.d("Animation", "Startet " + typeFinal);
					chooseType(typeFinal);
				}
			});
			view.startAnimation(animation);

		}
	}

	public void chooseType(int type) {
		Log.d("Animation", "Startet " + type);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the close in onPause.
		datasource.open();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// The type list is reloaded before setChosenKat runs, so the position it gets
				// indexes the current list.
				datasource = new TransactionsDataSource(this);
				datasource.open();

				if (transtype == 0) {
					types = datasource.getAllExpenseTypes(true, this);
				} else {
					types = datasource.getAllIncomeTypes(true, this);
				}

				Bundle extras = data.getExtras();

				int typeID = extras.getInt("typeid");
				// A typeid of 0, which getInt also returns when the extra is absent, leaves the
				// choice unchanged. Other ids are taken as one based and shifted to a list
				// position, so typeid 3 selects types.get(2).
				if (typeID != 0) {
					setChosenKat(typeID - 1);
				}

			}
			break;
		}
	}

	public void setChosenKat(int pos) {
		// A position at or past the end of types is ignored, and the previous choice stays.
		if (pos < types.size()) {
			Type type = types.get(pos);
			typeChosenPos = pos;
			typeChosen = type.getTypeid();

			TextView katChosen = (TextView) findViewById(R.id.katChosen);
			katChosen.setText(type.getText());

			ImageView img = (ImageView) findViewById(R.id.katChosenImage);
			// The drawable is looked up by the name new_transaction_ plus the type's image id, so
			// image id 4 gives new_transaction_4.
			img.setImageDrawable(res.getDrawable(getDrawable(ctx, "new_transaction_" + type.getImgid())));
		}
	}

	public int getDrawable(Context context, String name) {
		// getIdentifier returns 0 when no drawable has that name.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.new_transaction, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case R.id.menu_save:
			// ENTRY_TOO_LATE names the current month in the message. ENTRY_TOO_EARLY names the start
			// month and year stored in prefs.
			if (entryState == UiUtil.ENTRY_TOO_LATE) {
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle(res.getString(R.string.too_early_title));
				alertDialog.setMessage(res.getString(R.string.too_early_message_1) + "  "
						+ UiUtil.getMonthName(Calendar.getInstance().get(Calendar.MONTH), this) + " "
						+ Calendar.getInstance().get(Calendar.YEAR));
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, res.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// do nothing
							}
						});

				alertDialog.show();
			} else if (entryState == UiUtil.ENTRY_TOO_EARLY) {
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle(res.getString(R.string.too_early_title));
				alertDialog.setMessage(res.getString(R.string.too_early_message_1)
						+ UiUtil.getMonthName(prefs.getInt("monthStart", 1), this) + " " + prefs.getInt("yearStart", 1));
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				});

				alertDialog.show();
			} else if (entryState == UiUtil.ENTRY_OK) {

				String amount = editTextAmount.getText().toString();
				// An empty amount is rejected here, and so is text that is not a number, such as
				// a point alone.
				try {
					Double.parseDouble(amount);
				} catch (NumberFormatException e) {
					amount = "";
				}
				if (!amount.equals("")) {

					// The category is checked after the amount, so with both missing only the
					// amount dialog appears.
					if (typeChosen != -1) {

						// The savings category is recognised by comparing the chosen type's
						// display text with the localized savings label, not by its id.
						if (types.get(typeChosenPos).getText().equals(res.getString(R.string.cat_savings))) {
							// SPAREN

							double amountAvailable = datasource.getAmountForMonth(calendar.get(Calendar.MONTH),
									calendar.get(Calendar.YEAR));

							// The available amount comes from the picked month, where the
							// transaction is stored.
							double amountDouble = Double.parseDouble(amount);

							// Savings may not exceed what is left in the picked month, and an
							// amount exactly equal to amountAvailable is accepted.
							if (amountDouble <= amountAvailable) { // es ist noch
																	// genug zum
																	// Sparen da!
								int serienId = -1;

								Transaktion temp = new Transaktion(0, amountDouble, typeChosen, calendar.get(Calendar.DAY_OF_MONTH),
										calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR), transtype, -1);

								if (chosenWiederholung == 1 || chosenWiederholung == 2) {
									// The series is created before the transaction, so its id can
									// be stored on it. For every other repeat choice the id stays
									// -1.
									serienId = datasource.createSerie(temp, chosenWiederholung);
								}

								temp.setSerieID(serienId);

								datasource.createTransaction(temp);

								// The same object is reused for the savings record, marked with
								// isEinnahme 1 and titled with the month name. createTransaction
								// has already run, so it received the object before these changes.
								temp.setIsEinnahme(1);
								temp.setTitle(UiUtil.getMonthName(calendar.get(Calendar.MONTH), this));
								datasource.createSparTransaction(temp);

								finish();

							} else { // zu wenig zum sparen
								AlertDialog alertDialog = new AlertDialog.Builder(this).create();
								alertDialog.setTitle(res.getString(R.string.savings_too_high));

								// Formats with two decimals, so 12.5 becomes 12.50; the decimal
								// mark follows the default locale.
								DecimalFormat df = new DecimalFormat("0.00");
								String amountString = df.format(amountAvailable);

								// When nothing or less is available, the no-money message replaces
								// the figure.
								if (amountAvailable > 0) {
									alertDialog.setMessage(res.getString(R.string.savings_too_high_message_1) + " "
											+ amountString + " " + res.getString(R.string.savings_too_high_message_2));
								} else {
									alertDialog.setMessage(res.getString(R.string.no_money_left));
								}

								alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, res.getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												// do nothing
											}
										});

								alertDialog.show();

							}

						} else { // alle anderen (normale) buchungen
							// Ordinary bookings skip the balance check and write only one record.
							double amountDouble = Double.parseDouble(amount);

							int serienId = -1;

							Transaktion temp = new Transaktion(0, amountDouble, typeChosen, calendar.get(Calendar.DAY_OF_MONTH),
									calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR), transtype, -1);

							if (chosenWiederholung == 1 || chosenWiederholung == 2) {
								serienId = datasource.createSerie(temp, chosenWiederholung);
							}

							temp.setSerieID(serienId);
							datasource.createTransaction(temp);

							finish();

						}
					} else {
						// anzeigen, dass keine Kategorie gewaehlt wurde!

						AlertDialog alertDialog = new AlertDialog.Builder(this).create();
						alertDialog.setTitle(res.getString(R.string.no_category_title));
						alertDialog.setMessage(res.getString(R.string.no_category_message));
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, res.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// do nothing
									}
								});

						alertDialog.show();

					}

				} else {

					// anzeigen, dass ein Geldbetrag eingegeben werden muss!

					AlertDialog alertDialog = new AlertDialog.Builder(this).create();
					alertDialog.setTitle(res.getString(R.string.no_value_money_title));
					alertDialog.setMessage(res.getString(R.string.no_value_money_message));
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, res.getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// do nothing
								}
							});

					alertDialog.show();

				}
			}

			break;

		case R.id.menu_cancel:
			this.finish();
			break;

		}

		// Save and cancel also pass on to the superclass handler after their own work.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editTextAmount.getWindowToken(), 0);

		// Closes the datasource that onResume opens again.
		datasource.close();
		super.onPause();
	}

}
