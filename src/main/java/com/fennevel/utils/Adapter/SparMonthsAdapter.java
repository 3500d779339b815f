/*
 * Binds a list of Transaktion records to rows of the months_row layout for the OverviewSparMonths
 * screen. getView inflates a row only when no recycled view is passed in, caches its three
 * TextViews in a ViewHolder stored as the view tag, then fills in the title, a day.month.year date
 * and a two-decimal amount. The amount is colored by getIsEinnahme, and the currency string goes
 * before or after it depending on UiUtil.currentLanguageMS.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennevel.mfc.geldmanager.R;
import com.fennevel.mfc.pojo.Transaktion;
import com.fennevel.mfc.sparapp.OverviewSparMonths;
import com.fennevel.utils.UiUtil;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

public class SparMonthsAdapter extends ArrayAdapter<Transaktion> {

    // Declare Variables
    private LayoutInflater mInflater;
    private List<Transaktion> transactions;

    private OverviewSparMonths ctx;
    private ViewHolder holder;
    private Resources res;
    private String name, cleanStatus, status;

    private View v, tmpView;
    private Transaktion temp;
    /**
     * Captured once in the constructor, so they stay fixed for the adapter's lifetime;
     * Calendar.MONTH is zero-based, so January is 0.
     */
    private int thisMonth, thisYear;

    public SparMonthsAdapter(Context context, int textViewResourceId,
                             List<Transaktion> transactions, OverviewSparMonths activity) {
        super(context, textViewResourceId, transactions);
        if(transactions == null)
            Log.d("List", "null");
        // Keeps the same list reference handed to super, so getView reads by position from the
        // list the ArrayAdapter counts.
        this.transactions = transactions;
        mInflater = LayoutInflater.from(context);
        ctx = activity;
        this.res = ctx.getResources();

        //get the current date
        Calendar c = Calendar.getInstance();
        thisMonth = c.get(Calendar.MONTH);
        thisYear = c.get(Calendar.YEAR);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        v = convertView;
        if (convertView == null) {
            // Inflating with a null parent means the row root's layout params from the XML are not
            // applied.
            convertView = mInflater.inflate(R.layout.months_row, null);
            holder = new ViewHolder();
            holder.month = (TextView) convertView.findViewById(R.id.month);
            holder.year = (TextView) convertView.findViewById(R.id.year);
            holder.amount = (TextView) convertView.findViewById(R.id.amount);
            // Storing the holder as the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ViewHolder) convertView.getTag();
        }

        //Set to view for the UI
        temp = transactions.get(position);
        // Concatenating with "" turns a null title into the text "null" instead of throwing.
        holder.month.setText(temp.getTitle() + "");
        // The month is shifted by one for display: day 5, month 0 and year Y give "5.1.Y".
        holder.year.setText(temp.getDayOfMonth() + "." + (temp.getMonth() + 1) + "." + temp.getYear());
        // The pattern always shows two decimals and no grouping: 1234.5 becomes "1234.50", and 3
        // becomes "3.00".
        DecimalFormat df = new DecimalFormat("0.00");
        String amountString = df.format(temp.getAmount());
        // Only the value 0 gives red; any other value gives green.
        if(temp.getIsEinnahme() == 0 )
            holder.amount.setTextColor(ctx.getResources().getColor(R.color.colorRed));
        else
            holder.amount.setTextColor(ctx.getResources().getColor( R.color.colorGreen ));

        //Set the correct currency
        if(UiUtil.currentLanguageMS(ctx))
            holder.amount.setText(res.getString(R.string.currency) + " " + amountString);
        else
            holder.amount.setText(amountString + " " + res.getString(R.string.currency));

        return convertView;
    }

    /**
     * Holds the row views looked up once per inflated row; getView fills only month, year and
     * amount.
     */
    public class ViewHolder {
        TextView month, year, amount;
        ImageView remove, pos, nextPage, imgTweet;
        TextView bg;
        LinearLayout statusHolder, linearLayoutReadMoreArrow, frame;
        ProgressBar progressBarReadMore;

        public void addClickListenerToAll(View.OnClickListener onClickListener) {

        }
    }
}
