/*
 * Binds each paragraph to a row_video row. The text goes through Tools.changeSpaceText and is
 * rendered as HTML, and the play button is shown only for paragraphs flagged with a video. Tapping
 * play starts VideoPlayerActivity with the paragraph's video as the "url" extra, but only when
 * Tools.isOnline reports a connection.
 */
package app.meltatix.madras.rederbook.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.meltatix.madras.R;
import app.meltatix.madras.buybook.Paragraf;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.rederbook.activitys.VideoPlayerActivity;

/**
 * Lists the paragraphs of a page; a paragraph that has a video shows a play button that opens it
 * in VideoPlayerActivity.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    /**
     * Held by reference, not copied, so the row count always follows the list's current size.
     */
    private final List<Paragraf> list;
    private final Context context;

    public VideoAdapter(List<Paragraf> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.row_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        Paragraf paragraf = list.get(position);
        holder.text.setText(Html.fromHtml(Tools.changeSpaceText(paragraf.getText())));
        // Only the exact string "true" counts, and null or any other value hides the button;
        // comparing from the literal side keeps a null flag from throwing.
        boolean hasVideo = "true".equals(paragraf.has_video);
        holder.play.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
        // The listener is replaced on every bind, so a recycled row never keeps the previous
        // paragraph's video; a tap while offline does nothing.
        holder.play.setOnClickListener(v -> {
            if (Tools.isOnline(context)) {
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                intent.putExtra("url", paragraf.video);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        AppCompatImageView play;

        VideoViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
            play = itemView.findViewById(R.id.play);
        }
    }
}
