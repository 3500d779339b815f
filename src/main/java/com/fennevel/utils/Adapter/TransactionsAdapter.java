/*
 * Binds Transaktion records to transactions_row rows for the ListMonth screen, showing an icon and
 * a label per transaction type. The constructor turns the Type list into two maps keyed by type
 * id, one to label text and one to an image number, so getView resolves each row by lookup.
 * getView recycles rows through a ViewHolder tag and colors the price by getIsEinnahme. It builds
 * a drawable name from the image number and resolves it with getDrawable. Amount and date are then
 * formatted according to UiUtil.currentLanguageMS.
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
import com.fennevel.mfc.pojo.Type;
import com.fennevel.mfc.sparapp.ListMonth;
import com.fennevel.utils.UiUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class TransactionsAdapter extends ArrayAdapter<Transaktion> {

    // Declare Variables
    private LayoutInflater mInflater;
    private List<Transaktion> transactions;
    private List<Type> types;
    /**
     * Maps a type id to the image number appended to "new_transaction_" when building the drawable
     * name.
     */
    private HashMap<Integer, Integer> mapTypesImage;
    /**
     * Maps a type id to the label shown in the row's title view.
     */
    private HashMap<Integer, String> mapTypesText;

    private ListMonth ctx;
    private ViewHolder holder;
    private View v, tmpView;
    private Transaktion temp;
    private Resources res;
    /**
     * Set to the ListMonth activity rather than the constructor's context argument; getDrawable
     * uses it for resources and the package name.
     */
    private Context context;
    private String name, cleanStatus, status;

    public TransactionsAdapter(Context context, int textViewResourceId,
                               List<Transaktion> transactions, ListMonth listMonth, List<Type> list) {
        super(context, textViewResourceId, transactions);
        if(transactions == null)
            Log.d("List", "null");
        this.types = list;
        mapTypesImage = new  HashMap<Integer, Integer>();
        mapTypesText = new  HashMap<Integer, String>();
        // A later Type with a duplicate id overwrites the earlier one in both maps; an empty list
        // leaves both maps empty.
        for(Type t : types){
            mapTypesText.put(t.getTypeid(),t.getText());
            mapTypesImage.put(t.getTypeid(),t.getImgid());
        }
        this.transactions = transactions;
        mInflater = LayoutInflater.from(context);
        ctx = listMonth;
        this.context = ctx;
        res = ctx.getResources();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        v = convertView;
        if (convertView == null) {
            // A null parent means the row root's XML layout params are not applied.
            convertView = mInflater.inflate(R.layout.transactions_row, null);
            holder = new ViewHolder();

            holder.status = (TextView) convertView.findViewById(R.id.title);
            holder.remove = (ImageView) convertView.findViewById(R.id.remove);
            holder.type = (ImageView) convertView.findViewById(R.id.imgType);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.frame = (LinearLayout) convertView.findViewById(R.id.list_row_frame);
            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ViewHolder) convertView.getTag();
        }

        temp = transactions.get(position);

        // Only the value 0 gives red; any other value gives green.
        if(temp.getIsEinnahme() == 0 )
            holder.price.setTextColor(ctx.getResources().getColor( R.color.colorRed));
        else
            holder.price.setTextColor(ctx.getResources().getColor( R.color.colorGreen));

        int type = temp.getType();
        // String.valueOf receives an Integer, so image number 3 gives "new_transaction_3", while
        // an id missing from the map gives "new_transaction_null".
        String imageName = "new_transaction_"+String.valueOf(mapTypesImage.get(type));
        // If no drawable has that name, getIdentifier returns 0 and the row shows no icon.
        int imageId = getDrawable(context, imageName);
        holder.type.setImageDrawable(imageId != 0 ? res.getDrawable(imageId) : null);
        // An unknown type id makes the map return null, which shows as the text "null".
        holder.status.setText((mapTypesText.get(type)) + "");
        DecimalFormat df = new DecimalFormat("0.00");
        String amountString = df.format(temp.getAmount());

        // With the flag set, the currency string comes first and the date reads day, space, month
        // name, e.g. "5 <month>"; otherwise the amount comes first and the date reads "5.<month>".
        if(UiUtil.currentLanguageMS(ctx)){
            holder.price.setText(res.getString(R.string.currency) + " " + amountString);
            holder.date.setText(temp.getDayOfMonth() + " " + UiUtil.getMonthName(temp.getMonth(), ctx));
        }else{
            holder.price.setText(amountString + " " + res.getString(R.string.currency));
            holder.date.setText(temp.getDayOfMonth() + "." + UiUtil.getMonthName(temp.getMonth(), ctx));
        }

        return convertView;
    }

    /**
     * Looks the name up among drawable resources of the context's own package and returns its
     * resource id.
     */
    public int getDrawable(Context context, String name){
        return context.getResources().getIdentifier(name,"drawable", context.getPackageName());
    }

    public class ViewHolder {
        TextView status;
        TextView price;
        TextView date;
        ImageView remove;
        ImageView type;
        ImageView pos, nextPage, imgTweet;
        TextView bg;
        LinearLayout statusHolder, linearLayoutReadMoreArrow, frame;
        ProgressBar progressBarReadMore;

        /**
         * Attaches the listener only to the title view; the other views in the holder are left
         * without it.
         */
        public void addClickListenerToAll(View.OnClickListener onClickListener) {
            status.setOnClickListener(onClickListener);
        }
    }

}
