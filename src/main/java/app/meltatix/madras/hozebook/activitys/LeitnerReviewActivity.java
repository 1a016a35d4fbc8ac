/*
 * Shows a deck of Leitner cards one at a time in a horizontal, snapping list and records each
 * review. The cards come from the static finalLeitners list of CreateLeitnerActivity, which the
 * adapter and every handler share. The shown card is tracked both by currentPosition and by the
 * layout manager's first visible item. Each answer raises the card's level or resets it to 1,
 * saves it through DatabaseManager and, when online, posts it to the server, whose success reply
 * sets sync to 2. The last card opens LeitnerResultActivity, and a menu sheet can reset a card,
 * edit its tags, or remove it after a second confirm sheet.
 */
package app.meltatix.madras.hozebook.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.adapter.LeitnerAdapter;
import app.meltatix.madras.hozebook.interfaces.LeitnerOptionListener;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.models.Leitner;
import app.meltatix.madras.models.enums.LeitnerType;
import app.meltatix.madras.rederbook.database.DatabaseManager;
import app.meltatix.madras.util.LeitnerLinearLayoutManager;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import views.LeitnerDeleteBottomSheet;
import views.LeitnerOptionBottomSheet;

import static app.meltatix.madras.hozebook.activitys.CreateLeitnerActivity.finalLeitners;

/**
 * Implements LeitnerOptionListener so the option and delete bottom sheets, which are given this
 * activity, can call back into it.
 */
public class LeitnerReviewActivity extends AppCompatActivity
        implements LeitnerOptionListener {
    private static final String TAG = "LeitnerReviewActivity";

    RecyclerView leitnerRv;
    TextView iKnow, iDoNotKnow, next, allCards, currentCard;
    AppCompatImageView menu, back;

    LeitnerAdapter leitnerAdapter;
    LeitnerLinearLayoutManager layoutManager;
    PagerSnapHelper pagerSnapHelper;
    /**
     * Index of the shown card as last set by checkType; the menu, the reset refresh and the
     * last-card test on removal read it instead of the layout manager.
     */
    int currentPosition = 0;
    /**
     * Both sheets are kept in fields so the later callbacks can dismiss them.
     */
    LeitnerOptionBottomSheet leitnerOptionBottomSheet;
    LeitnerDeleteBottomSheet leitnerDeleteBottomSheet;
    DatabaseManager db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leitner_review);
        if (Build.VERSION.SDK_INT >= 21){
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        // From API 26 the navigation bar is made transparent with dark icons.
        if (Build.VERSION.SDK_INT >= 26) {
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        db = new DatabaseManager(this);

        // Views must be found before initList and checkType use them, and checkType(0) needs
        // finalLeitners to hold at least one card or get(0) throws.
        findViews();
        initList();

        checkType(0);

        iKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setScroll is true only for the span of this handler and goes back to false at
                // its end, the value initList starts with.
                layoutManager.setScroll(true);
                Leitner leitner = finalLeitners.get(layoutManager.findFirstVisibleItemPosition());
                // Locale.US keeps the timestamp digits ASCII whatever the device language is.
                leitner.setUpdateDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                // A card at sync 2 drops to 1, so it counts as changed again until the server
                // confirms; a card at 0 stays 0.
                if (leitner.isSync() == 2) {
                    leitner.setSync(1);
                }
                // No upper bound is applied here: level 3 becomes 4.
                leitner.setLevel(leitner.getLevel() + 1);
                leitner.setiKnow(true);
                leitner.setReviewCount(leitner.getReviewCount() + 1);
                db.updateLeitner(leitner);
                // Offline, the change lives only in the database with sync 1.
                if (Tools.isOnline(LeitnerReviewActivity.this)) {
                    updateLeitnerInServer(leitner);
                }
                // With 5 cards, answering index 4 opens the result screen; answering index 2
                // scrolls to 3.
                if (layoutManager.findFirstVisibleItemPosition() == finalLeitners.size() - 1) {
                    startActivity(new Intent(LeitnerReviewActivity.this, LeitnerResultActivity.class));
                    finish();
                } else {
                    // RecyclerView applies scrollToPosition on its next layout pass, so the next
                    // line still reads the current index and checkType receives the following
                    // card.
                    leitnerRv.scrollToPosition(layoutManager.findFirstVisibleItemPosition() + 1);
                    checkType(layoutManager.findFirstVisibleItemPosition() + 1);
                }

                layoutManager.setScroll(false);
            }
        });
        iDoNotKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutManager.setScroll(true);
                Leitner leitner = finalLeitners.get(layoutManager.findFirstVisibleItemPosition());
                leitner.setUpdateDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                if (leitner.isSync() == 2) {
                    leitner.setSync(1);
                }
                // Any wrong answer sends the card back to level 1, however high it was.
                leitner.setLevel(1);
                leitner.setiKnow(false);
                leitner.setReviewCount(leitner.getReviewCount() + 1);
                db.updateLeitner(leitner);
                if (Tools.isOnline(LeitnerReviewActivity.this)) {
                    updateLeitnerInServer(leitner);
                }
                if (layoutManager.findFirstVisibleItemPosition() == finalLeitners.size() - 1) {
                    startActivity(new Intent(LeitnerReviewActivity.this, LeitnerResultActivity.class));
                    finish();
                } else {
                    leitnerRv.scrollToPosition(layoutManager.findFirstVisibleItemPosition() + 1);
                    checkType(layoutManager.findFirstVisibleItemPosition() + 1);
                }
                layoutManager.setScroll(false);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A chosen position of 0 means no option was picked: the card is left as it is and
                // a toast asks for a choice.
                if (finalLeitners.get(layoutManager.findFirstVisibleItemPosition()).getTestUserAnswerPosition() == 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.choose_one_option), Toast.LENGTH_LONG).show();
                    return;
                }
                layoutManager.setScroll(true);
                Leitner leitner = finalLeitners.get(layoutManager.findFirstVisibleItemPosition());
                leitner.setUpdateDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                if (leitner.isSync() == 2) {
                    leitner.setSync(1);
                }
                leitner.setReviewCount(leitner.getReviewCount() + 1);
                // For a test card the answer field holds the test's id as a number in text;
                // parseInt throws if it is not numeric. The stored correct position is compared
                // with the user's pick.
                if (db.getTest(Integer.parseInt(leitner.getAnswer())).getCorrectPosition() == leitner.getTestUserAnswerPosition()) {
                    leitner.setLevel(leitner.getLevel() + 1);
                    leitner.setiKnow(true);
                } else {
                    leitner.setLevel(1);
                    leitner.setiKnow(false);
                }
                db.updateLeitner(leitner);
                if (Tools.isOnline(LeitnerReviewActivity.this)) {
                    updateLeitnerInServer(leitner);
                }
                if (finalLeitners.get(layoutManager.findFirstVisibleItemPosition()).getTestUserAnswerPosition() != 0) {
                    if (layoutManager.findFirstVisibleItemPosition() == finalLeitners.size() - 1) {
                        startActivity(new Intent(LeitnerReviewActivity.this, LeitnerResultActivity.class));
                        finish();
                    } else {
                        leitnerRv.scrollToPosition(layoutManager.findFirstVisibleItemPosition() + 1);
                        checkType(layoutManager.findFirstVisibleItemPosition() + 1);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.choose_one_option), Toast.LENGTH_LONG).show();
                }
                layoutManager.setScroll(false);
            }
        });

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet acts on the card at currentPosition.
                leitnerOptionBottomSheet = new LeitnerOptionBottomSheet(LeitnerReviewActivity.this, finalLeitners.get(currentPosition));
                leitnerOptionBottomSheet.show(getSupportFragmentManager(), null);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Posts the card's server id, level, answer flag and tags. Only a reply whose done is true
     * sets sync to 2 and saves again; a failed request or done false leaves sync at 1.
     */
    private void updateLeitnerInServer(Leitner leitner) {
        Ion.with(this)
                .load(Tools.getMainAddress() + "api/v2/addLeitner")
                .setBodyParameter("token", "token")
                .setBodyParameter("mac", Tools.getMacAddr(this))
                .setBodyParameter("id", String.valueOf(leitner.getServerId()))
                .setBodyParameter("level", String.valueOf(leitner.getLevel()))
                .setBodyParameter("answertrue", leitner.isiKnow() ? "1" : "0")
                .setBodyParameter("tag", leitner.getTags())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A null result, such as a failed request, is ignored; a reply without
                        // done is logged with the exception message or the reply itself.
                        if (result != null) {
                            if (result.get("done") != null) {
                                if (result.get("done").getAsBoolean()) {
                                    leitner.setSync(2);
                                    db.updateLeitner(leitner);
                                }
                            } else {
                                Tools.log("retriveHighlights", "onCompleted: " + (e != null ? e.getMessage() : result));
                            }
                        }
                    }
                });
    }

    /**
     * Test cards show only the next button; every other type shows the know and don't-know
     * buttons. The counter shows i + 1, so index 0 shows 1.
     */
    private void checkType(int i) {
        currentPosition = i;
        if (finalLeitners.get(i).getLeitnerType() == LeitnerType.TEST) {
            next.setVisibility(View.VISIBLE);
            iDoNotKnow.setVisibility(View.GONE);
            iKnow.setVisibility(View.GONE);
        } else {
            next.setVisibility(View.GONE);
            iDoNotKnow.setVisibility(View.VISIBLE);
            iKnow.setVisibility(View.VISIBLE);
        }
        currentCard.setText(String.valueOf(i + 1));
    }

    private void findViews() {
        leitnerRv = findViewById(R.id.leitnerRv);
        iKnow = findViewById(R.id.iKnow);
        iDoNotKnow = findViewById(R.id.iDoNotKnow);
        next = findViewById(R.id.next);
        allCards = findViewById(R.id.allCards);
        currentCard = findViewById(R.id.currentCard);
        menu = findViewById(R.id.menu);
        back = findViewById(R.id.back);
    }

    /**
     * The adapter is given the same list object the handlers change, so a rebind shows the updated
     * fields. PagerSnapHelper snaps the list to one card per swipe.
     */
    private void initList() {
        leitnerAdapter = new LeitnerAdapter(this, finalLeitners);
        pagerSnapHelper = new PagerSnapHelper();
        layoutManager = new LeitnerLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
        layoutManager.setScroll(false);
        leitnerRv.setLayoutManager(layoutManager);
        leitnerRv.setAdapter(leitnerAdapter);
        pagerSnapHelper.attachToRecyclerView(leitnerRv);
        // The total is written once here from the list size, with a trailing slash, e.g. "5/".
        allCards.setText(String.format(Locale.US, "%d/", finalLeitners.size()));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the context so its interceptors apply to views inflated in this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClickOption(Leitner leitner) {

    }

    @Override
    public void onClickAddOrEditTag(Leitner leitner) {
        // The tags screen is given the card's local id, and the option sheet is closed after it
        // starts.
        Intent intent = new Intent(LeitnerReviewActivity.this, LeitnerTagsActivity.class);
        intent.putExtra("leitner_id", leitner.getId());
        startActivity(intent);
        leitnerOptionBottomSheet.dismiss();
    }

    @Override
    public void onClickReset(Leitner leitner) {
        // The level is reset and saved for every card; one whose sync is 2 is also marked as
        // changed.
        if (leitner.isSync() == 2) {
            leitner.setSync(1);
        }
        leitner.setLevel(1);
        db.updateLeitner(leitner);
        if (Tools.isOnline(LeitnerReviewActivity.this)) {
            updateLeitnerInServer(leitner);
        }
        // Only the item at currentPosition is rebound, so the shown card redraws with its new
        // level.
        leitnerOptionBottomSheet.dismiss();
        leitnerAdapter.notifyItemChanged(currentPosition);
    }

    @Override
    public void onClickRemoveFromLeitner(Leitner leitner) {
        // Removal first opens a confirm sheet; its confirm comes back through
        // onClickConfirmRemove.
        leitnerDeleteBottomSheet = new LeitnerDeleteBottomSheet(this,leitner);
        leitnerDeleteBottomSheet.show(getSupportFragmentManager(),null);
        leitnerOptionBottomSheet.dismiss();
    }

    @Override
    public void onClickConfirmRemove(Leitner leitner) {
        // A card with sync 0 is deleted from the database at once, with no server call. Any other
        // card is only marked deleted and, when online, a server delete is requested; offline it
        // stays marked.
        if (leitner.isSync() == 0){
            db.deleteLeitner(leitner);
        }else {
            db.setLeitnerDeleted(leitner);
            if (Tools.isOnline(this)){
                removeLeitnerFromServer(leitner);
            }
        }
        // finalLeitners is not changed here, so the removed card stays in the list and adapter.
        // The last-card test uses currentPosition while the move uses the first visible item.
        if (currentPosition == finalLeitners.size() - 1) {
            startActivity(new Intent(LeitnerReviewActivity.this, LeitnerResultActivity.class));
            finish();
        } else {
            leitnerRv.scrollToPosition(layoutManager.findFirstVisibleItemPosition() + 1);
            checkType(layoutManager.findFirstVisibleItemPosition() + 1);
        }
        leitnerDeleteBottomSheet.dismiss();
    }

    /**
     * Asks the server to delete the card by server id; only a reply whose done is true deletes the
     * local row, so until then the card stays marked deleted.
     */
    private void removeLeitnerFromServer(Leitner leitner) {
        Ion.with(this)
                .load(Tools.getMainAddress() + "api/v2/delLeitner")
                .setBodyParameter("token", "token")
                .setBodyParameter("mac", Tools.getMacAddr(this))
                .setBodyParameter("id", String.valueOf(leitner.getServerId()))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (result != null) {
                            if (result.get("done") != null) {
                                if (result.get("done").getAsBoolean()) {
                                    db.deleteLeitner(leitner);
                                    leitnerOptionBottomSheet.dismiss();
                                }
                            } else {
                                // A reply without done is logged with the exception message or the
                                // reply itself.
                                Tools.log("retriveHighlights", "onCompleted: " + (e != null ? e.getMessage() : result));
                            }
                        }
                    }
                });
    }

}
