/*
 * Lists questions, each with a collapsible list of answers underneath. Each question's model keeps
 * a shown flag. Tapping the question text flips that flag and calls notifyItemChanged, which
 * rebinds the row so the answer list's visibility follows the flag. Answers are shown by a
 * vertical AnswerForQuestionAdapter, and a question image, when present, is loaded through Glide
 * from the main address.
 */
package app.meltatix.madras.hozebook.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.models.QuestionModel;
import app.meltatix.madras.hozebook.tools.Tools;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {
    Activity activity;
    List<QuestionModel> list;
    int selectedPosition = -1;

    public QuestionAdapter(Activity activity, List<QuestionModel> list) {
        this.activity = activity;
        this.list = list;
    }

    @NonNull
    @Override
    public QuestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new QuestionViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_question, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionViewHolder holder, int position) {
        holder.questionText.setText(list.get(position).getQuestion());
        // A new answer adapter is built on every bind, from the model's current answer list.
        AnswerForQuestionAdapter answerForQuestionAdapter = new AnswerForQuestionAdapter(activity, list.get(position).getAnswerList());
        holder.answerRV.setAdapter(answerForQuestionAdapter);
        holder.answerRV.setLayoutManager(new LinearLayoutManager(activity));
        holder.answerRV.setNestedScrollingEnabled(false);

        // The same drawable is shown while loading and when the load fails.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.glide_default_placeholder)
                .error(R.drawable.glide_default_placeholder);
        // The image path is relative and gets the main address prepended; null images skip loading
        // and are hidden below.
        if (list.get(position).getImage() != null) {
            String fullImagePath = Tools.getMainAddress() + list.get(position).getImage();
            Glide.with(activity).load(fullImagePath).apply(requestOptions).into(holder.questionImage);
        }

        // The expanded state lives in the model rather than the holder, so it survives recycling
        // and is restored on rebind.
        if (list.get(position).isShown()) {
            holder.answerRV.setVisibility(View.VISIBLE);
        } else {
            holder.answerRV.setVisibility(View.GONE);
        }

        if (list.get(position).getImage() == null) holder.questionImage.setVisibility(View.GONE);
        else holder.questionImage.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class QuestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView questionText;
        RecyclerView answerRV;
        AppCompatImageView questionImage;

        public QuestionViewHolder(@NonNull View itemView) {
            super(itemView);
            questionText = itemView.findViewById(R.id.questionText);
            answerRV = itemView.findViewById(R.id.answerRV);
            questionImage = itemView.findViewById(R.id.questionImage);
            // Only the question text is registered for clicks, so taps elsewhere in the row don't
            // toggle the answers.
            questionText.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (v == questionText) {

                // The flag is flipped in the model, and notifyItemChanged triggers the rebind that
                // actually shows or hides the answers.
                if (list.get(getAdapterPosition()).isShown()) {
                    list.get(getAdapterPosition()).setShown(false);
                    notifyItemChanged(getAdapterPosition());
                } else {
                    list.get(getAdapterPosition()).setShown(true);
                    notifyItemChanged(getAdapterPosition());
                }
            }
        }
    }
}
