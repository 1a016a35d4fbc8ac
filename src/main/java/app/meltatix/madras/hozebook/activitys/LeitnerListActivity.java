/*
 * Lists the Leitner cards of one type and handles the per-card actions chosen from bottom sheets:
 * editing tags, resetting a card to level 1, and removing it. The type arrives as an int in the
 * "type" extra and selects both the title and the rows that DatabaseManager loads into leitners
 * for the adapter. The option sheet and the delete sheet call back into this activity through
 * LeitnerOptionListener. Each action updates the local database first. When the device is online,
 * it then posts the change to the server with Ion and marks the card synced, or deletes it, once
 * the reply's "done" field is true.
 */
package app.meltatix.madras.hozebook.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.adapter.LeitnerTypeListAdapter;
import app.meltatix.madras.hozebook.interfaces.LeitnerOptionListener;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.models.Leitner;
import app.meltatix.madras.rederbook.database.DatabaseManager;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import views.LeitnerDeleteBottomSheet;
import views.LeitnerOptionBottomSheet;

public class LeitnerListActivity extends AppCompatActivity implements LeitnerOptionListener {

    RecyclerView leitnerRv;
    TextView title;
    AppCompatImageView back;
    DatabaseManager db;
    int leitnerType;
    /**
     * The adapter is built on this same list object, so removing an item from it and calling
     * notifyDataSetChanged updates the rows without reloading from the database.
     */
    List<Leitner> leitners = new ArrayList<>();
    LeitnerTypeListAdapter leitnerTypeListAdapter;
    AppCompatTextView noData;
    private static final String TAG = "LeitnerListActivity";
    /**
     * Set in onClickOption and dismissed by the later callbacks, so those callbacks assume the
     * option sheet was shown first in this activity.
     */
    LeitnerOptionBottomSheet leitnerOptionBottomSheet;
    LeitnerDeleteBottomSheet leitnerDeleteBottomSheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leitner_list_activity);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            getWindow().getDecorView().setSystemUiVisibility(0x80000000 | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        // A missing extra gives 0, which init treats as the word list and gives the words title.
        leitnerType = getIntent().getIntExtra("type", 0);
        db = new DatabaseManager(this);
        // findViews must run before init and initList, which both use the bound views.
        findViews();
        init();
        initList();
    }


    private void findViews() {
        leitnerRv = findViewById(R.id.leitnerRv);
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        noData = findViewById(R.id.noData);
    }


    private void init() {
        // The cases are the raw ordinals sent by LeitnerActivity. A value outside 0 to 3 matches
        // no case and leaves the title as the layout defines it.
        switch (leitnerType) {
            case 0:
                title.setText(getResources().getString(R.string.words));
                break;
            case 1:
                title.setText(getResources().getString(R.string.title_activity_tab_highlight));
                break;
            case 2:
                title.setText(getResources().getString(R.string.multiple_choice_questions));
                break;
            case 3:
                title.setText(getResources().getString(R.string.descrptive_questions));
        }
        back.setOnClickListener(v -> onBackPressed());
    }

    private void initList() {
        // The list is read from the database only here. onResume just redraws it, so the rows stay
        // those loaded when the activity was created.
        leitners = db.getLeitnersByType(leitnerType);
        leitnerRv.setLayoutManager(new LinearLayoutManager(this));
        leitnerTypeListAdapter = new LeitnerTypeListAdapter(this, leitners, this);
        leitnerRv.setAdapter(leitnerTypeListAdapter);
    }

    @Override
    public void onClickOption(Leitner leitner) {
        // A new sheet is created on each tap and kept in the field so the later callbacks can
        // dismiss it.
        leitnerOptionBottomSheet = new LeitnerOptionBottomSheet(this, leitner);
        leitnerOptionBottomSheet.show(getSupportFragmentManager(), null);
    }


    @Override
    public void onClickAddOrEditTag(Leitner leitner) {
        Intent intent = new Intent(this, LeitnerTagsActivity.class);
        intent.putExtra("leitner_id", leitner.getId());
        startActivity(intent);
        leitnerOptionBottomSheet.dismiss();
    }

    @Override
    public void onClickReset(Leitner leitner) {
        // Sync state 2 marks a card the server has confirmed; resetting it drops the state to 1
        // so the change is pushed again. A card in any other state keeps its state. The level
        // goes back to 1 either way.
        if (leitner.isSync() == 2) {
            leitner.setSync(1);
        }
        leitner.setLevel(1);
        db.updateLeitner(leitner);
        // The server update runs whenever the device is online, whatever the card's sync state.
        if (Tools.isOnline(this))
            updateLeitnerInServer(leitner);

        leitnerTypeListAdapter.notifyDataSetChanged();
        leitnerOptionBottomSheet.dismiss();
    }

    /**
     * Posts the card's server id, level and tags to addLeitner. Only a reply with "done" true sets
     * sync to 2 and saves the card. A false "done", a null result or a network error leaves the
     * state that onClickReset saved, for example 1 for a card that had been confirmed.
     */
    private void updateLeitnerInServer(Leitner leitner) {
        Ion.with(this)
                .load(Tools.getMainAddress() + "api/v2/addLeitner")
                .setBodyParameter("token", "token")
                .setBodyParameter("mac", Tools.getMacAddr(this))
                .setBodyParameter("id", String.valueOf(leitner.getServerId()))
                .setBodyParameter("level", String.valueOf(leitner.getLevel()))
                .setBodyParameter("tag", leitner.getTags())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (result != null) {
                            if (result.get("done") != null) {
                                if (result.get("done").getAsBoolean()) {
                                    leitner.setSync(2);
                                    db.updateLeitner(leitner);
                                }
                            } else {
                                // Reached only when a reply arrived without a "done" field; the
                                // message uses the exception text if there is one and otherwise
                                // the whole reply.
                                Tools.log("retriveHighlights", "onCompleted: " + (e != null ? e.getMessage() : result));
                            }
                        }

                    }
                });
    }


    @Override
    public void onClickRemoveFromLeitner(Leitner leitner) {
        // The confirmation sheet takes the place of the option sheet; the card is removed only
        // when this sheet calls back onClickConfirmRemove.
        leitnerDeleteBottomSheet = new LeitnerDeleteBottomSheet(this, leitner);
        leitnerDeleteBottomSheet.show(getSupportFragmentManager(), null);
        leitnerOptionBottomSheet.dismiss();
    }

    @Override
    public void onClickConfirmRemove(Leitner leitner) {
        // Sync 0 means the server never received the card, so it is deleted locally at once and no
        // request is sent. Any other state means the server may hold it. In that case the row is
        // only flagged as deleted, and the real delete waits for the server's confirmation in
        // removeLeitnerFromServer. When offline, the flag is the only change.
        if (leitner.isSync() == 0) {
            db.deleteLeitner(leitner);
        } else {
            db.setLeitnerDeleted(leitner);
            if (Tools.isOnline(this))
                removeLeitnerFromServer(leitner);
        }
        // The card leaves the on-screen list in both branches, even when its database row is only
        // flagged.
        leitners.remove(leitner);
        leitnerTypeListAdapter.notifyDataSetChanged();
        leitnerDeleteBottomSheet.dismiss();


    }

    /**
     * Sends the card's server id to delLeitner. When "done" is true, the row that
     * onClickConfirmRemove flagged is deleted for good; any other outcome leaves it flagged in the
     * database.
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
                                Tools.log("retriveHighlights", "onCompleted: " + (e != null ? e.getMessage() : result));
                            }
                        }
                    }
                });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows and shows or hides the empty-state text based on the in-memory list,
        // for example after returning from the tags screen.
        leitnerTypeListAdapter.notifyDataSetChanged();
        if (leitners.isEmpty())
            noData.setVisibility(View.VISIBLE);
        else
            noData.setVisibility(View.GONE);

    }
}
