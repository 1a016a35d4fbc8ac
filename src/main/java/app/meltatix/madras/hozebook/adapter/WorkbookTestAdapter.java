/*
 * Shows the history of multiple-choice workbook tests, one row per test. Each row gives the range,
 * time, Shamsi date and the counts of unanswered, correct and incorrect answers, each shown with
 * String.valueOf. The last row hides its divider and gets a 78 dp bottom margin. Every other row
 * shows its divider and resets its margin to 0, so recycled holders never keep the last-row
 * layout.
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
import app.meltatix.madras.hozebook.models.WorkbookTestModel;
import app.meltatix.madras.hozebook.tools.Tools;

import java.util.List;

public class WorkbookTestAdapter extends RecyclerView.Adapter<WorkbookTestAdapter.PreviousTestViewHolder> {

    Activity activity;
    List<WorkbookTestModel> list;

    public WorkbookTestAdapter(Activity activity, List<WorkbookTestModel> list) {
        this.activity = activity;
        this.list = list;

        Tools.log("Tag", "HERE");
    }

    @NonNull
    @Override
    public PreviousTestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PreviousTestViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_workbooks, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PreviousTestViewHolder holder, int position) {
        // Logs the list size on every bind, so this runs once per row shown.
        Tools.log("TAG", "LIST_SIZE_FROM_ADAPTER : " + list.size());
        // String.valueOf is needed because setText with an int would treat the number as a string
        // resource id.
        holder.rangeTest.setText(String.valueOf(list.get(position).getRange()));
        holder.timeNum.setText(String.valueOf(list.get(position).getTime()));
        holder.withoutAnswerNum.setText(String.valueOf(list.get(position).getWithoutAnswer()));
        holder.correctAnswerNum.setText(String.valueOf(list.get(position).getCorrectAnswer()));
        holder.incorrectAnswerNum.setText(String.valueOf(list.get(position).getIncorrectAnswer()));
        holder.dateTest.setText(list.get(position).getShamsiDate());

        // 120 − 42 gives 78 dp of bottom space under the final row, converted to pixels by screen
        // density; at density 3.0 that is 234 px.
        if (position == list.size() - 1) {
            holder.divider.setVisibility(View.GONE);

            int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120 - 42, activity.getResources().getDisplayMetrics());
            // Margins can only be set when the parent's layout params support them; requestLayout
            // applies the change.
            if (holder.parent.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) holder.parent.getLayoutParams()).setMargins(0, 0, 0, pixels);
                holder.parent.requestLayout();
            }
        } else {
            // Undoes the last-row layout on a holder that may be reused from that position.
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
        TextView rangeTest, timeNum, withoutAnswerNum, correctAnswerNum, incorrectAnswerNum, dateTest;
        View divider;
        ConstraintLayout detailWorkbookParent;
        RelativeLayout parent;

        public PreviousTestViewHolder(View itemView) {
            super(itemView);
            rangeTest = itemView.findViewById(R.id.rangeTest);
            timeNum = itemView.findViewById(R.id.timeNum);
            withoutAnswerNum = itemView.findViewById(R.id.withoutAnswerNum);
            correctAnswerNum = itemView.findViewById(R.id.correctAnswerNum);
            incorrectAnswerNum = itemView.findViewById(R.id.incorrectAnswerNum);
            dateTest = itemView.findViewById(R.id.dateTest);
            divider = itemView.findViewById(R.id.divider);
            detailWorkbookParent = itemView.findViewById(R.id.detailWorkbookParent);
            parent = itemView.findViewById(R.id.parent);
        }
    }

}
