/*
 * Renders the results of multiple-choice questions, one row_answer_test row per TestModel,
 * labelled with the question string and a 1-based number. Each row has four option icons, tinted
 * by comparing the model's selected option with its correct option. A selection of -1 leaves all
 * four neutral. A right answer turns the label and the chosen icon green. A wrong answer turns the
 * label and the chosen icon red and the correct icon green. The first and last rows get a 12dp
 * outer margin, and a tap on a row reports its adapter position through the static listener.
 */
package app.meltatix.madras.hozebook.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.interfaces.questionSelectListener;
import app.meltatix.madras.hozebook.models.TestModel;

import java.util.List;

public class AnswerAdapter extends RecyclerView.Adapter<AnswerAdapter.AnswerViewHolder> {

    Activity activity;
    List<TestModel> list;

    /**
     * The listener is static, so every AnswerAdapter instance shares it and it stays set after an
     * adapter is discarded. It is read only when a row is clicked and may be null.
     */
    public static questionSelectListener listener;

    public AnswerAdapter(Activity activity, List<TestModel> list) {
        this.activity = activity;
        this.list = list;
    }

    @NonNull
    @Override
    public AnswerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are inflated with attachToRoot false so that RecyclerView can add them itself.
        return new AnswerViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_answer_test, parent, false));
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull AnswerViewHolder holder, int position) {

        // Position 0 gets only a top margin and position size-1 only a bottom margin. With a
        // one-item list the first branch wins, so that single row gets only the top margin and no
        // bottom margin.
        if (position == 0) {
            // Converts 12 density-independent pixels to device pixels and truncates the result.
            // For example, a display density of 2.0 gives 24 pixels.
            int dp12 = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    12.0f,
                    activity.getResources().getDisplayMetrics()
            );

            // The margin is changed only when the row's layout params support margins; otherwise
            // this step is skipped and the row keeps the margins it has.
            if (holder.answerParent.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params =
                        (ViewGroup.MarginLayoutParams) holder.answerParent.getLayoutParams();
                params.setMargins(0, dp12, 0, 0);
                // Editing the params object in place does not start a new layout pass by itself,
                // so requestLayout is needed for the new margin to show.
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

        // The label is the question string, a space and position+1, so the row at position 0 reads
        // as question 1.
        holder.answerNumberText.setText(activity.getResources().getString(R.string.question) + " " + (position + 1));
        // A selection of -1 means no option was chosen. All four icons get the neutral
        // backgroundFieldColor tint, and the label's text color is not changed here.
        if (list.get(position).getSelectedPosition() == -1) {
            holder.answerIcon1.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
            holder.answerIcon2.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
            holder.answerIcon3.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
            holder.answerIcon4.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
        } else {
            // Options are numbered 1 to 4. Any other selected value matches no case, so the icons
            // keep the tints they already had from an earlier bind of this recycled row.
            switch (list.get(position).getSelectedPosition()) {
                case 1:
                    // A correct answer colors the label and that icon green; the other three icons
                    // turn neutral.
                    if (list.get(position).getCorrectPosition() == 1) {

                        holder.answerNumberText.setTextColor(activity.getResources().getColor(R.color.green));
                        holder.answerIcon1.setColorFilter(activity.getResources().getColor(R.color.green));
                        holder.answerIcon2.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
                        holder.answerIcon3.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
                        holder.answerIcon4.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));

                    } else {
                        // A wrong choice of option 1 turns the label and icon 1 red.
                        // correctPosition then decides which one of icons 2 to 4 becomes green,
                        // and the other two become neutral. For example, correct option 3 gives
                        // icon 1 red, icon 3 green, and icons 2 and 4 neutral.
                        holder.answerNumberText.setTextColor(activity.getResources().getColor(R.color.red));

                        holder.answerIcon1.setColorFilter(activity.getResources().getColor(R.color.red));
                        if (list.get(position).getCorrectPosition() == 2) {
                            holder.answerIcon2.setColorFilter(activity.getResources().getColor(R.color.green));
                            holder.answerIcon3.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
                            holder.answerIcon4.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
                        } else if (list.get(position).getCorrectPosition() == 3) {
                            holder.answerIcon2.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
                            holder.answerIcon3.setColorFilter(activity.getResources().getColor(R.color.green));
                            holder.answerIcon4.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
                        } else if (list.get(position).getCorrectPosition() == 4) {
                            holder.answerIcon2.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
                            holder.answerIcon3.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
                            holder.answerIcon4.setColorFilter(activity.getResources().getColor(R.color.green));
                        }
                    }
                    // Each break stops control from falling into the next case, which would
                    // overwrite these tints with another option's logic.
                    break;
                // Option 2 follows the same pattern as option 1. A match tints the label and icon
                // 2 green and the rest neutral. A miss tints icon 2 red and the correct icon among
                // 1, 3 and 4 green.
                case 2:
                    if (list.get(position).getCorrectPosition() == 2) {

                        holder.answerNumberText.setTextColor(activity.getResources().getColor(R.color.green));
                        holder.answerIcon2.setColorFilter(activity.getResources().getColor(R.color.green));
                        holder.answerIcon1.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
                        holder.answerIcon3.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
                        holder.answerIcon4.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));

                    } else {
                        // For example, selected 2 with correct 4 gives a red label, icon 2 red,
                        // icon 4 green, and icons 1 and 3 neutral.
                        holder.answerNumberText.setTextColor(activity.getResources().getColor(R.color.red));

                        holder.answerIcon2.setColorFilter(activity.getResources().getColor(R.color.red));
                        if (list.get(position).getCorrectPosition() == 1) {
                            holder.answerIcon1.setColorFilter(activity.getResources().getColor(R.color.green));
                            holder.answerIcon3.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
                            holder.answerIcon4.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
                        } else if (list.get(position).getCorrectPosition() == 3) {
                            holder.answerIcon1.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
                            holder.answerIcon3.setColorFilter(activity.getResources().getColor(R.color.green));
                            holder.answerIcon4.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
                        } else if (list.get(position).getCorrectPosition() == 4) {
                            holder.answerIcon1.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
                            holder.answerIcon3.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
                            holder.answerIcon4.setColorFilter(activity.getResources().getColor(R.color.green));
                        }
                    }
                    break;
                // Option 3 repeats the pattern: on a miss, icon 3 is red, and whichever of icons
                // 1, 2 or 4 matches correctPosition is green.
                case 3:
                    if (list.get(position).getCorrectPosition() == 3) {

                        holder.answerNumberText.setTextColor(activity.getResources().getColor(R.color.green));
                        holder.answerIcon3.setColorFilter(activity.getResources().getColor(R.color.green));
                        holder.answerIcon1.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
                        holder.answerIcon2.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
                        holder.answerIcon4.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));

                    } else {
                        holder.answerNumberText.setTextColor(activity.getResources().getColor(R.color.red));

                        // If correctPosition is none of 1, 2 or 4, only icon 3 and the label are
                        // recolored on this path, and the other three icons keep their earlier
                        // tints.
                        holder.answerIcon3.setColorFilter(activity.getResources().getColor(R.color.red));
                        if (list.get(position).getCorrectPosition() == 1) {
                            holder.answerIcon1.setColorFilter(activity.getResources().getColor(R.color.green));
                            holder.answerIcon2.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
                            holder.answerIcon4.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
                        } else if (list.get(position).getCorrectPosition() == 2) {
                            holder.answerIcon1.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
                            holder.answerIcon2.setColorFilter(activity.getResources().getColor(R.color.green));
                            holder.answerIcon4.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
                        } else if (list.get(position).getCorrectPosition() == 4) {
                            holder.answerIcon1.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
                            holder.answerIcon2.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
                            holder.answerIcon4.setColorFilter(activity.getResources().getColor(R.color.green));
                        }
                    }
                    break;
                // Option 4 repeats the pattern, with the correct icon searched among 1 to 3 on a
                // miss.
                case 4:
                    if (list.get(position).getCorrectPosition() == 4) {

                        holder.answerNumberText.setTextColor(activity.getResources().getColor(R.color.green));
                        holder.answerIcon4.setColorFilter(activity.getResources().getColor(R.color.green));
                        holder.answerIcon1.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
                        holder.answerIcon2.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
                        holder.answerIcon3.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));

                    } else {
                        holder.answerNumberText.setTextColor(activity.getResources().getColor(R.color.red));

                        holder.answerIcon4.setColorFilter(activity.getResources().getColor(R.color.red));
                        // For example, selected 4 with correct 1 gives a red label, icon 4 red,
                        // icon 1 green, and icons 2 and 3 neutral.
                        if (list.get(position).getCorrectPosition() == 1) {
                            holder.answerIcon1.setColorFilter(activity.getResources().getColor(R.color.green));
                            holder.answerIcon2.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
                            holder.answerIcon3.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
                        } else if (list.get(position).getCorrectPosition() == 2) {
                            holder.answerIcon1.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
                            holder.answerIcon2.setColorFilter(activity.getResources().getColor(R.color.green));
                            holder.answerIcon3.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
                        } else if (list.get(position).getCorrectPosition() == 3) {
                            holder.answerIcon1.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
                            holder.answerIcon2.setColorFilter(activity.getResources().getColor(R.color.backgroundFieldColor));
                            holder.answerIcon3.setColorFilter(activity.getResources().getColor(R.color.green));
                        }
                    }
                    break;
            }

        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the row's parent layout, label and four option icons. They are looked up once per
     * inflated row and reused on every later bind of that row.
     */
    public class AnswerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ConstraintLayout answerParent;
        TextView answerNumberText;
        AppCompatImageView answerIcon1, answerIcon2, answerIcon3, answerIcon4;

        public AnswerViewHolder(View itemView) {
            super(itemView);

            answerParent = (ConstraintLayout) itemView.findViewById(R.id.answerParent);
            answerNumberText = (TextView) itemView.findViewById(R.id.answerNumberText);
            answerIcon1 = (AppCompatImageView) itemView.findViewById(R.id.answerIcon1);
            answerIcon2 = (AppCompatImageView) itemView.findViewById(R.id.answerIcon2);
            answerIcon3 = (AppCompatImageView) itemView.findViewById(R.id.answerIcon3);
            answerIcon4 = (AppCompatImageView) itemView.findViewById(R.id.answerIcon4);

            // Only the row's parent layout is wired to this holder, so taps on the whole row
            // arrive at onClick.
            answerParent.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            // Only clicks whose source is answerParent are forwarded. A listener that has not been
            // set means the tap is ignored.
            if (v == answerParent) {
                if (listener != null) {
                    // getAdapterPosition returns the row's current position in the adapter, which
                    // can differ from the bind-time position after items move. It returns
                    // RecyclerView.NO_POSITION (-1) while an update is pending layout.
                    listener.onClick(getAdapterPosition());
                }
            }

        }
    }
}
