package app.meltatix.madras.rederbook.adapter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.activitys.EditHighlightActivity;
import app.meltatix.madras.hozebook.activitys.LoginWithSMSActivity;
import app.meltatix.madras.hozebook.interfaces.CloseProgressListener;
import app.meltatix.madras.hozebook.interfaces.ExplainListener;
import app.meltatix.madras.hozebook.interfaces.ScrollTopListener;
import app.meltatix.madras.hozebook.interfaces.ScrollViewListener;
import app.meltatix.madras.hozebook.interfaces.SearchedWord;
import app.meltatix.madras.hozebook.interfaces.backgroundListener;
import app.meltatix.madras.hozebook.interfaces.changePositionListener;
import app.meltatix.madras.hozebook.interfaces.closeBottomSheetListener;
import app.meltatix.madras.hozebook.interfaces.dismissListener;
import app.meltatix.madras.hozebook.interfaces.fontListener;
import app.meltatix.madras.hozebook.interfaces.optionListeners;
import app.meltatix.madras.hozebook.interfaces.playerListener;
import app.meltatix.madras.hozebook.interfaces.readBookOnClickListener;
import app.meltatix.madras.hozebook.interfaces.scrollChangeListener;
import app.meltatix.madras.hozebook.interfaces.sizeDisableListener;
import app.meltatix.madras.hozebook.models.Book;
import app.meltatix.madras.hozebook.models.ImageLoaderModel;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.rederbook.MyTextView;
import app.meltatix.madras.rederbook.activitys.AddTagsActivity;
import app.meltatix.madras.rederbook.activitys.ReadBookActivity;
import app.meltatix.madras.rederbook.activitys.VideoPlayerActivity;
import app.meltatix.madras.rederbook.database.DatabaseManager;
import app.meltatix.madras.rederbook.interfaces.HighlightMenuCloseListener;
import app.meltatix.madras.rederbook.interfaces.OnImageClickListener;
import app.meltatix.madras.rederbook.models.Attach;
import app.meltatix.madras.rederbook.models.Highlight;
import app.meltatix.madras.rederbook.models.Note;
import app.meltatix.madras.rederbook.models.bookTextObject;
import app.meltatix.madras.rederbook.tools.StyleCallback;
import app.meltatix.madras.util.ManageStorage;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import views.LinkArrowKeyMovementMethod;
import views.ScrollViewExt;
import views.optionDialog;

import static app.meltatix.madras.hozebook.tools.Tools.changeSpaceText;
import static app.meltatix.madras.hozebook.tools.Tools.colorfulText;
import static app.meltatix.madras.hozebook.tools.Tools.getWidth;
import static app.meltatix.madras.hozebook.tools.Tools.isOnline;
import static app.meltatix.madras.hozebook.tools.Tools.log;

/**
 * Binds one bookTextObject per page; the item count is the size of the list given to the
 * constructor, and the list position doubles as the page index used for page numbers, search
 * marking and scroll handling.
 */
public class ReadBookAdapter extends RecyclerView.Adapter<ReadBookAdapter.readBookViewHolder> {

    private static final String TAG = "ReadBookAdapter";
    /**
     * Last highlight colour chosen in the sheet, using the codes the colour buttons store (the
     * button in field red stores 2, yellow 1, green 3, blue 4). It is static, so the choice
     * carries over to every row and to later adapter instances, and it picks which stroke marker
     * is visible when a holder is created or bound; 0 means no colour chosen yet and shows no
     * marker change.
     */
    private static int highlightColor;


    /**
     * Callbacks held in static fields so other screens can assign them before or after the adapter
     * exists; listener receives the tapped page as clickPosition + 1, that is a 1-based page
     * index, while scrollListener and musicPlayerListener are reached only through the code paths
     * that use them here.
     */
    public static changePositionListener listener;
    public static scrollChangeListener scrollListener;
    public static closeBottomSheetListener closeListener;
    public static CloseProgressListener closeProgressListener;
    public static sizeDisableListener disableListener;
    public static playerListener musicPlayerListener;
    public static ExplainListener explainListener;
    public static readBookOnClickListener onTextClick;
    public static AppCompatImageButton redHighlight;
    public static OnImageClickListener onImageClickListener;
    /**
     * Tags for the highlight being composed. Chips in every bound row are rebuilt from this list,
     * a new highlight stores it as Gson JSON and each tag is also written with addTag, and the
     * list is cleared once a highlight has been saved by a colour button or the save button.
     */
    public static ArrayList<String> highlightTags = new ArrayList<>();
    /**
     * Book for BookID, reloaded on every bind. Because it is static, the attach methods, click
     * spans and save handlers always read the book loaded by the most recent bind of any adapter
     * instance.
     */
    public static Book obj;
    /**
     * True while the note sheet is open; every closing path sets it false only when its slide
     * animation reaches the final value, or at once when a colour button saves directly.
     */
    public static boolean highlightMenuIsActive = false;
    /**
     * Switches the sheet into edit mode for a stored highlight: set by a highlight span click,
     * then colour buttons recolour idForUpdateHighlight instead of creating a highlight, copy
     * launches the prepared editor intent and remove deletes. A quick tap on the text, scrolling
     * to idle on the touched row, or finishing an edit action clears it again.
     */
    public static boolean editHighlightMenuIsActive = false;
    /**
     * Queue of image name and span offset pairs appended for every image paragraph during binds;
     * loadImages consumes it from the end, and nothing else removes entries.
     */
    List<ImageLoaderModel> imageLoaderList = new ArrayList<>();
    boolean inLoading = false;
    /**
     * Recreated on every bind, so the holder click handlers and span clicks, which read this field
     * when they run, use the instance made by the latest bind.
     */
    public DatabaseManager db;
    StyleCallback styleCallback;
    private List<bookTextObject> list;
    /**
     * Set by a double tap. The next confirmed single tap then only clears it instead of reporting
     * the page, so one double tap suppresses exactly one page toggle.
     */
    private Boolean FIRST_CLICK = false;
    /**
     * Adapter position of the row touched last, refreshed on every touch event; listeners get it
     * as a 1-based page via clickPosition + 1, the sound player gets it unchanged, and the idle
     * scroll check compares it with the bound position.
     */
    public int clickPosition = -1;
    private CustomLinearLayoutManager customLinearLayoutManager;
    private Activity activity;
    private int BookID;
    /**
     * Edge length in pixels of the square sound, video and description icons, recomputed on each
     * bind from the font size and screen width before any attach method runs.
     */
    private int sizePlay = -1;
    private SharedPreferences shared;
    /**
     * Page text under construction; onBindViewHolder replaces it, the attach methods add spans to
     * it, and it is handed to setText, so spans added after that call do not reach the view unless
     * setText is called again.
     */
    private SpannableStringBuilder ssb = null;
    /**
     * Cleared by clicks on icon and image spans so that the same tap, when it is later confirmed
     * as a single tap, does not also report the page; that confirmed tap sets it back to true, and
     * the selection menu is only considered while it is true.
     */
    private Boolean ON_TEXT = true;
    private RecyclerView recyclerView;
    /**
     * Page index picked in the search results, or -1 when none; onBindViewHolder marks the word
     * only on the row whose position equals it, and the fade animation resets it.
     */
    private int searchPosition = -1;
    /**
     * Text colour code passed to highlight spans: 0 for the gray resource, 1 for brown, 2 for
     * white. Starts at 2 and is changed only by the background switch in onBindViewHolder.
     */
    private int baseTextColor = 2;
    /**
     * When true, colour buttons only tint the note preview background and save nothing; every
     * close path of the sheet resets it to false.
     */
    private boolean addNote = false;
    private String searchWord;
    /**
     * Text of the last real selection or of the highlight tapped last. Colour, share and copy
     * actions fall back to it when the live selection is empty, which is the state after tapping a
     * highlight span.
     */
    private String selectedText = "";
    /**
     * Offsets into the page text with start not above end; set only when a colour button sees a
     * non-empty live selection, so an empty selection keeps the previous pair.
     */
    private int highlightStart = 0;
    private int highlightEnd = 0;
    /**
     * Id of the highlight tapped last, used by updateHighlightColor and the delete action while
     * editHighlightMenuIsActive is true.
     */
    private int idForUpdateHighlight = 0;
    /**
     * Note of the tapped highlight; when not blank the share text includes it. A quick tap or idle
     * scroll on the touched row empties it.
     */
    private String highlightNote = "";
    private boolean showHighlights = true;
    private boolean showErabs = true;
    /**
     * True while the current selection contains something besides '#' and spaces. It keeps the
     * highlight menu open when the selection is dropped once, and lets the inner scroll view
     * reopen the sheet when scrolled away from the bottom.
     */
    private boolean textSelected = false;
    /**
     * Editor intent built when a highlight span is clicked; the copy button starts it while edit
     * mode is on, so it must be built by a span click first.
     */
    private Intent intent;
    /**
     * Rebuilt on every bind; the touch listeners of all holders read this field at touch time, so
     * every row feeds events to the detector made by the latest bind.
     */
    private GestureDetectorCompat detector;


    /**
     * Stores the references only; no database or preference access happens until the first bind.
     * The list reference is kept as given, so later edits to it show only after a notify call.
     */
    public ReadBookAdapter(Activity activity, List<bookTextObject> list, int BookID
            , CustomLinearLayoutManager customLinearLayoutManager) {
        this.activity = activity;
        this.list = list;
        this.BookID = BookID;
        this.customLinearLayoutManager = customLinearLayoutManager;
    }


    @NonNull
    @Override
    public readBookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row layout contains both the page text and the highlight sheet; the holder
        // constructor looks up every view and wires the sheet buttons once per created view.
        View v = LayoutInflater.from(activity).inflate(R.layout.row_read_book, parent, false);
        return new readBookViewHolder(v);
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
    }

    /**
     * Keeps the RecyclerView so each bind can remove the holder's old scroll listener and register
     * a new one on it.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * Rebuilds the entire page on every bind: preferences and the book are read, ssb is built from
     * the page HTML, icons are attached, the text is set, highlight overlays are posted, then the
     * static option, font, background, search and menu callbacks are reinstalled for this holder.
     * Since each bind overwrites those statics, they always act on the holder bound most recently,
     * while their notifyDataSetChanged calls rebuild every page.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onBindViewHolder(@NonNull final readBookViewHolder holder, int position) {

        // Read fresh on each bind so changes written by the option callbacks take effect when
        // those callbacks trigger a rebind.
        shared = activity.getSharedPreferences("Prefs", Context.MODE_PRIVATE);

        db = new DatabaseManager(activity);
        // A null name from getBook is treated as no match, and the book is read through getMyBook
        // instead.
        obj = db.getBook(BookID);
        if (obj.getName() == null) {
            obj = db.getMyBook(BookID);
        }

        // A missing or empty start page means 0; any other text must be an integer, because
        // parseInt throws NumberFormatException otherwise.
        int start;
        if (obj.getStartPage() != null && !obj.getStartPage().equals(""))
            start = Integer.parseInt(obj.getStartPage());
        else start = 0;


        // show or hide highlights
        showHighlights = shared.getBoolean("SHOW_HIGHLIGHT", true);

        // show or hide erabs
        showErabs = shared.getBoolean("SHOW_ERAB", true);

        // With a start page of 10, position 0 shows 10 and position 3 shows 13; with 0, position 0
        // shows 1. A start page of exactly 1 therefore numbers the same as 0.
        int pageFinal = start > 0 ? start + position : position + 1;

        holder.pageNumber.setText(String.format("%d", pageFinal));

        // Selection must be enabled so MyTextView reports selection changes and the StyleCallback
        // action mode can start.
        holder.bookText.setTextIsSelectable(true);

        // The stored font name selects one bundled font asset; a name matching no case leaves the
        // typeface the view already has.
        switch (shared.getString("font", "وزیر")) {
            case "وزیر": {
                Typeface myFont = Typeface.createFromAsset(activity.getAssets(), "vazir.ttf");
                holder.bookText.setTypeface(myFont);
                break;
            }
            case "دوبی": {
                Typeface myFont = Typeface.createFromAsset(activity.getAssets(), "dubai.ttf");
                holder.bookText.setTypeface(myFont);
                break;
            }
            case "نازنین": {
                Typeface myFont = Typeface.createFromAsset(activity.getAssets(), "nazanin.ttf");
                holder.bookText.setTypeface(myFont);
                break;
            }
            case "پرستو": {
                Typeface myFont = Typeface.createFromAsset(activity.getAssets(), "parastoo.ttf");
                holder.bookText.setTypeface(myFont);
                break;
            }
            case "چهرآزاد": {
                Typeface myFont = Typeface.createFromAsset(activity.getAssets(), "scheherazade.ttf");
                holder.bookText.setTypeface(myFont);
                break;
            }
            case "امیری": {
                Typeface myFont = Typeface.createFromAsset(activity.getAssets(), "amiri.ttf");
                holder.bookText.setTypeface(myFont);
                break;
            }
            case "مرکزی": {
                Typeface myFont = Typeface.createFromAsset(activity.getAssets(), "markazi.ttf");
                holder.bookText.setTypeface(myFont);
                break;
            }
        }

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Width in pixels of the default display, read through the deprecated Display API; it
        // decides how large the icons are scaled.
        int width = size.x;

        int fontSize = shared.getInt("FONT_SIZE", 16);

        // Font size 16 gives 240 px icons on screens wider than 720 px and 64 px otherwise;
        // exactly 720 px counts as narrow.
        if (720 < width) {
            sizePlay = fontSize * 15;
        } else {
            sizePlay = fontSize * 4;
        }

        // The page text length is logged before the builder is made, so the leading space added
        // below is not counted in this value.
        log(TAG, "onBindViewHolder: " + list.get(position).getText().length());
        if (showErabs) {
            // A space is prepended before HTML conversion; colorfulText is applied when erabs are
            // shown and changeSpaceText otherwise. The index lists of the page are used as offsets
            // into the text built here.
            ssb = new SpannableStringBuilder(Html.fromHtml(colorfulText(" " + list.get(position).getText())));
        }
        if (!showErabs) {
            ssb = new SpannableStringBuilder(Html.fromHtml(changeSpaceText(" " + list.get(position).getText())));
        }


        // pos for sound index
        int pos = -1;
        // Each attachment type has its own counter, starting at -1 and incremented before use, so
        // the first paragraph with a video reads getVideoIndexList().get(0), the second get(1),
        // regardless of paragraphs without videos between them.
        int descriptionPos = -1;
        int videoPos = -1;
        int imagePos = -1;


        // Paragraphs are visited in page order. Each iteration replaces the selection callback, so
        // the callback left on the view carries the id of the last paragraph on the page.
        for (int j = 0; j < list.get(position).getParagrafInPage().size(); j++) {

            styleCallback = new StyleCallback(activity, holder.bookText, 0, BookID, list.get(position).getParagraphID().get(j).getParagraphID(), holder.highlightMenu
                    , obj.getName() + " | " + obj.getCategory_name() + " | " + obj.getSath_name());
            holder.bookText.setCustomSelectionActionModeCallback(styleCallback);

            // Re-registered on every bind, so opening the drawer clears focus only in the text of
            // the page bound last.
            ReadBookActivity.drawerOpenListener = () -> holder.bookText.clearFocus();


            // Flags are compared as strings, so only the exact value "true" adds an attachment.
            if (list.get(position).getParagrafInPage().get(j).has_sound.equals("true")) {

                pos++;
                // Paragraph index kept only for the error message below.
                int finalPos = j;
                log("Sound Index Pos " + pos + " --- Page Pos: " + position, "" + list.get(position).getIndexList().get(pos));
                log("Sound Index Size", "" + list.get(position).getIndexList().size());

                // Sound attachments carry the paragraph id both as text and as a number together
                // with the book id; the player receives this object when the icon is clicked.
                Attach attach = new Attach(0, 0, "" + list.get(position).getParagrafInPage().get(j).id, "", list.get(position).getParagrafInPage().get(j).id, BookID);

                // A failure inside attachSound, such as a span offset beyond the page text, is
                // logged and the paragraph is left without a sound icon while the loop continues.
                try {
                    attachSound(attach, list.get(position).getIndexList().get(pos));

                } catch (Exception e) {
                    log("TAG", "Error in load sound icon : " + e.toString() + " : pos : " + finalPos);
                }
            }

            if (list.get(position).getParagrafInPage().get(j).has_video.equals("true")) {

                // videoPos selects the span offset for this video from the page's video index
                // list, independent of sound and description counters.
                videoPos++;
                attachVideo(list.get(position).getParagrafInPage().get(j).video, list.get(position).getVideoIndexList().get(videoPos));

            }

            if (list.get(position).getParagrafInPage().get(j).has_description.equals("true")) {

                descriptionPos++;
                // The description icon is added only when sharhindex is not negative and
                // getDesIndexList() has more than descriptionPos entries. Otherwise descriptionPos
                // still advances, and the paragraph gets no icon.
                if (list.get(position).getParagrafInPage().get(j).sharhindex >= 0 && list.get(position).getDesIndexList().size() > descriptionPos) {
                    int index = list.get(position).getDesIndexList().get(descriptionPos);
                    // When the paragraph also has sound, the offset stored in Attach moves by 2,
                    // the width of a sound icon span; description offset 40 becomes 42. attachDes
                    // itself still covers the unshifted list value.
                    if (list.get(position).getParagrafInPage().get(j).has_sound.equals("true")) {
                        index = index + 2;
                    }
                    Attach attach = new Attach(index, 1, "شرح مطلب");
                    try {

                        // The description text is passed still Base64-encoded; attachDes decodes
                        // it only when the icon is clicked.
                        attachDes(attach, list.get(position).getParagrafInPage().get(j).description
                                , list.get(position).getParagrafInPage().get(j).id, list.get(position).getDesIndexList().get(descriptionPos));
                    } catch (Exception e) {
                        log("TAG", "Error in load explain icon : " + e.toString());
                    }
                }
            }


            if (list.get(position).getParagrafInPage().get(j).has_image.equals("true")) {

                imagePos++;
                // find the last '/' in the image path
                int index = list.get(position).getParagrafInPage().get(j).image.indexOf('/');
                // For "a/b/c.jpg" index moves 1 then 3, the next search finds none, and the name
                // is "c.jpg". With no '/' index is -1 and substring(0) keeps the whole path; a
                // path starting with '/' gives 0, the loop is skipped and only that first slash is
                // dropped.
                while (index > 0) {

                    int next = list.get(position).getParagrafInPage().get(j).image.indexOf('/', index + 1);
                    if (next < 0)
                        break;
                    index = next;
                }

                String aminImageName = list.get(position).getParagrafInPage().get(j).image.substring(index + 1);
                log("aminImageName", aminImageName);
                log("aminImageName", "" + list.get(position).getImgIndexList().get(imagePos));
                try {
                    // Any page containing an image hides its highlight menu when it is bound.
                    holder.highlightMenu.setVisibility(View.GONE);
                    // The image span is applied later by attachImg on the text the view holds
                    // then, not on ssb.
                    attachImg(aminImageName, list.get(position).getImgIndexList().get(imagePos), holder, position);
                    // Queued only after attachImg returns normally, so an exception from it leaves
                    // this image out of the queue.
                    imageLoaderList.add(new ImageLoaderModel(aminImageName, list.get(position).getImgIndexList().get(imagePos)));
                } catch (Exception e) {
                    log("attachImage error", e.toString());
                }


            }


        }

        log("SetSpanImage", "SetSpanImageEnd");

        // Posting, even with zero delay, defers the overlays until after this bind has set ssb on
        // the view below; setHighlightText then starts from that finished text instead of being
        // replaced by it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // set span highlight and mark
                for (int j = 0; j < list.get(position).getParagrafInPage().size(); j++) {


                    // notes
                    ArrayList<Note> notes = db.getnots(list.get(position).getParagraphID().get(j).getParagraphID(), BookID, 0);
                    for (int i = 0; i < notes.size(); i++) {
                    }

                    // highlights
                    final ArrayList<Highlight> highlights = db.getAll(list.get(position).getParagraphID().get(j).getParagraphID(), 0, BookID);

                    for (int i = 0; i < highlights.size(); i++) {

                        // One failing highlight is logged and skipped, so the remaining highlights
                        // of the page are still applied.
                        try {

                            if (highlights.get(i).deleted == 0 && showHighlights) {

                                // baseTextColor is read when this runnable runs, after the
                                // background switch later in this bind has updated it.
                                setHighlightText(highlights.get(i).highlight_id, highlights.get(i).highlight_start, highlights.get(i).highlight_end,
                                        highlights.get(i).highlight_color, holder.bookText, baseTextColor, holder.highlightMenu, holder.remove, holder.copy
                                        , holder.redStork, holder.yellowStork, holder.greenStork, holder.blueStork);
                            }
                        } catch (Exception e) {
                            log("TAG", e.toString());
                        }

                    }


                }

            }
        }, 0);


        // SPANNABLE keeps the text editable as spans, which the later highlight, search and image
        // steps rely on when they copy getText().
        holder.bookText.setText(ssb, TextView.BufferType.SPANNABLE);

        log("TAG SIZE : ", "" + holder.bookText.getText().length());

        // obj was already dereferenced when reading the start page, so this check only matters to
        // the header text.
        if (obj != null) {
            holder.detailBook.setText(obj.getName() + " | " + obj.getCategory_name() + " | " + obj.getSath_name());
        }

        // The stored value is extra spacing in pixels with a multiplier of 1, so the default 12
        // adds 12 px between lines.
        holder.bookText.setLineSpacing(shared.getInt("LINE_SPACE_SIZE", 12), 1);

        // Font size is applied in sp; the option callbacks later call setTextSize(float), which
        // also uses sp.
        holder.bookText.setTextSize(TypedValue.COMPLEX_UNIT_SP, shared.getInt("FONT_SIZE", 16));

        // A value matching no case changes neither colours nor baseTextColor. The empty default
        // sets white text but leaves baseTextColor as before, which starts at 2.
        switch (shared.getString("BACKGROUND_COLOR", "")) {
            case "BLACK_COLOR": {
                holder.bookText.setTextColor(activity.getResources().getColor(R.color.grayTextColor));
                holder.detailBook.setTextColor(activity.getResources().getColor(R.color.grayTextColor));
                holder.pageNumber.setTextColor(activity.getResources().getColor(R.color.grayTextColor));
                baseTextColor = 0;
                break;
            }
            case "GRAY_COLOR": {
                holder.bookText.setTextColor(activity.getResources().getColor(R.color.grayTextColor));
                holder.detailBook.setTextColor(activity.getResources().getColor(R.color.grayTextColor));
                holder.pageNumber.setTextColor(activity.getResources().getColor(R.color.grayTextColor));
                baseTextColor = 0;
                break;
            }
            case "BROWN_COLOR": {
                holder.bookText.setTextColor(activity.getResources().getColor(R.color.brownTextColor));
                holder.detailBook.setTextColor(activity.getResources().getColor(R.color.brownTextColor));
                holder.pageNumber.setTextColor(activity.getResources().getColor(R.color.brownTextColor));
                baseTextColor = 1;
                break;
            }
            case "WHITE_COLOR": {
                holder.bookText.setTextColor(activity.getResources().getColor(R.color.whiteTextColor));
                holder.detailBook.setTextColor(activity.getResources().getColor(R.color.whiteTextColor));
                holder.pageNumber.setTextColor(activity.getResources().getColor(R.color.whiteTextColor));
                baseTextColor = 2;
                break;
            }

            case "": {
                holder.bookText.setTextColor(activity.getResources().getColor(R.color.whiteTextColor));
                holder.detailBook.setTextColor(activity.getResources().getColor(R.color.whiteTextColor));
                holder.pageNumber.setTextColor(activity.getResources().getColor(R.color.whiteTextColor));
                break;
            }
        }


        holder.bookText.setTextIsSelectable(true);

        // 72 dp in pixels; at density 2.0 this is 144 px, which is taken off the height returned
        // by Tools.getHeight to give the text's minimum height.
        int topBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, activity.getResources().getDisplayMetrics());
        holder.bookText.setMinHeight(Tools.getHeight(activity) - topBottom);
        holder.bookText.setMovementMethod(LinkArrowKeyMovementMethod.getInstance());

        // Static, so whichever bind ran last provides the callback; it reads clickPosition when
        // called.
        onTextClick = new readBookOnClickListener() {
            @Override
            public void onClick() {
                if (listener != null) {
                    listener.positionListener(clickPosition + 1);
                }
            }
        };


        // Gesture callbacks come only from the double-tap listener set next; the base listener is
        // empty.
        detector = new GestureDetectorCompat(activity, new GestureDetector.SimpleOnGestureListener() {
        });

        detector.setIsLongpressEnabled(true);

        detector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Tools.log(TAG, "onSingleTapConfirmed: ");

                // Without a pending double tap, the first confirmed tap after an icon or image
                // click only re-arms ON_TEXT; any other tap reports the page, unless a stored
                // highlight's edit menu is open.
                if (!FIRST_CLICK) {
                    Tools.log(TAG, "onSingleTapConfirmed: FIRST_CLICK");
                    if (!ON_TEXT) {
                        ON_TEXT = true;
                    } else {
                        if (listener != null && !editHighlightMenuIsActive) {
                            listener.positionListener(clickPosition + 1);
                        }
                    }

                } else FIRST_CLICK = false;

                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The flag makes the next confirmed single tap be ignored once.
                if (!FIRST_CLICK){
                    FIRST_CLICK = true;
                }

                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                if (!FIRST_CLICK){
                    FIRST_CLICK = true;
                }
                return false;
            }
        });



        // Returns false so the TextView still receives the event for selection and span clicks
        // after the detector has seen it.
        holder.bookText.setOnTouchListener(new View.OnTouchListener() {
            private long startClickTime;

            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startClickTime = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A press released within the system tap timeout counts as a tap: the sheet
                    // buttons go back to their note and copy icons, the remembered note is cleared
                    // and edit mode ends.
                    if (System.currentTimeMillis() - startClickTime < ViewConfiguration.getTapTimeout()) {
                        //click event has occurred
                        holder.copy.setImageResource(R.drawable.ic_note_add_black_24dp);
                        holder.remove.setImageResource(R.drawable.ic_content_copy_black_24dp);
                        highlightNote = "";
                        editHighlightMenuIsActive = false;
                    }
                }
                log("TOUCHED", "YESSS");
                // The detector is the adapter field, so the detector from the latest bind handles
                // touches on every row.
                detector.onTouchEvent(event);
                // Refreshed on every touch event, including moves, so it names the row of the
                // latest touch.
                clickPosition = holder.getAdapterPosition();
                return false;
            }

        });

        // Replaced on each bind; setLineSpacing and setTextSize here touch only this holder, while
        // notifyDataSetChanged rebinds every page from the updated preferences.
        optionDialog.changeOptionListener = new optionListeners() {
            @Override
            public void lineSpacePlus() {
                // Line spacing moves in steps of 4 between -4 and 80. Values 0 to 76, or -4, grow
                // by 4; apply updates the in-memory preferences at once, so the next getInt
                // already sees the new value. 76 becomes 80 and LINE_SPACE_UP_OFF is stored;
                // another call at 80 only repeats that state.
                if (shared.getInt("LINE_SPACE_SIZE", 12) <= 76 && shared.getInt("LINE_SPACE_SIZE", 12) >= 0) {
                    shared.edit().putInt("LINE_SPACE_SIZE", shared.getInt("LINE_SPACE_SIZE", 12) + 4).apply();
                    shared.edit().putString("LINE_SPACE_STATE", "LINE_SPACE_ON").apply();
                    holder.bookText.setLineSpacing(shared.getInt("LINE_SPACE_SIZE", 12), 1);
                    notifyDataSetChanged();
                    if (disableListener != null) {
                        disableListener.lineSpaceBothListener();
                    }
                } else if (shared.getInt("LINE_SPACE_SIZE", 12) == -4) {
                    shared.edit().putInt("LINE_SPACE_SIZE", shared.getInt("LINE_SPACE_SIZE", 12) + 4).apply();
                    shared.edit().putString("LINE_SPACE_STATE", "LINE_SPACE_ON").apply();
                    holder.bookText.setLineSpacing(shared.getInt("LINE_SPACE_SIZE", 12), 1);
                    notifyDataSetChanged();
                    if (disableListener != null) {
                        disableListener.lineSpaceBothListener();
                    }
                }
                if (shared.getInt("LINE_SPACE_SIZE", 12) == 80) {
                    shared.edit().putString("LINE_SPACE_STATE", "LINE_SPACE_UP_OFF").apply();
                    if (disableListener != null) {
                        disableListener.lineSpaceTopListener();
                    }
                }
            }

            @Override
            public void lineSpaceMines() {
                // Mirror of lineSpacePlus: 0 to 76 or 80 drop by 4. 0 becomes -4 and
                // LINE_SPACE_DOWN_OFF is stored; a call at -4 leaves the value and only repeats
                // that state.
                if (shared.getInt("LINE_SPACE_SIZE", 12) <= 76 && shared.getInt("LINE_SPACE_SIZE", 12) >= 0) {
                    shared.edit().putInt("LINE_SPACE_SIZE", shared.getInt("LINE_SPACE_SIZE", 12) - 4).apply();
                    shared.edit().putString("LINE_SPACE_STATE", "LINE_SPACE_ON").apply();
                    holder.bookText.setLineSpacing(shared.getInt("LINE_SPACE_SIZE", 12), 1);
                    notifyDataSetChanged();
                    if (disableListener != null) {
                        disableListener.lineSpaceBothListener();
                    }
                } else if (shared.getInt("LINE_SPACE_SIZE", 12) == 80) {
                    shared.edit().putInt("LINE_SPACE_SIZE", shared.getInt("LINE_SPACE_SIZE", 12) - 4).apply();
                    shared.edit().putString("LINE_SPACE_STATE", "LINE_SPACE_ON").apply();
                    holder.bookText.setLineSpacing(shared.getInt("LINE_SPACE_SIZE", 12), 1);
                    notifyDataSetChanged();
                    if (disableListener != null) {
                        disableListener.lineSpaceBothListener();
                    }
                }
                if (shared.getInt("LINE_SPACE_SIZE", 12) == -4) {
                    shared.edit().putString("LINE_SPACE_STATE", "LINE_SPACE_DOWN_OFF").apply();
                    if (disableListener != null) {
                        disableListener.lineSpaceBottomListener();
                    }
                }
            }

            @Override
            public void sizePlus() {
                // Font size moves in steps of 2 between 8 and 36; 10 to 34, or 8, grow by 2. 34
                // becomes 36 and FONT_UP_OFF is stored; a value outside the steps, such as 35,
                // changes nothing.
                if (shared.getInt("FONT_SIZE", 16) <= 34 && shared.getInt("FONT_SIZE", 16) >= 10) {
                    shared.edit().putInt("FONT_SIZE", shared.getInt("FONT_SIZE", 16) + 2).apply();
                    shared.edit().putString("FONT_STATE", "FONT_ON").apply();
                    holder.bookText.setTextSize(shared.getInt("FONT_SIZE", 16));
                    notifyDataSetChanged();
                    if (disableListener != null) {
                        disableListener.sizeBothListener();
                    }
                } else if (shared.getInt("FONT_SIZE", 16) == 8) {
                    shared.edit().putInt("FONT_SIZE", shared.getInt("FONT_SIZE", 16) + 2).apply();
                    shared.edit().putString("FONT_STATE", "FONT_ON").apply();
                    holder.bookText.setTextSize(shared.getInt("FONT_SIZE", 16));
                    notifyDataSetChanged();
                    if (disableListener != null) {
                        disableListener.sizeBothListener();
                    }
                }
                if (shared.getInt("FONT_SIZE", 16) == 36) {
                    shared.edit().putString("FONT_STATE", "FONT_UP_OFF").apply();
                    if (disableListener != null) {
                        disableListener.sizeTopListener();
                    }
                }
            }

            @Override
            public void sizeMines() {
                // 10 drops to 8 and FONT_DOWN_OFF is stored; 36 drops to 34 through the second
                // branch; 8 itself stays and only repeats the lower limit state.
                if (shared.getInt("FONT_SIZE", 16) <= 34 && shared.getInt("FONT_SIZE", 16) >= 10) {
                    shared.edit().putInt("FONT_SIZE", shared.getInt("FONT_SIZE", 16) - 2).apply();
                    shared.edit().putString("FONT_STATE", "FONT_ON").apply();
                    holder.bookText.setTextSize(shared.getInt("FONT_SIZE", 16));
                    notifyDataSetChanged();
                    if (disableListener != null) {
                        disableListener.sizeBothListener();
                    }
                } else if (shared.getInt("FONT_SIZE", 16) == 36) {
                    shared.edit().putInt("FONT_SIZE", shared.getInt("FONT_SIZE", 16) - 2).apply();
                    shared.edit().putString("FONT_STATE", "FONT_ON").apply();
                    holder.bookText.setTextSize(shared.getInt("FONT_SIZE", 16));
                    notifyDataSetChanged();
                    if (disableListener != null) {
                        disableListener.sizeBothListener();
                    }
                }
                if (shared.getInt("FONT_SIZE", 16) == 8) {
                    shared.edit().putString("FONT_STATE", "FONT_DOWN_OFF").apply();
                    if (disableListener != null) {
                        disableListener.sizeBottomListener();
                    }
                }
            }

            // The rebind started here reads SHOW_HIGHLIGHT again into showHighlights, so the pages
            // follow the stored preference.
            @Override
            public void showHighlights(boolean show) {
                showHighlights = show;
                notifyDataSetChanged();
            }

            // Likewise the rebind reloads showErabs from SHOW_ERAB before choosing colorfulText or
            // changeSpaceText.
            @Override
            public void showErabs(boolean show) {
                showErabs = show;
                notifyDataSetChanged();
            }

            @Override
            public void justifyText() {

            }

            @Override
            public void normalText() {

            }

            @Override
            public void showDictionary(boolean show) {

            }

            // Restores line spacing 12 and font size 16 and turns highlights, erabs and the
            // dictionary back on; only the line-space state callback is told, then every page is
            // rebuilt.
            @Override
            public void reset() {
                shared.edit().putInt("LINE_SPACE_SIZE", 12).apply();
                holder.bookText.setLineSpacing(12, 1);

                shared.edit().putInt("FONT_SIZE", 16).apply();
                holder.bookText.setTextSize(16);

                shared.edit().putBoolean("SHOW_HIGHLIGHT", true).apply();
                shared.edit().putBoolean("SHOW_ERAB", true).apply();
                shared.edit().putBoolean("ENABLE_DICTIONARY", true).apply();

                if (disableListener != null) {
                    disableListener.lineSpaceBothListener();
                }
                notifyDataSetChanged();
            }
        };

        // Each background choice recolours this holder at once and repaints its highlights with
        // the matching text code (white 2, brown 1, gray 0, black 0), then rebinds all pages, and
        // the rebind takes colours from the stored BACKGROUND_COLOR.
        optionDialog.changeFontColorListener = new backgroundListener() {
            @Override
            public void whiteListener() {
                holder.bookText.setTextColor(activity.getResources().getColor(R.color.whiteTextColor));
                holder.detailBook.setTextColor(activity.getResources().getColor(R.color.whiteTextColor));
                holder.pageNumber.setTextColor(activity.getResources().getColor(R.color.whiteTextColor));
                for (int j = 0; j < list.get(position).getParagrafInPage().size(); j++) {
                    // notes
                    ArrayList<Note> notes = db.getnots(list.get(position).getParagraphID().get(j).getParagraphID(), BookID, 0);
                    for (int i = 0; i < notes.size(); i++) {
                        // DO NOTHING
                    }

                    // highlights
                    final ArrayList<Highlight> highlights = db.getAll(list.get(position).getParagraphID().get(j).getParagraphID(), 0, BookID);

                    for (int i = 0; i < highlights.size(); i++) {

                        try {

                            if (highlights.get(i).deleted == 0 && showHighlights) {

                                // The literal 2 matches the white text code used by
                                // setHighlightText's updateDrawState.
                                setHighlightText(highlights.get(i).highlight_id, highlights.get(i).highlight_start, highlights.get(i).highlight_end,
                                        highlights.get(i).highlight_color, holder.bookText, 2, holder.highlightMenu, holder.remove, holder.copy
                                        , holder.redStork, holder.yellowStork, holder.greenStork, holder.blueStork);
                            }
                        } catch (Exception e) {
                            log("TAG", e.toString());
                        }
                    }
                }
                notifyDataSetChanged();

            }

            @Override
            public void brownListener() {
                holder.bookText.setTextColor(activity.getResources().getColor(R.color.brownTextColor));
                holder.detailBook.setTextColor(activity.getResources().getColor(R.color.brownTextColor));
                holder.pageNumber.setTextColor(activity.getResources().getColor(R.color.brownTextColor));
                for (int j = 0; j < list.get(position).getParagrafInPage().size(); j++) {
                    // notes
                    ArrayList<Note> notes = db.getnots(list.get(position).getParagraphID().get(j).getParagraphID(), BookID, 0);
                    for (int i = 0; i < notes.size(); i++) {
                        // DO NOTHING
                    }

                    // highlights
                    final ArrayList<Highlight> highlights = db.getAll(list.get(position).getParagraphID().get(j).getParagraphID(), 0, BookID);

                    for (int i = 0; i < highlights.size(); i++) {

                        try {

                            if (highlights.get(i).deleted == 0 && showHighlights) {

                                setHighlightText(highlights.get(i).highlight_id, highlights.get(i).highlight_start, highlights.get(i).highlight_end,
                                        highlights.get(i).highlight_color, holder.bookText, 1, holder.highlightMenu, holder.remove, holder.copy
                                        , holder.redStork, holder.yellowStork, holder.greenStork, holder.blueStork);
                            }
                        } catch (Exception e) {
                            log("TAG", e.toString());
                        }
                    }
                }
                notifyDataSetChanged();
            }

            @Override
            public void grayListener() {
                holder.bookText.setTextColor(activity.getResources().getColor(R.color.grayTextColor));
                holder.detailBook.setTextColor(activity.getResources().getColor(R.color.grayTextColor));
                holder.pageNumber.setTextColor(activity.getResources().getColor(R.color.grayTextColor));
                for (int j = 0; j < list.get(position).getParagrafInPage().size(); j++) {
                    // notes
                    ArrayList<Note> notes = db.getnots(list.get(position).getParagraphID().get(j).getParagraphID(), BookID, 0);
                    for (int i = 0; i < notes.size(); i++) {
                        // DO NOTHING
                    }

                    // highlights
                    final ArrayList<Highlight> highlights = db.getAll(list.get(position).getParagraphID().get(j).getParagraphID(), 0, BookID);

                    for (int i = 0; i < highlights.size(); i++) {

                        try {

                            if (highlights.get(i).deleted == 0 && showHighlights) {

                                setHighlightText(highlights.get(i).highlight_id, highlights.get(i).highlight_start, highlights.get(i).highlight_end,
                                        highlights.get(i).highlight_color, holder.bookText, 0, holder.highlightMenu, holder.remove, holder.copy
                                        , holder.redStork, holder.yellowStork, holder.greenStork, holder.blueStork);
                            }
                        } catch (Exception e) {
                            log("TAG", e.toString());
                        }
                    }
                }
                notifyDataSetChanged();
            }

            @Override
            public void blackListener() {
                // Black uses the same gray text resource and code 0 as the gray background.
                holder.bookText.setTextColor(activity.getResources().getColor(R.color.grayTextColor));
                holder.detailBook.setTextColor(activity.getResources().getColor(R.color.grayTextColor));
                holder.pageNumber.setTextColor(activity.getResources().getColor(R.color.grayTextColor));
                for (int j = 0; j < list.get(position).getParagrafInPage().size(); j++) {
                    // notes
                    ArrayList<Note> notes = db.getnots(list.get(position).getParagraphID().get(j).getParagraphID(), BookID, 0);
                    for (int i = 0; i < notes.size(); i++) {
                        // DO NOTHING
                    }

                    // highlights
                    final ArrayList<Highlight> highlights = db.getAll(list.get(position).getParagraphID().get(j).getParagraphID(),0, BookID);

                    for (int i = 0; i < highlights.size(); i++) {

                        try {

                            if (highlights.get(i).deleted == 0 && showHighlights) {

                                setHighlightText(highlights.get(i).highlight_id, highlights.get(i).highlight_start, highlights.get(i).highlight_end,
                                        highlights.get(i).highlight_color, holder.bookText, 0, holder.highlightMenu, holder.remove, holder.copy
                                        , holder.redStork, holder.yellowStork, holder.greenStork, holder.blueStork);
                            }
                        } catch (Exception e) {
                            log("TAG", e.toString());
                        }

                    }
                }
                notifyDataSetChanged();
            }
        };

        fontAdapter.listener = new fontListener() {
            @Override
            public void changeFont(String font) {
                // Stored first, so the rebind started below applies the new font to every page and
                // not only to this holder.
                shared.edit().putString("font", font).apply();
                switch (font) {
                    case "وزیر": {
                        Typeface myFont = Typeface.createFromAsset(activity.getAssets(), "vazir.ttf");
                        holder.bookText.setTypeface(myFont);
                        break;
                    }
                    case "دوبی": {
                        Typeface myFont = Typeface.createFromAsset(activity.getAssets(), "dubai.ttf");
                        holder.bookText.setTypeface(myFont);
                        break;
                    }
                    case "نازنین": {
                        Typeface myFont = Typeface.createFromAsset(activity.getAssets(), "nazanin.ttf");
                        holder.bookText.setTypeface(myFont);
                        break;
                    }
                    case "پرستو": {
                        Typeface myFont = Typeface.createFromAsset(activity.getAssets(), "parastoo.ttf");
                        holder.bookText.setTypeface(myFont);
                        break;
                    }
                    case "چهرآزاد": {
                        Typeface myFont = Typeface.createFromAsset(activity.getAssets(), "scheherazade.ttf");
                        holder.bookText.setTypeface(myFont);
                        break;
                    }
                    case "امیری": {
                        Typeface myFont = Typeface.createFromAsset(activity.getAssets(), "amiri.ttf");
                        holder.bookText.setTypeface(myFont);
                        break;
                    }
                    case "مرکزی": {
                        Typeface myFont = Typeface.createFromAsset(activity.getAssets(), "markazi.ttf");
                        holder.bookText.setTypeface(myFont);
                        break;
                    }
                }
                notifyDataSetChanged();
            }
        };

        // Records which page and word to mark; the rebind then runs the marking step below on the
        // row at that position.
        ReadBookActivity.searchedWordListener = new SearchedWord() {
            @Override
            public void onSearchWordClicked(int pos, String searchedWord) {
                searchPosition = pos;
                searchWord = searchedWord;
                notifyDataSetChanged();
            }
        };


        // The search word is marked on the page that was clicked in the results. A word not found
        // on the page leaves the text unmarked.
        if (position == searchPosition && holder.bookText.getText().toString().indexOf(searchWord) >= 0) {
            // Only the first hit is found here; the loop below finds the rest.
            int ofs = holder.bookText.getText().toString().indexOf(searchWord);
            int to = ofs + searchWord.length();
            SpannableStringBuilder sps = new SpannableStringBuilder(holder.bookText.getText());
            sps.setSpan(new BackgroundColorSpan
                            (activity.getResources().getColor(R.color.goldforsearch)),
                    ofs, to, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // Each search starts one past the previous hit, so overlapping hits are marked too:
            // "aa" in "aaa" marks offsets 0 and 1.
            while (ofs >= 0) {
                ofs = holder.bookText.getText().toString().indexOf(searchWord, ofs + 1);
                if (ofs < 0) {
                    break;
                } else {
                    int to1 = ofs + searchWord.length();
                    sps.setSpan(new BackgroundColorSpan
                                    (activity.getResources().getColor(R.color.goldforsearch)),
                            ofs, to1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
            holder.bookText.setText(sps);
            // After 3 s the gold background fades to transparent over 2 s; every animation frame
            // rebuilds the spans on the view's current text with the interpolated colour and sets
            // it again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ValueAnimator colorAnimation = ValueAnimator.ofArgb(activity.getResources().getColor(R.color.goldforsearch)
                            , 0);
                    colorAnimation.setDuration(2000);
                    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            int ofs = holder.bookText.getText().toString().indexOf(searchWord);
                            int to = ofs + searchWord.length();
                            SpannableStringBuilder sps = new SpannableStringBuilder(holder.bookText.getText());
                            sps.setSpan(new BackgroundColorSpan
                                            ((Integer) animator.getAnimatedValue()),
                                    ofs, to, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            while (ofs >= 0) {
                                ofs = holder.bookText.getText().toString().indexOf(searchWord, ofs + 1);
                                if (ofs < 0) {
                                    break;
                                } else {
                                    int to1 = ofs + searchWord.length();
                                    sps.setSpan(new BackgroundColorSpan
                                                    ((Integer) animator.getAnimatedValue()),
                                            ofs, to1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                }
                            }
                            holder.bookText.setText(sps);
                            // Cleared on each frame, so a later rebind of this page does not mark
                            // the word a second time.
                            searchPosition = -1;
                        }
                    });
                    colorAnimation.start();
                }
            }, 3000);
        }

        ReadBookActivity.scrollTopListener = new ScrollTopListener() {
            @Override
            public void scrollTop() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 250);
            }
        };

        // Slides the guideline from 10% to 100% over 300 ms; only on the final value is the sheet
        // hidden, the markers cleared, note mode ended and list scrolling enabled again.
        ReadBookActivity.highlightMenuCloseListener = new HighlightMenuCloseListener() {
            @Override
            public void onClose() {
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.1f, 1.0f);
                valueAnimator.setDuration(300);
                valueAnimator.setInterpolator(new LinearInterpolator());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        holder.guideline.setGuidelinePercent((Float) animator.getAnimatedValue());
                        if ((Float) animator.getAnimatedValue() == 1) {
                            holder.mainParent.setVisibility(View.GONE);
                            holder.highlightMenu.setVisibility(View.GONE);
                            highlightMenuIsActive = false;
                            holder.redStork.setVisibility(View.INVISIBLE);
                            holder.yellowStork.setVisibility(View.INVISIBLE);
                            holder.greenStork.setVisibility(View.INVISIBLE);
                            holder.blueStork.setVisibility(View.INVISIBLE);
                            customLinearLayoutManager.setScrollEnabled(true);
                            addNote = false;
                        }

                    }
                });
                valueAnimator.start();

            }
        };

        // Chips are rebuilt from the static tag list on every bind; closing a chip removes every
        // equal tag from the list but only this group's chip.
        holder.chipGroup.removeAllViews();

        for (String tag : highlightTags) {


            final Chip chip = new Chip(activity);
            chip.setText(tag);
            chip.setCloseIconVisible(true);
            chip.setClickable(true);
            chip.setCheckable(false);
            holder.chipGroup.addView(chip);

            chip.setOnCloseIconClickListener(v -> {

                Iterator<String> iterator = highlightTags.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().equals(chip.getText().toString())) {
                        iterator.remove();
                    }
                }

                holder.chipGroup.removeView(v);
            });

        }


        // Shows the marker for the remembered colour; for 0 or any other code the markers keep
        // their current visibility.
        switch (highlightColor) {
            case 1: {
                holder.redStork.setVisibility(View.INVISIBLE);
                holder.yellowStork.setVisibility(View.VISIBLE);
                holder.greenStork.setVisibility(View.INVISIBLE);
                holder.blueStork.setVisibility(View.INVISIBLE);
                break;
            }
            case 2: {
                holder.redStork.setVisibility(View.VISIBLE);
                holder.yellowStork.setVisibility(View.INVISIBLE);
                holder.greenStork.setVisibility(View.INVISIBLE);
                holder.blueStork.setVisibility(View.INVISIBLE);
                break;
            }
            case 3: {
                holder.redStork.setVisibility(View.INVISIBLE);
                holder.yellowStork.setVisibility(View.INVISIBLE);
                holder.greenStork.setVisibility(View.VISIBLE);
                holder.blueStork.setVisibility(View.INVISIBLE);
                break;
            }
            case 4: {
                holder.redStork.setVisibility(View.INVISIBLE);
                holder.yellowStork.setVisibility(View.INVISIBLE);
                holder.greenStork.setVisibility(View.INVISIBLE);
                holder.blueStork.setVisibility(View.VISIBLE);
                break;
            }

        }

        // The holder's previous scroll listener is removed before a new one is added, so a
        // recycled holder has one listener; without this every bind would add another.
        if (holder.idleScrollListener != null) {
            recyclerView.removeOnScrollListener(holder.idleScrollListener);
        }
        holder.idleScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Tools.log("aminHighlightMeun", "newState");
                    // Closes the edit menu when scrolling stops, but only in the row whose bound
                    // position equals the last touched position.
                    if (editHighlightMenuIsActive && position == clickPosition) {
                        holder.highlightMenu.setVisibility(View.GONE);
                        holder.copy.setImageResource(R.drawable.ic_note_add_black_24dp);
                        holder.remove.setImageResource(R.drawable.ic_content_copy_black_24dp);
                        highlightNote = "";
                        editHighlightMenuIsActive = false;
                    }
                }

            }
        };
        recyclerView.addOnScrollListener(holder.idleScrollListener);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the page views and the highlight sheet. Click handlers are wired once here and read
     * adapter fields at click time, so they act on whatever shared selection and edit state exists
     * when clicked.
     */
    public class readBookViewHolder extends RecyclerView.ViewHolder implements MyTextView.SelectionChangeListener {

        MyTextView bookText;
        TextView pageNumber;
        RelativeLayout parent;
        ScrollViewExt nestedParent;
        TextView detailBook;
        CardView highlightMenu;

        RelativeLayout mainParent;
        ConstraintLayout red, yellow, green, blue;
        AppCompatImageView share, copy, remove;
        TextView addTag, highlightText;
        AppCompatEditText noteText;
        RelativeLayout saveHighlight, cancel;
        AppCompatImageView highlightTextBG;
        Guideline guideline;
        AppCompatImageView redStork, yellowStork, greenStork, blueStork;
        ChipGroup chipGroup;
        RecyclerView.OnScrollListener idleScrollListener;


        public readBookViewHolder(View itemView) {
            super(itemView);
            bookText = itemView.findViewById(R.id.bookText);
            pageNumber = itemView.findViewById(R.id.pageNumber);
            parent = itemView.findViewById(R.id.parent);
            nestedParent = itemView.findViewById(R.id.nestedParent);
            detailBook = itemView.findViewById(R.id.detailBook);
            highlightMenu = itemView.findViewById(R.id.highlightMenu);

            // The sheet parent, guideline, colour buttons, stroke markers and chip group below all
            // belong to the highlight sheet inside each row.
            mainParent = itemView.findViewById(R.id.bottomSheetParent);
            red = itemView.findViewById(R.id.highlightIcon1);
            yellow = itemView.findViewById(R.id.highlightIcon2);
            green = itemView.findViewById(R.id.highlightIcon3);
            blue = itemView.findViewById(R.id.highlightIcon4);
            share = itemView.findViewById(R.id.share);
            copy = itemView.findViewById(R.id.copy);
            remove = itemView.findViewById(R.id.remove);
            addTag = itemView.findViewById(R.id.addTagText);
            highlightText = itemView.findViewById(R.id.highlightText);
            noteText = itemView.findViewById(R.id.noteText);
            saveHighlight = itemView.findViewById(R.id.saveHighlightParent);
            cancel = itemView.findViewById(R.id.cancelSaveHighlightParent);
            highlightTextBG = itemView.findViewById(R.id.highlightTextBG);
            guideline = itemView.findViewById(R.id.guide1);

            redStork = itemView.findViewById(R.id.highlightIcon11);
            yellowStork = itemView.findViewById(R.id.highlightIcon22);
            greenStork = itemView.findViewById(R.id.highlightIcon33);
            blueStork = itemView.findViewById(R.id.highlightIcon44);
            chipGroup = itemView.findViewById(R.id.chip_group);


            // The holder itself receives MyTextView selection changes through onTextSelected and
            // onTextUnselected.
            bookText.setSelectionChangeListener(this);

            nestedParent.setScrollViewListener(new ScrollViewListener() {
                @Override
                public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
                    // We take the last son in the scrollview
                    View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                    // Distance in pixels between the bottom of the last child and the visible
                    // bottom; 0 means the end of the scroll view is reached.
                    int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

                    Tools.log("diff", diff + " -- " + nestedParent.getScrollY() + " -- " + getAdapterPosition());
                    // if diff is zero, then the bottom has been reached
                    if (diff == 0) {
                        if (closeListener != null) {
                            closeListener.closeListener();
                        }
                    } else if (diff > 80) {
                        // Scrolled more than 80 px away from the bottom with a selection present
                        // reopens the sheet; distances from 1 to 80 change nothing.
                        if (closeListener != null && textSelected)
                            closeListener.openListener();
                    }

                }
            });

            // One animation instance is shared by every button of this holder.
            Animation bounce = AnimationUtils.loadAnimation(activity, R.anim.bounce_with_fade);

            // Hides the keyboard and animates the sheet closed, then saves at once without waiting
            // for the animation to end.
            saveHighlight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(noteText.getWindowToken(), 0);
                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.1f, 1.0f);
                    valueAnimator.setDuration(300);
                    valueAnimator.setInterpolator(new LinearInterpolator());
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            guideline.setGuidelinePercent((Float) animator.getAnimatedValue());

                            if ((Float) animator.getAnimatedValue() == 1) {
                                mainParent.setVisibility(View.GONE);
                                highlightMenu.setVisibility(View.GONE);
                                highlightMenuIsActive = false;
                                redStork.setVisibility(View.INVISIBLE);
                                yellowStork.setVisibility(View.INVISIBLE);
                                greenStork.setVisibility(View.INVISIBLE);
                                blueStork.setVisibility(View.INVISIBLE);
                                customLinearLayoutManager.setScrollEnabled(true);
                                addNote = false;
                                // The toast tells the user the saved highlight will not be painted
                                // while highlights are hidden.
                                if (!shared.getBoolean("SHOW_HIGHLIGHT", true )){
                                    Toast.makeText(activity, activity.getResources().getString(R.string.toast_show_note_is_off), Toast.LENGTH_LONG).show();
                                }
                            }

                        }
                    });

                    valueAnimator.start();

                    Random rand = new Random();

                    // The id sums the page's first paragraph id, both offsets, the book id and a
                    // random 0 to 999999; paragraph 500, range 10 to 20, book 7 and random 123
                    // give 660.
                    int idFinal = list.get(getAdapterPosition()).getParagraphID().get(0).getParagraphID() + highlightStart + highlightEnd + obj.getId() + rand.nextInt(1000000);
                    Gson gson = new Gson();
                    // The colour is the remembered highlightColor and the tags are the current
                    // list as JSON; the page's first paragraph id is stored whatever paragraph was
                    // selected.
                    Highlight highlight = new Highlight(idFinal, list.get(getAdapterPosition()).getParagraphID().get(0).getParagraphID(), noteText.getText().toString() != null ? noteText.getText().toString() : ""
                            , selectedText, gson.toJson(highlightTags), highlightColor, highlightStart, highlightEnd, 0, BookID, 0, 0);


                    log("addHighlight", db.addHighlightId(highlight) + " " + selectedText);

                    // Rebinding repaints the page from the database, which now contains the new
                    // highlight.
                    notifyDataSetChanged();

                    for (String tag : highlightTags) {

                        // Tag ids are random values from 1000 to 100000.
                        int tagID = rand.nextInt(99001) + 1000;
                        db.addTag(tagID, tag, idFinal, 0);
                    }
                    // Cleared after the tags are written, so the next highlight starts with no
                    // tags.
                    highlightTags.clear();
                }
            });
            // Closes the sheet exactly as saving does but writes nothing and keeps highlightTags.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(noteText.getWindowToken(), 0);
                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.1f, 1.0f);
                    valueAnimator.setDuration(300);
                    valueAnimator.setInterpolator(new LinearInterpolator());
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            guideline.setGuidelinePercent((Float) animator.getAnimatedValue());

                            if ((Float) animator.getAnimatedValue() == 1) {
                                mainParent.setVisibility(View.GONE);
                                highlightMenu.setVisibility(View.GONE);
                                highlightMenuIsActive = false;
                                redStork.setVisibility(View.INVISIBLE);
                                yellowStork.setVisibility(View.INVISIBLE);
                                greenStork.setVisibility(View.INVISIBLE);
                                blueStork.setVisibility(View.INVISIBLE);
                                customLinearLayoutManager.setScrollEnabled(true);
                                addNote = false;
                            }

                        }
                    });
                    valueAnimator.start();
                }
            });

            // All four colour buttons follow one flow and differ only in colour code and tint
            // resource. Without a login only the login snackbar shows, but the bounce and the
            // marker still move to this colour; highlightColor changes only when logged in.
            red.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("ConstantConditions")
                @Override
                public void onClick(View v) {
                    if (Tools.login(activity)) {
                        // In note mode only the preview background is tinted; no highlight is
                        // stored.
                        if (addNote) {

                            highlightTextBG.setColorFilter(activity.getResources().getColor(R.color.colorRedHighlight));

                        } else {
                            // An empty live selection, as after tapping a stored highlight, keeps
                            // the previous offsets and selectedText and only shows that text in
                            // the preview.
                            String text = bookText.getText().subSequence(Math.min(bookText.getSelectionStart(), bookText.getSelectionEnd()), Math.max(bookText.getSelectionStart(), bookText.getSelectionEnd())).toString();
                            if (text.equals("")) {
                                highlightText.setText(selectedText);
                            } else {
                                highlightStart = Math.min(bookText.getSelectionStart(), bookText.getSelectionEnd());
                                highlightEnd = Math.max(bookText.getSelectionStart(), bookText.getSelectionEnd());
                                selectedText = bookText.getText().subSequence(highlightStart, highlightEnd).toString();
                            }

                            // Outside edit mode a new highlight is stored with code 2 and the
                            // selection toolbar started by StyleCallback is finished; in edit mode
                            // only the tapped highlight is recoloured.
                            if (!editHighlightMenuIsActive) {
                                Random rand = new Random();

                                int idFinal = list.get(getAdapterPosition()).getParagraphID().get(0).getParagraphID() + highlightStart + highlightEnd + obj.getId() + rand.nextInt(1000000);
                                Gson gson = new Gson();
                                Highlight highlight = new Highlight(idFinal, list.get(getAdapterPosition()).getParagraphID().get(0).getParagraphID(), noteText.getText().toString() != null ? noteText.getText().toString() : ""
                                        , selectedText, gson.toJson(highlightTags), 2, highlightStart, highlightEnd, 0, BookID, 0, 0);


                                db.addHighlightId(highlight);
                                for (String tag : highlightTags) {
                                    db.addTag(rand.nextInt(99001) + 1000, tag, idFinal, 0);
                                }
                                // Cleared so the tags are not attached again to the next
                                // highlight.
                                ReadBookAdapter.highlightTags.clear();

                                StyleCallback.actionMode.finish();

                                if (!shared.getBoolean("SHOW_HIGHLIGHT", true )){
                                    Toast.makeText(activity, activity.getResources().getString(R.string.toast_show_note_is_off), Toast.LENGTH_LONG).show();
                                }
                                highlightMenu.setVisibility(View.GONE);
                                highlightMenuIsActive = false;
                                redStork.setVisibility(View.INVISIBLE);
                                yellowStork.setVisibility(View.INVISIBLE);
                                greenStork.setVisibility(View.INVISIBLE);
                                blueStork.setVisibility(View.INVISIBLE);
                                // Rebinding every page repaints the new highlight from the
                                // database.
                                notifyDataSetChanged();
                            } else if (editHighlightMenuIsActive) {
                                // Recolours idForUpdateHighlight; the delete button is hidden and
                                // copy gets its copy icon back.
                                updateHighlightColor(2);
                                highlightMenu.setVisibility(View.GONE);
                                remove.setVisibility(View.GONE);
                                copy.setImageResource(R.drawable.ic_content_copy_black_24dp);
                                editHighlightMenuIsActive = false;
                            }
                        }

                        // Remembered for the save button and for the marker shown on later binds.
                        highlightColor = 2;
                    } else {
                        showLoginSnack(v);
                    }
                    red.startAnimation(bounce);
                    redStork.setVisibility(View.VISIBLE);
                    yellowStork.setVisibility(View.INVISIBLE);
                    greenStork.setVisibility(View.INVISIBLE);
                    blueStork.setVisibility(View.INVISIBLE);

                }
            });
            // Same flow as the red button with code 1 and the orange tint resource.
            yellow.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("ConstantConditions")
                @Override
                public void onClick(View v) {
                    if (Tools.login(activity)) {
                        if (addNote) {

                            highlightTextBG.setColorFilter(activity.getResources().getColor(R.color.colorOrangeHighlight));

                        } else {
                            String text = bookText.getText().subSequence(Math.min(bookText.getSelectionStart(), bookText.getSelectionEnd()), Math.max(bookText.getSelectionStart(), bookText.getSelectionEnd())).toString();
                            if (text.equals("")) {
                                highlightText.setText(selectedText);
                            } else {
                                highlightStart = Math.min(bookText.getSelectionStart(), bookText.getSelectionEnd());
                                highlightEnd = Math.max(bookText.getSelectionStart(), bookText.getSelectionEnd());
                                selectedText = bookText.getText().subSequence(highlightStart, highlightEnd).toString();
                            }

                            if (!editHighlightMenuIsActive) {
                                Random rand = new Random();

                                int idFinal = list.get(getAdapterPosition()).getParagraphID().get(0).getParagraphID() + highlightStart + highlightEnd + obj.getId() + rand.nextInt(1000000);
                                Gson gson = new Gson();
                                Highlight highlight = new Highlight(idFinal, list.get(getAdapterPosition()).getParagraphID().get(0).getParagraphID(), noteText.getText().toString() != null ? noteText.getText().toString() : ""
                                        , selectedText, gson.toJson(highlightTags), 1, highlightStart, highlightEnd, 0, BookID, 0, 0);


                                db.addHighlightId(highlight);
                                for (String tag : highlightTags) {
                                    db.addTag(rand.nextInt(99001) + 1000, tag, idFinal, 0);
                                }
                                highlightTags.clear();

                                StyleCallback.actionMode.finish();

                                if (!shared.getBoolean("SHOW_HIGHLIGHT", true )){
                                    Toast.makeText(activity, activity.getResources().getString(R.string.toast_show_note_is_off), Toast.LENGTH_LONG).show();
                                }
                                highlightMenu.setVisibility(View.GONE);
                                highlightMenuIsActive = false;
                                redStork.setVisibility(View.INVISIBLE);
                                yellowStork.setVisibility(View.INVISIBLE);
                                greenStork.setVisibility(View.INVISIBLE);
                                blueStork.setVisibility(View.INVISIBLE);
                                notifyDataSetChanged();
                            } else if (editHighlightMenuIsActive) {
                                updateHighlightColor(1);
                                highlightMenu.setVisibility(View.GONE);
                                remove.setVisibility(View.GONE);
                                copy.setImageResource(R.drawable.ic_content_copy_black_24dp);
                                editHighlightMenuIsActive = false;
                            }
                        }

                        highlightColor = 1;
                    } else {
                        showLoginSnack(v);
                    }
                    yellow.startAnimation(bounce);
                    redStork.setVisibility(View.INVISIBLE);
                    yellowStork.setVisibility(View.VISIBLE);
                    greenStork.setVisibility(View.INVISIBLE);
                    blueStork.setVisibility(View.INVISIBLE);
                }
            });
            // Same flow as the red button with code 3 and the green tint resource.
            green.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("ConstantConditions")
                @Override
                public void onClick(View v) {
                    if (Tools.login(activity)) {
                        if (addNote) {

                            highlightTextBG.setColorFilter(activity.getResources().getColor(R.color.colorGreenHighlight));


                        } else {
                            String text = bookText.getText().subSequence(Math.min(bookText.getSelectionStart(), bookText.getSelectionEnd()), Math.max(bookText.getSelectionStart(), bookText.getSelectionEnd())).toString();
                            if (text.equals("")) {
                                highlightText.setText(selectedText);
                            } else {
                                highlightStart = Math.min(bookText.getSelectionStart(), bookText.getSelectionEnd());
                                highlightEnd = Math.max(bookText.getSelectionStart(), bookText.getSelectionEnd());
                                selectedText = bookText.getText().subSequence(highlightStart, highlightEnd).toString();
                            }

                            if (!editHighlightMenuIsActive) {
                                Random rand = new Random();

                                int idFinal = list.get(getAdapterPosition()).getParagraphID().get(0).getParagraphID() + highlightStart + highlightEnd + obj.getId() + rand.nextInt(1000000);
                                Gson gson = new Gson();
                                Highlight highlight = new Highlight(idFinal, list.get(getAdapterPosition()).getParagraphID().get(0).getParagraphID(), noteText.getText().toString() != null ? noteText.getText().toString() : ""
                                        , selectedText, gson.toJson(highlightTags), 3, highlightStart, highlightEnd, 0, BookID, 0, 0);


                                db.addHighlightId(highlight);
                                for (String tag : highlightTags) {
                                    db.addTag(rand.nextInt(99001) + 1000, tag, idFinal, 0);
                                }
                                ReadBookAdapter.highlightTags.clear();

                                StyleCallback.actionMode.finish();

                                if (!shared.getBoolean("SHOW_HIGHLIGHT", true )){
                                    Toast.makeText(activity, activity.getResources().getString(R.string.toast_show_note_is_off), Toast.LENGTH_LONG).show();
                                }
                                highlightMenu.setVisibility(View.GONE);
                                highlightMenuIsActive = false;
                                redStork.setVisibility(View.INVISIBLE);
                                yellowStork.setVisibility(View.INVISIBLE);
                                greenStork.setVisibility(View.INVISIBLE);
                                blueStork.setVisibility(View.INVISIBLE);
                                notifyDataSetChanged();
                            } else if (editHighlightMenuIsActive) {
                                updateHighlightColor(3);
                                highlightMenu.setVisibility(View.GONE);
                                remove.setVisibility(View.GONE);
                                copy.setImageResource(R.drawable.ic_content_copy_black_24dp);
                                editHighlightMenuIsActive = false;
                            }
                        }
                        highlightColor = 3;

                    } else {
                        showLoginSnack(v);
                    }

                    green.startAnimation(bounce);
                    redStork.setVisibility(View.INVISIBLE);
                    yellowStork.setVisibility(View.INVISIBLE);
                    greenStork.setVisibility(View.VISIBLE);
                    blueStork.setVisibility(View.INVISIBLE);

                }
            });
            // Same flow as the red button with code 4 and the blue tint resource.
            blue.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("ConstantConditions")
                @Override
                public void onClick(View v) {

                    if (Tools.login(activity)) {
                        if (addNote) {

                            highlightTextBG.setColorFilter(activity.getResources().getColor(R.color.colorBlueHighlight));

                        } else {
                            String text = bookText.getText().subSequence(Math.min(bookText.getSelectionStart(), bookText.getSelectionEnd()), Math.max(bookText.getSelectionStart(), bookText.getSelectionEnd())).toString();
                            if (text.equals("")) {
                                highlightText.setText(selectedText);
                            } else {
                                highlightStart = Math.min(bookText.getSelectionStart(), bookText.getSelectionEnd());
                                highlightEnd = Math.max(bookText.getSelectionStart(), bookText.getSelectionEnd());
                                selectedText = bookText.getText().subSequence(highlightStart, highlightEnd).toString();
                            }

                            if (!editHighlightMenuIsActive) {
                                Random rand = new Random();

                                int idFinal = list.get(getAdapterPosition()).getParagraphID().get(0).getParagraphID() + highlightStart + highlightEnd + obj.getId() + rand.nextInt(1000000);
                                Gson gson = new Gson();
                                Highlight highlight = new Highlight(idFinal, list.get(getAdapterPosition()).getParagraphID().get(0).getParagraphID(), noteText.getText().toString() != null ? noteText.getText().toString() : ""
                                        , selectedText, gson.toJson(highlightTags), 4, highlightStart, highlightEnd, 0, BookID, 0, 0);


                                db.addHighlightId(highlight);
                                for (String tag : highlightTags) {
                                    db.addTag(rand.nextInt(99001) + 1000, tag, idFinal, 0);
                                }
                                ReadBookAdapter.highlightTags.clear();

                                StyleCallback.actionMode.finish();

                                if (!shared.getBoolean("SHOW_HIGHLIGHT", true )){
                                    Toast.makeText(activity, activity.getResources().getString(R.string.toast_show_note_is_off), Toast.LENGTH_LONG).show();
                                }
                                highlightMenu.setVisibility(View.GONE);
                                highlightMenuIsActive = false;
                                redStork.setVisibility(View.INVISIBLE);
                                yellowStork.setVisibility(View.INVISIBLE);
                                greenStork.setVisibility(View.INVISIBLE);
                                blueStork.setVisibility(View.INVISIBLE);
                                notifyDataSetChanged();
                            } else if (editHighlightMenuIsActive) {
                                updateHighlightColor(4);
                                highlightMenu.setVisibility(View.GONE);
                                remove.setVisibility(View.GONE);
                                copy.setImageResource(R.drawable.ic_content_copy_black_24dp);
                                editHighlightMenuIsActive = false;
                            }
                        }

                        highlightColor = 4;
                    } else {
                        showLoginSnack(v);
                    }
                    blue.startAnimation(bounce);
                    redStork.setVisibility(View.INVISIBLE);
                    yellowStork.setVisibility(View.INVISIBLE);
                    greenStork.setVisibility(View.INVISIBLE);
                    blueStork.setVisibility(View.VISIBLE);


                }
            });

            
            // Sends the current tags as JSON; the adapter reads no result back, and the chips are
            // rebuilt from highlightTags on the next bind.
            addTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Gson gson = new Gson();
                    Intent intent = new Intent(activity, AddTagsActivity.class);
                    intent.putExtra("tags", gson.toJson(highlightTags));
                    activity.startActivity(intent);
                }
            });


            // Doubles as the edit button: in edit mode it starts the intent prepared by the
            // highlight span click; otherwise, when logged in, it opens the editor for the live
            // selection.
            copy.setOnClickListener(new View.OnClickListener() {


                @SuppressWarnings("ConstantConditions")
                @Override
                public void onClick(View v) {
                    copy.startAnimation(bounce);
                    if (editHighlightMenuIsActive) {

                        activity.startActivity(intent);
                        highlightMenu.setVisibility(View.GONE);


                    } else if (Tools.login(activity)) {
                        Intent intent = new Intent(activity, EditHighlightActivity.class);
                        intent.putExtra("highightParagrapghId", list.get(getAdapterPosition()).getParagraphID().get(0).getParagraphID());
                        // Offsets are ordered with min and max because a selection dragged
                        // backwards has its start after its end.
                        intent.putExtra("highightStart", Math.min(bookText.getSelectionStart(), bookText.getSelectionEnd()));
                        intent.putExtra("highightEnd", Math.max(bookText.getSelectionStart(), bookText.getSelectionEnd()));
                        intent.putExtra("highightText", bookText.getText().subSequence(Math.min(bookText.getSelectionStart(), bookText.getSelectionEnd()), Math.max(bookText.getSelectionStart(), bookText.getSelectionEnd())).toString());
                        // Code 5 is the one colour without a sheet button; setHighlightText paints
                        // it and hides all four markers for it.
                        intent.putExtra("highightColor", 5);
                        intent.putExtra("highightBookId", BookID);
                        intent.putExtra("bookId", BookID);
                        activity.startActivity(intent);
                    } else {
                        showLoginSnack(v);
                    }
                }
            });

            // Shares the live selection, or the remembered selectedText when nothing is selected,
            // with the note added when highlightNote is not blank, followed by the book's name,
            // title, category and getSath_name lines.
            share.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {

                    // Only getBook is read here, not the getMyBook fallback used during binding.
                    Book mybook = db.getBook(BookID);

                    String shareBodyText;
                    if (bookText.getText().subSequence(Math.min(bookText.getSelectionStart(), bookText.getSelectionEnd()), Math.max(bookText.getSelectionStart(), bookText.getSelectionEnd())).toString().equals("")) {

                        if (highlightNote.trim().equals("")) {
                            shareBodyText = "\"" + selectedText + "\"\n" + "\n\n\n"
                                    + mybook.getName() + "\n" + mybook.getTitle() + "\n" + mybook.getCategory_name() + " | " + mybook.getSath_name()
                                    + "\n@bookreaderapp\n" + "http://bookreader.example ";

                        } else {

                            shareBodyText = "\"" + selectedText + "\"\nیادداشت شما: " +
                                    "" + highlightNote + "\n\n"
                                    + mybook.getName() + "\n" + mybook.getTitle() + "\n" + mybook.getCategory_name() + " | " + mybook.getSath_name()
                                    + "\n@bookreaderapp\n" + "http://bookreader.example ";
                        }
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                        activity.startActivity(Intent.createChooser(sharingIntent, "اشتراک گذاری"));
                        share.startAnimation(bounce);

                    } else {

                        // A live selection also replaces selectedText, so later actions with an
                        // empty selection reuse it.
                        selectedText = bookText.getText().subSequence(Math.min(bookText.getSelectionStart(), bookText.getSelectionEnd()), Math.max(bookText.getSelectionStart(), bookText.getSelectionEnd())).toString();

                        if (highlightNote.trim().equals("")) {
                            shareBodyText = "\"" + selectedText + "\"\n" + "\n\n\n"
                                    + mybook.getName() + "\n" + mybook.getTitle() + "\n" + mybook.getCategory_name() + " | " + mybook.getSath_name()
                                    + "\n@bookreaderapp\n" + "http://bookreader.example ";

                        } else {

                            shareBodyText = "\"" + selectedText + "\"\nیادداشت شما: " +
                                    "" + highlightNote + "\n\n"
                                    + mybook.getName() + "\n" + mybook.getTitle() + "\n" + mybook.getCategory_name() + " | " + mybook.getSath_name()
                                    + "\n@bookreaderapp\n" + "http://bookreader.example ";
                        }
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                        activity.startActivity(Intent.createChooser(sharingIntent, "اشتراک گذاری"));
                        share.startAnimation(bounce);
                    }
                }
            });
            // Outside edit mode it copies the live or remembered text plus a trailing signature to
            // the clipboard; in edit mode it deletes the tapped highlight instead.
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!editHighlightMenuIsActive) {
                        if (bookText.getText().subSequence(Math.min(bookText.getSelectionStart(), bookText.getSelectionEnd()), Math.max(bookText.getSelectionStart(), bookText.getSelectionEnd())).toString().equals("")) {

                            String shareBodyText = selectedText + " \n @bookreaderapp\n" + "http://bookreader.example ";

                            // add it to clipboard
                            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("", shareBodyText);
                            clipboard.setPrimaryClip(clip);

                            remove.startAnimation(bounce);

                            Toast.makeText(activity, activity.getResources().getString(R.string.toast_text_copied), Toast.LENGTH_LONG).show();
                        } else {
                            selectedText = bookText.getText().subSequence(Math.min(bookText.getSelectionStart(), bookText.getSelectionEnd()), Math.max(bookText.getSelectionStart(), bookText.getSelectionEnd())).toString();
                            String shareBodyText = selectedText + " \n @bookreaderapp\n" + "http://bookreader.example ";

                            // add it to clipboard
                            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("", shareBodyText);
                            clipboard.setPrimaryClip(clip);

                            remove.startAnimation(bounce);

                            Toast.makeText(activity, activity.getResources().getString(R.string.toast_text_copied), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        remove.startAnimation(bounce);

                        // The highlight is looked up by the id saved when its span was clicked.
                        Highlight highlight = db.getHighlightById(idForUpdateHighlight);

                        // A highlight with seenk_server 1 is kept and only its state is updated
                        // with the values 1 and 0; any other value removes the row outright.
                        if (highlight.seenk_server == 1) {
                            db.updateHighlightState(highlight.highlight_id, 1, 0);
                        } else {
                            // remove item from database
                            db.deleteHighlight(highlight.highlight_id);
                        }

                        // The icon goes back to copy and edit mode ends before every page is
                        // rebuilt without the deleted highlight.
                        highlightMenu.setVisibility(View.GONE);
                        remove.setImageResource(R.drawable.ic_content_copy_black_24dp);
                        editHighlightMenuIsActive = false;
                        notifyDataSetChanged();
                    }

                }
            });

            // Sets the initial marker at view creation from the static highlightColor;
            // onBindViewHolder repeats the same step on each bind.
            switch (highlightColor) {
                case 1: {
                    redStork.setVisibility(View.INVISIBLE);
                    yellowStork.setVisibility(View.VISIBLE);
                    greenStork.setVisibility(View.INVISIBLE);
                    blueStork.setVisibility(View.INVISIBLE);
                    break;
                }
                case 2: {
                    redStork.setVisibility(View.VISIBLE);
                    yellowStork.setVisibility(View.INVISIBLE);
                    greenStork.setVisibility(View.INVISIBLE);
                    blueStork.setVisibility(View.INVISIBLE);
                    break;
                }
                case 3: {
                    redStork.setVisibility(View.INVISIBLE);
                    yellowStork.setVisibility(View.INVISIBLE);
                    greenStork.setVisibility(View.VISIBLE);
                    blueStork.setVisibility(View.INVISIBLE);
                    break;
                }
                case 4: {
                    redStork.setVisibility(View.INVISIBLE);
                    yellowStork.setVisibility(View.INVISIBLE);
                    greenStork.setVisibility(View.INVISIBLE);
                    blueStork.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }


        /**
         * Called by MyTextView when the selection changes. The menu check is posted, while the
         * dictionary lookup for selections containing Arabic-script characters runs right away.
         */
        @Override
        public void onTextSelected(int start, int end) {



            // Copies are needed because start and end are reassigned below, which stops them being
            // effectively final and so capturable by the anonymous Runnable.
            int finalStart = Math.min(start, end);
            int finalEnd = Math.max(start, end);
            // Posted so the highlight menu decision runs after the selection change has been
            // applied to the view. finalStart and finalEnd hold the two ends in ascending order.
            new Handler().post(new Runnable() {
                @Override
                public void run() {

                    if (ON_TEXT) {
                        try {

                            Tools.log("ShareText", bookText.getText().toString().substring(finalStart, finalEnd).trim());

                            // the selection counts only if it is not made of '#' marks alone
                            boolean check = true;
                            // " # # " reduces to "##" and keeps check true, so no menu shows; "#a"
                            // sets check false and shows it. An empty selection also keeps check
                            // true.
                            for (int i = 0; i < bookText.getText().toString().substring(finalStart, finalEnd).replace(" ", "").length(); i++) {

                                if (bookText.getText().toString().substring(finalStart, finalEnd).replace(" ", "").charAt(i) != '#') {
                                    check = false;
                                    break;
                                }
                            }

                            if (!check) {
                                highlightMenu.setVisibility(View.VISIBLE);
                                textSelected = true;
                            } else {
                                textSelected = false;
                            }


                        }catch (Exception ex){
                            log("ERROR_TAG_SELECT", Objects.requireNonNull(ex.getMessage()));
                        }
                    }
                }
            });

            if (start > end) {
                int tmp = end;
                end = start;
                start = tmp;
            }

            // Uses the ordered offsets; substring throws if an offset lies outside the current
            // text.
            String selected = bookText.getText().toString().substring(start, end);

            // Selections with no character in the Unicode Arabic block U+0600 to U+06FF, such as
            // Latin letters or ASCII digits, do not open the dictionary.
            Pattern persianCharactersPattern = Pattern.compile("[\\u0600-\\u06FF]");
            Matcher m = persianCharactersPattern.matcher(selected);

            if (!m.find())
                return;

            // Any whitespace makes the selection a phrase: the dictionary opens with true and
            // globalShouldTranslate false; a single word opens with false and
            // globalShouldTranslate true.
            Pattern arabicCharactersPattern = Pattern.compile("\\s");
            Matcher mArabic = arabicCharactersPattern.matcher(selected);
            if (mArabic.find()) {
                ReadBookActivity.globalShouldTranslate = false;
                ReadBookActivity.dictionaryMenuListener.onOpen(Tools.convertToStandardPersian(selected), true);
                log(TAG, "onTextSelected: found");
            } else {
                ReadBookActivity.globalShouldTranslate = true;
                ReadBookActivity.dictionaryMenuListener.onOpen(Tools.convertToStandardPersian(selected), false);
                log(TAG, "onTextSelected: noFound");
            }

        }

        /**
         * The menu stays open when the last selection counted, and the flag is then cleared so the
         * next unselect hides it. An expanded translate sheet is hidden, and the option sheet is
         * held back for 500 ms.
         */
        @Override
        public void onTextUnselected() {
            Tools.log(TAG, "onTextUnselected: ");
            if (!textSelected) {
                highlightMenu.setVisibility(View.GONE);
            }

            textSelected = false;

            if (ReadBookActivity.translateBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                ReadBookActivity.translateBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                ReadBookActivity.shouldShowOptionBottomSheet = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ReadBookActivity.shouldShowOptionBottomSheet = true;
                    }
                }, 500);

            }
        }
    }

    /**
     * Covers two characters at index with a scaled movie icon and a click span; the click plays
     * the url only when db.isSell reports the book bought and the device is online, and shows a
     * snackbar otherwise.
     */
    void attachVideo(final String url, int index) {

        log("aminVideo", url);
        log("aminVideoStart", "" + index);
        Bitmap bitmapPlay1 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.movie_icon);
        // End offsets are exclusive, so index 15 replaces characters 15 and 16 with the icon.
        ssb.setSpan(new ImageSpan(Bitmap.createScaledBitmap(bitmapPlay1, sizePlay, sizePlay, true), DynamicDrawableSpan.ALIGN_BASELINE),
                index, index + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (db.isSell(obj.id)) {
                    if (isOnline(activity)) {
                        Intent intent = new Intent(activity, VideoPlayerActivity.class);
                        intent.putExtra("url", url);
                        activity.startActivity(intent);
                    } else {
                        showNoInternetSnack(widget);
                    }
                } else {
                    showNotBuySnack(widget);
                }

                // Set after every outcome, so the following confirmed tap only re-arms ON_TEXT.
                ON_TEXT = false;
            }
        };
        ssb.setSpan(clickableSpan, index, index + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);


    }

    /**
     * The parameter obj hides the static Book field, so the click passes this Attach and the last
     * touched row position to the player.
     */
    void attachSound(Attach obj, int i) {

        log("POS", "" + i);
        Bitmap bitmapPlay = BitmapFactory.decodeResource(activity.getResources(), R.drawable.play_icon);
        ssb.setSpan(new ImageSpan(Bitmap.createScaledBitmap(bitmapPlay, sizePlay, sizePlay, true), DynamicDrawableSpan.ALIGN_BASELINE), i, i + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                musicPlayerListener.openPlayerListener(obj, clickPosition);
                ON_TEXT = false;
            }
        };
        ssb.setSpan(clickableSpan, i, i + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }

    /**
     * Covers four characters with the note icon and decodes the Base64 description only when
     * clicked, then hands it to explainListener if one is set.
     */
    void attachDes(final Attach obj, final String info, final int id, int i) {

        Bitmap bitmapPlay2 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.note_icon);
        // Description icons span four characters, so i = 30 covers 30 to 33, whereas sound and
        // video icons span two.
        ssb.setSpan(new ImageSpan(Bitmap.createScaledBitmap(bitmapPlay2, sizePlay, sizePlay, true), DynamicDrawableSpan.ALIGN_BASELINE), i, i + 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (explainListener != null) {
                    explainListener.showExplain(obj, BookID, strBase64(info), id);
                }
                ON_TEXT = false;
            }
        };
        ssb.setSpan(clickableSpan, i, i + 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }

    /**
     * Loads the last queued image, and when Glide reports it ready removes that entry and recurses
     * while more than one remains. With three queued the third and second are loaded; after the
     * second removal one entry remains, so ssb is set on the view and the chain stops.
     */
    void loadImages(TextView textView) {
        inLoading = true;
        ManageStorage manageStorage = new ManageStorage(activity);
        String imageNames = imageLoaderList.get(imageLoaderList.size() - 1).getImageName();
        int start = imageLoaderList.get(imageLoaderList.size() - 1).getStart();

        // IMMEDIATE priority asks Glide to start this request ahead of lower-priority ones.
        Glide.with(activity).load(manageStorage.getBookImageFile(String.valueOf(obj.getId()), imageNames))
                .priority(Priority.IMMEDIATE)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {


                        // Returning false lets the target receive the failure as usual; the queue
                        // is not shortened, so the chain stops here.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        log("OnSuccess", "Yes: " + imageLoaderList.get(imageLoaderList.size() - 1).getImageName());

                        imageLoaderList.remove(imageLoaderList.size() - 1);
                        if (imageLoaderList.size() > 1) {

                            loadImages(textView);
                        } else {
                            log("OnSuccess", "SetText");
                            textView.setText(ssb);
                            inLoading = false;
                        }

                        return false;
                    }
                })
                .into(new CustomTarget<Drawable>() {

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                        // The loaded drawable is taken as a BitmapDrawable; its bitmap is the
                        // source of the re-encoded copy.
                        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();

                        log("amiPath ", manageStorage.getBookImageFile(String.valueOf(obj.getId()), imageNames).getAbsolutePath());
                        log("amiPath ", getWidth(activity) + " ");
                        // Get the dimensions of the bitmap
                        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                        bmpFactoryOptions.inJustDecodeBounds = true;
                        // Only the file's dimensions are read, since inJustDecodeBounds returns no
                        // pixels.
                        BitmapFactory.decodeFile(manageStorage.getBookImageFile(String.valueOf(obj.getId()), imageNames).getAbsolutePath(), bmpFactoryOptions);

                        int bitmapWidth = bmpFactoryOptions.outWidth;
                        int bitmapHeight = bmpFactoryOptions.outHeight;

                        float scale = activity.getResources().getDisplayMetrics().density;
                        // Height over width keeps the aspect ratio: an 800 by 400 file, with
                        // getWidth returning 1080, scales to 972 by 486.
                        float heightDevidWidth = ((float) bitmapHeight / (float) bitmapWidth);

                        int scaleWi = (int) (getWidth(activity) * 0.9);
                        int scaleHe = (int) (getWidth(activity) * heightDevidWidth * 0.9);

                        Tools.log("SINA_SCALE", bitmapWidth + " --- " + bitmapHeight + " --- " + heightDevidWidth + " --- " + scaleWi + " --- " + scaleHe);

                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // The bitmap is re-encoded as JPEG at quality 50 before it is scaled.
                        // attachImg uses the same quality.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);

                        Bitmap decodedByte = BitmapFactory.decodeByteArray(bos.toByteArray(), 0, bos.toByteArray().length);

                        try {
                            // A span outside the text throws, which is logged so the image is
                            // skipped without ending the load.
                            ssb.setSpan(new ImageSpan(activity, Bitmap.createScaledBitmap(decodedByte, scaleWi, scaleHe, true)),
                                    start, start + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            Tools.log("OnSuccess", "Yes");
                        } catch (Exception e) {
                            Tools.log("ErrorOnLoadingImage", Objects.requireNonNull(e.getMessage()));
                        }


                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }

    /**
     * Loads the file asynchronously, and 250 ms after it is ready copies the view's current text,
     * adds an image span and a click span over two characters at start and sets the copy back.
     * Working on the view's text rather than ssb keeps the image after this bind has already
     * called setText.
     */
    void attachImg(String imageName, int start, readBookViewHolder holder, int position) {

        log("Delay", "" + System.currentTimeMillis());

        final ManageStorage manageStorage = new ManageStorage(activity);

        Glide.with(activity).load(manageStorage.getBookImageFile(String.valueOf(obj.getId()), imageName))
                .into(new CustomTarget<Drawable>() {

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();

                        log("amiPath ", manageStorage.getBookImageFile(String.valueOf(obj.getId()), imageName).getAbsolutePath());
                        log("amiPath ", getWidth(activity) + " ");
                        // Get the dimensions of the bitmap
                        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                        bmpFactoryOptions.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(manageStorage.getBookImageFile(String.valueOf(obj.getId()), imageName).getAbsolutePath(), bmpFactoryOptions);

                        int bitmapWidth = bmpFactoryOptions.outWidth;
                        int bitmapHeight = bmpFactoryOptions.outHeight;

                        float scale = activity.getResources().getDisplayMetrics().density;
                        float heightDevidWidth = ((float) bitmapHeight / (float) bitmapWidth);

                        int scaleWi = (int) (getWidth(activity) * 0.9);
                        int scaleHe = (int) (getWidth(activity) * heightDevidWidth * 0.9);

                        Tools.log("SINA_SCALE", bitmapWidth + " --- " + bitmapHeight + " --- " + heightDevidWidth + " --- " + scaleWi + " --- " + scaleHe);

                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);

                        Bitmap decodedByte = BitmapFactory.decodeByteArray(bos.toByteArray(), 0, bos.toByteArray().length);


                        // Runs 250 ms after the image is ready, after the zero-delay highlight
                        // runnables posted during the bind have applied their spans to the view.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // Copying the view's text keeps the highlight and search spans
                                // already set on it.
                                SpannableStringBuilder ssb2 = new SpannableStringBuilder(holder.bookText.getText());

                                try {
                                    ssb2.setSpan(new ImageSpan(activity, Bitmap.createScaledBitmap(decodedByte, scaleWi, scaleHe, true)),
                                            start, start + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                } catch (Exception e) {
                                    Tools.log("ErrorOnLoadingImage", Objects.requireNonNull(e.getMessage()));
                                }

                                ClickableSpan clickableSpan = new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {

                                        log("ImageClicked", "True");
                                        ON_TEXT = false;
                                        if (onImageClickListener != null) {
                                            // The listener receives the image file and the bitmap
                                            // Glide loaded, not the scaled JPEG copy.
                                            onImageClickListener.onClick(manageStorage.getBookImageFile(String.valueOf(obj.getId()), imageName), bitmap);
                                        }

                                    }
                                };
                                // Exclusive flags keep text inserted at either edge out of the
                                // clickable range.
                                ssb2.setSpan(clickableSpan, start, start + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                                log("POSITION_SELECTED", holder.getAdapterPosition() + " :::: " + position);

                                holder.bookText.setText(ssb2, TextView.BufferType.SPANNABLE);
                            }
                        }, 250);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }


    /**
     * Posts the work so it runs after any pending setText; it copies the view's text, adds a
     * background span whose colour depends on the code and a click span that opens the edit sheet,
     * and sets the copy back. Codes 1 to 5 each have a fixed ARGB value; any other code gives 0, a
     * fully transparent background.
     */
    void setHighlightText(final int id, final int start, final int end, final int color, final TextView tv, final int textColor, final CardView highlightMenu, final AppCompatImageView remove, final AppCompatImageView copy, final AppCompatImageView redStork, final AppCompatImageView yellowStork, final AppCompatImageView greenStork, final AppCompatImageView blueStork) {

        Tools.log(TAG, "setHighlightText: " + id);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                SpannableStringBuilder spann = new SpannableStringBuilder(tv.getText());

                int getColor = 0;
                if (color == 1) {
                    getColor = -2132039048;
                } else if (color == 2) {
                    getColor = -2130740614;
                } else if (color == 3) {
                    getColor = -2138971281;
                } else if (color == 4) {
                    getColor = -2147243532;
                } else if (color == 5) {
                    getColor = -2135316615;
                }


                spann.setSpan(new BackgroundColorSpan(getColor), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @SuppressWarnings("ConstantConditions")
                    @Override
                    public void onClick(final View widget) {

                        // Looked up when clicked, so the menu shows the stored values at that
                        // moment.
                        Highlight highlight = db.getHighlightById(id);

                        log("aminHihighlight", tv.getText().subSequence(start, end).toString());

                        log("ShowMenu", "IsHere");
                        // Kept in the adapter field so the copy button can start the editor while
                        // edit mode is on.
                        intent = new Intent(activity, EditHighlightActivity.class);
                        intent.putExtra("highightColor", highlight.highlight_color);
                        intent.putExtra("highightId", highlight.highlight_id);
                        intent.putExtra("highightNote", highlight.highlight_text);
                        intent.putExtra("highightTags", highlight.highlight_tags);
                        // The text is cut from the view at the stored offsets, not taken from the
                        // database record.
                        intent.putExtra("highightText", tv.getText().subSequence(start, end).toString());
                        intent.putExtra("bookId", highlight.bookid);


                        // open menu
                        highlightMenu.setVisibility(View.VISIBLE);
                        // Switching the icons turns copy into edit and remove into delete for as
                        // long as edit mode lasts.
                        remove.setVisibility(View.VISIBLE);
                        remove.setImageResource(R.drawable.ic_delete_black_24dp);
                        copy.setImageResource(R.drawable.ic_mode_edit_black_24dp);
                        editHighlightMenuIsActive = true;
                        idForUpdateHighlight = id;
                        // Stored so share includes the note and colour, copy and delete act on
                        // this highlight without a live selection.
                        highlightNote = highlight.highlight_text;
                        selectedText = highlight.highlight_title;

                        // Markers follow the stored colour; code 5 hides all four.
                        switch (highlight.highlight_color) {
                            case 1: {
                                redStork.setVisibility(View.INVISIBLE);
                                yellowStork.setVisibility(View.VISIBLE);
                                greenStork.setVisibility(View.INVISIBLE);
                                blueStork.setVisibility(View.INVISIBLE);
                                break;
                            }
                            case 2: {
                                redStork.setVisibility(View.VISIBLE);
                                yellowStork.setVisibility(View.INVISIBLE);
                                greenStork.setVisibility(View.INVISIBLE);
                                blueStork.setVisibility(View.INVISIBLE);
                                break;
                            }
                            case 3: {
                                redStork.setVisibility(View.INVISIBLE);
                                yellowStork.setVisibility(View.INVISIBLE);
                                greenStork.setVisibility(View.VISIBLE);
                                blueStork.setVisibility(View.INVISIBLE);
                                break;
                            }
                            case 4: {
                                redStork.setVisibility(View.INVISIBLE);
                                yellowStork.setVisibility(View.INVISIBLE);
                                greenStork.setVisibility(View.INVISIBLE);
                                blueStork.setVisibility(View.VISIBLE);
                                break;
                            }
                            case 5: {
                                redStork.setVisibility(View.INVISIBLE);
                                yellowStork.setVisibility(View.INVISIBLE);
                                greenStork.setVisibility(View.INVISIBLE);
                                blueStork.setVisibility(View.INVISIBLE);
                                break;
                            }

                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);

                        // ClickableSpan draws link colour and an underline by default; both are
                        // replaced so highlighted text keeps the page's text colour.
                        ds.setUnderlineText(false); // this remove the underline

                        // textColor codes match baseTextColor; an unknown code leaves the link
                        // colour chosen by the superclass.
                        switch (textColor) {
                            case 1: {
                                ds.setColor(activity.getResources().getColor(R.color.brownTextColor));
                                break;
                            }
                            case 2: {
                                ds.setColor(activity.getResources().getColor(R.color.whiteTextColor));
                                break;
                            }
                            case 0: {
                                ds.setColor(activity.getResources().getColor(R.color.grayTextColor));
                                break;
                            }
                        }
                    }
                };


                spann.setSpan(clickableSpan,
                        start,
                        end,
                        1);

                // Every highlight repeats this copy and setText on the view's whole text, so each
                // one sees the spans added by earlier ones.
                tv.setText(spann);
            }
        }, 0);


    }

    /**
     * Changes the stored colour of the highlight in edit mode; a highlight with seenk_server 1
     * also gets state values 0 and 2, and every page is then rebound to show the new colour.
     */
    private void updateHighlightColor(int color) {
        Highlight highlight = db.getHighlightById(idForUpdateHighlight);
        db.updateHighlightColorById(idForUpdateHighlight, color);

        if (highlight.seenk_server == 1)
            db.updateHighlightState(idForUpdateHighlight, 0, 2);

        notifyDataSetChanged();
    }

    /**
     * Decodes with default Base64 flags and reads the bytes as UTF-8, so "aGk=" gives "hi".
     * Malformed input makes Base64.decode throw IllegalArgumentException, which is not caught
     * here; UTF-8 is always supported, so the catch never runs.
     */
    String strBase64(String base64) {
        String text = "";
        // Decode the encoded data with Base64
        byte[] mybyte = Base64.decode(base64, Base64.DEFAULT);
        try {
            text = new String(mybyte, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return text;

    }

    /**
     * Right-to-left snackbar whose action opens the SMS login screen; the colour buttons and copy
     * show it when Tools.login returns false.
     */
    void showLoginSnack(View view) {
        Snackbar snackbar = Snackbar
                .make(view, activity.getResources().getString(R.string.snack_login_to_add_note), Snackbar.LENGTH_LONG);
        snackbar.getView();
        ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
        snackbar.setAction(activity.getResources().getString(R.string.login), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(new Intent(activity, LoginWithSMSActivity.class));
            }
        });

        snackbar.setActionTextColor(activity.getResources().getColor(R.color.green));
        snackbar.show();
    }

    /**
     * Right-to-left snackbar without an action, shown when a video is tapped while offline.
     */
    void showNoInternetSnack(View view) {
        Snackbar snackbar = Snackbar
                .make(view, activity.getResources().getString(R.string.snack_play_online_video_no_net), Snackbar.LENGTH_LONG);
        snackbar.getView();

        ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);

        snackbar.setActionTextColor(activity.getResources().getColor(R.color.green));
        snackbar.show();

    }

    /**
     * Right-to-left snackbar without an action, shown when a video is tapped in a book that
     * db.isSell does not report as bought.
     */
    void showNotBuySnack(View view) {
        Snackbar snackbar = Snackbar
                .make(view, activity.getResources().getString(R.string.snack_course_doese_not_bought), Snackbar.LENGTH_LONG);
        snackbar.getView();
        ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
        snackbar.setActionTextColor(activity.getResources().getColor(R.color.green));
        snackbar.show();
    }
}
