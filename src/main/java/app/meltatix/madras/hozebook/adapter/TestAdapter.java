/*
 * Binds a list of TestModel questions to four-option rows in a RecyclerView and records which
 * option the user taps. onBindViewHolder styles each row from the model's selected position: -1
 * shows every option as unselected, and 1 to 4 highlight that option. When the static
 * TestActivity.WORKBOOK_VISIBLE flag is set, it also shows correct or incorrect icons against the
 * model's correct position. TestViewHolder.onClick writes the tapped option into the shared list
 * and then calls notifyDataSetChanged, so every bound row is restyled from the list. Once
 * TestActivity.END_TEST is set, taps change nothing and a right-to-left Snackbar is shown instead.
 */
package app.meltatix.madras.hozebook.adapter;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.activitys.TestActivity;
import app.meltatix.madras.hozebook.models.TestModel;
import app.meltatix.madras.hozebook.tools.DisableSwipeBehavior;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

/**
 * The adapter keeps the caller's list by reference, so selections written by the view holders are
 * seen by any other holder of that same list object.
 */
public class TestAdapter extends RecyclerView.Adapter<TestAdapter.TestViewHolder> {

    /**
     * Used to inflate rows, to read color resources, and to find the finishParent view that
     * anchors the Snackbar.
     */
    Activity activity;
    /**
     * Each entry backs one row; its index is the adapter position, which both binding and clicks
     * use to reach it.
     */
    List<TestModel> list;

    public TestAdapter(Activity activity, List<TestModel> list) {
        this.activity = activity;
        this.list = list;
    }

    @NonNull
    @Override
    public TestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the inflated row to the parent itself;
        // the parent is passed only so the row's layout params are resolved.
        return new TestViewHolder(LayoutInflater.from(activity).inflate(R.layout.test_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final TestViewHolder holder, int position) {

        // Binding reads the model through pos, but the selection below is read through the
        // holder's adapter position.
        final int pos = position;
        // All five texts are set on every bind, so a recycled row never keeps the previous
        // question's text.
        holder.questionText.setText(list.get(pos).getQuestionText());
        holder.option1.setText(list.get(pos).getOption1());
        holder.option2.setText(list.get(pos).getOption2());
        holder.option3.setText(list.get(pos).getOption3());
        holder.option4.setText(list.get(pos).getOption4());

        // A value of -1 means no option is chosen; 1 to 4 name the chosen option in row order, and
        // each case restyles all four options and icons.
        int selected = list.get(holder.getAdapterPosition()).getSelectedPosition();
        switch (selected) {
            // With nothing chosen, every option gets the neutral background and text color, and
            // every icon is hidden first. All four are reset because the holder may be recycled
            // from a row that had a selection.
            case -1:
                holder.optionParent1.setBackgroundResource(R.drawable.options_test_bg);
                holder.option1.setTextColor(activity.getResources().getColor(R.color.colorOptionText));
                holder.optionParent2.setBackgroundResource(R.drawable.options_test_bg);
                holder.option2.setTextColor(activity.getResources().getColor(R.color.colorOptionText));
                holder.optionParent3.setBackgroundResource(R.drawable.options_test_bg);
                holder.option3.setTextColor(activity.getResources().getColor(R.color.colorOptionText));
                holder.optionParent4.setBackgroundResource(R.drawable.options_test_bg);
                holder.option4.setTextColor(activity.getResources().getColor(R.color.colorOptionText));

                holder.optionIcon1.setVisibility(View.GONE);
                holder.optionIcon2.setVisibility(View.GONE);
                holder.optionIcon3.setVisibility(View.GONE);
                holder.optionIcon4.setVisibility(View.GONE);

                // Without a selection, only the correct answer's icon is shown. For example, a
                // correct position of 3 sets optionIcon3 to correct_answer and makes it visible,
                // while icons 1, 2 and 4 stay gone.
                if (TestActivity.WORKBOOK_VISIBLE) {

                    if (list.get(pos).getCorrectPosition() == 1) {
                        holder.optionIcon1.setImageResource(R.drawable.correct_answer);
                        holder.optionIcon1.setVisibility(View.VISIBLE);
                        holder.optionIcon2.setVisibility(View.GONE);
                        holder.optionIcon3.setVisibility(View.GONE);
                        holder.optionIcon4.setVisibility(View.GONE);
                    } else if (list.get(pos).getCorrectPosition() == 2) {
                        holder.optionIcon2.setImageResource(R.drawable.correct_answer);
                        holder.optionIcon2.setVisibility(View.VISIBLE);
                        holder.optionIcon1.setVisibility(View.GONE);
                        holder.optionIcon3.setVisibility(View.GONE);
                        holder.optionIcon4.setVisibility(View.GONE);
                    } else if (list.get(pos).getCorrectPosition() == 3) {
                        holder.optionIcon3.setImageResource(R.drawable.correct_answer);
                        holder.optionIcon3.setVisibility(View.VISIBLE);
                        holder.optionIcon1.setVisibility(View.GONE);
                        holder.optionIcon2.setVisibility(View.GONE);
                        holder.optionIcon4.setVisibility(View.GONE);
                    } else if (list.get(pos).getCorrectPosition() == 4) {
                        holder.optionIcon4.setImageResource(R.drawable.correct_answer);
                        holder.optionIcon4.setVisibility(View.VISIBLE);
                        holder.optionIcon1.setVisibility(View.GONE);
                        holder.optionIcon2.setVisibility(View.GONE);
                        holder.optionIcon3.setVisibility(View.GONE);
                    }
                }

                break;

            // Option 1 is chosen. All icons are hidden before the highlight, so only the branch
            // below can make any of them visible again.
            case 1:

                holder.optionIcon1.setVisibility(View.GONE);
                holder.optionIcon2.setVisibility(View.GONE);
                holder.optionIcon3.setVisibility(View.GONE);
                holder.optionIcon4.setVisibility(View.GONE);

                holder.optionParent1.setBackgroundResource(R.drawable.options_selected_test_bg);
                holder.option1.setTextColor(activity.getResources().getColor(R.color.remainTimeColor));
                holder.optionParent2.setBackgroundResource(R.drawable.options_test_bg);
                holder.option2.setTextColor(activity
                        .getResources().getColor(R.color.colorOptionText));
                holder.optionParent3.setBackgroundResource(R.drawable.options_test_bg);
                holder.option3.setTextColor(activity
                        .getResources().getColor(R.color.colorOptionText));
                holder.optionParent4.setBackgroundResource(R.drawable.options_test_bg);
                holder.option4.setTextColor(activity
                        .getResources().getColor(R.color.colorOptionText));

                // The chosen icon shows correct_answer when it matches and incorrect_answer
                // otherwise, and the correct option's icon is then shown too. For example, with
                // selected 1 and correct 3, icon1 shows incorrect, icon3 shows correct, and icons
                // 2 and 4 are gone. With selected 1 and correct 1, only icon1 shows.
                if (TestActivity.WORKBOOK_VISIBLE) {

                    if (list.get(pos).getCorrectPosition() == 1) {
                        holder.optionIcon1.setImageResource(R.drawable.correct_answer);
                        holder.optionIcon1.setVisibility(View.VISIBLE);
                    } else {
                        holder.optionIcon1.setImageResource(R.drawable.incorrect_answer);
                        holder.optionIcon1.setVisibility(View.VISIBLE);

                        if (list.get(pos).getCorrectPosition() == 2) {
                            holder.optionIcon2.setImageResource(R.drawable.correct_answer);
                            holder.optionIcon2.setVisibility(View.VISIBLE);
                            holder.optionIcon3.setVisibility(View.GONE);
                            holder.optionIcon4.setVisibility(View.GONE);
                        } else if (list.get(pos).getCorrectPosition() == 3) {
                            holder.optionIcon2.setVisibility(View.GONE);
                            holder.optionIcon3.setImageResource(R.drawable.correct_answer);
                            holder.optionIcon3.setVisibility(View.VISIBLE);
                            holder.optionIcon4.setVisibility(View.GONE);
                        } else if (list.get(pos).getCorrectPosition() == 4) {
                            holder.optionIcon2.setVisibility(View.GONE);
                            holder.optionIcon3.setVisibility(View.GONE);
                            holder.optionIcon4.setImageResource(R.drawable.correct_answer);
                            holder.optionIcon4.setVisibility(View.VISIBLE);
                        }
                    }
                }

                break;

            // Option 2 is chosen, and the row is styled in the same way as the option-1 case with
            // the highlight moved to the second option.
            case 2:
                holder.optionIcon1.setVisibility(View.GONE);
                holder.optionIcon2.setVisibility(View.GONE);
                holder.optionIcon3.setVisibility(View.GONE);
                holder.optionIcon4.setVisibility(View.GONE);

                holder.optionParent1.setBackgroundResource(R.drawable.options_test_bg);
                holder.option1.setTextColor(activity.getResources().getColor(R.color.colorOptionText));
                holder.optionParent2.setBackgroundResource(R.drawable.options_selected_test_bg);
                holder.option2.setTextColor(activity.getResources().getColor(R.color.remainTimeColor));
                holder.optionParent3.setBackgroundResource(R.drawable.options_test_bg);
                holder.option3.setTextColor(activity.getResources().getColor(R.color.colorOptionText));
                holder.optionParent4.setBackgroundResource(R.drawable.options_test_bg);
                holder.option4.setTextColor(activity.getResources().getColor(R.color.colorOptionText));

                // For example, with selected 2 and correct 4, icon2 shows incorrect_answer, icon4
                // shows correct_answer, and icons 1 and 3 are gone.
                if (TestActivity.WORKBOOK_VISIBLE) {

                    if (list.get(pos).getCorrectPosition() == 2) {
                        holder.optionIcon2.setImageResource(R.drawable.correct_answer);
                        holder.optionIcon2.setVisibility(View.VISIBLE);
                    } else {
                        holder.optionIcon2.setImageResource(R.drawable.incorrect_answer);
                        holder.optionIcon2.setVisibility(View.VISIBLE);

                        if (list.get(pos).getCorrectPosition() == 1) {
                            holder.optionIcon1.setImageResource(R.drawable.correct_answer);
                            holder.optionIcon1.setVisibility(View.VISIBLE);
                            holder.optionIcon3.setVisibility(View.GONE);
                            holder.optionIcon4.setVisibility(View.GONE);
                        } else if (list.get(pos).getCorrectPosition() == 3) {
                            holder.optionIcon1.setVisibility(View.GONE);
                            holder.optionIcon3.setImageResource(R.drawable.correct_answer);
                            holder.optionIcon3.setVisibility(View.VISIBLE);
                            holder.optionIcon4.setVisibility(View.GONE);
                        } else if (list.get(pos).getCorrectPosition() == 4) {
                            holder.optionIcon1.setVisibility(View.GONE);
                            holder.optionIcon3.setVisibility(View.GONE);
                            holder.optionIcon4.setImageResource(R.drawable.correct_answer);
                            holder.optionIcon4.setVisibility(View.VISIBLE);
                        }
                    }
                }

                break;

            // Option 3 is chosen, and the row mirrors the other cases with the third option
            // highlighted.
            case 3:
                holder.optionIcon1.setVisibility(View.GONE);
                holder.optionIcon2.setVisibility(View.GONE);
                holder.optionIcon3.setVisibility(View.GONE);
                holder.optionIcon4.setVisibility(View.GONE);

                holder.optionParent1.setBackgroundResource(R.drawable.options_test_bg);
                holder.option1.setTextColor(activity.getResources().getColor(R.color.colorOptionText));
                holder.optionParent2.setBackgroundResource(R.drawable.options_test_bg);
                holder.option2.setTextColor(activity.getResources().getColor(R.color.colorOptionText));
                holder.optionParent3.setBackgroundResource(R.drawable.options_selected_test_bg);
                holder.option3.setTextColor(activity.getResources().getColor(R.color.remainTimeColor));
                holder.optionParent4.setBackgroundResource(R.drawable.options_test_bg);
                holder.option4.setTextColor(activity.getResources().getColor(R.color.colorOptionText));

                // For example, with selected 3 and correct 1, icon3 shows incorrect_answer and
                // icon1 shows correct_answer, while icons 2 and 4 are gone.
                if (TestActivity.WORKBOOK_VISIBLE) {

                    if (list.get(pos).getCorrectPosition() == 3) {
                        holder.optionIcon3.setImageResource(R.drawable.correct_answer);
                        holder.optionIcon3.setVisibility(View.VISIBLE);
                    } else {
                        holder.optionIcon3.setImageResource(R.drawable.incorrect_answer);
                        holder.optionIcon3.setVisibility(View.VISIBLE);

                        if (list.get(pos).getCorrectPosition() == 1) {
                            holder.optionIcon1.setImageResource(R.drawable.correct_answer);
                            holder.optionIcon1.setVisibility(View.VISIBLE);
                            holder.optionIcon2.setVisibility(View.GONE);
                            holder.optionIcon4.setVisibility(View.GONE);
                        } else if (list.get(pos).getCorrectPosition() == 2) {
                            holder.optionIcon1.setVisibility(View.GONE);
                            holder.optionIcon2.setImageResource(R.drawable.correct_answer);
                            holder.optionIcon2.setVisibility(View.VISIBLE);
                            holder.optionIcon4.setVisibility(View.GONE);
                        } else if (list.get(pos).getCorrectPosition() == 4) {
                            holder.optionIcon1.setVisibility(View.GONE);
                            holder.optionIcon2.setVisibility(View.GONE);
                            holder.optionIcon4.setImageResource(R.drawable.correct_answer);
                            holder.optionIcon4.setVisibility(View.VISIBLE);
                        }
                    }
                }

                break;

            // Option 4 is chosen, and the row mirrors the other cases with the fourth option
            // highlighted.
            case 4:

                holder.optionIcon1.setVisibility(View.GONE);
                holder.optionIcon2.setVisibility(View.GONE);
                holder.optionIcon3.setVisibility(View.GONE);
                holder.optionIcon4.setVisibility(View.GONE);

                holder.optionParent1.setBackgroundResource(R.drawable.options_test_bg);
                holder.option1.setTextColor(activity.getResources().getColor(R.color.colorOptionText));
                holder.optionParent2.setBackgroundResource(R.drawable.options_test_bg);
                holder.option2.setTextColor(activity.getResources().getColor(R.color.colorOptionText));
                holder.optionParent3.setBackgroundResource(R.drawable.options_test_bg);
                holder.option3.setTextColor(activity.getResources().getColor(R.color.colorOptionText));
                holder.optionParent4.setBackgroundResource(R.drawable.options_selected_test_bg);
                holder.option4.setTextColor(activity.getResources().getColor(R.color.remainTimeColor));

                // For example, with selected 4 and correct 2, icon4 shows incorrect_answer, icon2
                // shows correct_answer, and icons 1 and 3 are gone.
                if (TestActivity.WORKBOOK_VISIBLE) {

                    if (list.get(pos).getCorrectPosition() == 4) {
                        holder.optionIcon4.setImageResource(R.drawable.correct_answer);
                        holder.optionIcon4.setVisibility(View.VISIBLE);
                    } else {
                        holder.optionIcon4.setImageResource(R.drawable.incorrect_answer);
                        holder.optionIcon4.setVisibility(View.VISIBLE);

                        if (list.get(pos).getCorrectPosition() == 1) {
                            holder.optionIcon1.setImageResource(R.drawable.correct_answer);
                            holder.optionIcon1.setVisibility(View.VISIBLE);
                            holder.optionIcon2.setVisibility(View.GONE);
                            holder.optionIcon3.setVisibility(View.GONE);
                        } else if (list.get(pos).getCorrectPosition() == 2) {
                            holder.optionIcon1.setVisibility(View.GONE);
                            holder.optionIcon2.setImageResource(R.drawable.correct_answer);
                            holder.optionIcon2.setVisibility(View.VISIBLE);
                            holder.optionIcon3.setVisibility(View.GONE);
                        } else if (list.get(pos).getCorrectPosition() == 3) {
                            holder.optionIcon1.setVisibility(View.GONE);
                            holder.optionIcon2.setVisibility(View.GONE);
                            holder.optionIcon3.setImageResource(R.drawable.correct_answer);
                            holder.optionIcon3.setVisibility(View.VISIBLE);
                        }
                    }
                }

                break;
        }
    }

    @Override
    public int getItemCount() {
        // There is one row per list entry, so an empty list shows no rows.
        return list.size();
    }


    /**
     * The holder is an inner, non-static class, so its click handler can reach the adapter's list
     * and activity and call notifyDataSetChanged. It looks up the row's thirteen views once and
     * reuses them on every bind.
     */
    public class TestViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView questionText;
        TextView option1;
        TextView option2;
        TextView option3;
        TextView option4;

        RelativeLayout optionParent1;
        RelativeLayout optionParent2;
        RelativeLayout optionParent3;
        RelativeLayout optionParent4;

        AppCompatImageView optionIcon1;
        AppCompatImageView optionIcon2;
        AppCompatImageView optionIcon3;
        AppCompatImageView optionIcon4;

        /**
         * Each id must exist in test_row. findViewById returns null for a missing id, and the
         * setOnClickListener calls below would then throw.
         */
        public TestViewHolder(@NonNull View itemView) {
            super(itemView);

            questionText = itemView.findViewById(R.id.questionText);
            option1 = itemView.findViewById(R.id.option1);
            option2 = itemView.findViewById(R.id.option2);
            option3 = itemView.findViewById(R.id.option3);
            option4 = itemView.findViewById(R.id.option4);
            optionParent1 = itemView.findViewById(R.id.optionParent1);
            optionParent2 = itemView.findViewById(R.id.optionParent2);
            optionParent3 = itemView.findViewById(R.id.optionParent3);
            optionParent4 = itemView.findViewById(R.id.optionParent4);
            optionIcon1 = itemView.findViewById(R.id.optionIcon1);
            optionIcon2 = itemView.findViewById(R.id.optionIcon2);
            optionIcon3 = itemView.findViewById(R.id.optionIcon3);
            optionIcon4 = itemView.findViewById(R.id.optionIcon4);

            // One listener serves all four option containers, and onClick tells them apart by
            // comparing the clicked view's identity.
            optionParent1.setOnClickListener(this);
            optionParent2.setOnClickListener(this);
            optionParent3.setOnClickListener(this);
            optionParent4.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {

            // END_TEST blocks every change to a selection, and the tap is answered with a message
            // instead.
            if (!TestActivity.END_TEST) {
                // NO_POSITION (-1) is returned when the holder's item has been removed or the
                // adapter data has changed but not yet been laid out. Returning here avoids
                // list.get(-1).
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // The comparison is by reference, so v must be one of the four containers this
                // holder registered on.
                if (v == optionParent1) {
                    // The model is updated first, so the rebind triggered below reads the new
                    // selection.
                    list.get(getAdapterPosition()).setSelectedPosition(1);

                    // The tapped row is restyled at once: the chosen container gets the selected
                    // background and remainTimeColor text, and the other three are reset to
                    // neutral.
                    optionParent1.setBackgroundResource(R.drawable.options_selected_test_bg);
                    option1.setTextColor(activity.getResources().getColor(R.color.remainTimeColor));
                    optionParent2.setBackgroundResource(R.drawable.options_test_bg);
                    option2.setTextColor(activity.getResources().getColor(R.color.colorOptionText));
                    optionParent3.setBackgroundResource(R.drawable.options_test_bg);
                    option3.setTextColor(activity.getResources().getColor(R.color.colorOptionText));
                    optionParent4.setBackgroundResource(R.drawable.options_test_bg);
                    option4.setTextColor(activity.getResources().getColor(R.color.colorOptionText));

                } else if (v == optionParent2) {
                    // This is the same update as for option 1, with option 2 as the choice.
                    list.get(getAdapterPosition()).setSelectedPosition(2);

                    optionParent1.setBackgroundResource(R.drawable.options_test_bg);
                    option1.setTextColor(activity.getResources().getColor(R.color.colorOptionText));
                    optionParent2.setBackgroundResource(R.drawable.options_selected_test_bg);
                    option2.setTextColor(activity.getResources().getColor(R.color.remainTimeColor));
                    optionParent3.setBackgroundResource(R.drawable.options_test_bg);
                    option3.setTextColor(activity.getResources().getColor(R.color.colorOptionText));
                    optionParent4.setBackgroundResource(R.drawable.options_test_bg);
                    option4.setTextColor(activity.getResources().getColor(R.color.colorOptionText));

                } else if (v == optionParent3) {
                    // This is the same update as for option 1, with option 3 as the choice.
                    list.get(getAdapterPosition()).setSelectedPosition(3);

                    optionParent1.setBackgroundResource(R.drawable.options_test_bg);
                    option1.setTextColor(activity.getResources().getColor(R.color.colorOptionText));
                    optionParent2.setBackgroundResource(R.drawable.options_test_bg);
                    option2.setTextColor(activity.getResources().getColor(R.color.colorOptionText));
                    optionParent3.setBackgroundResource(R.drawable.options_selected_test_bg);
                    option3.setTextColor(activity.getResources().getColor(R.color.remainTimeColor));
                    optionParent4.setBackgroundResource(R.drawable.options_test_bg);
                    option4.setTextColor(activity.getResources().getColor(R.color.colorOptionText));

                } else if (v == optionParent4) {
                    // This is the same update as for option 1, with option 4 as the choice.
                    list.get(getAdapterPosition()).setSelectedPosition(4);

                    optionParent1.setBackgroundResource(R.drawable.options_test_bg);
                    option1.setTextColor(activity.getResources().getColor(R.color.colorOptionText));
                    optionParent2.setBackgroundResource(R.drawable.options_test_bg);
                    option2.setTextColor(activity.getResources().getColor(R.color.colorOptionText));
                    optionParent3.setBackgroundResource(R.drawable.options_test_bg);
                    option3.setTextColor(activity.getResources().getColor(R.color.colorOptionText));
                    optionParent4.setBackgroundResource(R.drawable.options_selected_test_bg);
                    option4.setTextColor(activity.getResources().getColor(R.color.remainTimeColor));

                }

                // Every row is rebound, so onBindViewHolder reapplies styles from the list and,
                // when WORKBOOK_VISIBLE is set, updates the answer icons for the new choice.
                notifyDataSetChanged();
            } else {
                // The Snackbar is attached through the activity's finishParent view and shown for
                // the long duration.
                final Snackbar snackbar = Snackbar.make(
                        activity.findViewById(R.id.finishParent),
                        "مدت زمان آزمون به پایان رسیده است",
                        Snackbar.LENGTH_LONG
                );

                // Forcing RTL layout direction on the Snackbar view lays out the fixed message
                // right-to-left, whatever the device's locale direction is.
                ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                snackbar.show();

                // The layout params are only final once the Snackbar view has been added and laid
                // out, so the behavior change waits for the first global layout pass.
                snackbar.getView().getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                ViewGroup.LayoutParams params = snackbar.getView().getLayoutParams();
                                // A behavior can only be set when the Snackbar sits in a
                                // CoordinatorLayout. The params are set back on the view so the
                                // new DisableSwipeBehavior takes effect.
                                if (params instanceof CoordinatorLayout.LayoutParams) {
                                    ((CoordinatorLayout.LayoutParams) params)
                                            .setBehavior(new DisableSwipeBehavior());
                                    snackbar.getView().setLayoutParams(params);
                                }

                                // The listener removes itself so this adjustment runs only once.
                                // removeOnGlobalLayoutListener exists from API 16, and older
                                // versions use the older method name.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    snackbar.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                } else {
                                    snackbar.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }
                            }
                        });
            }
        }
    }
}
