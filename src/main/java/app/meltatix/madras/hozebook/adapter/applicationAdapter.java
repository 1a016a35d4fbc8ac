/*
 * Lists installed apps by label and icon. A tap turns the tapped app's launch intent into an
 * ACTION_SEND whose stream is a FileProvider content Uri, with read permission granted. The click
 * listener is attached once per holder and looks up the row at click time through
 * getAdapterPosition. Any failure while building or starting the intent is only logged, so the
 * user sees no message.
 */
package app.meltatix.madras.hozebook.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.models.applicationModel;
import app.meltatix.madras.hozebook.tools.Tools;

import java.io.File;
import java.util.List;

/**
 * Lists apps by label and icon; tapping one sends the app's apk file to that app.
 */
public class applicationAdapter extends RecyclerView.Adapter<applicationAdapter.applicationViewHolder> {

    Activity activity;
    List<applicationModel> list;

    public applicationAdapter(Activity activity, List<applicationModel> list) {
        this.activity = activity;
        this.list = list;
    }

    @NonNull
    @Override
    public applicationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new applicationViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_application, parent, false));
    }

    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(@NonNull applicationViewHolder holder, int position) {

        // getLable is the model's own accessor name.
        holder.applicationName.setText(list.get(position).getLable());
        holder.applicationImage.setBackgroundDrawable(list.get(position).getIcon());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class applicationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatImageView applicationImage;
        TextView applicationName;
        ConstraintLayout parent;

        public applicationViewHolder(View itemView) {
            super(itemView);
            applicationImage = itemView.findViewById(R.id.applicationImage);
            applicationName = itemView.findViewById(R.id.applicationName);
            parent = itemView.findViewById(R.id.parent);
            // The holder is its own listener and is registered once here, not on every bind, so it
            // must resolve its row when clicked.
            parent.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only the parent layout is registered, so this check passes for every click that
            // reaches here.
            if (v == parent) {
                try {
                    // Points at madras/madras.apk under external storage, handed on as a content Uri
                    // of the app's FileProvider; the file is not checked to exist.
                    Uri path = FileProvider.getUriForFile(activity, "app.meltatix.madras.provider", new File(Environment.getExternalStorageDirectory(), "madras/madras.apk"));
                    // The launch intent is explicit, so the send goes straight to that app's
                    // launcher activity. It is null for a package with no launcher activity, and a
                    // position of NO_POSITION makes list.get throw; both failures end in the catch
                    // below.
                    Intent intent = activity.getPackageManager().getLaunchIntentForPackage(list.get(getAdapterPosition()).getPackageName());
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_STREAM, path);
                    // Without this flag the receiving app could not open the content Uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Tools.log("ShareApp", e.getMessage());
                }
            }
        }
    }

}
