/*
 * Lets the user edit or create a highlight's note, color and tags, and optionally add it to a
 * Leitner review list. init reads the highlight from Intent extras, fills the static tagList from
 * its JSON tags and builds chips from it. onResume rebuilds the chips from that same list, which
 * is public and static, so it outlives this screen. The save button either updates the stored
 * highlight and its sync flag, or inserts a new highlight under a generated id. The Leitner button
 * may run save first with shouldFinish false so the activity stays open, then stores the entry
 * locally or posts it to the server.
 */
package app.meltatix.madras.hozebook.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.models.TagModel;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.models.Leitner;
import app.meltatix.madras.models.enums.LeitnerType;
import app.meltatix.madras.rederbook.activitys.AddTagsActivity;
import app.meltatix.madras.rederbook.adapter.ReadBookAdapter;
import app.meltatix.madras.rederbook.database.DatabaseManager;
import app.meltatix.madras.rederbook.models.Highlight;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import views.ScrollViewExt;

public class EditHighlightActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * 1 when the intent's "sharh" extra is true, else 0; only passed into a newly created
     * Highlight, never into an update.
     */
    private int sharh=0;
    Typeface typeface;
    RelativeLayout saveChangeParent, parent;
    AppCompatImageView
            back,
            highlightTextBG,
            addToLeitner,
            orangeSelectedImage,
            redSelectedImage,
            greenSelectedImage,
            blueSelectedImage;
    ConstraintLayout
            orangeParent,
            redParent,
            greenParent,
            blueParent;

    AppCompatEditText noteText;
    TextView addTagText,highlightText;
    /**
     * Color code chosen on screen, 1 orange to 4 blue. It starts as the intent's color (5 for
     * gold, -1 when absent) and is the value save writes.
     */
    private int newHihglightColor;
    /**
     * Shared static tag list that the chips mirror; it is cleared in init, by the back icon and by
     * the back button, and read again in onResume.
     */
    public static List<TagModel> tagList = new ArrayList<>();
    DatabaseManager db;
    ChipGroup chipGroup;
    /**
     * Highlight id; -1 means a new highlight, and saving one replaces it with the generated id.
     */
    int hId;
    int bookId;
    String hNote;
    String hText;
    String hTags;
    ScrollViewExt mainParent;
    /**
     * When false, a successful save leaves the activity open; the Leitner flow turns it off so it
     * can keep working after saving.
     */
    boolean shouldFinish = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_highlight);
        // The status bar color can only be set from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        // From API 26 the navigation bar is transparent with dark icons; the light navigation bar
        // flag needs that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            getWindow().getDecorView().setSystemUiVisibility(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                            | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            );
        }
        init();
    }

    private void init()
    {
        back = findViewById(R.id.back);
        mainParent = findViewById(R.id.mainParent);
        saveChangeParent=findViewById(R.id.saveChangeParent);
        addTagText=findViewById(R.id.addTagText);
        parent=findViewById(R.id.parent);
        orangeParent=findViewById(R.id.orangeParent);
        redParent=findViewById(R.id.redParent);
        greenParent=findViewById(R.id.greenParent);
        blueParent=findViewById(R.id.blueParent);
        orangeSelectedImage=findViewById(R.id.orangeSelectedImage);
        redSelectedImage=findViewById(R.id.redSelectedImage);
        greenSelectedImage=findViewById(R.id.greenSelectedImage);
        blueSelectedImage=findViewById(R.id.blueSelectedImage);
        highlightTextBG=findViewById(R.id.highlightTextBG);
        highlightText=findViewById(R.id.highlightText);
        noteText = findViewById(R.id.noteText);
        chipGroup = findViewById(R.id.chip_group);
        addToLeitner = findViewById(R.id.addToLeitner);
        typeface = Typeface.createFromAsset(getAssets(),"vazir.ttf");
        db = new DatabaseManager(this);

        // A missing "sharh" extra counts as false.
        if (getIntent().getBooleanExtra("sharh", false)) {
            sharh = 1;
        } else {
            sharh = 0;
        }
        // open the keyboard for the note
        noteText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) EditHighlightActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        // Defaults of -1 mark missing color and id extras; a -1 id sends save to the insert
        // branch.
        int defualtColor=getIntent().getIntExtra("highightColor",-1);
        hId=getIntent().getIntExtra("highightId",-1);
        bookId=getIntent().getIntExtra("bookId", 0);
        hText=getIntent().getStringExtra("highightText");
        hNote=getIntent().getStringExtra("highightNote");
        hTags=getIntent().getStringExtra("highightTags");
        newHihglightColor=defualtColor;

        Tools.log("AminEditH",defualtColor+" "+hNote+" "+hTags+" "+hText+" ");
        final Gson gson = new Gson();
        // The TypeToken gives Gson the generic ArrayList<String> type, which a plain class literal
        // would lose; the save handler reuses the same type.
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        ArrayList<String> tags = new ArrayList<>();
        // hTags is a JSON string array. For example ["law","exam"] becomes two selected TagModels;
        // with no extra the list stays empty.
        if (hTags!=null)
            tags.addAll(gson.fromJson(hTags, type));

        // The static list may still hold tags from an earlier screen, so it is emptied before this
        // highlight's tags are loaded.
        tagList.clear();
        Tools.log("AminListSizeH",tags.size()+"");
        for (String s:tags)
        {
            TagModel tagModel=new TagModel();
            tagModel.setSelected(true);
            tagModel.setTag(s);
            tagList.add(tagModel);
        }
        updateChipGroup();

        // 1 orange, 2 red, 3 green, 4 blue, 5 gold
        switch (defualtColor)
        {
            // Gold (5) has no picker on this screen, so every selection mark is hidden while the
            // preview is still tinted gold. Any other value, such as -1, matches no case and
            // leaves the views as laid out.
            case 5:
                greenSelectedImage.setVisibility(View.GONE);
                blueSelectedImage.setVisibility(View.GONE);
                redSelectedImage.setVisibility(View.GONE);
                orangeSelectedImage.setVisibility(View.GONE);
                highlightTextBG.setColorFilter(getResources().getColor(R.color.colorGoldHighlight));
                break;
            case 1:
                greenSelectedImage.setVisibility(View.GONE);
                blueSelectedImage.setVisibility(View.GONE);
                redSelectedImage.setVisibility(View.GONE);
                orangeSelectedImage.setVisibility(View.VISIBLE);
                highlightTextBG.setColorFilter(getResources().getColor(R.color.colorOrangeHighlight));
                break;
            case 2:
                greenSelectedImage.setVisibility(View.GONE);
                blueSelectedImage.setVisibility(View.GONE);
                redSelectedImage.setVisibility(View.VISIBLE);
                orangeSelectedImage.setVisibility(View.GONE);
                highlightTextBG.setColorFilter(getResources().getColor(R.color.colorRedHighlight));
                break;
            case 3:
                greenSelectedImage.setVisibility(View.VISIBLE);
                blueSelectedImage.setVisibility(View.GONE);
                redSelectedImage.setVisibility(View.GONE);
                orangeSelectedImage.setVisibility(View.GONE);
                highlightTextBG.setColorFilter(getResources().getColor(R.color.colorGreenHighlight));
                break;
            case 4:
                greenSelectedImage.setVisibility(View.GONE);
                blueSelectedImage.setVisibility(View.VISIBLE);
                redSelectedImage.setVisibility(View.GONE);
                orangeSelectedImage.setVisibility(View.GONE);
                highlightTextBG.setColorFilter(getResources().getColor(R.color.colorBlueHighlight));
                break;

        }

        highlightText.setText(hText);
         // The cursor goes after the existing note so typing appends to it.
         if (hNote!=null)
         {
             noteText.setText(hNote);
             noteText.setSelection(hNote.length());
         }


        setListener();

        // Save handler: updates the row when hId is known, otherwise inserts a new highlight.
        // Either way each tag is written as a tag row and all tag names are stored as a JSON array
        // on the highlight.
        saveChangeParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager inputMethodManager = (InputMethodManager) EditHighlightActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                DatabaseManager db=new DatabaseManager(EditHighlightActivity.this);
                if(hId!=-1)//update
                {
                        boolean exist= false;
                        Highlight temp = db.getHighlightById(hId);
                        // The tags already stored on this highlight are read so that only tags not
                        // yet stored create new tag rows.
                        ArrayList<String> storedTags = gson.fromJson(temp.highlight_tags, type);
                        // The captured tags list is reused to collect the final tag names in
                        // on-screen order.
                        tags.clear();
                        for (TagModel tagModel:tagList)
                        {
                            // Each tag row gets a random id from 1000 to 100000 inclusive, since
                            // nextInt(99001) returns 0..99000. A tag the row already holds has its
                            // tag row.
                            if (!storedTags.contains(tagModel.getTag()))
                                db.addTag(new Random().nextInt(99001) + 1000,tagModel.getTag(),hId,0);//add tag
                            tags.add(tagModel.getTag());
                        }

                        // Sync flag: 0 stays 0 (never uploaded, so it still needs adding), while 1
                        // and 2 both become 2 (edited after upload). Any other value leaves exist
                        // false, so the error toast is shown.
                        if (temp.seenk_server == 0){
                            exist = db.updateHighlightById(hId, gson.toJson(tags), noteText.getText().toString() == null ? "" : noteText.getText().toString(), newHihglightColor, 0);//seen_server=0 => new(need add)
                        } else if (temp.seenk_server == 1){
                            exist = db.updateHighlightById(hId, gson.toJson(tags), noteText.getText().toString() == null ? "" : noteText.getText().toString(), newHihglightColor, 2);//seen_server=2 => edited_remote
                        } else if (temp.seenk_server == 2){
                            exist = db.updateHighlightById(hId, gson.toJson(tags), noteText.getText().toString() == null ? "" : noteText.getText().toString(), newHihglightColor, 2);//seen_server=2 => edited_remote
                        }

                        // On success the screen closes unless the Leitner flow turned shouldFinish
                        // off; on failure it stays open and shows a toast.
                        if(exist&&shouldFinish)
                            finish();
                        else if(!exist)
                            Toast.makeText(EditHighlightActivity.this,getResources().getString(R.string.toast_some_problem),Toast.LENGTH_SHORT).show();


                    }
                else //add
                {
                    // Position and book extras default to -1 when absent.
                    int hParagrapghId=getIntent().getIntExtra("highightParagrapghId",-1);
                    int hStart=getIntent().getIntExtra("highightStart",-1);
                    int hEnd=getIntent().getIntExtra("highightEnd",-1);
                    int hBookId=getIntent().getIntExtra("highightBookId",-1);
                    String hText=getIntent().getStringExtra("highightText");

                    Random r=new Random();

                    // The id is the sum of the position fields plus a random 0..999999. For
                    // example paragraph 12, start 3, end 40 and book 7 give 62 plus the random
                    // part.
                    final int newHighlightID=hParagrapghId+hStart+hEnd+hBookId+r.nextInt(1000000);
                    // Storing it in hId lets the Leitner flow, which calls this handler, read the
                    // new id right after.
                    hId=newHighlightID;

                    tags.clear();
                    for (TagModel tagModel:tagList)
                    {
                        // Every tag is new here, so each gets a tag row with a random id from 1000
                        // to 100000.
                        db.addTag(r.nextInt(99001) + 1000,tagModel.getTag(),newHighlightID,0);
                        tags.add(tagModel.getTag());
                    }
                    Gson gson=new Gson();
                    boolean exist = db.addHighlightId(new Highlight(newHighlightID,hParagrapghId,noteText.getText().toString()==null?"":noteText.getText().toString(),hText,gson.toJson(tags),newHihglightColor,hStart,hEnd,sharh,hBookId,0,0));
                    if(exist&&shouldFinish)
                        finish();
                    else if(!exist)
                        Toast.makeText(EditHighlightActivity.this,getResources().getString(R.string.toast_some_problem),Toast.LENGTH_SHORT).show();

                }

                // Clears the adapter's static edit-menu flag after any save attempt, whatever its
                // result.
                ReadBookAdapter.editHighlightMenuIsActive = false;

            }
        });

        // The Leitner icon is green when this highlight already has a Leitner entry. New
        // highlights (hId -1) skip the lookup and show white.
        if (hId > 0 && db.getHighlightLeitner(hId) != null)
            addToLeitner.setColorFilter(getResources().getColor(R.color.green));
        else
            addToLeitner.setColorFilter(getResources().getColor(R.color.white));
    }

    /**
     * Rebuilds every chip from tagList. Removing all views first keeps repeated calls, from init
     * and then onResume, from duplicating chips.
     */
    private void updateChipGroup() {
        chipGroup.removeAllViews();
        for (TagModel tagModel : tagList) {
            final Chip chip = new Chip(this);
            chip.setText(tagModel.getTag());
            chip.setCloseIconVisible(true);
            chip.setClickable(true);
            chip.setCheckable(false);
            chip.setTypeface(typeface);
            chipGroup.addView(chip);
            chip.setOnCloseIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Iterates over a copy so that removing from tagList does not disturb the
                    // loop. Every entry with the chip's text is removed, so duplicate tags go
                    // together.
                    for (TagModel tagModel : new ArrayList<>(tagList)) {
                        if (tagModel.getTag().equals(chip.getText().toString())) tagList.remove(tagModel);
                    }
                    chipGroup.removeView(chip);
                }
            });
        }
    }

    /**
     * parent is registered too, but onClick has no branch for it, so its clicks do nothing there.
     */
    private void setListener() {
        back.setOnClickListener(this);
        parent.setOnClickListener(this);
        addTagText.setOnClickListener(this);
        orangeParent.setOnClickListener(this);
        redParent.setOnClickListener(this);
        greenParent.setOnClickListener(this);
        blueParent.setOnClickListener(this);
        addToLeitner.setOnClickListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {

        // Passes the current tag names to AddTagsActivity as a JSON array. No result is awaited;
        // onResume rebuilds the chips from tagList when this screen returns.
        if (v == addTagText) {
            List<String> temp = new ArrayList<>();
            for (TagModel tagModel : tagList) {
                temp.add(tagModel.getTag());
            }
            Gson gson = new Gson();
            Intent i = new Intent(EditHighlightActivity.this, AddTagsActivity.class);
            i.putExtra("tags", gson.toJson(temp));
            startActivity(i);
        }else if(v==blueParent)
        {
            blueSelectedImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_in));
            blueSelectedImage.setVisibility(View.VISIBLE);
            greenSelectedImage.setVisibility(View.GONE);
            redSelectedImage.setVisibility(View.GONE);
            orangeSelectedImage.setVisibility(View.GONE);
            highlightTextBG.setColorFilter(getResources().getColor(R.color.colorBlueHighlight));
            newHihglightColor=4;
        }
        else if(v==greenParent)
        {
            greenSelectedImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_in));
            greenSelectedImage.setVisibility(View.VISIBLE);
            blueSelectedImage.setVisibility(View.GONE);
            redSelectedImage.setVisibility(View.GONE);
            orangeSelectedImage.setVisibility(View.GONE);
            highlightTextBG.setColorFilter(getResources().getColor(R.color.colorGreenHighlight));
            newHihglightColor=3;
        }
        else if(v==redParent)
        {
            redSelectedImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_in));
            redSelectedImage.setVisibility(View.VISIBLE);
            greenSelectedImage.setVisibility(View.GONE);
            blueSelectedImage.setVisibility(View.GONE);
            orangeSelectedImage.setVisibility(View.GONE);
            highlightTextBG.setColorFilter(getResources().getColor(R.color.colorRedHighlight));
            newHihglightColor=2;
        }
        else if(v==orangeParent)
        {
            orangeSelectedImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_in));
            orangeSelectedImage.setVisibility(View.VISIBLE);
            greenSelectedImage.setVisibility(View.GONE);
            redSelectedImage.setVisibility(View.GONE);
            blueSelectedImage.setVisibility(View.GONE);
            highlightTextBG.setColorFilter(getResources().getColor(R.color.colorOrangeHighlight));
            newHihglightColor=1;
        }
        else if(v==back)
        {
            InputMethodManager inputMethodManager = (InputMethodManager) EditHighlightActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden through the note field's window token before the screen
            // closes.
            inputMethodManager.hideSoftInputFromWindow(noteText.getWindowToken(), 0);
            finish();
            // Clearing the shared tag list keeps these tags from carrying over to the next screen
            // that reads it.
            tagList.clear();
        } else if (v == addToLeitner) {
            // Leitner entries need a logged-in user. Otherwise a right-to-left snackbar offers the
            // login screen.
            if (!Tools.login(this)) {
                final Snackbar snackbar = Snackbar.make(v, getResources().getString(R.string.snack_login_accesss_save_word), Snackbar.LENGTH_LONG);
                ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                snackbar.setAction(getResources().getString(R.string.login), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(EditHighlightActivity.this, LoginWithSMSActivity.class));
                    }
                });
                snackbar.setActionTextColor(getResources().getColor(R.color.green));
                snackbar.show();
            } else {

                // The lookup also runs for hId -1; the hId > 0 check keeps a new highlight from
                // being treated as already added.
                Leitner oldLeitner = db.getHighlightLeitner(hId);
                if (hId > 0 && oldLeitner != null) { // check to see if highlight already added
                    Toast.makeText(this, getResources().getString(R.string.highlight_leitner_already_added_toast), Toast.LENGTH_LONG).show();
                } else {

                    // A Leitner entry needs a non-empty note.
                    if (TextUtils.isEmpty(noteText.getText())) {
                        Toast.makeText(this, getResources().getString(R.string.add_empty_note_leitner_toast), Toast.LENGTH_LONG).show();
                    } else {
                        final Leitner leitner = new Leitner();
                        // Locale.US keeps the date digits Western for storage and upload, whatever
                        // the device locale.
                        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
                        leitner.setRegDate(date);
                        leitner.setUpdateDate(date);
                        leitner.setBookId(bookId);
                        leitner.setLeitnerType(LeitnerType.HIGHLIGHT);

                        // Question and answer both hold the highlight id as text, which links the
                        // entry to its highlight.
                        if (hId > 0) {
                            leitner.setQuestion(String.valueOf(hId));
                            leitner.setAnswer(String.valueOf(hId));
                        } else {
                            // save the highlight first so it gets an id
                            shouldFinish = false;
                            // callOnClick runs the save handler synchronously, so it has set hId
                            // to the generated id before the lines below read it.
                            saveChangeParent.callOnClick();
                            shouldFinish = true;
                            leitner.setQuestion(String.valueOf(hId));
                            leitner.setAnswer(String.valueOf(hId));
                        }


                        // Online, the entry is stored locally only after the server accepts it;
                        // offline it is stored at once and the icon turns green.
                        if (Tools.isOnline(this)) {
                            addLeitnerToServer(leitner);
                        } else {
                            db.addNewLeitner(leitner);
                            addToLeitner.setColorFilter(getResources().getColor(R.color.green));
                            Toast.makeText(this, getResources().getString(R.string.add_highlight_to_leitner_toast), Toast.LENGTH_LONG).show();
                        }
                    }
                }

            }
        }
    }

    /**
     * Posts a Leitner entry as form fields and, on success, saves it locally marked as synced. The
     * type goes out as catid: DESCRIPTIVE 4, HIGHLIGHT 1, TEST 3, anything else 2.
     */
    private void addLeitnerToServer(final Leitner leitner)
    {
        String leitnerType = "2";

        switch (leitner.getLeitnerType()) {
            case DESCRIPTIVE:
                leitnerType = "4";
                break;
            case HIGHLIGHT:
                leitnerType = "1";
                break;
            case TEST:
                leitnerType = "3";
                break;
            default:
                break;
        }

        // title and description carry the question and answer, which for highlights are both the
        // highlight id.
        Ion.with(EditHighlightActivity.this)
                .load(Tools.getMainAddress() + "api/v2/addLeitner")
                .setBodyParameter("token", "token")
                .setBodyParameter("mac", Tools.getMacAddr(EditHighlightActivity.this))
                .setBodyParameter("id", "0")
                .setBodyParameter("bookid", String.valueOf(leitner.getBookId()))
                .setBodyParameter("lid", "1")
                .setBodyParameter("catid", leitnerType)
                .setBodyParameter("level", String.valueOf(leitner.getLevel()))
                .setBodyParameter("title", leitner.getQuestion())
                .setBodyParameter("description", leitner.getAnswer())
                .setBodyParameter("answertrue", leitner.isiKnow() ? "1" : "0")
                .setBodyParameter("tag", leitner.getTags())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A null result, as on a failed request, is ignored. A reply without
                        // "done" is logged with the exception message if there is one, otherwise
                        // with the reply.
                        if (result != null) {
                            if (result.get("done") != null) {
                                Log.d("AddLeitner", "onCompleted: " + result + " **** " + leitner.getQuestion());
                                // The server id is read from data.id before the done check, so it
                                // is set even when done is false, though the entry is then not
                                // stored.
                                if (result.get("data") != null) {
                                    JsonObject jsonObject = result.get("data").getAsJsonObject();
                                    int id = jsonObject.get("id").getAsInt();
                                    leitner.setServerId(id);
                                    Log.d("AddLeitner", "onCompleted: " + leitner.getServerId());
                                }

                                // Only done = true saves the entry with sync 2, turns the icon
                                // green and confirms with a toast.
                                if (result.get("done").getAsBoolean()) {
                                    leitner.setSync(2);
                                    db.addNewLeitner(leitner);
                                    Log.d("AddLeitner", "onCompleted: " + leitner.isSync());

                                    addToLeitner.setColorFilter(getResources().getColor(R.color.green));
                                    Toast.makeText(EditHighlightActivity.this, getResources().getString(R.string.add_highlight_to_leitner_toast), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Tools.log("retriveHighlights", "onCompleted: " + (e != null ? e.getMessage() : result));
                            }
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Tools.log("TAg", "ON RESUME");
        // Rebuilds the chips on return, for example from AddTagsActivity, so changes to the shared
        // tagList show.
        updateChipGroup();
    }

    @Override
    public void onBackPressed() {
        // Clears the shared tag list, as the back icon does.
        super.onBackPressed();
        tagList.clear();
    }
}
