/*
 * Binds table-of-contents entries, each a title and a page, into RecyclerView rows, and highlights
 * one row when asked. The reading screen asks through the static
 * ReadBookActivity.bookMenuListener, which every bind points back at this adapter. A call stores
 * the index and rebinds all rows, so the matching row is drawn in gold. Row clicks go the other
 * way: when page numbers are shown, the static listener receives the clicked row's page number.
 */
package app.meltatix.madras.rederbook.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.interfaces.BookMenuListener;
import app.meltatix.madras.hozebook.interfaces.changePositionListener;
import app.meltatix.madras.rederbook.activitys.ReadBookActivity;
import app.meltatix.madras.rederbook.models.bookMenuObject;

import java.util.List;

public class bookMenuAdapter extends RecyclerView.Adapter<bookMenuAdapter.bookMenuViewHolder> {
    private Activity activity;
    private List<bookMenuObject> list;
    /**
     * Row index to draw in gold, or -1 for none. It is cleared back to -1 as soon as the matching
     * row is bound, so a later rebind of that row, for example after scrolling, draws it in the
     * normal colour.
     */
    private int nowPosition = -1;
    private Boolean showNumber;
    /**
     * Static, so every instance shares it. While it is null, row clicks do nothing.
     */
    public static changePositionListener listener;


    public bookMenuAdapter(Activity activity, List<bookMenuObject> list, Boolean showNumber) {
        this.activity = activity;
        this.list = list;
        this.showNumber = showNumber;
    }

    /**
     * Replaces the backing list without notifying RecyclerView, so rows refresh only after the
     * caller triggers a notify method.
     */
    public void setList(List<bookMenuObject> list) {
        this.list = list;
    }
    @Override
    public bookMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new bookMenuAdapter.bookMenuViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.row_book_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(bookMenuViewHolder holder, int position) {
        holder.title.setText(list.get(position).getTitle());
        holder.pageNumber.setText(list.get(position).getBookPage());
        // Visibility is set in both branches because a recycled holder keeps whatever state its
        // previous bind left.
        if(!showNumber){
            holder.pageNumber.setVisibility(View.GONE);
        } else {
            holder.pageNumber.setVisibility(View.VISIBLE);
        }
        // Reinstalled on every bind, so the reader always reaches the adapter instance that bound
        // a row most recently.
        ReadBookActivity.bookMenuListener = new BookMenuListener() {
            @Override
            public void onMenuChanged(int newPosition) {
                nowPosition = newPosition;
                notifyDataSetChanged();
            }
        };
        if (nowPosition == position) {
            holder.title.setTextColor(activity.getResources().getColor(R.color.gold));
            holder.pageNumber.setTextColor(activity.getResources().getColor(R.color.gold));
            nowPosition = -1;
        } else {
            holder.title.setTextColor(activity.getResources().getColor(R.color.menu_text_color));
            holder.pageNumber.setTextColor(activity.getResources().getColor(R.color.menu_text_color));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class bookMenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout parent;
        TextView title, pageNumber;

        public bookMenuViewHolder(View itemView) {
            super(itemView);
            pageNumber = (TextView) itemView.findViewById(R.id.pageNumber);
            title = itemView.findViewById(R.id.title);
            parent = (RelativeLayout) itemView.findViewById(R.id.parent);
            parent.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == parent) {
                if(showNumber){
                    if(listener!=null){
                        // getBookPage must hold a decimal integer string: "12" reports page 12,
                        // while a non-numeric value makes Integer.valueOf throw
                        // NumberFormatException.
                        listener.positionListener(Integer.valueOf(list.get(getAdapterPosition()).getBookPage()));
                    }
                }
            }
        }
    }
}
