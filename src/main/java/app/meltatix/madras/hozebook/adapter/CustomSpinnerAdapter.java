/*
 * Spinner adapter over FilterModel items that draws both the closed spinner and its drop-down rows
 * through one method. Each item's text is shown in the vazir asset font and coloured by the item's
 * selected flag.
 */
package app.meltatix.madras.hozebook.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.models.FilterModel;

import java.util.List;

public class CustomSpinnerAdapter extends ArrayAdapter<FilterModel> {
    Context context;
    List<FilterModel> list;
    LayoutInflater inflater;

    public CustomSpinnerAdapter(Context context, int resource, List<FilterModel> list) {
        super(context, resource,list);
        this.list = list;
        this.context = context;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows and the closed view both go through getCustomView, so they share font and
        // colouring.
        return getCustomView(position,convertView,parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position,convertView,parent);
    }

    /**
     * A fresh row_spinner view is inflated on each call, with convertView not used, and the
     * typeface is loaded from assets each time. Items whose selected flag is true are drawn in
     * brownTextColor and all others in gray.
     */
    public View getCustomView(final int position,final View convertView,final ViewGroup parent){

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.row_spinner, parent, false);

        TextView textView = (TextView) row.findViewById(R.id.itemText);
        textView.setText(list.get(position).getText());
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "vazir.ttf"));
        textView.setTextColor(context.getResources().getColor(R.color.gray));
        if (list.get(position).getSelected()){
            textView.setTextColor(context.getResources().getColor(R.color.brownTextColor));
        }else{
            textView.setTextColor(context.getResources().getColor(R.color.gray));
        }

        return row;
    }

}
