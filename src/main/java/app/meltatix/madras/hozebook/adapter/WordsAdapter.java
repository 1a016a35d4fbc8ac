/*
 * Lists dictionary words with their source, target and translation direction, and lets the user
 * select several. A long-press always toggles a word's selected flag, while a plain tap toggles
 * only while the static enableMultiSelect is true, so a long-press is what starts selection.
 * Selection lives on the Word objects and shows as the row background. The option icon hands its
 * word to the WordAdapterListener. enableMultiSelect and enableListener are static, so every
 * instance and any other class share them.
 */
package app.meltatix.madras.hozebook.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.interfaces.EnableMultiSelectListener;
import app.meltatix.madras.hozebook.interfaces.WordAdapterListener;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.models.Word;

import java.util.List;

public class WordsAdapter extends RecyclerView.Adapter<WordsAdapter.ViewHolder> {

    private static final String TAG = "WordsAdapter";


    private WordAdapterListener wordAdapterListener;
    private List<Word> wordList;
    private AppCompatActivity context;
    /**
     * Set to true by checkMultiSelect once any word is selected; nothing in this class sets it
     * back to false.
     */
    public static boolean enableMultiSelect = false;

    /**
     * Static, so one listener serves all instances; checkMultiSelect skips the call while it is
     * null.
     */
    public static EnableMultiSelectListener enableListener;

    public WordsAdapter(AppCompatActivity context, List<Word> wordList,WordAdapterListener wordAdapterListener) {
        this.context = context;
        this.wordList = wordList;
        this.wordAdapterListener = wordAdapterListener;
    }

    /**
     * Swaps in a new list and rebinds every row; null is accepted because getItemCount then
     * reports 0.
     */
    public void setWordList(List<Word> wordList) {
        this.wordList = wordList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_words, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        holder.source.setText(wordList.get(position).getSource());
        holder.target.setText(wordList.get(position).getTarget());

        Tools.log(TAG, "onBindViewHolder: " + wordList.get(position).getTranslate());

        // Maps the direction code to its label. Any code other than "fa-ar" or "ar-ar" falls to
        // the default and shows the ar-fa label.
        switch (wordList.get(position).getTranslate()) {
            case "ar-fa":
            default:
                holder.translate.setText(context.getResources().getString(R.string.ArToFa));
                break;
            case "fa-ar":
                holder.translate.setText(context.getResources().getString(R.string.FaToAr));
                break;
            case "ar-ar":
                holder.translate.setText(context.getResources().getString(R.string.ArToAr));
                break;
        }

        // Rows are recycled, so both branches set the background; otherwise a reused row would
        // keep an old highlight.
        if (wordList.get(position).isSelected())
            holder.mainParent.setBackgroundResource(R.color.colorSelected);
        else
            holder.mainParent.setBackgroundResource(R.color.transparent);

        holder.option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordAdapterListener.onClick(wordList.get(position));
            }
        });


        holder.mainParent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Toggles whatever the mode is, then updates the multi-select state and redraws
                // only this row. Returning true consumes the long-press, so the click listener
                // does not also fire and toggle the word back.
                wordList.get(position).setSelected(!wordList.get(position).isSelected());
                checkMultiSelect();
                notifyItemChanged(position);
                return true;
            }
        });

        holder.mainParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside multi-select mode a plain tap does nothing here; only the option icon
                // reacts.
                if (WordsAdapter.enableMultiSelect) {
                    wordList.get(position).setSelected(!wordList.get(position).isSelected());
                    checkMultiSelect();
                    notifyItemChanged(position);
                }
            }
        });

    }

    /**
     * Scans for the first selected word and sets enableMultiSelect only if one is found. The
     * listener is called with true whenever it exists, even when no word is selected. For example,
     * deselecting the last word leaves the flag true and still sends true.
     */
    private void checkMultiSelect() {
        boolean selected = false;
        for (int i = 0; i < wordList.size(); i++) {
            if (wordList.get(i).isSelected()) {
                selected = true;
                break;
            }
        }


        if (selected)
            enableMultiSelect = true;

        if (enableListener != null)
            enableListener.enable(true);
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so setWordList(null) leaves an empty view instead of
        // failing here.
        return wordList == null ? 0 : wordList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView source, target, translate;
        ImageView option;
        ConstraintLayout mainParent;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            source = itemView.findViewById(R.id.sourceWord);
            target = itemView.findViewById(R.id.targetWord);
            option = itemView.findViewById(R.id.option);
            translate = itemView.findViewById(R.id.translate);
            mainParent = itemView.findViewById(R.id.mainParent);
        }
    }
}
