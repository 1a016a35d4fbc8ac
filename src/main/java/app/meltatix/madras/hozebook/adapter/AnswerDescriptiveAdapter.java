/*
 * Renders the results of descriptive questions, one row_answer_descriptive_test row per
 * DescriptiveTestModel. Each row shows a 1-based question label, a text with the earned score and
 * the total score, and a bar whose width animates toward the earned share of the background's
 * width. The first and last rows get a 12dp outer margin, as in the multiple-choice results list.
 * A tap on a row reports its adapter position through the static listener.
 */
package app.meltatix.madras.hozebook.adapter;

import android.annotation.SuppressLint;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.interfaces.questionSelectListener;
import app.meltatix.madras.hozebook.models.DescriptiveTestModel;

import java.util.List;

public class AnswerDescriptiveAdapter extends RecyclerView.Adapter<AnswerDescriptiveAdapter.AnswerViewHolder> {

    Activity activity;
    List<DescriptiveTestModel> list;

    /**
     * The listener is static, so all instances of this adapter share it. It may be null, and it is
     * read only when a row is clicked.
     */
    public static questionSelectListener listener;

    int scoreSeekBarWidth = 0;

    public AnswerDescriptiveAdapter(Activity activity, List<DescriptiveTestModel> list) {
        this.activity = activity;
        this.list = list;
    }

    @NonNull
    @Override
    public AnswerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AnswerViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_answer_descriptive_test, parent, false));
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull AnswerViewHolder holder, int position) {

        // Position 0 gets a 12dp top margin and the last position a 12dp bottom margin. A
        // single-item list takes only the top-margin branch.
        if (position == 0) {
            int dp12 = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    12.0f,
                    activity.getResources().getDisplayMetrics()
            );

            if (holder.answerParent.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params =
                        (ViewGroup.MarginLayoutParams) holder.answerParent.getLayoutParams();
                params.setMargins(0, dp12, 0, 0);
                holder.answerParent.requestLayout();

            }
        } else if (position == list.size() - 1) {
            int dp12 = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    12.0f,
                    activity.getResources().getDisplayMetrics()
            );

            if (holder.answerParent.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params =
                        (ViewGroup.MarginLayoutParams) holder.answerParent.getLayoutParams();
                params.setMargins(0, 0, 0, dp12);
                holder.answerParent.requestLayout();
            }
        }

        // The label is the question string followed by position+1, so the first row is question 1.
        holder.answerNumberText.setText(activity.getResources().getString(R.string.question) + " " + (position + 1));

        // Whole-number scores are shown without a decimal part
        if (list.get(position).getYourScore() - (int) list.get(position).getYourScore() == 0) {
            // A value is whole when subtracting its int truncation leaves 0: 7.0 minus 7 is 0, but
            // 7.5 minus 7 is 0.5. The four branches cover each whole or fractional pairing of
            // yourScore and score.
            if (list.get(position).getScore() - (int) list.get(position).getScore() == 0) {

                // For example, an earned 7.0 of a total 10.0 prints as 7 and 10 with the separator
                // word between them.
                holder.yourScoreText.setText((int) list.get(position).getYourScore() + " از " + (int) list.get(position).getScore());

            } else {
                holder.yourScoreText.setText((int) list.get(position).getYourScore() + " از " + (list.get(position).getScore()));
            }
        } else if (list.get(position).getScore() - (int) list.get(position).getScore() == 0) {

            // A fractional earned score with a whole total keeps the decimals only on the earned
            // part: 7.5 of 10.0 prints as 7.5 and 10.
            holder.yourScoreText.setText(list.get(position).getYourScore() + " از " + (int) list.get(position).getScore());

        } else {
            holder.yourScoreText.setText(list.get(position).getYourScore() + " از " + (list.get(position).getScore()));
        }

        // The animation starts 750 ms after the bind. It is then posted to scoreBG so that the
        // background's width is read after the view has been laid out, because getWidth returns 0
        // before layout.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                holder.scoreBG.post(new Runnable() {
                    @Override
                    public void run() {

                        // The target width is yourScore divided by score, times scoreBG's width.
                        // For example, 7.5 of 10 on a 400-pixel background gives 300 pixels,
                        // reached from 0 over 500 ms.
                        ValueAnimator animator = ValueAnimator.ofFloat(0f, (float) (
                                (list.get(position).getYourScore() / list.get(position).getScore()) *
                                        (holder.scoreBG.getWidth())));
                        animator.setDuration(500);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {

                                float animatedValue = (float) animation.getAnimatedValue();
                                // On each frame the animated value is truncated to int and written
                                // into scoreSeekBar's layout width. The params are then set back
                                // so that the bar is laid out again.
                                ViewGroup.LayoutParams viewParams = holder.scoreSeekBar.getLayoutParams();

                                viewParams.width = (int) animatedValue;
                                holder.scoreSeekBar.setLayoutParams(viewParams);
                            }
                        });
                        animator.start();

                    }
                });


            }
        }, 750);


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class AnswerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ConstraintLayout answerParent;
        TextView answerNumberText, yourScoreText;
        View scoreSeekBar, scoreBG;

        public AnswerViewHolder(View itemView) {
            super(itemView);

            answerParent = (ConstraintLayout) itemView.findViewById(R.id.answerParent);
            answerNumberText = (TextView) itemView.findViewById(R.id.answerNumberText);
            yourScoreText = (TextView) itemView.findViewById(R.id.yourScoreText);
            scoreSeekBar = (View) itemView.findViewById(R.id.scoreSeekBar);
            scoreBG = (View) itemView.findViewById(R.id.scoreBG);

            answerParent.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            // Any click delivered here is forwarded without checking its source view. Only
            // answerParent is registered, and nothing is sent while the listener is null.
            if (listener != null) {
                listener.onClick(getAdapterPosition());
            }


        }
    }
}
