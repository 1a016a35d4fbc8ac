/*
 * Builds a vertical list of book groups, each row showing the group's paye name, a nested
 * horizontal list of that group's books, and a more button. Every bind creates a fresh
 * RecyclerViewAdapterMain and LinearLayoutManager for the row's inner list, passing on the image
 * sizes given to this adapter. Tapping more opens MoreBookActivity with the group's paye, sath and
 * paye name, with at most one tap accepted per second across all rows.
 */
package app.meltatix.madras.hozebook.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.activitys.MoreBookActivity;
import app.meltatix.madras.hozebook.models.MyBookRvModel;

import java.util.ArrayList;
import java.util.List;

public class SathFragmentAdapter extends RecyclerView.Adapter<SathFragmentAdapter.ViewHolder> {
    private List<MyBookRvModel> myBookRvModels;
    private Context context;
    private int imagesizex;
    private int imagesizey;
    /**
     * Shared by all rows, so an accepted tap on any more button blocks the others for one second.
     */
    long mLastClickTime = 0;

    public SathFragmentAdapter(List<MyBookRvModel> myBookRvModels, Context context, int imagesizex, int imagesizey) {
        this.myBookRvModels = myBookRvModels;
        this.context = context;
        this.imagesizex = imagesizex;
        this.imagesizey = imagesizey;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row, parent, false);
        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.txt_paye.setText(myBookRvModels.get(position).getPayeName());

        // The raw cast needs getBooks to return an ArrayList at runtime, otherwise it throws
        // ClassCastException.
        RecyclerViewAdapterMain bookRVAdapter = new RecyclerViewAdapterMain(context, (ArrayList) myBookRvModels.get(position).getBooks()
                ,imagesizex, imagesizey);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // A reversed horizontal layout places the first book at the end where the last one would
        // otherwise go.
        layoutManager.setReverseLayout(true);
        // Lets the outer list prefetch four inner items when this row is about to scroll into
        // view.
        layoutManager.setInitialPrefetchItemCount(4);
        holder.recycler_view22.setHasFixedSize(true);
        holder.recycler_view22.setLayoutManager(layoutManager);
        holder.recycler_view22.setAdapter(bookRVAdapter);
        // With nested scrolling off, the inner list's horizontal drags are not handed on to an
        // outer scrolling parent.
        holder.recycler_view22.setNestedScrollingEnabled(false);

        // set on click
        holder.moreParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                Intent intent = new Intent(context, MoreBookActivity.class);
                intent.putExtra("paye", myBookRvModels.get(position).getPaye());
                intent.putExtra("sath", myBookRvModels.get(position).getSath());
                intent.putExtra("payeName", myBookRvModels.get(position).getPayeName());
                context.startActivity(intent);

            }
        });

    }


    @Override
    public int getItemCount() {

        // A null list yields no rows.
        return myBookRvModels == null ? 0 : myBookRvModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView txt_paye;
        RelativeLayout moreParent;
        RecyclerView recycler_view22;

        public ViewHolder(View itemView) {
            super(itemView);
            this.txt_paye = itemView.findViewById(R.id.txt_paye);
            this.moreParent = itemView.findViewById(R.id.moreParent);
            this.recycler_view22 = itemView.findViewById(R.id.recycler_view22);

        }
    }
}
