/*
 * Lists all stored series in a SerienAdapter, which also receives every type from the same store.
 * A row tap toggles a remove icon; tapping the icon deletes that series from the database at once
 * and from the list 400 ms later. The data source is opened in onCreate, closed in onPause and
 * reopened in onResume. Type buttons play a short shrink animation and pass the integer in their
 * tag to chooseType when it ends.
 */
package com.fennevel.mfc.sparapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fennevel.mfc.actionbar.ActionBarActivity;
import com.fennevel.mfc.geldmanager.R;
import com.fennevel.mfc.pojo.Serie;
import com.fennevel.utils.Adapter.SerienAdapter;
import com.fennevel.utils.TransactionsDataSource;
import com.fennevel.utils.UiUtil;

import java.util.Calendar;
import java.util.List;

public class Serien extends ActionBarActivity{
	private TransactionsDataSource datasource;
	private Context ctx;
	private Resources res ;
	private SharedPreferences prefs;
	/**
	 * Handed to the adapter; the delete handler looks series up in it by the clicked position.
	 */
	private List<Serie> serien;
	private ListView list;
	private SerienAdapter adapter;
	private int lastClickedItemPosition;
	/**
	 * Remove icon currently shown, or null when no row is selected.
	 */
	private View lastView;
	private ViewPager pager;
	private TextView dateChosen;
	private Calendar c;
	private int mYear;
	
	private int mMonth;
	private int mDay;
	private int transtype;
	private EditText editTextAmount;
	private int typeChosen = 1;
	private int serieID = -1;
	private int entryState = UiUtil.ENTRY_OK;
	

	 @Override
	 @SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);   
	    prefs = getSharedPreferences("mfc_settings",MODE_PRIVATE);
		// A non-empty stored language switches to "ms" before the layout is set, as on the savings
		// screen.
		if(!prefs.getString("language", "").equals("")){
			UiUtil.setLocale(this,"ms");
		}
	    setContentView(R.layout.list_kats);
	    // From here on prefs points at the "hik_settings" file, not at the file checked for the
	    // language.
	    prefs = getSharedPreferences("hik_settings",MODE_PRIVATE);
	   
	    res = getResources();
	    setTitle(res.getString(R.string.dashboard_series));
	    // Opened here, closed in onPause and reopened in onResume.
	    datasource = new TransactionsDataSource(this);
		datasource.open();
		ctx = this;    
		
	    
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getActionBar().setHomeButtonEnabled(true);
		}
	    //populate adapter
	    serien = datasource.getAllSerien();
	    
	    //prepare choose
		c = Calendar.getInstance();		
		// The current date is split into year, zero-based month and day.
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		
		
	    list = (ListView) findViewById(R.id.list);	    
	    // The adapter also receives the full type list from getAllTypes(true, this).
	    adapter = new SerienAdapter(this,android.R.layout.simple_list_item_1, serien,this, datasource.getAllTypes(true,this));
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
	    		// Tapping the selected row again slides its icon out and clears the selection.
	    		if(lastView==view.findViewById(R.id.remove)){
	    			 
	    	           TranslateAnimation _tAnim =
	    	                   new TranslateAnimation(0, -50, 0, 0);
	    	           _tAnim.setInterpolator(new BounceInterpolator());
	    	           _tAnim.setDuration(500);
	    	           lastView.startAnimation(_tAnim);   
	    	           lastView.setVisibility(View.GONE);
	    	           lastView = null;
	    				    		}else{
	    	
	    			// A new row becomes the selection; its icon gets a delete handler and slides
	    			// in from 50 px to the left.
	    			lastView = view.findViewById(R.id.remove);
	    			lastView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The database delete runs at once. The adapter entry is removed after
							// 400 ms, while the 500 ms fade is still running.
							// The row is held here: another tap within the delay moves the position.
							final Serie deleted = serien.get(lastClickedItemPosition);
							datasource.deleteSerie(deleted);
							AlphaAnimation fadeAnimation =
	    	                  new AlphaAnimation(1.0f,0.0f);
	    	      
	    	           fadeAnimation.setDuration(500);
	    	           view.startAnimation(fadeAnimation);
	    	           final Runnable r = new Runnable() {
	    	        	    public void run() {
	    	        	    	adapter.remove(deleted);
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

	 public void updateDate(){		 
	 } 
	 
	 public void buttonChangeToEarnings(View target) {
		pager.setCurrentItem(1,true);
	
	 }
	 public void buttonChangeToSpendings(View target) {
		pager.setCurrentItem(0, true);				 
	 }
	 
	 public void initButtons(){
		
	 }
	 
	
	 /**
	  * The tag is parsed as an int through string concatenation, so a missing or non-numeric tag
	  * throws NumberFormatException.
	  */
	 public void buttonChooseType(View target){
		 
		 ImageButton b = (ImageButton) target;
			 
		 // Shrinks to 90% around the view's top-left corner, since no pivot is given.
		 ScaleAnimation a = new ScaleAnimation(1,0.9f,1,0.9f);
		 this.startAnimation(b,a,Integer.parseInt(""+b.getTag()));		 
		 
	 }
	 /**
	  * With a null view nothing happens and chooseType is never called.
	  */
	 private void startAnimation(View v,Animation a,int type){
		 // The listener below needs a final copy of the type.
		 final int typeFinal = type;
		 if(v!=null){
			 a.setDuration(100);
			 // fillAfter false makes the button spring back to full size once the animation ends.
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
					Log.d("Animation","Startet "+typeFinal);
					// chooseType runs only when the 100 ms animation has finished, not on the tap
					// itself.
					chooseType(typeFinal);
				}
			});
			 
			 v.startAnimation(a);
			 
		 }
	 }
	 /**
	  * Only logs the chosen type.
	  */
	 public void chooseType(int type){
		 Log.d("Animation","Startet "+type);
		 
	 }
	 
	 public int getDrawable(Context context, String name) {
	     // getIdentifier returns 0 when no drawable has that name.
	     return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	 }
	    
	    
	  @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	      MenuInflater inflater = getMenuInflater();
	      inflater.inflate(R.menu.main, menu);
		 return super.onCreateOptionsMenu(menu);
	    }

		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			  // Only the home item is handled here; the rest go to the superclass.
			  switch (item.getItemId()) {
			  case android.R.id.home:
					Intent i = new Intent(this, Dashboard.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);	
					break;
				}
			  
			 
			   return super.onOptionsItemSelected(item);
			  
		  }
		 

	    

	
	@Override
	protected void onResume() {
		super.onResume();
		// Reopens the store that onPause closed.
		datasource.open();
	}

	@Override
	protected void onPause() {
		// The store is closed before the superclass pause runs.
		datasource.close();
	    super.onPause();
	    
	  }
	
	  

}
