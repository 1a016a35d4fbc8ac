/*
 * Shows image files from a list of absolute paths, decoding each file into a bitmap when its row
 * binds. A tap on the picture sends that row's path to a static gallery listener.
 */
package app.meltatix.madras.hozebook.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.interfaces.galleryListener;

import java.io.File;
import java.util.List;

public class galleryPhotoAdapter extends RecyclerView.Adapter<galleryPhotoAdapter.galleryViewHolder>{

    Activity activity;
    List<String> list;

    public galleryPhotoAdapter(Activity activity, List<String> list) {
        this.activity = activity;
        this.list = list;
    }

    @NonNull
    @Override
    public galleryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new galleryViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_gallery_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull galleryViewHolder holder, int position) {
        // When the file does not exist no bitmap is set, so a recycled holder keeps showing
        // whatever image it held before.
        Bitmap bitmap;
        File file = new File(list.get(position));
        if (file.exists()){
            // Decodes the whole file at full resolution on every bind; the result is not cached.
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            holder.picture.setImageBitmap(bitmap);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class galleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AppCompatImageView picture;

        public galleryViewHolder(@NonNull View itemView) {
            super(itemView);

            picture = itemView.findViewById(R.id.picture);
            // The holder itself handles clicks, and onClick checks that the source is the picture
            // view.
            picture.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == picture){
                // getAdapterPosition gives the holder's current position, so the path sent matches
                // the row being shown now and not the one it was first bound to.
                if (listener != null) listener.clickListener(list.get(getAdapterPosition()));
            }
        }
    }

    /**
     * Static, so every adapter instance reports to the same receiver; when it is null, taps do
     * nothing.
     */
    public static galleryListener listener;
}
