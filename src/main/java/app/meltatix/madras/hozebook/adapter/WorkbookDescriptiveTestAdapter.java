/*
 * Shows the history of descriptive workbook tests, one row per test, with its range, time, Shamsi
 * date, earned score and missed points. The missed points are the total score minus the earned
 * score. Both scores are rounded to two decimals for display. The last row hides its divider and
 * gets a 78 dp bottom margin, and every other row resets that margin to 0. Holders are recycled,
 * so every bind sets both states explicitly.
 */
package app.meltatix.madras.hozebook.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.models.WorkbookDescriptiveTestModel;
import app.meltatix.madras.hozebook.tools.Tools;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class WorkbookDescriptiveTestAdapter extends RecyclerView.Adapter<WorkbookDescriptiveTestAdapter.PreviousTestViewHolder> {

    Activity activity;
    List<WorkbookDescriptiveTestModel> list;

    public WorkbookDescriptiveTestAdapter(Activity activity, List<WorkbookDescriptiveTestModel> list) {
        this.activity = activity;
        this.list = list;

        Tools.log("Tag", "HERE");
    }

    @NonNull
    @Override
    public PreviousTestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PreviousTestViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_descriptive_workbooks, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PreviousTestViewHolder holder, int position) {
        // String.valueOf turns each number into text; passing an int straight to setText would be
        // read as a string resource id.
        holder.rangeTest.setText(String.valueOf(list.get(position).getRange()));
        holder.timeNum.setText(String.valueOf(list.get(position).getTime()));
        holder.dateTest.setText(list.get(position).getShamsiDate());
        // DecimalFormat rounds to at most two decimals, and parsing back to Float drops trailing
        // zeros, so 12.50 shows as 12.5 and 12.0 as 12.0. Formatting uses US symbols so that
        // Float.valueOf can parse the result in any default locale.
        holder.correctAnswerNum.setText(Float.valueOf(new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(list.get(position).getYourScore())) + "");
        // Missed points use the same formatting; for a total of 20 and a score of 12.5 this shows
        // 7.5.
        holder.incorrectAnswerNum.setText(Float.valueOf(new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(list.get(position).getScore() - list.get(position).getYourScore())) + "");

        // Only the final row loses its divider and gets extra space below it. 120 − 42 gives 78
        // dp, which is converted to pixels by screen density; at density 2.0 that is 156 px, and
        // the cast truncates any fraction.
        if (position == list.size() - 1) {
            holder.divider.setVisibility(View.GONE);

            int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120 - 42, activity.getResources().getDisplayMetrics());
            // The margin is set only when the parent's layout params carry margins; requestLayout
            // makes the new margin take effect.
            if (holder.parent.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) holder.parent.getLayoutParams()).setMargins(0, 0, 0, pixels);
                holder.parent.requestLayout();
            }
        } else {
            // A recycled holder may have been the last row before, so its divider and margin are
            // reset here.
            holder.divider.setVisibility(View.VISIBLE);

            if (holder.parent.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) holder.parent.getLayoutParams()).setMargins(0, 0, 0, 0);
                holder.parent.requestLayout();
            }
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class PreviousTestViewHolder extends RecyclerView.ViewHolder {
        TextView rangeTest, timeNum, correctAnswerNum, incorrectAnswerNum, dateTest;
        View divider;
        ConstraintLayout detailWorkbookParent;
        RelativeLayout parent;

        public PreviousTestViewHolder(View itemView) {
            super(itemView);
            rangeTest = itemView.findViewById(R.id.rangeTest);
            timeNum = itemView.findViewById(R.id.timeNum);
            correctAnswerNum = itemView.findViewById(R.id.correctAnswerNum);
            incorrectAnswerNum = itemView.findViewById(R.id.incorrectAnswerNum);
            dateTest = itemView.findViewById(R.id.dateTest);
            divider = itemView.findViewById(R.id.divider);
            detailWorkbookParent = itemView.findViewById(R.id.detailWorkbookParent);
            parent = itemView.findViewById(R.id.parent);
        }
    }

}
