/*
 * Tells DiffUtil how to compare two lists of highlights so the highlights list can animate only
 * the rows that changed. Rows match by highlight id and count as unchanged when their note text is
 * equal.
 */
package app.meltatix.madras.hozebook.adapter;

import androidx.recyclerview.widget.DiffUtil;

import app.meltatix.madras.hozebook.models.HighlightModel;

import java.util.List;

public class HighlightsDiffUtilCallback extends DiffUtil.Callback{

    private List<HighlightModel> oldHighlights;
    private List<HighlightModel> newHighlights;

    public HighlightsDiffUtilCallback(List<HighlightModel> oldHighlights,List<HighlightModel> newHighlights){
        this.oldHighlights = oldHighlights;
        this.newHighlights = newHighlights;
    }

    @Override
    public int getOldListSize() {
        // A null list counts as empty, so diffing against null reports every row as inserted or
        // removed.
        return oldHighlights == null ? 0:oldHighlights.size();
    }

    @Override
    public int getNewListSize() {
        return newHighlights == null ? 0:newHighlights.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldHighlights.get(oldItemPosition).getHighlightId() == newHighlights.get(newItemPosition).getHighlightId();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Only the note text is compared, so an item with the same id and note is not reported as
        // changed even if its other fields differ.
        return oldHighlights.get(oldItemPosition).getNoteText().equals(newHighlights.get(newItemPosition).getNoteText());
    }
}
