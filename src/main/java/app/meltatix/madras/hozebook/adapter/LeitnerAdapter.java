/*
 * Renders a list of Leitner review cards in a RecyclerView, choosing one of four row layouts from
 * the ordinal of each item's Leitner type. getItemViewType supplies that ordinal to
 * onCreateViewHolder, which inflates the matching layout and holder, and onBindViewHolder casts
 * the holder back by the same ordinal before filling it. Every card shows its tags, review count
 * and level, while highlight, test and descriptive cards treat the item's answer string as a
 * numeric id and load their content through the DatabaseManager. Hidden answers are revealed by a
 * tap, and a multiple-choice tap writes the chosen option number back into the Leitner item of the
 * shared list.
 */
package app.meltatix.madras.hozebook.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.models.TestModel;
import app.meltatix.madras.models.Leitner;
import app.meltatix.madras.models.LeitnerTag;
import app.meltatix.madras.rederbook.database.DatabaseManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the caller's list by reference, so the option number stored on an item when a test option
 * is tapped is seen by whoever owns that list.
 */
public class LeitnerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "LeitnerAdapter";
    Context context;
    List<Leitner> list;
    /**
     * Created once per adapter from the given context and queried on every bind of a highlight,
     * test or descriptive row.
     */
    DatabaseManager db;

    public LeitnerAdapter(Context c, List<Leitner> list) {
        this.context = c;
        this.list = list;
        db = new DatabaseManager(c);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view;
        // The view type is the enum ordinal from getItemViewType: 0 word, 1 highlight, 2
        // multiple-choice test, 3 descriptive; any other value gets the word layout.
        switch (i) {
            case 0:
                // attachToRoot is false because the RecyclerView attaches the row itself; the
                // parent is passed only so the layout parameters are resolved.
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_word_leitner, viewGroup, false);
                return new ViewHolderWord(view);
            case 1:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_highlight_leitner, viewGroup, false);
                return new ViewHolderHighlight(view);
            case 2:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_multiplechoice_leitner, viewGroup, false);
                return new ViewHolderTest(view);
            case 3:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_descriptive_leitner, viewGroup, false);
                return new ViewHolderDescriptive(view);
            default:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_word_leitner, viewGroup, false);
                return new ViewHolderWord(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Each branch asks getItemViewType again so the cast below matches the holder type that
        // onCreateViewHolder built for the same ordinal.
        if (getItemViewType(position) == 0) {
            ViewHolderWord holderWord = (ViewHolderWord) viewHolder;
            // Only the word row also hides the tag line when the tags string is empty; the other
            // three rows test for null alone.
            if (list.get(position).getTags() == null || list.get(position).getTags().isEmpty()){
                holderWord.tags.setVisibility(View.GONE);
            }else {
                holderWord.tags.setText(getTagsString(position));
                holderWord.tags.setVisibility(View.VISIBLE);
            }
            // The review count is placed into the format pattern taken from the string resource.
            holderWord.reviewCount.setText(String.format(context.getResources().getString(R.string.leitner_review_count), list.get(position).getReviewCount()));
            holderWord.level.setText(String.valueOf(list.get(position).getLevel()));
            // Level is treated as out of 5 and scaled to percent, e.g. level 3 gives 3 / 5.0 * 100
            // = 60 and level 5 fills the bar.
            holderWord.levelProgress.setProgress((int) ((list.get(position).getLevel() * 1.0 / 5.0) * 100));
            holderWord.word.setText(list.get(position).getQuestion());
            holderWord.translate.setText(list.get(position).getAnswer());
            // The translation is hidden and its reveal button shown again on every bind, because a
            // recycled holder may still show the translation revealed for an earlier item.
            holderWord.translate.setVisibility(View.GONE);
            holderWord.showTranslate.setVisibility(View.VISIBLE);
            // Tapping swaps the reveal button for the translation; nothing hides it again until
            // the row is rebound.
            holderWord.showTranslate.setOnClickListener(v -> {
                holderWord.showTranslate.setVisibility(View.GONE);
                holderWord.translate.setVisibility(View.VISIBLE);
            });
        } else if (getItemViewType(position) == 1) {
            ViewHolderHighlight holderHighlight = (ViewHolderHighlight) viewHolder;
            if (list.get(position).getTags() == null){
                holderHighlight.tags.setVisibility(View.GONE);
            }else {
                holderHighlight.tags.setText(getTagsString(position));
                holderHighlight.tags.setVisibility(View.VISIBLE);
            }
            holderHighlight.reviewCount.setText(String.format(context.getResources().getString(R.string.leitner_review_count), list.get(position).getReviewCount()));
            holderHighlight.level.setText(String.valueOf(list.get(position).getLevel()));
            holderHighlight.levelProgress.setProgress((int) ((list.get(position).getLevel() * 1.0 / 5.0) * 100));
            // For highlight items the answer field holds a highlight id; it is parsed and looked
            // up here for the title and again below for the note text.
            holderHighlight.highlightText.setText(db.getHighlightById(Integer.parseInt(list.get(position).getAnswer())).highlight_title);
            // The book name comes from a separate lookup by the item's book id.
            holderHighlight.highlightBookName.setText(db.getBook(list.get(position).getBookId()).getName());
            holderHighlight.note.setText(db.getHighlightById(Integer.parseInt(list.get(position).getAnswer())).highlight_text);
            // The note starts hidden on each bind for the same recycling reason as the word row.
            holderHighlight.note.setVisibility(View.GONE);
            holderHighlight.showNote.setVisibility(View.VISIBLE);
            holderHighlight.showNote.setOnClickListener(v -> {
                holderHighlight.note.setVisibility(View.VISIBLE);
                holderHighlight.showNote.setVisibility(View.GONE);
            });
        } else if (getItemViewType(position) == 2) {
            ViewHolderTest holderTest = (ViewHolderTest) viewHolder;
            if (list.get(position).getTags() == null){
                holderTest.tags.setVisibility(View.GONE);
            }else {
                holderTest.tags.setText(getTagsString(position));
                holderTest.tags.setVisibility(View.VISIBLE);
            }
            holderTest.reviewCount.setText(String.format(context.getResources().getString(R.string.leitner_review_count), list.get(position).getReviewCount()));
            holderTest.level.setText(String.valueOf(list.get(position).getLevel()));
            holderTest.levelProgress.setProgress((int) ((list.get(position).getLevel() * 1.0 / 5.0) * 100));
            // For test items the answer field holds the id of a multiple-choice test; when it is
            // null the rest of this block is skipped.
            if (list.get(position).getAnswer() != null) {
                Log.d(TAG, "onBindViewHolder: " + Integer.parseInt(list.get(position).getAnswer()));

                TestModel testModel = db.getTest(Integer.parseInt(list.get(position).getAnswer()));

                // When no test is found the question and option texts are not set, but the reveal
                // button, option borders and listeners below are still applied.
                if (testModel != null) {
                    holderTest.question.setText(testModel.getQuestionText());
                    holderTest.option1Answer.setText(testModel.getOption1());
                    holderTest.option2Answer.setText(testModel.getOption2());
                    holderTest.option3Answer.setText(testModel.getOption3());
                    holderTest.option4Answer.setText(testModel.getOption4());
                }
                // Reset the reveal button, option borders and correct-answer marks, because
                // holders are reused across items and may carry a previous selection or reveal.
                holderTest.showAnswer.setVisibility(View.VISIBLE);
                holderTest.option1.setBackgroundResource(R.drawable.stroke_bg);
                holderTest.option2.setBackgroundResource(R.drawable.stroke_bg);
                holderTest.option3.setBackgroundResource(R.drawable.stroke_bg);
                holderTest.option4.setBackgroundResource(R.drawable.stroke_bg);
                holderTest.option4Select.setVisibility(View.GONE);
                holderTest.option1Select.setVisibility(View.GONE);
                holderTest.option2Select.setVisibility(View.GONE);
                holderTest.option3Select.setVisibility(View.GONE);

                // Each option tap records its number, 1 to 4, on the Leitner item and highlights
                // only that option; tapping another option moves the highlight and overwrites the
                // stored number.
                holderTest.option1.setOnClickListener(v -> {
                    list.get(position).setTestUserAnswerPosition(1);
                    holderTest.option1.setBackgroundResource(R.drawable.options_selected_test_bg);
                    holderTest.option2.setBackgroundResource(R.drawable.stroke_bg);
                    holderTest.option3.setBackgroundResource(R.drawable.stroke_bg);
                    holderTest.option4.setBackgroundResource(R.drawable.stroke_bg);
                });
                holderTest.option2.setOnClickListener(v -> {
                    list.get(position).setTestUserAnswerPosition(2);
                    holderTest.option2.setBackgroundResource(R.drawable.options_selected_test_bg);
                    holderTest.option1.setBackgroundResource(R.drawable.stroke_bg);
                    holderTest.option3.setBackgroundResource(R.drawable.stroke_bg);
                    holderTest.option4.setBackgroundResource(R.drawable.stroke_bg);
                });
                holderTest.option3.setOnClickListener(v -> {
                    list.get(position).setTestUserAnswerPosition(3);
                    holderTest.option3.setBackgroundResource(R.drawable.options_selected_test_bg);
                    holderTest.option2.setBackgroundResource(R.drawable.stroke_bg);
                    holderTest.option1.setBackgroundResource(R.drawable.stroke_bg);
                    holderTest.option4.setBackgroundResource(R.drawable.stroke_bg);
                });
                holderTest.option4.setOnClickListener(v -> {
                    list.get(position).setTestUserAnswerPosition(4);
                    holderTest.option4.setBackgroundResource(R.drawable.options_selected_test_bg);
                    holderTest.option2.setBackgroundResource(R.drawable.stroke_bg);
                    holderTest.option3.setBackgroundResource(R.drawable.stroke_bg);
                    holderTest.option1.setBackgroundResource(R.drawable.stroke_bg);
                });
                // Shows the mark next to the test's correct option only, hides the other three
                // marks, then removes the button; a correct position outside 1 to 4 marks nothing.
                holderTest.showAnswer.setOnClickListener(v -> {
                    // a missing test has no correct option to reveal
                    int correctPosition = testModel != null ? testModel.getCorrectPosition() : 0;
                    switch (correctPosition) {
                        case 1:
                            holderTest.option1Select.setVisibility(View.VISIBLE);
                            holderTest.option2Select.setVisibility(View.GONE);
                            holderTest.option3Select.setVisibility(View.GONE);
                            holderTest.option4Select.setVisibility(View.GONE);
                            break;
                        case 2:
                            holderTest.option2Select.setVisibility(View.VISIBLE);
                            holderTest.option1Select.setVisibility(View.GONE);
                            holderTest.option3Select.setVisibility(View.GONE);
                            holderTest.option4Select.setVisibility(View.GONE);
                            break;
                        case 3:
                            holderTest.option3Select.setVisibility(View.VISIBLE);
                            holderTest.option1Select.setVisibility(View.GONE);
                            holderTest.option2Select.setVisibility(View.GONE);
                            holderTest.option4Select.setVisibility(View.GONE);
                            break;
                        case 4:
                            holderTest.option4Select.setVisibility(View.VISIBLE);
                            holderTest.option1Select.setVisibility(View.GONE);
                            holderTest.option2Select.setVisibility(View.GONE);
                            holderTest.option3Select.setVisibility(View.GONE);
                            break;
                    }
                    holderTest.showAnswer.setVisibility(View.GONE);
                });

            }
        } else {
            // Ordinal 3, the descriptive type, reaches this branch.
            ViewHolderDescriptive holderDescriptive = (ViewHolderDescriptive) viewHolder;
            if (list.get(position).getTags() == null){
                holderDescriptive.tags.setVisibility(View.GONE);
            }else {
                holderDescriptive.tags.setText(getTagsString(position));
                holderDescriptive.tags.setVisibility(View.VISIBLE);
            }
            holderDescriptive.reviewCount.setText(String.format(context.getResources().getString(R.string.leitner_review_count), list.get(position).getReviewCount()));
            holderDescriptive.level.setText(String.valueOf(list.get(position).getLevel()));
            holderDescriptive.levelProgress.setProgress((int) ((list.get(position).getLevel() * 1.0 / 5.0) * 100));
            // The answer field holds a descriptive test id, looked up once for the question text
            // and again for the answer text.
            holderDescriptive.question.setText(db.getDescriptiveTest(Integer.parseInt(list.get(position).getAnswer())).getQuestionText());
            holderDescriptive.answer.setText(db.getDescriptiveTest(Integer.parseInt(list.get(position).getAnswer())).getAnswerText());
            // The answer starts hidden on each bind and is shown only after the reveal tap below.
            holderDescriptive.answer.setVisibility(View.GONE);
            holderDescriptive.showAnswer.setVisibility(View.VISIBLE);
            holderDescriptive.showAnswer.setOnClickListener(v -> {
                holderDescriptive.showAnswer.setVisibility(View.GONE);
                holderDescriptive.answer.setVisibility(View.VISIBLE);
            });
        }
    }

    /**
     * Parses the item's tags JSON into LeitnerTag objects with Gson and joins their tag values
     * with '/', e.g. tags a, b and c give "a/b/c". A null parse result or an empty list returns an
     * empty string, since the joined text is only taken on the last loop pass.
     */
    private String getTagsString(int position){
        // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
        // builds LeitnerTag objects rather than untyped maps.
        Type type = new TypeToken<ArrayList<LeitnerTag>>(){}.getType();
        List<LeitnerTag> tagList = new Gson().fromJson(list.get(position).getTags(), type);
        StringBuilder tagsStringBuilder = new StringBuilder();
        String tags = "";
        if (tagList != null){
            for (int i = 0 ; i < tagList.size() ; i++){
                tagsStringBuilder.append(tagList.get(i).getTag());
                // The separator goes only between tags, so a single tag yields just its own text.
                if (i != tagList.size() - 1){
                    tagsStringBuilder.append('/');
                }
                if (i == tagList.size() - 1){
                    tags = tagsStringBuilder.toString();
                }
            }
        }
        return tags;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the enum ordinal ties view types to the declaration order of the Leitner type
        // constants; reordering that enum changes which layout each item gets.
        return list.get(position).getLeitnerType().ordinal();
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the word row's views, looked up once when the holder is created so every later bind
     * reuses them.
     */
    public class ViewHolderWord extends RecyclerView.ViewHolder {
        TextView tags, reviewCount, level, word, showTranslate, translate;
        ProgressBar levelProgress;

        public ViewHolderWord(View v) {
            super(v);
            tags = v.findViewById(R.id.tags);
            reviewCount = v.findViewById(R.id.reviewCount);
            level = v.findViewById(R.id.level);
            word = v.findViewById(R.id.word);
            showTranslate = v.findViewById(R.id.showTranslate);
            translate = v.findViewById(R.id.translate);
            levelProgress = v.findViewById(R.id.levelProgress);
        }
    }

    /**
     * Holds the highlight row's views, including the hidden note and its reveal button.
     */
    public class ViewHolderHighlight extends RecyclerView.ViewHolder {
        TextView tags, reviewCount, level, highlightText, highlightBookName, note, showNote;
        ProgressBar levelProgress;

        public ViewHolderHighlight(View v) {
            super(v);
            tags = v.findViewById(R.id.tags);
            reviewCount = v.findViewById(R.id.reviewCount);
            level = v.findViewById(R.id.level);
            highlightText = v.findViewById(R.id.highlightText);
            highlightBookName = v.findViewById(R.id.highlightBookName);
            note = v.findViewById(R.id.note);
            showNote = v.findViewById(R.id.showNote);
            levelProgress = v.findViewById(R.id.levelProgress);
        }
    }

    /**
     * Holds the multiple-choice row's views: each option is a container whose background marks the
     * user's pick, a text for its answer, and an image that marks the correct option.
     */
    public class ViewHolderTest extends RecyclerView.ViewHolder {
        TextView tags, reviewCount, level, question, showAnswer, option1Answer, option2Answer, option3Answer, option4Answer;
        ProgressBar levelProgress;
        AppCompatImageView option1Select, option2Select, option3Select, option4Select;
        ConstraintLayout option1, option2, option3, option4;

        public ViewHolderTest(View v) {
            super(v);
            tags = v.findViewById(R.id.tags);
            reviewCount = v.findViewById(R.id.reviewCount);
            level = v.findViewById(R.id.level);
            question = v.findViewById(R.id.question);
            showAnswer = v.findViewById(R.id.showAnswer);
            levelProgress = v.findViewById(R.id.levelProgress);
            option1Select = v.findViewById(R.id.option1Select);
            option2Select = v.findViewById(R.id.option2Select);
            option3Select = v.findViewById(R.id.option3Select);
            option4Select = v.findViewById(R.id.option4Select);
            option1 = v.findViewById(R.id.option1);
            option2 = v.findViewById(R.id.option2);
            option3 = v.findViewById(R.id.option3);
            option4 = v.findViewById(R.id.option4);
            option1Answer = v.findViewById(R.id.option1Answer);
            option2Answer = v.findViewById(R.id.option2Answer);
            option3Answer = v.findViewById(R.id.option3Answer);
            option4Answer = v.findViewById(R.id.option4Answer);
        }
    }

    /**
     * Holds the descriptive row's views, with the answer text hidden behind the reveal button.
     */
    public class ViewHolderDescriptive extends RecyclerView.ViewHolder {
        TextView tags, reviewCount, level, question, showAnswer, answer;
        ProgressBar levelProgress;

        public ViewHolderDescriptive(View v) {
            super(v);
            tags = v.findViewById(R.id.tags);
            reviewCount = v.findViewById(R.id.reviewCount);
            level = v.findViewById(R.id.level);
            question = v.findViewById(R.id.question);
            showAnswer = v.findViewById(R.id.showAnswer);
            answer = v.findViewById(R.id.answer);
            levelProgress = v.findViewById(R.id.levelProgress);
        }
    }

}
