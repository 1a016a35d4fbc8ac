/*
 * Shows descriptive test questions one per row. The user can type an answer inline or in a
 * WriteAnswerDialog; once the test has ended, each row shows the stored answer, the model answer
 * and the score. Answers are written straight into the DescriptiveTestModel list passed in, which
 * is held without copying. Each bind also installs three static callbacks: one that ends the test,
 * one that saves or dismisses a dialog answer, and one that scrolls on a page change. Because
 * these capture the holder being bound, after any bind they refer to the row bound last. The
 * static listener field receives taps on a row's answer area.
 */
package app.meltatix.madras.hozebook.adapter;

import android.app.Activity;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.activitys.TestDescriptiveActivity;
import app.meltatix.madras.hozebook.interfaces.ChangePageListener;
import app.meltatix.madras.hozebook.interfaces.FinishTestListener;
import app.meltatix.madras.hozebook.interfaces.ShowAnswerListener;
import app.meltatix.madras.hozebook.interfaces.WriteAnswerListener;
import app.meltatix.madras.hozebook.models.DescriptiveTestModel;

import java.util.List;

import views.WriteAnswerDialog;

public class DescriptiveTestAdapter extends RecyclerView.Adapter<DescriptiveTestAdapter.TestViewHolder> {

    Activity activity;
    List<DescriptiveTestModel> list;
    /**
     * The dialog opened most recently from any row; the save and exit callbacks close this one.
     */
    WriteAnswerDialog answerDialog;
    /**
     * Static, so one receiver serves every instance; when it is null, taps on the answer area do
     * nothing.
     */
    public static ShowAnswerListener listener;

    public DescriptiveTestAdapter(Activity activity, List<DescriptiveTestModel> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public TestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TestViewHolder(LayoutInflater.from(activity).inflate(R.layout.descriptive_test_row,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull final TestViewHolder holder, final int position) {

        holder.questionText.setText(list.get(position).getQuestionText());
        holder.yourAnswerText.setText(list.get(position).getYourAnswerText());
        holder.answerText.setText(list.get(position).getAnswerText());

        // Whole scores drop the decimal part: 3.0 shows as "3" followed by the mark string, while
        // 2.5 keeps its fraction.
        if (list.get(position).getScore() - ((int)list.get(position).getScore()) != 0) {
            holder.scoreText.setText(list.get(position).getScore() + activity.getResources().getString(R.string.mark));
        }else{
            holder.scoreText.setText((int)list.get(position).getScore() + activity.getResources().getString(R.string.mark));
        }

        // The holder's one watcher writes into the row it is bound to, so a recycled field shows
        // and edits this row's own answer.
        holder.yourAnswerEdit.setText(list.get(position).getYourAnswerText());
        // Once the test has ended, the answer button and edit field are hidden and the stored
        // answer and model answer are shown instead.
        if(TestDescriptiveActivity.END_TEST){
            holder.yourAnswer.setVisibility(View.GONE);
            holder.yourAnswerEdit.setVisibility(View.GONE);
            holder.answerParent.setVisibility(View.VISIBLE);
            holder.answerText.setVisibility(View.VISIBLE);
            holder.yourAnswerText.setVisibility(View.VISIBLE);
        }
        // Reassigned on every bind. finish refreshes all rows, so each rebind applies whatever
        // END_TEST holds at that time, and it also switches the captured holder's views directly.
        TestDescriptiveActivity.finishTestListener = new FinishTestListener() {
            @Override
            public void finish() {
                notifyDataSetChanged();
                holder.yourAnswer.setVisibility(View.GONE);
                holder.yourAnswerEdit.setVisibility(View.GONE);
                holder.answerParent.setVisibility(View.VISIBLE);
                holder.answerText.setVisibility(View.VISIBLE);
                holder.yourAnswerText.setVisibility(View.VISIBLE);
            }
        };
        // Replaced on every bind. saveAnswer stores the answer at the position it is called with,
        // not this bind's position, then refreshes the list and closes the open dialog; exitAnswer
        // only closes the dialog.
        WriteAnswerDialog.listener = new WriteAnswerListener() {
            @Override
            public void saveAnswer(String answer ,int position) {
                list.get(position).setYourAnswerText(answer);
                notifyDataSetChanged();
                if(answerDialog != null && answerDialog.isShowing()){
                    answerDialog.dismiss();
                    answerDialog.hide();
                }
            }

            @Override
            public void exitAnswer() {
                if(answerDialog != null && answerDialog.isShowing()){
                    answerDialog.dismiss();
                    answerDialog.hide();
                }
            }
        };

        // Replaced on every bind, so a page change scrolls the nested scroll view of the holder
        // bound last back to its top.
        TestDescriptiveActivity.changePageListener = new ChangePageListener(){
            @Override
            public void changePage(){
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                },150);
                holder.nestedParent.scrollTo(0,0);
            }
        };

    }



    @Override
    public int getItemCount() {
        return list.size();
    }


    public class TestViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * yourAnswer opens the answer dialog when tapped, yourAnswerText shows the saved answer,
         * and answerText shows the model answer.
         */
        TextView questionText , scoreText , yourAnswer ,answerText , yourAnswerText;
        EditText yourAnswerEdit;
        NestedScrollView nestedParent;
        LinearLayout answerParent;

        public TestViewHolder(@NonNull View itemView) {
            super(itemView);


            questionText = itemView.findViewById(R.id.questionText);
            scoreText = itemView.findViewById(R.id.scoreText);
            yourAnswer = itemView.findViewById(R.id.yourAnswer);
            answerText = itemView.findViewById(R.id.answerText);
            yourAnswerText = itemView.findViewById(R.id.yourAnswerText);
            yourAnswerEdit = itemView.findViewById(R.id.yourAnswerEdit);
            nestedParent = itemView.findViewById(R.id.nestedParent);
            answerParent = itemView.findViewById(R.id.answerParent);


            yourAnswer.setOnClickListener(this);
            answerParent.setOnClickListener(this);
            // One watcher per holder, added once in the constructor rather than on each bind, so
            // recycled fields do not pile up watchers.
            yourAnswerEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Skipped while the holder has no adapter position, so the index -1 never
                    // reaches the list. The setText in onBindViewHolder also fires this and writes
                    // the same text back.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        list.get(getAdapterPosition()).setYourAnswerText(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        }

        @Override
        public void onClick(View v) {

            if (v == yourAnswer){

                // The dialog is given this row's current answer and its position. saveAnswer
                // stores into the list at whatever position it is called with.
                answerDialog = new WriteAnswerDialog(
                        activity,
                        list.get(getAdapterPosition()).getYourAnswerText(),
                        getAdapterPosition()
                );
                answerDialog.show();

            } else if (v == answerParent && listener != null) {
                // The model answer, shown once the test has ended, opens in the activity's sheet.
                listener.showAnswer(list.get(getAdapterPosition()).getQuestionText(), list.get(getAdapterPosition()).getAnswerText());
            }

        }
    }
}
