/*
 * Lets the user pick which books, which of five highlight colors and which tags should filter
 * highlights, and returns that choice to the calling activity. init() restores the previous choice
 * from intent extras, loads highlighted books and tags from DatabaseManager, marks matching items
 * as selected and builds the book grid and tag chips. Clicks on single items or on a "select all"
 * row change the boolean flags and the selected state of the models, and each "select all"
 * checkbox is kept in step with its group. saveFilter() reads that state back into id lists and
 * flags, puts them in a result intent using the same extra keys init() reads, and finishes.
 */
package app.meltatix.madras.hozebook.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.adapter.FilterBookAdapter;
import app.meltatix.madras.hozebook.adapter.FilterTagAdapter;
import app.meltatix.madras.hozebook.interfaces.readBookOnClickListener;
import app.meltatix.madras.hozebook.models.FilterModel;
import app.meltatix.madras.hozebook.models.TagModel;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.rederbook.database.DatabaseManager;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles every click for the select-all rows, color swatches, save controls and back arrow
 * itself, so onClick tells them apart by comparing the view reference with each field.
 */
public class FilterHighlightActivity extends AppCompatActivity implements View.OnClickListener{

    AppCompatImageView back;

    RecyclerView bookRecyclerView;
    /**
     * Book models shown in the grid; FilterBookAdapter is built over this same list, so selection
     * changes made here show after notifyDataSetChanged.
     */
    List<FilterModel> bookList = new ArrayList<>();
    FilterBookAdapter filterBookAdapter;
    ChipGroup chipGroup;
    List<TagModel> tagList = new ArrayList<>();
    Typeface typeface;

    /**
     * Mirror the three "select all" checkbox icons; onClick reads them to decide whether a tap
     * selects or clears the whole group, so they must be updated whenever a single item changes.
     */
    boolean allBooksSelected = false;
    boolean allColorsSelected = false;
    boolean allTagsSelected = false;

    /**
     * Per-color selection state; each flag matches the visibility of its *SelectedParent overlay,
     * and saveFilter turns them into color ids.
     */
    boolean blueSelected = false;
    boolean greenSelected = false;
    boolean redSelected = false;
    boolean orangeSelected = false;
    boolean goldSelected = false;

    RelativeLayout selectAllTagParent;
    RelativeLayout selectAllBookParent;
    RelativeLayout selectAllColorParent;
    RelativeLayout saveFilterParent;

    /**
     * Filled from intent extras in init() to preselect items, then cleared and rebuilt from the UI
     * state in saveFilter() before being returned.
     */
    List<Integer> selectedBookIds = new ArrayList<>();
    List<Integer> selectedColorIds = new ArrayList<>();
    List<Integer> selectedTagsIds = new ArrayList<>();
    /**
     * Tag texts kept in the same order as selectedTagsIds, one per selected tag.
     */
    List<String> selectedTags = new ArrayList<>();

    /**
     * Overlays that mark a color as chosen; VISIBLE means selected and GONE means not selected.
     */
    RelativeLayout blueSelectedParent;
    RelativeLayout greenSelectedParent;
    RelativeLayout redSelectedParent;
    RelativeLayout orangeSelectedParent;
    RelativeLayout goldSelectedParent;

    RelativeLayout bookToolbarParent;
    /**
     * Tappable color swatches; each one toggles the matching flag and overlay.
     */
    ConstraintLayout blueParent;
    ConstraintLayout greenParent;
    ConstraintLayout redParent;
    ConstraintLayout orangeParent;
    ConstraintLayout goldParent;

    DatabaseManager db;

    AppCompatImageView selectAllTagImage, selectAllBookImage, selectAllColorImage;

    TextView saveFilterText;
    View divider1;

    /**
     * Defaults to true when the caller sends no "showAllBook" extra; when false, the whole book
     * section is hidden.
     */
    boolean showAllBooks = false;

    /**
     * Taken from the caller and sent back; FILTERED gates tag preselection, FILTERED_COLOR gates
     * color preselection and FILTERED_BOOK gates book preselection.
     */
    boolean FILTERED = false;
    boolean FILTERED_COLOR = false;
    boolean FILTERED_BOOK = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_highlight);

        init();
    }
    /**
     * Order matters here: the book list must be loaded before books are preselected and the
     * checkbox state computed, and the tag list must be deduplicated before ids are matched and
     * chips are built. The adapter listeners are set near the end, so they only need the lists,
     * which are already filled by then.
     */
    private void init() {

        db = new DatabaseManager(FilterHighlightActivity.this);
        typeface = Typeface.createFromAsset(getAssets(), "vazir.ttf");

        // Each list extra is optional; a missing one leaves the list empty, so nothing in that
        // group is preselected.
        if(getIntent().getIntegerArrayListExtra("bookIds") != null){
            selectedBookIds.addAll(getIntent().getIntegerArrayListExtra("bookIds"));
        }
        if(getIntent().getIntegerArrayListExtra("colorIds") != null){
            selectedColorIds.addAll(getIntent().getIntegerArrayListExtra("colorIds"));
        }
        if(getIntent().getIntegerArrayListExtra("tagIds") != null){
            selectedTagsIds.addAll(getIntent().getIntegerArrayListExtra("tagIds"));
        }
        if(getIntent().getStringArrayListExtra("tags") != null){
            selectedTags.addAll(getIntent().getStringArrayListExtra("tags"));
        }

        // The boolean extras default to "show books" and "not filtered", so starting the activity
        // with no extras shows every group with nothing selected.
        showAllBooks = getIntent().getBooleanExtra("showAllBook", true);

        FILTERED = getIntent().getBooleanExtra("filter", false);
        FILTERED_COLOR = getIntent().getBooleanExtra("filter_color", false);
        FILTERED_BOOK = getIntent().getBooleanExtra("filter_book", false);


        back = findViewById(R.id.back);
        saveFilterText = findViewById(R.id.saveFilterText);

        selectAllTagParent = findViewById(R.id.selectAllTagParent);
        selectAllColorParent = findViewById(R.id.selectAllColorParent);
        selectAllBookParent = findViewById(R.id.selectAllBookParent);

        selectAllTagImage = findViewById(R.id.selectAllTagImage);
        selectAllBookImage = findViewById(R.id.selectAllBookImage);
        selectAllColorImage = findViewById(R.id.selectAllColorImage);

        divider1 = findViewById(R.id.divider1);
        bookToolbarParent = findViewById(R.id.bookToolbarParent);




        bookRecyclerView = findViewById(R.id.bookRecyclerView);
        filterBookAdapter = new FilterBookAdapter(FilterHighlightActivity.this, bookList);
        bookRecyclerView.setAdapter(filterBookAdapter);
        bookRecyclerView.setNestedScrollingEnabled(false);
        // Four books per row, laid out right to left.
        bookRecyclerView.setLayoutManager(new GridLayoutManager(FilterHighlightActivity.this, 4));
        bookRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        bookList.clear();
        // The list is filled after the adapter was attached; the notifyDataSetChanged call further
        // down makes the grid show these rows.
        bookList.addAll(db.getHighlightedBooks());

        for (int i = 0; i< bookList.size(); i++){
            Tools.log("BOOK ID", bookList.get(i).getId()+"");
        }


        // Marks a book as selected when its id equals one of the passed ids. Integer.valueOf boxes
        // the id so it can be compared with equals, not by reference. Example: with bookIds [12,
        // 40] and books with ids 12, 33 and 40, the first and third books are selected.
        if(FILTERED_BOOK){
            Tools.log("FILTERED","onFILTERED");
            for (int i = 0; i < bookList.size(); i++){
                for(int j = 0; j < selectedBookIds.size(); j++){
                    if(Integer.valueOf(bookList.get(i).getId()).equals(selectedBookIds.get(j))){
                        bookList.get(i).setSelected(true);
                    }
                }
            }
        }
        // With an empty book list this stays true, so the "select all" box starts checked when
        // there are no highlighted books.
        boolean allBookSelected = true;
        for(int i = 0; i < bookList.size(); i++){
            if(!bookList.get(i).getSelected()){
                allBookSelected = false;
                break;
            }
        }
        if(allBookSelected){
            allBooksSelected = true;
            selectAllBookImage.setImageResource(R.drawable.checkbox_selected);
        }
        else{
            allBooksSelected = false;
            selectAllBookImage.setImageResource(R.drawable.checkbox_unselected);
        }
        filterBookAdapter.notifyDataSetChanged();

        // Only the view is hidden; the book models stay loaded, so saveFilter still reports any
        // books that were preselected.
        if(!showAllBooks){
            divider1.setVisibility(View.GONE);
            bookToolbarParent.setVisibility(View.GONE);
            bookRecyclerView.setVisibility(View.GONE);
        }


        goldParent = findViewById(R.id.goldParent);
        orangeParent = findViewById(R.id.orangeParent);
        redParent = findViewById(R.id.redParent);
        greenParent = findViewById(R.id.greenParent);
        blueParent = findViewById(R.id.blueParent);

        goldSelectedParent = findViewById(R.id.goldSelectedParent);
        orangeSelectedParent = findViewById(R.id.orangeSelectedParent);
        redSelectedParent = findViewById(R.id.redSelectedParent);
        greenSelectedParent = findViewById(R.id.greenSelectedParent);
        blueSelectedParent = findViewById(R.id.blueSelectedParent);

        // Color ids as this activity uses them: 1 orange, 2 red, 3 green, 4 blue, 5 gold.
        // saveFilter writes the same mapping back, and ids outside 1–5 are ignored.
        if(FILTERED_COLOR){
            for (int i = 0; i < selectedColorIds.size(); i++){
                if(selectedColorIds.get(i) == 4){
                    blueSelected = true;
                    blueSelectedParent.setVisibility(View.VISIBLE);
                }
                if(selectedColorIds.get(i) == 3){
                    greenSelected = true;
                    greenSelectedParent.setVisibility(View.VISIBLE);
                }
                if(selectedColorIds.get(i) == 2){
                    redSelected = true;
                    redSelectedParent.setVisibility(View.VISIBLE);
                }
                if(selectedColorIds.get(i) == 1){
                    orangeSelected = true;
                    orangeSelectedParent.setVisibility(View.VISIBLE);
                }
                if(selectedColorIds.get(i) == 5){
                    goldSelected = true;
                    goldSelectedParent.setVisibility(View.VISIBLE);
                }
            }
        }

        // The color "select all" box is checked only when all five flags were restored as true.
        if(blueSelected && greenSelected && redSelected && orangeSelected && goldSelected){
            allColorsSelected = true;
            selectAllColorImage.setImageResource(R.drawable.checkbox_selected);
        }
        else{
            allColorsSelected = false;
            selectAllColorImage.setImageResource(R.drawable.checkbox_unselected);
        }



        chipGroup = findViewById(R.id.tagChipGroup);


        tagList.clear();

        // keep only the first tag for each distinct tag text
        List<TagModel> temptagList = new ArrayList<>(db.getAllTags());
        // Example: tags (3,"a"), (7,"a"), (9,"b") become (3,"a"), (9,"b"). Only id 3 can then be
        // preselected or returned for "a", because a passed id 7 matches no kept tag.
        for(TagModel m: temptagList){

            boolean flag = true;
            for(TagModel mm: tagList){
                if(mm.getTag().equals(m.getTag())) {
                    flag = false;
                    break;
                }
            }

            if(flag){
                tagList.add(m);
            }

        }

        // Tag selection is restored only when the caller marked the filter as active.
        if(FILTERED){
            for (int i = 0; i < tagList.size(); i++){
                for(int j = 0; j < selectedTagsIds.size(); j++){
                    if(Integer.valueOf(tagList.get(i).getId()).equals(selectedTagsIds.get(j))){
                        tagList.get(i).setSelected(true);
                    }
                }
            }
        }
        // Chips are built after preselection, so each chip starts in its model's checked state.
        setTagChips(tagList);



        // As with books, an empty tag list leaves this true and the tag "select all" box starts
        // checked.
        boolean allTagSelected = true;
        for(int i = 0; i < tagList.size(); i++){
            if(!tagList.get(i).isSelected()){
                allTagSelected = false;
                break;
            }
        }
        if(allTagSelected){
            allTagsSelected = true;
            selectAllTagImage.setImageResource(R.drawable.checkbox_selected);
        }
        else{
            allTagsSelected = false;
            selectAllTagImage.setImageResource(R.drawable.checkbox_unselected);
        }

        saveFilterParent = findViewById(R.id.saveFilterParent);


        // Replaces the adapter's static listener with one that checks every book again after a
        // change and sets allBooksSelected and its checkbox to match. Because the field is static,
        // the most recently created activity's listener is the one in effect.
        FilterBookAdapter.listener = new readBookOnClickListener() {
            @Override
            public void onClick() {
                boolean allSelected = true;
                for(int i = 0; i < bookList.size(); i++){
                    if(!bookList.get(i).getSelected()){
                        allSelected = false;
                        break;
                    }
                }
                if(allSelected){
                    allBooksSelected = true;
                    selectAllBookImage.setImageResource(R.drawable.checkbox_selected);
                }
                else{
                    allBooksSelected = false;
                    selectAllBookImage.setImageResource(R.drawable.checkbox_unselected);

                }
            }
        };
        // Same recheck for tags, set on FilterTagAdapter's static listener; the chips built in
        // setTagChips do their own recheck on click.
        FilterTagAdapter.listener = new readBookOnClickListener() {
            @Override
            public void onClick() {
                boolean allTagSelected = true;
                for(int i = 0; i < tagList.size(); i++){
                    if(!tagList.get(i).isSelected()){
                        allTagSelected = false;
                        break;
                    }
                }
                if(allTagSelected){
                    allTagsSelected = true;
                    selectAllTagImage.setImageResource(R.drawable.checkbox_selected);
                }
                else{
                    allTagsSelected = false;
                    selectAllTagImage.setImageResource(R.drawable.checkbox_unselected);

                }
            }
        };


        setListeners();
    }

    /**
     * Must run after init() has looked up every view, or these calls would be made on null fields.
     */
    private void setListeners() {
        selectAllTagParent.setOnClickListener(FilterHighlightActivity.this);
        selectAllColorParent.setOnClickListener(FilterHighlightActivity.this);
        selectAllBookParent.setOnClickListener(FilterHighlightActivity.this);
        goldParent.setOnClickListener(FilterHighlightActivity.this);
        orangeParent.setOnClickListener(FilterHighlightActivity.this);
        redParent.setOnClickListener(FilterHighlightActivity.this);
        greenParent.setOnClickListener(FilterHighlightActivity.this);
        blueParent.setOnClickListener(FilterHighlightActivity.this);
        saveFilterParent.setOnClickListener(FilterHighlightActivity.this);
        back.setOnClickListener(FilterHighlightActivity.this);
        saveFilterText.setOnClickListener(FilterHighlightActivity.this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        if(v == selectAllTagParent){
            if(allTagsSelected){
                allTagsSelected = false;
                selectAllTagImage.setImageResource(R.drawable.checkbox_unselected);
                for(int i = 0; i<tagList.size(); i++){
                    tagList.get(i).setSelected(false);
                }
                // Chips are rebuilt rather than updated one by one, since each chip's look comes
                // from its model when it is created.
                setTagChips(tagList);
            }
            else{
                allTagsSelected = true;
                selectAllTagImage.setImageResource(R.drawable.checkbox_selected);
                for(int i = 0; i<tagList.size(); i++){
                    tagList.get(i).setSelected(true);
                }
                setTagChips(tagList);
            }
        }
        else if(v == selectAllColorParent){
            // Sets or clears all five flags and overlays together, so checkAllSelectedColor is not
            // needed in this branch.
            if(allColorsSelected){
                allColorsSelected = false;
                selectAllColorImage.setImageResource(R.drawable.checkbox_unselected);
                blueSelected = false;
                greenSelected = false;
                redSelected = false;
                orangeSelected = false;
                goldSelected = false;
                blueSelectedParent.setVisibility(View.GONE);
                greenSelectedParent.setVisibility(View.GONE);
                redSelectedParent.setVisibility(View.GONE);
                orangeSelectedParent.setVisibility(View.GONE);
                goldSelectedParent.setVisibility(View.GONE);
            }
            else{
                allColorsSelected = true;
                selectAllColorImage.setImageResource(R.drawable.checkbox_selected);
                blueSelected = true;
                greenSelected = true;
                redSelected = true;
                orangeSelected = true;
                goldSelected = true;
                blueSelectedParent.setVisibility(View.VISIBLE);
                greenSelectedParent.setVisibility(View.VISIBLE);
                redSelectedParent.setVisibility(View.VISIBLE);
                orangeSelectedParent.setVisibility(View.VISIBLE);
                goldSelectedParent.setVisibility(View.VISIBLE);
            }
        }
        else if(v == selectAllBookParent){
            // The adapter is notified so the grid redraws with the new selected state of each
            // book.
            if(allBooksSelected){
                allBooksSelected = false;
                selectAllBookImage.setImageResource(R.drawable.checkbox_unselected);
                for(int i = 0; i<bookList.size(); i++){
                    bookList.get(i).setSelected(false);
                }
                filterBookAdapter.notifyDataSetChanged();
            }
            else{
                allBooksSelected = true;
                selectAllBookImage.setImageResource(R.drawable.checkbox_selected);
                for(int i = 0; i<bookList.size(); i++){
                    bookList.get(i).setSelected(true);
                }
                filterBookAdapter.notifyDataSetChanged();
            }
        }
        else if(v == blueParent){
            if(blueSelected){
                blueSelected = false;
                blueSelectedParent.setVisibility(View.GONE);
            }
            else{
                blueSelected = true;
                blueSelectedParent.setVisibility(View.VISIBLE);
            }
            checkAllSelectedColor();
        }
        else if(v == greenParent){
            if(greenSelected){
                greenSelected = false;
                greenSelectedParent.setVisibility(View.GONE);
            }
            else{
                greenSelected = true;
                greenSelectedParent.setVisibility(View.VISIBLE);
            }
            checkAllSelectedColor();
        }
        else if(v == redParent){
            if(redSelected){
                redSelected = false;
                redSelectedParent.setVisibility(View.GONE);
            }
            else{
                redSelected = true;
                redSelectedParent.setVisibility(View.VISIBLE);
            }
            checkAllSelectedColor();
        }
        else if(v == orangeParent){
            if(orangeSelected){
                orangeSelected = false;
                orangeSelectedParent.setVisibility(View.GONE);
            }
            else{
                orangeSelected = true;
                orangeSelectedParent.setVisibility(View.VISIBLE);
            }
            checkAllSelectedColor();
        }
        else if(v == goldParent){
            if(goldSelected){
                goldSelected = false;
                goldSelectedParent.setVisibility(View.GONE);
            }
            else{
                goldSelected = true;
                goldSelectedParent.setVisibility(View.VISIBLE);
            }
            checkAllSelectedColor();
        }
        else if(v == saveFilterParent){
            saveFilter();
        }
        else if(v == saveFilterText){
            saveFilter();
        }
        else if(v == back){
            finish();
        }
    }

    /**
     * Sets allColorsSelected and its icon only from the five flags; called after each tap on a
     * single color.
     */
    private void checkAllSelectedColor() {
        if(blueSelected && greenSelected && redSelected && orangeSelected && goldSelected){
            allColorsSelected = true;
            selectAllColorImage.setImageResource(R.drawable.checkbox_selected);
        }
        else{
            allColorsSelected = false;
            selectAllColorImage.setImageResource(R.drawable.checkbox_unselected);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
    /**
     * Builds the result from the current UI state, not from what was passed in. The casts to
     * ArrayList hold because every list field is created as an ArrayList.
     */
    private void saveFilter() {
        Intent intent = new Intent();
        // The lists still hold the incoming ids, so they are cleared first; otherwise deselected
        // items would still be returned and items kept selected would appear twice.
        selectedBookIds.clear();
        selectedColorIds.clear();
        selectedTagsIds.clear();
        selectedTags.clear();

        for(int i = 0; i < bookList.size(); i++){
            if(bookList.get(i).getSelected()){
                selectedBookIds.add(Integer.valueOf(bookList.get(i).getId()));
            }
        }
        // Colors are added in the order 4, 3, 1, 2, 5, not in id order. Example: blue and red
        // selected gives colorIds [4, 2].
        if(blueSelected){
            selectedColorIds.add(4);
        }
        if(greenSelected){
            selectedColorIds.add(3);
        }
        if(orangeSelected){
            selectedColorIds.add(1);
        }
        if(redSelected){
            selectedColorIds.add(2);
        }
        if(goldSelected){
            selectedColorIds.add(5);
        }

        for(int i = 0; i < tagList.size(); i++){
            if(tagList.get(i).isSelected()){
                selectedTagsIds.add(tagList.get(i).getId());
                selectedTags.add(tagList.get(i).getTag());

            }
        }

        // The filter counts as active if any group has a selection. With nothing selected, all
        // three flags are false and the caller receives empty lists.
        FILTERED = !selectedTags.isEmpty() || !selectedColorIds.isEmpty() || !selectedBookIds.isEmpty();

        FILTERED_COLOR = !selectedColorIds.isEmpty();

        FILTERED_BOOK = !selectedBookIds.isEmpty();


        // The keys match the ones init() reads, so passing this result back when starting the
        // activity again restores the same selection.
        intent.putIntegerArrayListExtra("bookIds", (ArrayList<Integer>) selectedBookIds);
        intent.putIntegerArrayListExtra("colorIds", (ArrayList<Integer>) selectedColorIds);
        intent.putIntegerArrayListExtra("tagIds", (ArrayList<Integer>) selectedTagsIds);
        intent.putStringArrayListExtra("tags", (ArrayList<String>) selectedTags);
        intent.putExtra("filter", FILTERED);
        intent.putExtra("filter_color", FILTERED_COLOR);
        intent.putExtra("filter_book", FILTERED_BOOK);

        // RESULT_OK is set only on this path.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    FilterTagAdapter filterTagAdapter;
    /**
     * Rebuilds one chip per tag model in list order. Each chip's listeners hold on to its own
     * model, so toggling a chip changes tagList directly.
     */
    private void setTagChips(List<TagModel> tagModels){
        // Clears the old chips first so that repeated calls from the select-all branch do not add
        // duplicates.
        chipGroup.removeAllViews();

        for (TagModel model: tagModels) {
            Chip chip = new Chip(FilterHighlightActivity.this);
            chip.setText(model.getTag());
            chip.setCheckable(true);
            // The checked state is set before the change listener is attached, so this first
            // setChecked does not write back to the model.
            chip.setChecked(model.isSelected());
            chip.setCheckedIconVisible(false);
            chip.setTypeface(typeface);
            chip.setTextColor(model.isSelected() ? getResources().getColor(R.color.white) : getResources().getColor(R.color.black));
            chip.setChipBackgroundColorResource(model.isSelected() ? R.color.green : R.color.mtrl_chip_background_color);
            chipGroup.addView(chip);
            // Keeps the model and the chip's colors in step: green with white text when checked,
            // the default chip background with black text when not.
            chip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked) {
                        chip.setChipBackgroundColorResource(R.color.green);
                        chip.setTextColor(getResources().getColor(R.color.white));
                        model.setSelected(true);
                    }
                    else{
                        chip.setChipBackgroundColorResource(R.color.mtrl_chip_background_color);
                        chip.setTextColor(getResources().getColor(R.color.black));
                        model.setSelected(false);
                    }
                }
            });
            // Clicking a CompoundButton toggles it, which runs the checked-change listener above,
            // before click listeners run, so the models already show the new state when this loop
            // checks whether every tag is selected.
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean allTagSelected = true;
                    for(int i = 0; i < tagModels.size(); i++){
                        if(!tagModels.get(i).isSelected()){
                            allTagSelected = false;
                            break;
                        }
                    }
                    if(allTagSelected){
                        allTagsSelected = true;
                        selectAllTagImage.setImageResource(R.drawable.checkbox_selected);
                    }
                    else{
                        allTagsSelected = false;
                        selectAllTagImage.setImageResource(R.drawable.checkbox_unselected);
                    }
                }
            });
        }
    }
}
