/*
 * Draws one row per recurring Serie. The title comes from a type-id-to-text lookup, the subtitle
 * is the entry of the reoccurrences array at the series type, and the icon is resolved by name.
 * The amount is colored by its income flag. The constructor builds the two type lookups that every
 * getView call reads. Rows are reused through a ViewHolder kept in the view's tag, so every field
 * that varies is set again for each row.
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
import android.widget.TextView;

import com.fennevel.mfc.geldmanager.R;
import com.fennevel.mfc.pojo.Serie;
import com.fennevel.mfc.pojo.Type;
import com.fennevel.mfc.sparapp.Serien;
import com.fennevel.utils.UiUtil;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class SerienAdapter extends ArrayAdapter<Serie> {

	private List<Serie> serien;
	private LayoutInflater mInflater;
	private Resources res;
	private Serien ctx;
	private ViewHolder holder;
	private Serie temp;
	private String name;
	private String status;
	private String cleanStatus;
	private View v;
	private View tmpView;
	private int thisMonth;
	private int thisYear;
	
	private List<Type> types;
	/**
	 * Type id to the number appended to "new_transaction_" when resolving the row's drawable.
	 */
	private HashMap<Integer, Integer> mapTypesImage;
	private HashMap<Integer, String> mapTypesText;

	public SerienAdapter(Context context, int textViewResourceId,
			List<Serie> serien, Serien activity, List<Type> types) {
		super(context, textViewResourceId, serien);
		if (serien == null) {
			Log.d("List", "null");
		}

		
		this.serien = serien;
		this.mInflater = LayoutInflater.from(context);
		this.ctx = activity;
		this.res = ctx.getResources();
		Calendar c = Calendar.getInstance();
			thisMonth = c.get(Calendar.MONTH);
			thisYear = c.get(Calendar.YEAR);
			
			this.types = types;
            this.mapTypesImage = new HashMap<Integer, Integer>();
            this.mapTypesText = new HashMap<Integer, String>();
            // A duplicated type id overwrites the earlier mapping.
            for(Type t: types){
                mapTypesText.put(t.getTypeid(), t.getText());
                mapTypesImage.put(t.getTypeid(), t.getImgid());
            }
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		v = convertView;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.transactions_row, null);

			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.imgType = (ImageView) convertView
					.findViewById(R.id.imgType);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		temp = serien.get(position);
		// String.valueOf shows "null" when the series' type id has no entry in the map.
		holder.title.setText(String.valueOf(mapTypesText.get(temp.getType())));
		// The series type is used directly as an index, so it must lie within the reoccurrences
		// array. Elsewhere, 1 is handled as weekly and 2 as monthly.
		holder.date.setText(""+res.getStringArray(R.array.reoccurrences)[temp.getSerieType()]);
		try {
			// A missing icon name resolves to 0. The resulting exception is swallowed and the
			// row shows no icon, not a recycled row's one.
			holder.imgType.setImageDrawable(res.getDrawable(getDrawable(ctx, "new_transaction_" + mapTypesImage.get(temp.getType()))));
		} catch (Exception e) {
			holder.imgType.setImageDrawable(null);
		}
		// 0 marks an expense and gets one color; any other value counts as income and gets the
		// other color.
		if(temp.getIsEinnahme() == 0){
			holder.price.setTextColor(Color.rgb(221, 0, 127));
		}
		else {
			holder.price.setTextColor(Color.rgb(192, 197, 25));
		}
		// Format the amount with two decimals
		DecimalFormat df = new DecimalFormat("0.00");
		String amountString = df.format(temp.getAmount());
		
		// The currency string goes before the amount for "ms" and after it for every other
		// language.
		if (UiUtil.currentLanguageMS(ctx)) {
			holder.price.setText(res.getString(R.string.currency)
					+ " " + amountString);
		} else {
			holder.price.setText(amountString
					+ " " + res.getString(R.string.currency));
		}
		
		return convertView;
	}

	/**
	 * Returns the drawable id for the name in this package, or 0 when none exists, which makes
	 * getDrawable above throw.
	 */
	public int getDrawable(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
	}

	public class ViewHolder {
		TextView title;
		TextView date;
		TextView price;
		ImageView imgType;
		LinearLayout statusHolder;

		public void addClickListenerToAll(View.OnClickListener listener) {

		}
	}
}
