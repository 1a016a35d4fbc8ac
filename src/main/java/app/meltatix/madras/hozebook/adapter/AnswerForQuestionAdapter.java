/*
 * Lists the answers to a question, one row_answer row per AnswerForQuestionModel. Each row shows
 * the answer text and an optional image, which Glide loads from Tools.getMainAddress() joined with
 * the model's image value. The text view is hidden when its text is empty and the image view when
 * the image value is null, so a row can show text, an image, or both.
 */
package app.meltatix.madras.hozebook.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.models.AnswerForQuestionModel;
import app.meltatix.madras.hozebook.tools.Tools;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class AnswerForQuestionAdapter extends RecyclerView.Adapter<AnswerForQuestionAdapter.AnswerForQuestionViewHolder> {

    Activity activity;
    List<AnswerForQuestionModel> list;

    public AnswerForQuestionAdapter(Activity activity, List<AnswerForQuestionModel> list) {
        this.activity = activity;
        this.list = list;
    }

    @NonNull
    @Override
    public AnswerForQuestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AnswerForQuestionViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_answer, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AnswerForQuestionViewHolder holder, int position) {
        holder.answerText.setText(list.get(position).getAnswerText());

        // The same placeholder drawable is shown while an image loads and when loading fails.
        RequestOptions options =
                new RequestOptions()
                        .placeholder(R.drawable.glide_default_placeholder)
                        .error(R.drawable.glide_default_placeholder);

        if (list.get(position).getImage() != null) {
            // The model's image value is appended to Tools.getMainAddress() to form the address
            // that Glide loads.
            String newAddress = Tools.getMainAddress() + list.get(position).getImage();

            Glide.with(activity).load(newAddress).apply(options).into(holder.answerImage);
        }

        // equals("") is called on getAnswerText, so that value must be non-null for every item.
        if (list.get(position).getAnswerText().equals("")) {
            holder.answerText.setVisibility(View.GONE);
        } else {
            holder.answerText.setVisibility(View.VISIBLE);
        }

        // Visibility is set on every bind in both directions because rows are recycled. A row
        // reused from an answer without an image must be made visible again when the new answer
        // has one.
        if (list.get(position).getImage() == null) {
            holder.answerImage.setVisibility(View.GONE);
        } else {
            holder.answerImage.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class AnswerForQuestionViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView answerImage;
        TextView answerText;

        public AnswerForQuestionViewHolder(View itemView) {
            super(itemView);

            answerImage = (AppCompatImageView) itemView.findViewById(R.id.answerImage);
            answerText = (TextView) itemView.findViewById(R.id.answerText);
        }
    }
}
