/*
 * Lists Month entries with the localized month name, the year and the amount formatted to two
 * decimals. The month and year taken at construction decide which row is highlighted: the matching
 * row is drawn in black, all others in gray. Currency placement follows the same "ms" language
 * rule as the other adapters. Rows are reused through a ViewHolder kept in the view's tag.
 */
package com.fennevel.utils.Adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennevel.mfc.geldmanager.R;
import com.fennevel.mfc.pojo.Month;
import com.fennevel.mfc.sparapp.OverviewMonths;
import com.fennevel.utils.UiUtil;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

public class MonthsAdapter extends ArrayAdapter<Month> {

	private List<Month> months;
	private LayoutInflater mInflater;
	private Resources res;
	private OverviewMonths ctx;
	private ViewHolder holder;
	private Month temp;
	private String name;
	private String status;
	private String cleanStatus;
	private View v;
	private View tmpView;
	private int thisMonth;
	private int thisYear;

	public MonthsAdapter(Context context, int textViewResourceId,
			List<Month> months, OverviewMonths activity) {
		super(context, textViewResourceId, months);
		if (months == null) {
			Log.d("List", "null");
		}

		this.months = months;
		this.mInflater = LayoutInflater.from(context);
		this.ctx = activity;
		this.res = activity.getResources();
		// Captured once, so if the adapter outlives a change of month, the highlight stays on the
		// month it was created in.
		Calendar c = Calendar.getInstance();
			thisMonth = c.get(Calendar.MONTH);
			thisYear = c.get(Calendar.YEAR);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		v = convertView;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.months_row, null);

			holder = new ViewHolder();
			holder.month = (TextView) convertView.findViewById(R.id.month);
			holder.year = (TextView) convertView.findViewById(R.id.year);
			holder.amount = (TextView) convertView.findViewById(R.id.amount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		temp = months.get(position);
		// getMonthName maps 0 to 11 to entries of the months array and anything else to "Fehler"
		// followed by the number.
		holder.month.setText("" + UiUtil.getMonthName(temp.getMonth(),ctx));
		holder.year.setText(""+temp.getYear());
		
		// Always prints two decimals using the default locale's separator: 5 becomes "5.00", and
		// 1234.567 becomes "1234.57".
		DecimalFormat df = new DecimalFormat("0.00");
		String amountString = df.format(temp.getAmount());
		
		// Highlight the current month
		if(temp.getYear() == thisYear && temp.getMonth() == thisMonth){
			holder.month.setTextColor(Color.BLACK);
			holder.year.setTextColor(Color.BLACK);
			holder.amount.setTextColor(Color.BLACK);
		} else {
			holder.month.setTextColor(Color.GRAY);
			holder.year.setTextColor(Color.GRAY);
			holder.amount.setTextColor(Color.GRAY);
		}
		
		// In the "ms" language the currency string precedes the amount; otherwise it follows it.
		if (UiUtil.currentLanguageMS(ctx)) {
			holder.amount.setText(res.getString(R.string.currency)
					+ " " + amountString);
		} else {
			holder.amount.setText(amountString
					+ " " + res.getString(R.string.currency));
		}
		return convertView;
	}

	/**
	 * getView fills only month, year and amount.
	 */
	public class ViewHolder {
		TextView month;
		TextView year;
		TextView amount;
		LinearLayout frame;
		TextView bg;
		ImageView nextPage;
		ProgressBar progressBarReadMore;
		ImageView pos;
		ImageView imgTweet;
		ImageView remove;
		LinearLayout statusHolder;
		LinearLayout linearLayoutReadMoreArrow;

		public void addClickListenerToAll(View.OnClickListener listener) {

		}
	}
}
