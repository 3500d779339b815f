/*
 * Shows each category Type as a row with its text and an icon. The icon is found through the
 * activity's getDrawable by "new_transaction_" plus the type's image number. Rows are inflated
 * once and then reused via the ViewHolder stored as the view's tag. The current month and year are
 * read in the constructor.
 */
package com.fennevel.utils.Adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennevel.mfc.geldmanager.R;
import com.fennevel.mfc.pojo.Type;
import com.fennevel.mfc.sparapp.Kategorien;

import java.util.Calendar;
import java.util.List;

public class KategorienAdapter extends ArrayAdapter<Type> {

	private List<Type> kats;
	private LayoutInflater mInflater;
	private Resources res;
	private Kategorien ctx;
	private ViewHolder holder;
	private Type temp;
	private String name;
	private String status;
	private String cleanStatus;
	private View v;
	private View tmpView;
	private int thisMonth;
	private int thisYear;

	public KategorienAdapter(Context context, int textViewResourceId,
			List<Type> kats, Kategorien activity) {
		super(context, textViewResourceId, kats);
		if (kats == null) {
			Log.d("List", "null");
		}

		this.kats = kats;
		this.mInflater = LayoutInflater.from(context);
		this.ctx = activity;
		this.res = ctx.getResources();
		// Calendar.MONTH is 0-based, so January is stored as 0.
		Calendar c = Calendar.getInstance();
			thisMonth = c.get(Calendar.MONTH);
			thisYear = c.get(Calendar.YEAR);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		v = convertView;
		// A new row caches its subviews in a holder set as the tag, so a recycled row skips
		// findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.transactions_row, null);

			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.imgType = (ImageView) convertView
					.findViewById(R.id.imgType);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		temp = kats.get(position);
		// Concatenating with "" turns a null text into the string "null" instead of failing.
		holder.title.setText("" + temp.getText());
		// Any exception from the name lookup or getDrawable is caught, so the row is still
		// returned and the image view is not updated.
		try {
			holder.imgType.setImageDrawable(res.getDrawable(ctx.getDrawable(ctx,"new_transaction_" + temp.getImgid())));
		} catch (Exception e) {
		}
		
		return convertView;
	}

	public class ViewHolder {
		TextView title;
		TextView date;
		ImageView imgType;
		LinearLayout statusHolder;

		public void addClickListenerToAll(View.OnClickListener listener) {

		}
	}
}
