/*
 * Draws one list row per Transaktion: a bar scaled against a reference amount, a type icon, and a
 * label with the monthly average. The constructor turns the Type list into two lookups keyed by
 * type id, one for label text and one for the image number. getView reads both lookups for every
 * row. The reference amount and the bar width are taken once, from the first time position 0 is
 * drawn, so every bar ratio is relative to that row's amount. The adapter stores the current row
 * and its holder in fields rather than locals.
 */
package com.fennevel.utils.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevel.mfc.geldmanager.R;
import com.fennevel.mfc.pojo.Transaktion;
import com.fennevel.mfc.pojo.Type;
import com.fennevel.mfc.sparapp.AnalysePosten;
import com.fennevel.utils.UiUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnalysePostenAdapter extends ArrayAdapter<Transaktion> {
	private List<Transaktion> transactions;
	private LayoutInflater mInflater;
	private Resources res;
	private AnalysePosten ctx;
	private ViewHolder holder;
	private Transaktion temp;
	private String name;
	private String status;
	private String cleanStatus;
	private View v;
	private View tmpView;
	private Context context;
	private int months;
	// Amount of the most expensive category
	public double mostExpensive = 0;
	// Width of the bar view in pixels, used as max for relation to others
	public int pixelMostExpensive;
	private float pixelHeight;
	private View biggestView;
	private SharedPreferences prefs;
	private List<Type> types;
	/**
	 * Maps type id to the number appended to "new_transaction_" to find the row's drawable by
	 * name.
	 */
	private HashMap<Integer, Integer> mapTypesImage;
	private HashMap<Integer, String> mapTypesText;

	public AnalysePostenAdapter(Context context, int textViewResourceId,
			ArrayList<Transaktion> transactions, AnalysePosten activity,
			int numberMonths, List<Type> types) {
		super(context, textViewResourceId, transactions);
		if (transactions == null) {
			Log.d("List", "null");
		}

		this.types = types;
		this.mapTypesImage = new HashMap<Integer, Integer>();
		this.mapTypesText = new HashMap<Integer, String>();
		// If two types share an id, the later entry overwrites the earlier one in both maps.
		for (Type t : types) {
			mapTypesText.put(t.getTypeid(), t.getText());
			mapTypesImage.put(t.getTypeid(), t.getImgid());
		}

		this.transactions = transactions;
		this.mInflater = LayoutInflater.from(context);
		this.ctx = activity;
		this.context = ctx;
		this.res = ctx.getResources();
		// getView divides amounts by months, so zero or negative counts become 1 and the label
		// then shows the full amount: 300 over 3 months gives 100.00, over 0 months 300.00.
		if (numberMonths > 0) {
			months = numberMonths;
		} else {
			months = 1;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		v = convertView;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.posten_row, null);
			holder = new ViewHolder();
			holder.typeIndicator = (ImageView) convertView
					.findViewById(R.id.imgType);
			holder.amount = (TextView) convertView.findViewById(R.id.amount);
			holder.balken = convertView.findViewById(R.id.balken);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		temp = transactions.get(position);
		// Runs only once, because afterwards mostExpensive is no longer 0. getWidth and getHeight
		// report the laid-out size, which is 0 for a view that has not been measured yet.
		if (position == 0 && mostExpensive == 0) {
			mostExpensive = temp.getAmount();
			pixelMostExpensive = holder.balken.getWidth();
			pixelHeight = holder.balken.getHeight();
		}

		// Example: first row 200, this row 50 gives 0.25, so the bar is drawn at a quarter of the
		// reference width.
		double percentage = (temp.getAmount() / mostExpensive);
		holder.balken.setMinimumWidth(pixelMostExpensive);
		// Scales x from 0 to the ratio and keeps y at 1. Zero duration plus fillAfter shows the
		// final scale at once, while the layout width stays pixelMostExpensive.
		ScaleAnimation anim = new ScaleAnimation(0, (float) percentage, 1, 1);
		anim.setDuration(0);
		anim.setFillAfter(true);
		holder.balken.startAnimation(anim);

		// Format the monthly average amount
		DecimalFormat df = new DecimalFormat("0.00");
		String amountString = df.format(temp.getAmount() / months);

		// A type without a drawable (id 0) shows no icon.
		int imageId = getDrawable(ctx, "new_transaction_" + mapTypesImage.get(temp.getType()));
		holder.typeIndicator.setImageDrawable(imageId != 0 ? res.getDrawable(imageId) : null);
		// In the "ms" language the currency string goes before the amount, otherwise after it,
		// e.g. "Label: <currency> 12.50" versus "Label: 12.50 <currency>".
		if (UiUtil.currentLanguageMS(ctx)) {
			holder.amount.setText(mapTypesText.get(temp.getType()) + ": "
					+ res.getString(R.string.currency) + " " + amountString);
		} else {
			holder.amount.setText(mapTypesText.get(temp.getType()) + ": "
					+ amountString + " " + res.getString(R.string.currency));
		}

		return convertView;
	}

	public class ViewHolder {
		ImageView typeIndicator;
		TextView amount;
		View balken;
		TextView year;
	}

	/**
	 * Looks the name up among this package's drawable resources and returns its id, or 0 if there
	 * is none.
	 */
	public int getDrawable(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
	}
}
