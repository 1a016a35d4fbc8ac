/*
 * Feeds a list view six fixed menu rows. Each row pairs the label at index i of menuText with the
 * drawable at the same index of icon. getView inflates item_menu only when it gets no recycled
 * row, and stores the row's label and image views in a ViewHolder tag so that later binds only set
 * the text and icon.
 */
package app.meltatix.madras.hozebook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.meltatix.madras.R;

public class AdapterMenu extends BaseAdapter {

    Context context;
    public LayoutInflater myinflater;

    /**
     * menuText and icon are parallel arrays. Entry i of one belongs with entry i of the other, and
     * getCount uses menuText's length alone, so icon must hold at least as many entries.
     */
    String[] menuText;
    Integer[] icon;

    public AdapterMenu(Context context1) {

        myinflater = LayoutInflater.from(context1);
        context = context1;

        menuText = new String[]{"تنظیمات", "به روز رسانی", "پشتیبانی", "راهنمای نرم‌افزار", "ثبت کد تخفیف", "ارسال نرم‌افزار به دوستان"};
        icon = new Integer[]{R.drawable.setting, R.drawable.update, R.drawable.support_navigation,
                R.drawable.guide, R.drawable.code_takhfif, R.drawable.share};
    }

    @Override
    public int getCount() {
        return menuText.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed as an Integer, rather than a stored item.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        if (view == null) {


            view = myinflater.inflate(R.layout.item_menu, null);

            holder = new ViewHolder();

            holder.text = (TextView) view.findViewById(R.id.textmenuitem);
            holder.icon = (AppCompatImageView) view.findViewById(R.id.icon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.text.setText(menuText[i]);
        holder.icon.setImageResource(icon[i]);
        return view;
    }


    static class ViewHolder {
        TextView text;
        AppCompatImageView icon;
    }
}
