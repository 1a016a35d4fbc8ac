/*
 * Shows a scrollable list of Leitner review items, choosing one of four row layouts for each item
 * from the ordinal of its Leitner type: 0 is a word pair, 1 a book highlight, 2 a multiple-choice
 * test and 3 a descriptive test. onCreateViewHolder inflates the matching layout and
 * onBindViewHolder fills it. For highlights and tests, the item's answer string holds a numeric id
 * that is looked up through the shared DatabaseManager. Every row type also shows the item's level
 * as a number and a progress bar, the item's stored tags as green chips, and an option icon that
 * hands the bound item to the LeitnerOptionListener.
 */
package app.meltatix.madras.hozebook.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.interfaces.LeitnerOptionListener;
import app.meltatix.madras.hozebook.models.DescriptiveTestModel;
import app.meltatix.madras.hozebook.models.TestModel;
import app.meltatix.madras.models.Leitner;
import app.meltatix.madras.models.LeitnerTag;
import app.meltatix.madras.rederbook.database.DatabaseManager;
import app.meltatix.madras.rederbook.models.Highlight;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.List;

/**
 * The list is kept by reference, so items added or removed by its owner show up only after the
 * owner notifies this adapter.
 */
public class LeitnerTypeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "LeitnerAdapter";
    Context context;
    List<Leitner> list;
    /**
     * One DatabaseManager, built from the constructor's context, serves every bind for its tag,
     * highlight, book and test lookups.
     */
    DatabaseManager db;
    /**
     * Receives the Leitner item whose option icon was tapped; it is the only way the rows report
     * clicks.
     */
    LeitnerOptionListener leitnerOptionListener;

    public LeitnerTypeListAdapter(Context context, List<Leitner> list, LeitnerOptionListener leitnerOptionListener) {
        this.context = context;
        this.list = list;
        db = new DatabaseManager(context);
        this.leitnerOptionListener = leitnerOptionListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the value from getItemViewType, the Leitner type ordinal. Values 1, 2 and 3
        // pick their own layouts, and any other value, including 0, falls through to the word row.
        View view;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_leitner_list_highlight, parent, false);
                return new ViewHolderHighlight(view);
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_leitner_list_multiplechoice, parent, false);
                return new ViewHolderTest(view);
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_leitner_list_descriptive, parent, false);
                return new ViewHolderDescriptive(view);
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_leitner_list_word, parent, false);
                return new ViewHolderWord(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holderr, int position) {
        // The branch is picked by the same ordinal that chose the holder in onCreateViewHolder, so
        // each cast below matches the holder class built for that type.
        if (getItemViewType(position) == 0) {// dictionary
            ViewHolderWord holder = (ViewHolderWord) holderr;
            // A word row shows the item's question as the source word and its answer as the target
            // word.
            holder.word.setText(list.get(position).getQuestion());
            holder.target.setText(list.get(position).getAnswer());

            // A level above 5 marks the item as finished: the number is hidden, the finish label
            // is shown and the bar is emptied. Otherwise the bar fills as level/5, so level 3
            // gives (3/5)*100 = 60 and level 5 gives 100.
            if (list.get(position).getLevel() > 5) {
                holder.level.setVisibility(View.GONE);
                holder.finish.setVisibility(View.VISIBLE);
                holder.levelProgress.setProgress(0);
            } else {
                holder.finish.setVisibility(View.GONE);
                holder.level.setVisibility(View.VISIBLE);
                holder.level.setText(String.valueOf(list.get(position).getLevel()));
                holder.levelProgress.setProgress((int) ((list.get(position).getLevel() * 1.0 / 5.0) * 100.0));
            }

            // Tags are keyed by the server id once the item has one, and a server id of 0 falls
            // back to the local id. For example, id 12 with serverId 0 looks up tags for 12, while
            // serverId 340 looks up tags for 340.
            int parentID = 0;
            if (list.get(position).getServerId() == 0) {
                parentID = list.get(position).getId();
            } else {
                parentID = list.get(position).getServerId();
            }

            List<LeitnerTag> leitnerTags = db.getLeitnerTags(parentID);
            // Holders are reused, so clearing first is needed; without it a recycled row would
            // keep the chips of the item it showed before.
            holder.tagsChipGroup.removeAllViews();
            // The font is loaded from the app's assets on every bind and applied to each chip
            // created below.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "vazir.ttf");
            for (LeitnerTag tag : leitnerTags) {
                Chip actionChip = new Chip(context);
                actionChip.setText(tag.getTag());
                actionChip.setCheckable(false);
                actionChip.setCheckedIconVisible(false);
                actionChip.setTypeface(typeface);
                actionChip.setTextColor(context.getResources().getColor(R.color.white));
                actionChip.setChipBackgroundColorResource(R.color.green);

                // Only word rows apply the chipText style; the chips in the other row types keep
                // their default text appearance.
                actionChip.setTextAppearance(R.style.chipText);

                holder.tagsChipGroup.addView(actionChip);
            }

            // An item with no tags hides the group entirely, so the empty group takes no space in
            // the row.
            if (leitnerTags.isEmpty()) {
                holder.tagsChipGroup.setVisibility(View.GONE);
            } else {
                holder.tagsChipGroup.setVisibility(View.VISIBLE);
            }

            // The listener captures the bind position and reads the list when tapped, so it passes
            // whatever item sits at that index at tap time.
            holder.option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    leitnerOptionListener.onClickOption(list.get(position));
                }
            });


        } else if (getItemViewType(position) == 1) {// highlight

            ViewHolderHighlight holder = (ViewHolderHighlight) holderr;

            // For highlight items the answer string is the highlight's id. It must parse as a
            // decimal integer, or Integer.parseInt throws NumberFormatException.
            Highlight highlight = db.getHighlightById(Integer.parseInt(list.get(position).getAnswer()));

            // When no highlight exists for the id, the highlight texts and tint are cleared while
            // level, tags and click target are still bound from the Leitner item.
            if (highlight != null) {
                holder.highlightText.setText(highlight.highlight_title);
                holder.note.setText(highlight.highlight_text);
                // The book is fetched by the highlight's bookid only to show its name.
                holder.highlightBookName.setText(db.getBook(highlight.bookid).getName());
            } else {
                holder.highlightText.setText("");
                holder.note.setText("");
                holder.highlightBookName.setText("");
                holder.highlightTextBG.clearColorFilter();
            }
                int parentID = 0;
                if (list.get(position).getServerId() == 0) {
                    parentID = list.get(position).getId();
                } else {
                    parentID = list.get(position).getServerId();
                }

                if (list.get(position).getLevel() > 5) {
                    holder.level.setVisibility(View.GONE);
                    holder.finish.setVisibility(View.VISIBLE);
                    holder.levelProgress.setProgress(0);
                } else {
                    holder.finish.setVisibility(View.GONE);
                    holder.level.setVisibility(View.VISIBLE);
                    holder.level.setText(String.valueOf(list.get(position).getLevel()));
                    holder.levelProgress.setProgress((int) ((list.get(position).getLevel() * 1.0 / 5.0) * 100.0));
                }

                List<LeitnerTag> leitnerTags = db.getLeitnerTags(parentID);
                holder.tagsChipGroup.removeAllViews();
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), "vazir.ttf");
                for (LeitnerTag tag : leitnerTags) {
                    Chip actionChip = new Chip(context);
                    actionChip.setText(tag.getTag());
                    actionChip.setCheckable(false);
                    actionChip.setCheckedIconVisible(false);
                    actionChip.setTypeface(typeface);
                    actionChip.setTextColor(context.getResources().getColor(R.color.white));
                    actionChip.setChipBackgroundColorResource(R.color.green);

                    holder.tagsChipGroup.addView(actionChip);
                }

                if (leitnerTags.isEmpty()) {
                    holder.tagsChipGroup.setVisibility(View.GONE);
                } else {
                    holder.tagsChipGroup.setVisibility(View.VISIBLE);
                }

                // The stored highlight_color code, 1 to 5, picks the tint laid over the highlight
                // background. Other codes set no filter in this bind, and a missing highlight
                // already had its filter cleared above.
                if (highlight != null) {
                switch (highlight.highlight_color) {
                    case 1:
                        holder.highlightTextBG.setColorFilter(Color.parseColor("#EBAA78"));
                        break;
                    case 2:
                        holder.highlightTextBG.setColorFilter(Color.parseColor("#FF7A7A"));
                        break;
                    case 3:
                        holder.highlightTextBG.setColorFilter(Color.parseColor("#81E36F"));
                        break;
                    case 4:
                        holder.highlightTextBG.setColorFilter(Color.parseColor("#3c479c"));
                        break;
                    case 5:
                        holder.highlightTextBG.setColorFilter(Color.parseColor("#b9a779"));
                        break;
                }
                }

                holder.option.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        leitnerOptionListener.onClickOption(list.get(position));
                    }
                });
        } else if (getItemViewType(position) == 2) {// test
            ViewHolderTest holder = (ViewHolderTest) holderr;
            // For test items the answer string is the id of a multiple-choice test, and it is
            // parsed as an integer in the same way as for highlights.
            TestModel testModel = db.getTest(Integer.parseInt(list.get(position).getAnswer()));
            holder.question.setText(testModel.getQuestionText());
            holder.option1Answer.setText(testModel.getOption1());
            holder.option2Answer.setText(testModel.getOption2());
            holder.option3Answer.setText(testModel.getOption3());
            holder.option4Answer.setText(testModel.getOption4());

            // correctPosition 1 to 4 shows the marker on exactly that option and hides the other
            // three. Each case sets all four markers because recycled holders keep their old
            // visibility. Any other value leaves all four unchanged.
            switch (testModel.getCorrectPosition()) {
                case 1:
                    holder.option1Select.setVisibility(View.VISIBLE);
                    holder.option2Select.setVisibility(View.GONE);
                    holder.option3Select.setVisibility(View.GONE);
                    holder.option4Select.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.option1Select.setVisibility(View.GONE);
                    holder.option2Select.setVisibility(View.VISIBLE);
                    holder.option3Select.setVisibility(View.GONE);
                    holder.option4Select.setVisibility(View.GONE);
                    break;
                case 3:
                    holder.option1Select.setVisibility(View.GONE);
                    holder.option2Select.setVisibility(View.GONE);
                    holder.option3Select.setVisibility(View.VISIBLE);
                    holder.option4Select.setVisibility(View.GONE);
                    break;
                case 4:
                    holder.option1Select.setVisibility(View.GONE);
                    holder.option2Select.setVisibility(View.GONE);
                    holder.option3Select.setVisibility(View.GONE);
                    holder.option4Select.setVisibility(View.VISIBLE);
                    break;
            }

            if (list.get(position).getLevel() > 5) {
                holder.level.setVisibility(View.GONE);
                holder.finish.setVisibility(View.VISIBLE);
                holder.levelProgress.setProgress(0);
            } else {
                holder.finish.setVisibility(View.GONE);
                holder.level.setVisibility(View.VISIBLE);
                holder.level.setText(String.valueOf(list.get(position).getLevel()));
                holder.levelProgress.setProgress((int) ((list.get(position).getLevel() * 1.0 / 5.0) * 100.0));
            }

            int parentID = 0;
            if (list.get(position).getServerId() == 0) {
                parentID = list.get(position).getId();
            } else {
                parentID = list.get(position).getServerId();
            }

            List<LeitnerTag> leitnerTags = db.getLeitnerTags(parentID);
            holder.tagsChipGroup.removeAllViews();
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "vazir.ttf");
            for (LeitnerTag tag : leitnerTags) {
                Chip actionChip = new Chip(context);
                actionChip.setText(tag.getTag());
                actionChip.setCheckable(false);
                actionChip.setCheckedIconVisible(false);
                actionChip.setTypeface(typeface);
                actionChip.setTextColor(context.getResources().getColor(R.color.white));
                actionChip.setChipBackgroundColorResource(R.color.green);

                holder.tagsChipGroup.addView(actionChip);
            }

            if (leitnerTags.isEmpty()) {
                holder.tagsChipGroup.setVisibility(View.GONE);
            } else {
                holder.tagsChipGroup.setVisibility(View.VISIBLE);
            }

            holder.option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    leitnerOptionListener.onClickOption(list.get(position));
                }
            });

        } else {// Descriptive

            // Any ordinal other than 0, 1 or 2 is bound as a descriptive row here.
            ViewHolderDescriptive holder = (ViewHolderDescriptive) holderr;

            // Descriptive items likewise store the descriptive test's id in the answer string, and
            // the row shows that test's question and answer text.
            DescriptiveTestModel descriptiveTestModel = db.getDescriptiveTest(Integer.parseInt(list.get(position).getAnswer()));
            holder.question.setText(descriptiveTestModel.getQuestionText());
            holder.answer.setText(descriptiveTestModel.getAnswerText());

            if (list.get(position).getLevel() > 5) {
                holder.level.setVisibility(View.GONE);
                holder.finish.setVisibility(View.VISIBLE);
                holder.levelProgress.setProgress(0);
            } else {
                holder.finish.setVisibility(View.GONE);
                holder.level.setVisibility(View.VISIBLE);
                holder.level.setText(String.valueOf(list.get(position).getLevel()));
                holder.levelProgress.setProgress((int) ((list.get(position).getLevel() * 1.0 / 5.0) * 100.0));
            }

            int parentID = 0;
            if (list.get(position).getServerId() == 0) {
                parentID = list.get(position).getId();
            } else {
                parentID = list.get(position).getServerId();
            }

            List<LeitnerTag> leitnerTags = db.getLeitnerTags(parentID);
            holder.tagsChipGroup.removeAllViews();
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "vazir.ttf");
            for (LeitnerTag tag : leitnerTags) {
                Chip actionChip = new Chip(context);
                actionChip.setText(tag.getTag());
                actionChip.setCheckable(false);
                actionChip.setCheckedIconVisible(false);
                actionChip.setTypeface(typeface);
                actionChip.setTextColor(context.getResources().getColor(R.color.white));
                actionChip.setChipBackgroundColorResource(R.color.green);

                holder.tagsChipGroup.addView(actionChip);
            }

            if (leitnerTags.isEmpty()) {
                holder.tagsChipGroup.setVisibility(View.GONE);
            } else {
                holder.tagsChipGroup.setVisibility(View.VISIBLE);
            }

            holder.option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    leitnerOptionListener.onClickOption(list.get(position));
                }
            });

        }
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal is used directly as the view type, so reordering the Leitner type
        // constants would change which layout and binding each type gets.
        return list.get(position).getLeitnerType().ordinal();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the word row's views: the question and answer texts, the tag chips, the level display
     * and the option icon.
     */
    public class ViewHolderWord extends RecyclerView.ViewHolder {

        TextView word, translate, target;
        AppCompatImageView option;
        ChipGroup tagsChipGroup;
        TextView level;
        ProgressBar levelProgress;
        TextView finish;

        public ViewHolderWord(@NonNull View itemView) {
            super(itemView);
            word = itemView.findViewById(R.id.sourceWord);
            translate = itemView.findViewById(R.id.translate);
            target = itemView.findViewById(R.id.targetWord);
            option = itemView.findViewById(R.id.option);
            tagsChipGroup = itemView.findViewById(R.id.tagsChipGroup);
            level = itemView.findViewById(R.id.level);
            levelProgress = itemView.findViewById(R.id.levelProgress);
            finish = itemView.findViewById(R.id.finish);
        }
    }

    /**
     * Holds the multiple-choice row's views: four answer texts, each paired with a marker image,
     * of which onBindViewHolder shows only the correct option's marker.
     */
    public class ViewHolderTest extends RecyclerView.ViewHolder {

        TextView question, option1Answer, option2Answer, option3Answer, option4Answer;
        AppCompatImageView option1Select, option2Select, option3Select, option4Select, option;
        ChipGroup tagsChipGroup;
        TextView level;
        ProgressBar levelProgress;
        TextView finish;

        public ViewHolderTest(@NonNull View itemView) {
            super(itemView);
            question = itemView.findViewById(R.id.question);
            option1Answer = itemView.findViewById(R.id.option1Answer);
            option2Answer = itemView.findViewById(R.id.option2Answer);
            option3Answer = itemView.findViewById(R.id.option3Answer);
            option4Answer = itemView.findViewById(R.id.option4Answer);
            option1Select = itemView.findViewById(R.id.option1Select);
            option2Select = itemView.findViewById(R.id.option2Select);
            option3Select = itemView.findViewById(R.id.option3Select);
            option4Select = itemView.findViewById(R.id.option4Select);
            option = itemView.findViewById(R.id.option);
            tagsChipGroup = itemView.findViewById(R.id.tagsChipGroup);
            level = itemView.findViewById(R.id.level);
            levelProgress = itemView.findViewById(R.id.levelProgress);
            finish = itemView.findViewById(R.id.finish);
        }
    }

    /**
     * Holds the descriptive row's views: the question and answer texts plus the level, tag and
     * option views shared by every row type.
     */
    public class ViewHolderDescriptive extends RecyclerView.ViewHolder {

        TextView question, answer;
        AppCompatImageView option;
        ChipGroup tagsChipGroup;
        TextView level;
        ProgressBar levelProgress;
        TextView finish;

        public ViewHolderDescriptive(@NonNull View itemView) {
            super(itemView);
            question = itemView.findViewById(R.id.question);
            answer = itemView.findViewById(R.id.answer);
            option = itemView.findViewById(R.id.option);
            tagsChipGroup = itemView.findViewById(R.id.tagsChipGroup);
            level = itemView.findViewById(R.id.level);
            levelProgress = itemView.findViewById(R.id.levelProgress);
            finish = itemView.findViewById(R.id.finish);
        }
    }

    /**
     * Holds the highlight row's views: the highlight title and text, the book name, and a
     * background image tinted by the highlight colour code.
     */
    public class ViewHolderHighlight extends RecyclerView.ViewHolder {

        TextView highlightText, highlightBookName, note;
        AppCompatImageView option;
        ChipGroup tagsChipGroup;
        AppCompatImageView highlightTextBG;
        TextView level;
        ProgressBar levelProgress;
        TextView finish;

        public ViewHolderHighlight(@NonNull View itemView) {
            super(itemView);
            highlightText = itemView.findViewById(R.id.highlightText);
            highlightBookName = itemView.findViewById(R.id.highlightBookName);
            note = itemView.findViewById(R.id.noteText);
            option = itemView.findViewById(R.id.option);
            tagsChipGroup = itemView.findViewById(R.id.tagsChipGroup);
            // This is the image that receives the colour filter, or has it cleared, in
            // onBindViewHolder.
            highlightTextBG = itemView.findViewById(R.id.highlightTextBG);
            level = itemView.findViewById(R.id.level);
            levelProgress = itemView.findViewById(R.id.levelProgress);
            finish = itemView.findViewById(R.id.finish);
        }
    }

}
