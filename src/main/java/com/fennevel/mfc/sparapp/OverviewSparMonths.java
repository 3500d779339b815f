/*
 * Runs the savings screen. Each onResume opens a new transaction store and creates the series. It
 * then walks month by month back from the current month while UiUtil.nextMonth(cStart, cToday)
 * holds, adding monthly savings entries wherever none are stored. Finally it lists all savings
 * transactions with their signed total in the header. When the launching intent carries extras, a
 * dialog first reports last month's amount. A row tap toggles a remove icon that deletes that row,
 * and the menu leads to the dashboard or to NewSparTransaction.
 */
package com.fennevel.mfc.sparapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennevel.mfc.actionbar.ActionBarActivity;
import com.fennevel.mfc.geldmanager.R;
import com.fennevel.mfc.pojo.Month;
import com.fennevel.mfc.pojo.Transaktion;
import com.fennevel.utils.Adapter.SparMonthsAdapter;
import com.fennevel.utils.TransactionsDataSource;
import com.fennevel.utils.UiUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OverviewSparMonths extends ActionBarActivity{
	/**
	 * Created anew and opened in each onResume and closed in onPause, so it is never used across a
	 * pause.
	 */
	private TransactionsDataSource datasource;
	private List<Month> values;
	/**
	 * Handed to the adapter; the delete handler looks rows up in it by the clicked position.
	 */
	private List<Transaktion> valuesTrans;
	private ListView list;
	private Context ctx;
	private SharedPreferences prefs;
	private Resources res;
	/**
	 * Remove icon of the row whose icon is currently shown, or null when no icon is shown.
	 */
	private ImageView lastView;
	private SparMonthsAdapter adapter;
	private TextView sumView;
	/**
	 * Signed total set by calculate; the withdrawal dialog also sends it as the amount extra.
	 */
	private double sum;
	private int lastClickedItemPosition;
    private boolean mAlternateTitle = false;
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);   
		    
		  // Any non-empty stored language switches the locale to "ms" before setContentView, so
		  // the layout is inflated with those resources.
		  prefs = getSharedPreferences("mfc_settings",MODE_PRIVATE);
		  if(!prefs.getString("language", "").equals("")){
				UiUtil.setLocale(this,"ms");
		  }
		  setContentView(R.layout.overview_spar_trans);
		  res = getResources();
		  setTitle(res.getString(R.string.savings));
		  
		  // The home button is enabled only from API 14 on; onOptionsItemSelected answers it with
		  // the dashboard.
		  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			  getActionBar().setHomeButtonEnabled(true);
		  }
	  }
	  @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	      MenuInflater inflater = getMenuInflater();
	      inflater.inflate(R.menu.menu_add_btn, menu);
		 return super.onCreateOptionsMenu(menu);
	    }
	  @Override
	  protected void onPause() {
	    super.onPause();
	    // datasource is always set here, because onResume has run before any onPause.
	    datasource.close();
	  }
	@Override
	  protected void onResume() {
	    super.onResume();
	    ctx = this;
	    datasource = new TransactionsDataSource(this);
	   
	    
	    SharedPreferences set = getSharedPreferences("mfc_settings",MODE_PRIVATE);
	    Calendar cToday =  Calendar.getInstance();
	    Calendar cStart = Calendar.getInstance();
	    
	    // Missing keys fall back to 1 for day, month and year, and the month is used as a
	    // zero-based Calendar month.
	    cStart.set(Calendar.DAY_OF_MONTH,set.getInt("dayStart",1));
	    cStart.set(Calendar.MONTH,set.getInt("monthStart",1));
	    cStart.set(Calendar.YEAR,set.getInt("yearStart", 1));
	    Calendar cLimit = Calendar.getInstance();
	    
	    // The store must be open before createAllSeries and every query below.
	    datasource.open();
	    
	    UiUtil.createAllSeries(datasource);
	    
	  
	   
	    DecimalFormat df = new DecimalFormat("0.00");
	    // Any extras on the launching intent trigger the last-month report, whatever they contain.
	    if(getIntent().getExtras()!=null){
			// last month, wrapping from January to December of the year before
			Calendar cLast = Calendar.getInstance();
			cLast.add(Calendar.MONTH, -1);
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle(UiUtil.getMonthName(cLast.get(Calendar.MONTH),OverviewSparMonths.this));
			// On 15 March, cLast is February of the same year. An amount above 0 picks the success
			// text, and zero or less picks the failure text.
			double amount = datasource.getAmountForMonth(cLast.get(Calendar.MONTH),cLast.get(Calendar.YEAR));
			if(amount>0){
				builder.setMessage(res.getString(R.string.success_message_1) + " "+UiUtil.getMonthName(cLast.get(Calendar.MONTH),OverviewSparMonths.this) + "  " + res.getString(R.string.success_message_2) + " "+df.format(amount)+" "+res.getString(R.string.success_message_3));
			}else{
				builder.setMessage(res.getString(R.string.failure_message_1) + " "+ UiUtil.getMonthName(cLast.get(Calendar.MONTH),OverviewSparMonths.this)+" "+res.getString(R.string.failure_message_2));
			}
			builder.setPositiveButton(res.getString(R.string.ok), new
			  DialogInterface.OnClickListener() {
				// The OK button only closes the dialog.
				public void onClick(DialogInterface dialog, int which){
					
					
				}
			});
			
			AlertDialog alert = builder.create();
			alert.show();
	    }
	    
	    //Set begin for list generation
	    
	  
	    values = new ArrayList<Month>();
	    int i=0;
	    // A do-while, so the current month is processed even if nextMonth is false at once.
	    do{
	    	int month = cToday.get(Calendar.MONTH);
	    	int year = cToday.get(Calendar.YEAR);
	    	// Missing months get their savings transactions here, so the amount read below and
	    	// getAllSparTransactions after the loop include them.
	    	if(!datasource.sparMonthIsAlreadyinDB(cToday.get(Calendar.MONTH), cToday.get(Calendar.YEAR))){
	    		datasource.addSparMonthlyTransactions(month, year, set,this);
	    	}
	    	i++;
		   	// cToday steps back only after month and year were captured, so the Month below still
		   	// describes the month just processed; January moves cToday to December of the previous
		   	// year.
		   	cToday.add(Calendar.MONTH, -1);
			Month m = new Month(UiUtil.getMonthName(month,this),month,year);
			m.setAmount(datasource.getAmountForMonth(month, year));
			values.add(m);
			  
			  
	   }while(UiUtil.nextMonth(cStart,cToday));			
		    
	    list = (ListView) findViewById(R.id.list);
	    valuesTrans = datasource.getAllSparTransactions();
	    
	    // Must be found before calculate runs, since calculate writes into it.
	    sumView = (TextView)findViewById(R.id.headerAmountLeft);
	  //calculate the sum of all transactions displayed
	    calculate();
	 	    
	    adapter = new SparMonthsAdapter(this,android.R.layout.simple_list_item_1, valuesTrans,this);
	    
	    list.setAdapter(adapter);
	    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
	    		lastClickedItemPosition = position;
	    		Log.d("Klicked", "position: "+position);
	    		// Hiding the previous icon first keeps at most one remove icon visible.
	    		if(lastView!=null){
	    			lastView.setVisibility(View.GONE);
	    		}
	    		// A second tap on the same row slides its icon back out and leaves no row
	    		// selected.
	    		if(lastView==view.findViewById(R.id.remove)){
	    			 
	    	           TranslateAnimation _tAnim =
	    	                   new TranslateAnimation(0, -50, 0, 0);
	    	           _tAnim.setInterpolator(new BounceInterpolator());
	    	           _tAnim.setDuration(500);
	    	           lastView.startAnimation(_tAnim);   
	    	           lastView.setVisibility(View.GONE);
	    	           lastView = null;
	    				    		}else{
	    	
	    			// A different row becomes the selection. Its icon gets a delete handler and
	    			// slides in from 50 px to the left.
	    			lastView = (ImageView)view.findViewById(R.id.remove);
	    			lastView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The database row is deleted at once. Adapter removal and the new
							// total follow 400 ms later, while the 500 ms fade is still running.
							// The row is held here: another tap within the delay moves the position.
							final Transaktion deleted = valuesTrans.get(lastClickedItemPosition);
							datasource.deleteSparTrans(deleted);
							AlphaAnimation fadeAnimation =
	    	                  new AlphaAnimation(1.0f,0.0f);
	    	      
	    	           fadeAnimation.setDuration(500);
	    	           view.startAnimation(fadeAnimation);
	    	           final Runnable r = new Runnable() {
	    	        	    public void run() {
	    	        	    	adapter.remove(deleted);
	    	        	    	calculate();
	    	        	    }
	    	        	};

	    	        	getWindow().getDecorView().postDelayed(r,400);
	    	               	        	
	    	           // Clearing lastView makes the next row tap start a fresh selection.
	    	           if(lastView!=null){
	    	        	lastView.setVisibility(View.GONE);
	    	        	lastView = null;
	    	           }
							}
					});
	    				lastView.setVisibility(View.VISIBLE);	
	    				TranslateAnimation _tAnim = new TranslateAnimation(-50,0,0,0);
	    	           _tAnim.setInterpolator(new BounceInterpolator());
	    	          
	    	           
	    	           _tAnim.setDuration(500);
	    	           lastView.startAnimation(_tAnim);	       
	    			   
	    		}
	    	
	    	}
	    	    	   
	    	});
	    
	  }
	  /**
	   * Totals the shown list into the header, from onResume and after each delete. It reads the
	   * adapter's own list, which the deleted row has just left; a reloaded list would hold other
	   * objects, and the next delete could then not remove its row.
	   */
	  public void calculate(){
		 	    
		    // An isEinnahme of 0 subtracts and anything else adds. Incomes of 100 and 30 with an
		    // expense of 45 give 85, shown as "85.00".
		    sum = 0;
		    for(Transaktion t: valuesTrans){
		    	if(t.getIsEinnahme()==0){
		    		sum-= t.getAmount();
		    	}else{
		    		sum+= t.getAmount();
		    	}
		    }
		    
		    DecimalFormat df = new DecimalFormat("0.00");
		    String amountString = df.format(sum);
		    // In the "ms" language the currency goes before the amount; otherwise it follows it.
		    if(UiUtil.currentLanguageMS(ctx)){
		    	sumView.setText(getResources().getString(R.string.sum)+" " + getResources().getString(R.string.currency) + " "+amountString);
		    }else{
		    	sumView.setText(getResources().getString(R.string.sum)+" " + amountString + " " +getResources().getString(R.string.currency));
		    }
	  }

	  
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		  switch (item.getItemId()) {
		    
		  
		  case android.R.id.home:
				Intent i = new Intent(this, Dashboard.class);
				// CLEAR_TOP removes activities stacked above an existing dashboard instead of
				// piling a new one on top.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);	
				break;
			case R.id.menu_new_transactions:
				
				// One dialog offers both directions: the positive button deposits and the negative
				// button withdraws.
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle(res.getString(R.string.new_saving));
				builder.setMessage(res.getString(R.string.new_saving_message));
				builder.setCancelable(true);
				builder.setPositiveButton(res.getString(R.string.save_money),  
				  new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    	Intent i = new Intent(OverviewSparMonths.this,NewSparTransaction.class);
						// transtype 1 starts a deposit.
						i.putExtra("transtype", 1);
						startActivity(i);
				    }
				});
				builder.setNegativeButton(res.getString(R.string.withdraw_money),  
						  new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int which) {
						    	Intent i = new Intent(OverviewSparMonths.this,NewSparTransaction.class);
								i.putExtra("transtype", 0);
								// A withdrawal sends transtype 0 together with the current total
								// from calculate.
								i.putExtra("amount", sum);
								startActivity(i);
						    }
						});
				AlertDialog dialog = builder.create();
				dialog.show();
				break;
			}  
		   // Both handled cases still fall through to the superclass.
		   return super.onOptionsItemSelected(item);
		  
	  }
}
