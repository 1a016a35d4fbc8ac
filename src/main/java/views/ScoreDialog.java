/*
 * Shows a dialog where a user picks a score on a seek bar whose range comes from a maximum score,
 * then hands the picked value to a static listener on submit. The constructor only stores the
 * maximum and the starting score. onCreate inflates the layout and calls init, which binds the
 * views, scales the seek bar, paints ten tap tiles and then wires every click and seek handler
 * through setListeners. Moving the seek bar refreshes the shown score text. Tapping a tile
 * restyles all ten tiles and records a tens value in scoreNumber. The submit view computes the
 * result from the seek bar position, calls the listener if one is set and closes the dialog.
 */
package views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.interfaces.ScoreSubmitListener;

/**
 * An AlertDialog that is also the single click handler for its ten score tiles and its submit
 * view, so onClick tells them apart by comparing the clicked view with each bound field.
 */
public class ScoreDialog extends AlertDialog implements View.OnClickListener {
    /**
     * Used only to look up color resources when restyling the tiles. It must be non-null before
     * init runs, or the first setTextColor call there throws a NullPointerException.
     */
    private Activity activity;
    /**
     * The ten tap tiles, found in init. Every styling block restyles all ten together, so after
     * init at most one of them shows the selected background at a time.
     */
    private TextView score1, score2, score3, score4, score5, score6, score7, score8, score9, score10;
    /**
     * The maximum text and the live score text are written in init; the live one is also rewritten
     * on every seek bar change. submitScoreText is the only view whose click delivers a value.
     */
    private TextView yourScoreText, maxScoreText, submitScoreText;
    /**
     * Package-visible. Its progress is the single source for both the live score text and the
     * value passed to the listener on submit.
     */
    SeekBar scoreSeekBar;
    /**
     * Tens value of the last highlighted tile: 10 for the first tile up to 100 for the tenth, and
     * 0 when none is highlighted. It is written in init and onClick, but the submit branch reads
     * the seek bar instead, so this value does not change what the listener receives.
     */
    int scoreNumber = 0;
    /**
     * Number of seek bar steps. The default of 10 is replaced in init by maxScore times ten, so
     * each step stands for a tenth of a point; both the live text and the submitted value divide
     * by it.
     */
    private int maxSeekBar = 10;
    /**
     * Chooses which tile init highlights first. It starts at 0 and nothing in this class assigns
     * it again, so init always takes case 0.
     */
    private int selected = 0;
    /**
     * Static, so one listener is shared by every ScoreDialog instance. Code outside this class
     * must assign it before submit for a value to be delivered; a later assignment replaces the
     * listener for all dialogs.
     */
    public static ScoreSubmitListener listener;
    /**
     * Both come from the constructor. maxScore fixes the seek bar range and scales the submitted
     * value back to points; score only sets the starting position and the first text shown.
     */
    private float maxScore = 0, score = 0;


    /**
     * Only stores its arguments. No views exist yet, so every lookup and all styling wait for
     * onCreate; the context goes to the AlertDialog superclass, while the activity is kept for
     * resources.
     */
    public ScoreDialog(Context context, Activity activity, float maxScore, float score) {
        super(context);
        this.activity = activity;
        this.maxScore = maxScore;
        this.score = score;
    }

    /**
     * Runs when the dialog is first created. The superclass call comes first, then the layout is
     * inflated, then init binds and prepares the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before init, because findViewById returns null until this layout has been set,
        // and init dereferences every view it finds.
        setContentView(R.layout.dialog_score);
        // After this returns, all fields are bound, the seek bar is positioned and every listener
        // is attached, so user input can only reach handlers once the views are ready.
        init();
    }

    /**
     * Binds the views, derives the seek bar range from maxScore, shows the maximum and starting
     * score, sets the starting position and paints the tiles. Listeners are attached last, so the
     * setProgress call below runs before any seek bar listener exists and cannot overwrite the
     * starting text with a recomputed value.
     */
    private void init() {
        // The ten tile lookups rely on matching ids in the inflated layout; a missing id leaves
        // the field null and the styling switch below then throws.
        score1 = findViewById(R.id.score1);
        score2 = findViewById(R.id.score2);
        score3 = findViewById(R.id.score3);
        score4 = findViewById(R.id.score4);
        score5 = findViewById(R.id.score5);
        score6 = findViewById(R.id.score6);
        score7 = findViewById(R.id.score7);
        score8 = findViewById(R.id.score8);
        score9 = findViewById(R.id.score9);
        score10 = findViewById(R.id.score10);
        maxScoreText = findViewById(R.id.maxScoreText);
        yourScoreText = findViewById(R.id.yourScoreText);
        scoreSeekBar = findViewById(R.id.scoreSeekBar);
        submitScoreText = findViewById(R.id.submitScoreText);

        // Truncating multiply. A maxScore of 2.5 gives 25 steps and 20 gives 200 steps, while 2.55
        // also gives 25 because the cast drops the fraction. A maxScore of 0 gives 0 steps.
        maxSeekBar = (int) (maxScore * 10);

        // Float concatenation always prints a decimal part, so a maxScore of 20 shows as 20.0
        // followed by the fixed suffix. The live text in onProgressChanged uses the same suffix,
        // so both read alike.
        maxScoreText.setText(maxScore + " نمره");
        // Shows the starting score as given. This is not recomputed from the bar, so it can differ
        // slightly from what the bar later reports after the int cast below.
        yourScoreText.setText(score + " نمره");
        // setMax must come before setProgress, since the progress is limited to the current
        // maximum.
        scoreSeekBar.setMax(maxSeekBar);
        // Maps score onto the step range. Score 1.5 with maxScore 2.5 and 25 steps gives 0.6 times
        // 25, which is 15. The cast truncates, so a product just under a whole number lands one
        // step lower. With maxScore 0 the ratio is NaN or infinite, its product with 0 steps is
        // NaN, and the int cast turns that into 0.
        scoreSeekBar.setProgress((int) ((score / maxScore) * maxSeekBar));

        // Initially set the background for default selected item
        switch (selected) {
            // Case 0 paints every tile as unselected with gray text and clears scoreNumber to 0.
            // Because selected stays 0, this is the branch init runs.
            case 0:
                score1.setBackgroundResource(R.drawable.score_bg);
                score2.setBackgroundResource(R.drawable.score_bg);
                score3.setBackgroundResource(R.drawable.score_bg);
                score4.setBackgroundResource(R.drawable.score_bg);
                score5.setBackgroundResource(R.drawable.score_bg);
                score6.setBackgroundResource(R.drawable.score_bg);
                score7.setBackgroundResource(R.drawable.score_bg);
                score8.setBackgroundResource(R.drawable.score_bg);
                score9.setBackgroundResource(R.drawable.score_bg);
                score10.setBackgroundResource(R.drawable.score_bg);

                score1.setTextColor(activity.getResources().getColor(R.color.gray));
                score2.setTextColor(activity.getResources().getColor(R.color.gray));
                score3.setTextColor(activity.getResources().getColor(R.color.gray));
                score4.setTextColor(activity.getResources().getColor(R.color.gray));
                score5.setTextColor(activity.getResources().getColor(R.color.gray));
                score6.setTextColor(activity.getResources().getColor(R.color.gray));
                score7.setTextColor(activity.getResources().getColor(R.color.gray));
                score8.setTextColor(activity.getResources().getColor(R.color.gray));
                score9.setTextColor(activity.getResources().getColor(R.color.gray));
                score10.setTextColor(activity.getResources().getColor(R.color.gray));
                scoreNumber = 0;
                break;

            // Cases 1 to 10 follow one pattern: tile k gets the selected background and
            // transparent text, the other nine get the plain background and gray text, and
            // scoreNumber becomes k times 10. This is k = 1. The same blocks appear again in
            // onClick, so any change to tile styling has to be made in both places.
            case 1:
                score1.setBackgroundResource(R.drawable.selected_score_bg);
                score2.setBackgroundResource(R.drawable.score_bg);
                score3.setBackgroundResource(R.drawable.score_bg);
                score4.setBackgroundResource(R.drawable.score_bg);
                score5.setBackgroundResource(R.drawable.score_bg);
                score6.setBackgroundResource(R.drawable.score_bg);
                score7.setBackgroundResource(R.drawable.score_bg);
                score8.setBackgroundResource(R.drawable.score_bg);
                score9.setBackgroundResource(R.drawable.score_bg);
                score10.setBackgroundResource(R.drawable.score_bg);
                score1.setTextColor(activity.getResources().getColor(R.color.transparent));
                score2.setTextColor(activity.getResources().getColor(R.color.gray));
                score3.setTextColor(activity.getResources().getColor(R.color.gray));
                score4.setTextColor(activity.getResources().getColor(R.color.gray));
                score5.setTextColor(activity.getResources().getColor(R.color.gray));
                score6.setTextColor(activity.getResources().getColor(R.color.gray));
                score7.setTextColor(activity.getResources().getColor(R.color.gray));
                score8.setTextColor(activity.getResources().getColor(R.color.gray));
                score9.setTextColor(activity.getResources().getColor(R.color.gray));
                score10.setTextColor(activity.getResources().getColor(R.color.gray));
                // Tile one stands for 10, so the tile index times ten gives the recorded value.
                scoreNumber = 10;
                break;

            case 2:
                score1.setBackgroundResource(R.drawable.score_bg);
                score2.setBackgroundResource(R.drawable.selected_score_bg);
                score3.setBackgroundResource(R.drawable.score_bg);
                score4.setBackgroundResource(R.drawable.score_bg);
                score5.setBackgroundResource(R.drawable.score_bg);
                score6.setBackgroundResource(R.drawable.score_bg);
                score7.setBackgroundResource(R.drawable.score_bg);
                score8.setBackgroundResource(R.drawable.score_bg);
                score9.setBackgroundResource(R.drawable.score_bg);
                score10.setBackgroundResource(R.drawable.score_bg);
                score1.setTextColor(activity.getResources().getColor(R.color.gray));
                score2.setTextColor(activity.getResources().getColor(R.color.transparent));
                score3.setTextColor(activity.getResources().getColor(R.color.gray));
                score4.setTextColor(activity.getResources().getColor(R.color.gray));
                score5.setTextColor(activity.getResources().getColor(R.color.gray));
                score6.setTextColor(activity.getResources().getColor(R.color.gray));
                score7.setTextColor(activity.getResources().getColor(R.color.gray));
                score8.setTextColor(activity.getResources().getColor(R.color.gray));
                score9.setTextColor(activity.getResources().getColor(R.color.gray));
                score10.setTextColor(activity.getResources().getColor(R.color.gray));
                // Tile two records 20, again the tile index times ten.
                scoreNumber = 20;
                break;

            case 3:
                score1.setBackgroundResource(R.drawable.score_bg);
                score2.setBackgroundResource(R.drawable.score_bg);
                score3.setBackgroundResource(R.drawable.selected_score_bg);
                score4.setBackgroundResource(R.drawable.score_bg);
                score5.setBackgroundResource(R.drawable.score_bg);
                score6.setBackgroundResource(R.drawable.score_bg);
                score7.setBackgroundResource(R.drawable.score_bg);
                score8.setBackgroundResource(R.drawable.score_bg);
                score9.setBackgroundResource(R.drawable.score_bg);
                score10.setBackgroundResource(R.drawable.score_bg);
                score1.setTextColor(activity.getResources().getColor(R.color.gray));
                score2.setTextColor(activity.getResources().getColor(R.color.gray));
                score3.setTextColor(activity.getResources().getColor(R.color.transparent));
                score4.setTextColor(activity.getResources().getColor(R.color.gray));
                score5.setTextColor(activity.getResources().getColor(R.color.gray));
                score6.setTextColor(activity.getResources().getColor(R.color.gray));
                score7.setTextColor(activity.getResources().getColor(R.color.gray));
                score8.setTextColor(activity.getResources().getColor(R.color.gray));
                score9.setTextColor(activity.getResources().getColor(R.color.gray));
                score10.setTextColor(activity.getResources().getColor(R.color.gray));
                scoreNumber = 30;
                break;

            case 4:
                score1.setBackgroundResource(R.drawable.score_bg);
                score2.setBackgroundResource(R.drawable.score_bg);
                score3.setBackgroundResource(R.drawable.score_bg);
                score4.setBackgroundResource(R.drawable.selected_score_bg);
                score5.setBackgroundResource(R.drawable.score_bg);
                score6.setBackgroundResource(R.drawable.score_bg);
                score7.setBackgroundResource(R.drawable.score_bg);
                score8.setBackgroundResource(R.drawable.score_bg);
                score9.setBackgroundResource(R.drawable.score_bg);
                score10.setBackgroundResource(R.drawable.score_bg);
                score1.setTextColor(activity.getResources().getColor(R.color.gray));
                score2.setTextColor(activity.getResources().getColor(R.color.gray));
                score3.setTextColor(activity.getResources().getColor(R.color.gray));
                score4.setTextColor(activity.getResources().getColor(R.color.transparent));
                score5.setTextColor(activity.getResources().getColor(R.color.gray));
                score6.setTextColor(activity.getResources().getColor(R.color.gray));
                score7.setTextColor(activity.getResources().getColor(R.color.gray));
                score8.setTextColor(activity.getResources().getColor(R.color.gray));
                score9.setTextColor(activity.getResources().getColor(R.color.gray));
                score10.setTextColor(activity.getResources().getColor(R.color.gray));
                scoreNumber = 40;
                break;

            case 5:
                score1.setBackgroundResource(R.drawable.score_bg);
                score2.setBackgroundResource(R.drawable.score_bg);
                score3.setBackgroundResource(R.drawable.score_bg);
                score4.setBackgroundResource(R.drawable.score_bg);
                score5.setBackgroundResource(R.drawable.selected_score_bg);
                score6.setBackgroundResource(R.drawable.score_bg);
                score7.setBackgroundResource(R.drawable.score_bg);
                score8.setBackgroundResource(R.drawable.score_bg);
                score9.setBackgroundResource(R.drawable.score_bg);
                score10.setBackgroundResource(R.drawable.score_bg);
                score1.setTextColor(activity.getResources().getColor(R.color.gray));
                score2.setTextColor(activity.getResources().getColor(R.color.gray));
                score3.setTextColor(activity.getResources().getColor(R.color.gray));
                score4.setTextColor(activity.getResources().getColor(R.color.gray));
                score5.setTextColor(activity.getResources().getColor(R.color.transparent));
                score6.setTextColor(activity.getResources().getColor(R.color.gray));
                score7.setTextColor(activity.getResources().getColor(R.color.gray));
                score8.setTextColor(activity.getResources().getColor(R.color.gray));
                score9.setTextColor(activity.getResources().getColor(R.color.gray));
                score10.setTextColor(activity.getResources().getColor(R.color.gray));
                // The middle tile, five, records 50.
                scoreNumber = 50;
                break;

            case 6:
                score1.setBackgroundResource(R.drawable.score_bg);
                score2.setBackgroundResource(R.drawable.score_bg);
                score3.setBackgroundResource(R.drawable.score_bg);
                score4.setBackgroundResource(R.drawable.score_bg);
                score5.setBackgroundResource(R.drawable.score_bg);
                score6.setBackgroundResource(R.drawable.selected_score_bg);
                score7.setBackgroundResource(R.drawable.score_bg);
                score8.setBackgroundResource(R.drawable.score_bg);
                score9.setBackgroundResource(R.drawable.score_bg);
                score10.setBackgroundResource(R.drawable.score_bg);
                score1.setTextColor(activity.getResources().getColor(R.color.gray));
                score2.setTextColor(activity.getResources().getColor(R.color.gray));
                score3.setTextColor(activity.getResources().getColor(R.color.gray));
                score4.setTextColor(activity.getResources().getColor(R.color.gray));
                score5.setTextColor(activity.getResources().getColor(R.color.gray));
                score6.setTextColor(activity.getResources().getColor(R.color.transparent));
                score7.setTextColor(activity.getResources().getColor(R.color.gray));
                score8.setTextColor(activity.getResources().getColor(R.color.gray));
                score9.setTextColor(activity.getResources().getColor(R.color.gray));
                score10.setTextColor(activity.getResources().getColor(R.color.gray));
                scoreNumber = 60;
                break;

            case 7:
                score1.setBackgroundResource(R.drawable.score_bg);
                score2.setBackgroundResource(R.drawable.score_bg);
                score3.setBackgroundResource(R.drawable.score_bg);
                score4.setBackgroundResource(R.drawable.score_bg);
                score5.setBackgroundResource(R.drawable.score_bg);
                score6.setBackgroundResource(R.drawable.score_bg);
                score7.setBackgroundResource(R.drawable.selected_score_bg);
                score8.setBackgroundResource(R.drawable.score_bg);
                score9.setBackgroundResource(R.drawable.score_bg);
                score10.setBackgroundResource(R.drawable.score_bg);
                score1.setTextColor(activity.getResources().getColor(R.color.gray));
                score2.setTextColor(activity.getResources().getColor(R.color.gray));
                score3.setTextColor(activity.getResources().getColor(R.color.gray));
                score4.setTextColor(activity.getResources().getColor(R.color.gray));
                score5.setTextColor(activity.getResources().getColor(R.color.gray));
                score6.setTextColor(activity.getResources().getColor(R.color.gray));
                score7.setTextColor(activity.getResources().getColor(R.color.transparent));
                score8.setTextColor(activity.getResources().getColor(R.color.gray));
                score9.setTextColor(activity.getResources().getColor(R.color.gray));
                score10.setTextColor(activity.getResources().getColor(R.color.gray));
                scoreNumber = 70;
                break;

            case 8:
                score1.setBackgroundResource(R.drawable.score_bg);
                score2.setBackgroundResource(R.drawable.score_bg);
                score3.setBackgroundResource(R.drawable.score_bg);
                score4.setBackgroundResource(R.drawable.score_bg);
                score5.setBackgroundResource(R.drawable.score_bg);
                score6.setBackgroundResource(R.drawable.score_bg);
                score7.setBackgroundResource(R.drawable.score_bg);
                score8.setBackgroundResource(R.drawable.selected_score_bg);
                score9.setBackgroundResource(R.drawable.score_bg);
                score10.setBackgroundResource(R.drawable.score_bg);
                score1.setTextColor(activity.getResources().getColor(R.color.gray));
                score2.setTextColor(activity.getResources().getColor(R.color.gray));
                score3.setTextColor(activity.getResources().getColor(R.color.gray));
                score4.setTextColor(activity.getResources().getColor(R.color.gray));
                score5.setTextColor(activity.getResources().getColor(R.color.gray));
                score6.setTextColor(activity.getResources().getColor(R.color.gray));
                score7.setTextColor(activity.getResources().getColor(R.color.gray));
                score8.setTextColor(activity.getResources().getColor(R.color.transparent));
                score9.setTextColor(activity.getResources().getColor(R.color.gray));
                score10.setTextColor(activity.getResources().getColor(R.color.gray));
                scoreNumber = 80;
                break;

            case 9:
                score1.setBackgroundResource(R.drawable.score_bg);
                score2.setBackgroundResource(R.drawable.score_bg);
                score3.setBackgroundResource(R.drawable.score_bg);
                score4.setBackgroundResource(R.drawable.score_bg);
                score5.setBackgroundResource(R.drawable.score_bg);
                score6.setBackgroundResource(R.drawable.score_bg);
                score7.setBackgroundResource(R.drawable.score_bg);
                score8.setBackgroundResource(R.drawable.score_bg);
                score9.setBackgroundResource(R.drawable.selected_score_bg);
                score10.setBackgroundResource(R.drawable.score_bg);
                score1.setTextColor(activity.getResources().getColor(R.color.gray));
                score2.setTextColor(activity.getResources().getColor(R.color.gray));
                score3.setTextColor(activity.getResources().getColor(R.color.gray));
                score4.setTextColor(activity.getResources().getColor(R.color.gray));
                score5.setTextColor(activity.getResources().getColor(R.color.gray));
                score6.setTextColor(activity.getResources().getColor(R.color.gray));
                score7.setTextColor(activity.getResources().getColor(R.color.gray));
                score8.setTextColor(activity.getResources().getColor(R.color.gray));
                score9.setTextColor(activity.getResources().getColor(R.color.transparent));
                score10.setTextColor(activity.getResources().getColor(R.color.gray));
                scoreNumber = 90;
                break;

            // Case 10 is the top tile and records 100, the largest value any branch sets.
            case 10:
                score1.setBackgroundResource(R.drawable.score_bg);
                score2.setBackgroundResource(R.drawable.score_bg);
                score3.setBackgroundResource(R.drawable.score_bg);
                score4.setBackgroundResource(R.drawable.score_bg);
                score5.setBackgroundResource(R.drawable.score_bg);
                score6.setBackgroundResource(R.drawable.score_bg);
                score7.setBackgroundResource(R.drawable.score_bg);
                score8.setBackgroundResource(R.drawable.score_bg);
                score9.setBackgroundResource(R.drawable.score_bg);
                score10.setBackgroundResource(R.drawable.selected_score_bg);
                score1.setTextColor(activity.getResources().getColor(R.color.gray));
                score2.setTextColor(activity.getResources().getColor(R.color.gray));
                score3.setTextColor(activity.getResources().getColor(R.color.gray));
                score4.setTextColor(activity.getResources().getColor(R.color.gray));
                score5.setTextColor(activity.getResources().getColor(R.color.gray));
                score6.setTextColor(activity.getResources().getColor(R.color.gray));
                score7.setTextColor(activity.getResources().getColor(R.color.gray));
                score8.setTextColor(activity.getResources().getColor(R.color.gray));
                score9.setTextColor(activity.getResources().getColor(R.color.gray));
                score10.setTextColor(activity.getResources().getColor(R.color.transparent));
                scoreNumber = 100;
                break;
        }

        // Called last because setListeners dereferences every field bound above, and attaching the
        // seek bar listener earlier would let the setProgress call in this method rewrite the
        // starting text.
        setListeners();
    }

    /**
     * Registers this dialog as the click handler for all ten tiles and the submit view, plus an
     * anonymous seek bar listener that keeps the shown score in step with the bar. Its only caller
     * is init, once per onCreate.
     */
    private void setListeners() {
        score1.setOnClickListener(this);
        score2.setOnClickListener(this);
        score3.setOnClickListener(this);
        score4.setOnClickListener(this);
        score5.setOnClickListener(this);
        score6.setOnClickListener(this);
        score7.setOnClickListener(this);
        score8.setOnClickListener(this);
        score9.setOnClickListener(this);
        score10.setOnClickListener(this);
        // The submit view shares the same handler as the tiles; onClick checks it after all ten
        // tiles.
        submitScoreText.setOnClickListener(this);

        // Only onProgressChanged does work. The text is refreshed on every progress change,
        // whether it comes from dragging or from code, which is why init sets the starting
        // progress before this listener is attached.
        scoreSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Reverses the mapping in init, turning a step count back into points for display.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // With maxScore 2.5 and 25 steps, progress 10 shows 2.5 times 10 divided by 25,
                // which is 1.0. Because the arithmetic is done in float, tenth-point values such
                // as 0.1 for progress 1 are kept instead of truncated.
                yourScoreText.setText((maxScore * (float) progress / (float) maxSeekBar) + " نمره");
            }

            // Left empty, so nothing happens when a drag begins.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Left empty, so releasing the bar does not submit; only the submit view delivers a
            // value.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Dispatches by identity, comparing the clicked view with each bound field in order. A view
     * matching none of them does nothing. Each tile branch restyles all ten tiles in full, so the
     * previous highlight is cleared without tracking which tile it was.
     */
    @Override
    public void onClick(View view) {
        // Tile one: highlight it, gray out the rest and record 10. Tapping any tile changes only
        // styling and scoreNumber; the seek bar and the shown score text stay where they were.
        if (view == score1) {
            score1.setBackgroundResource(R.drawable.selected_score_bg);
            score2.setBackgroundResource(R.drawable.score_bg);
            score3.setBackgroundResource(R.drawable.score_bg);
            score4.setBackgroundResource(R.drawable.score_bg);
            score5.setBackgroundResource(R.drawable.score_bg);
            score6.setBackgroundResource(R.drawable.score_bg);
            score7.setBackgroundResource(R.drawable.score_bg);
            score8.setBackgroundResource(R.drawable.score_bg);
            score9.setBackgroundResource(R.drawable.score_bg);
            score10.setBackgroundResource(R.drawable.score_bg);
            score1.setTextColor(activity.getResources().getColor(R.color.transparent));
            score2.setTextColor(activity.getResources().getColor(R.color.gray));
            score3.setTextColor(activity.getResources().getColor(R.color.gray));
            score4.setTextColor(activity.getResources().getColor(R.color.gray));
            score5.setTextColor(activity.getResources().getColor(R.color.gray));
            score6.setTextColor(activity.getResources().getColor(R.color.gray));
            score7.setTextColor(activity.getResources().getColor(R.color.gray));
            score8.setTextColor(activity.getResources().getColor(R.color.gray));
            score9.setTextColor(activity.getResources().getColor(R.color.gray));
            score10.setTextColor(activity.getResources().getColor(R.color.gray));
            scoreNumber = 10;
        } else if (view == score2) {
            score1.setBackgroundResource(R.drawable.score_bg);
            score2.setBackgroundResource(R.drawable.selected_score_bg);
            score3.setBackgroundResource(R.drawable.score_bg);
            score4.setBackgroundResource(R.drawable.score_bg);
            score5.setBackgroundResource(R.drawable.score_bg);
            score6.setBackgroundResource(R.drawable.score_bg);
            score7.setBackgroundResource(R.drawable.score_bg);
            score8.setBackgroundResource(R.drawable.score_bg);
            score9.setBackgroundResource(R.drawable.score_bg);
            score10.setBackgroundResource(R.drawable.score_bg);
            score1.setTextColor(activity.getResources().getColor(R.color.gray));
            score2.setTextColor(activity.getResources().getColor(R.color.transparent));
            score3.setTextColor(activity.getResources().getColor(R.color.gray));
            score4.setTextColor(activity.getResources().getColor(R.color.gray));
            score5.setTextColor(activity.getResources().getColor(R.color.gray));
            score6.setTextColor(activity.getResources().getColor(R.color.gray));
            score7.setTextColor(activity.getResources().getColor(R.color.gray));
            score8.setTextColor(activity.getResources().getColor(R.color.gray));
            score9.setTextColor(activity.getResources().getColor(R.color.gray));
            score10.setTextColor(activity.getResources().getColor(R.color.gray));
            scoreNumber = 20;
        } else if (view == score3) {
            score1.setBackgroundResource(R.drawable.score_bg);
            score2.setBackgroundResource(R.drawable.score_bg);
            score3.setBackgroundResource(R.drawable.selected_score_bg);
            score4.setBackgroundResource(R.drawable.score_bg);
            score5.setBackgroundResource(R.drawable.score_bg);
            score6.setBackgroundResource(R.drawable.score_bg);
            score7.setBackgroundResource(R.drawable.score_bg);
            score8.setBackgroundResource(R.drawable.score_bg);
            score9.setBackgroundResource(R.drawable.score_bg);
            score10.setBackgroundResource(R.drawable.score_bg);
            score1.setTextColor(activity.getResources().getColor(R.color.gray));
            score2.setTextColor(activity.getResources().getColor(R.color.gray));
            score3.setTextColor(activity.getResources().getColor(R.color.transparent));
            score4.setTextColor(activity.getResources().getColor(R.color.gray));
            score5.setTextColor(activity.getResources().getColor(R.color.gray));
            score6.setTextColor(activity.getResources().getColor(R.color.gray));
            score7.setTextColor(activity.getResources().getColor(R.color.gray));
            score8.setTextColor(activity.getResources().getColor(R.color.gray));
            score9.setTextColor(activity.getResources().getColor(R.color.gray));
            score10.setTextColor(activity.getResources().getColor(R.color.gray));
            scoreNumber = 30;
        } else if (view == score4) {
            score1.setBackgroundResource(R.drawable.score_bg);
            score2.setBackgroundResource(R.drawable.score_bg);
            score3.setBackgroundResource(R.drawable.score_bg);
            score4.setBackgroundResource(R.drawable.selected_score_bg);
            score5.setBackgroundResource(R.drawable.score_bg);
            score6.setBackgroundResource(R.drawable.score_bg);
            score7.setBackgroundResource(R.drawable.score_bg);
            score8.setBackgroundResource(R.drawable.score_bg);
            score9.setBackgroundResource(R.drawable.score_bg);
            score10.setBackgroundResource(R.drawable.score_bg);
            score1.setTextColor(activity.getResources().getColor(R.color.gray));
            score2.setTextColor(activity.getResources().getColor(R.color.gray));
            score3.setTextColor(activity.getResources().getColor(R.color.gray));
            score4.setTextColor(activity.getResources().getColor(R.color.transparent));
            score5.setTextColor(activity.getResources().getColor(R.color.gray));
            score6.setTextColor(activity.getResources().getColor(R.color.gray));
            score7.setTextColor(activity.getResources().getColor(R.color.gray));
            score8.setTextColor(activity.getResources().getColor(R.color.gray));
            score9.setTextColor(activity.getResources().getColor(R.color.gray));
            score10.setTextColor(activity.getResources().getColor(R.color.gray));
            scoreNumber = 40;
        } else if (view == score5) {
            score1.setBackgroundResource(R.drawable.score_bg);
            score2.setBackgroundResource(R.drawable.score_bg);
            score3.setBackgroundResource(R.drawable.score_bg);
            score4.setBackgroundResource(R.drawable.score_bg);
            score5.setBackgroundResource(R.drawable.selected_score_bg);
            score6.setBackgroundResource(R.drawable.score_bg);
            score7.setBackgroundResource(R.drawable.score_bg);
            score8.setBackgroundResource(R.drawable.score_bg);
            score9.setBackgroundResource(R.drawable.score_bg);
            score10.setBackgroundResource(R.drawable.score_bg);
            score1.setTextColor(activity.getResources().getColor(R.color.gray));
            score2.setTextColor(activity.getResources().getColor(R.color.gray));
            score3.setTextColor(activity.getResources().getColor(R.color.gray));
            score4.setTextColor(activity.getResources().getColor(R.color.gray));
            score5.setTextColor(activity.getResources().getColor(R.color.transparent));
            score6.setTextColor(activity.getResources().getColor(R.color.gray));
            score7.setTextColor(activity.getResources().getColor(R.color.gray));
            score8.setTextColor(activity.getResources().getColor(R.color.gray));
            score9.setTextColor(activity.getResources().getColor(R.color.gray));
            score10.setTextColor(activity.getResources().getColor(R.color.gray));
            scoreNumber = 50;
        } else if (view == score6) {
            score1.setBackgroundResource(R.drawable.score_bg);
            score2.setBackgroundResource(R.drawable.score_bg);
            score3.setBackgroundResource(R.drawable.score_bg);
            score4.setBackgroundResource(R.drawable.score_bg);
            score5.setBackgroundResource(R.drawable.score_bg);
            score6.setBackgroundResource(R.drawable.selected_score_bg);
            score7.setBackgroundResource(R.drawable.score_bg);
            score8.setBackgroundResource(R.drawable.score_bg);
            score9.setBackgroundResource(R.drawable.score_bg);
            score10.setBackgroundResource(R.drawable.score_bg);
            score1.setTextColor(activity.getResources().getColor(R.color.gray));
            score2.setTextColor(activity.getResources().getColor(R.color.gray));
            score3.setTextColor(activity.getResources().getColor(R.color.gray));
            score4.setTextColor(activity.getResources().getColor(R.color.gray));
            score5.setTextColor(activity.getResources().getColor(R.color.gray));
            score6.setTextColor(activity.getResources().getColor(R.color.transparent));
            score7.setTextColor(activity.getResources().getColor(R.color.gray));
            score8.setTextColor(activity.getResources().getColor(R.color.gray));
            score9.setTextColor(activity.getResources().getColor(R.color.gray));
            score10.setTextColor(activity.getResources().getColor(R.color.gray));
            scoreNumber = 60;
        } else if (view == score7) {
            score1.setBackgroundResource(R.drawable.score_bg);
            score2.setBackgroundResource(R.drawable.score_bg);
            score3.setBackgroundResource(R.drawable.score_bg);
            score4.setBackgroundResource(R.drawable.score_bg);
            score5.setBackgroundResource(R.drawable.score_bg);
            score6.setBackgroundResource(R.drawable.score_bg);
            score7.setBackgroundResource(R.drawable.selected_score_bg);
            score8.setBackgroundResource(R.drawable.score_bg);
            score9.setBackgroundResource(R.drawable.score_bg);
            score10.setBackgroundResource(R.drawable.score_bg);
            score1.setTextColor(activity.getResources().getColor(R.color.gray));
            score2.setTextColor(activity.getResources().getColor(R.color.gray));
            score3.setTextColor(activity.getResources().getColor(R.color.gray));
            score4.setTextColor(activity.getResources().getColor(R.color.gray));
            score5.setTextColor(activity.getResources().getColor(R.color.gray));
            score6.setTextColor(activity.getResources().getColor(R.color.gray));
            score7.setTextColor(activity.getResources().getColor(R.color.transparent));
            score8.setTextColor(activity.getResources().getColor(R.color.gray));
            score9.setTextColor(activity.getResources().getColor(R.color.gray));
            score10.setTextColor(activity.getResources().getColor(R.color.gray));
            scoreNumber = 70;
        } else if (view == score8) {
            score1.setBackgroundResource(R.drawable.score_bg);
            score2.setBackgroundResource(R.drawable.score_bg);
            score3.setBackgroundResource(R.drawable.score_bg);
            score4.setBackgroundResource(R.drawable.score_bg);
            score5.setBackgroundResource(R.drawable.score_bg);
            score6.setBackgroundResource(R.drawable.score_bg);
            score7.setBackgroundResource(R.drawable.score_bg);
            score8.setBackgroundResource(R.drawable.selected_score_bg);
            score9.setBackgroundResource(R.drawable.score_bg);
            score10.setBackgroundResource(R.drawable.score_bg);
            score1.setTextColor(activity.getResources().getColor(R.color.gray));
            score2.setTextColor(activity.getResources().getColor(R.color.gray));
            score3.setTextColor(activity.getResources().getColor(R.color.gray));
            score4.setTextColor(activity.getResources().getColor(R.color.gray));
            score5.setTextColor(activity.getResources().getColor(R.color.gray));
            score6.setTextColor(activity.getResources().getColor(R.color.gray));
            score7.setTextColor(activity.getResources().getColor(R.color.gray));
            score8.setTextColor(activity.getResources().getColor(R.color.transparent));
            score9.setTextColor(activity.getResources().getColor(R.color.gray));
            score10.setTextColor(activity.getResources().getColor(R.color.gray));
            scoreNumber = 80;
        } else if (view == score9) {
            score1.setBackgroundResource(R.drawable.score_bg);
            score2.setBackgroundResource(R.drawable.score_bg);
            score3.setBackgroundResource(R.drawable.score_bg);
            score4.setBackgroundResource(R.drawable.score_bg);
            score5.setBackgroundResource(R.drawable.score_bg);
            score6.setBackgroundResource(R.drawable.score_bg);
            score7.setBackgroundResource(R.drawable.score_bg);
            score8.setBackgroundResource(R.drawable.score_bg);
            score9.setBackgroundResource(R.drawable.selected_score_bg);
            score10.setBackgroundResource(R.drawable.score_bg);
            score1.setTextColor(activity.getResources().getColor(R.color.gray));
            score2.setTextColor(activity.getResources().getColor(R.color.gray));
            score3.setTextColor(activity.getResources().getColor(R.color.gray));
            score4.setTextColor(activity.getResources().getColor(R.color.gray));
            score5.setTextColor(activity.getResources().getColor(R.color.gray));
            score6.setTextColor(activity.getResources().getColor(R.color.gray));
            score7.setTextColor(activity.getResources().getColor(R.color.gray));
            score8.setTextColor(activity.getResources().getColor(R.color.gray));
            score9.setTextColor(activity.getResources().getColor(R.color.transparent));
            score10.setTextColor(activity.getResources().getColor(R.color.gray));
            scoreNumber = 90;
        } else if (view == score10) {
            score1.setBackgroundResource(R.drawable.score_bg);
            score2.setBackgroundResource(R.drawable.score_bg);
            score3.setBackgroundResource(R.drawable.score_bg);
            score4.setBackgroundResource(R.drawable.score_bg);
            score5.setBackgroundResource(R.drawable.score_bg);
            score6.setBackgroundResource(R.drawable.score_bg);
            score7.setBackgroundResource(R.drawable.score_bg);
            score8.setBackgroundResource(R.drawable.score_bg);
            score9.setBackgroundResource(R.drawable.score_bg);
            score10.setBackgroundResource(R.drawable.selected_score_bg);
            score1.setTextColor(activity.getResources().getColor(R.color.gray));
            score2.setTextColor(activity.getResources().getColor(R.color.gray));
            score3.setTextColor(activity.getResources().getColor(R.color.gray));
            score4.setTextColor(activity.getResources().getColor(R.color.gray));
            score5.setTextColor(activity.getResources().getColor(R.color.gray));
            score6.setTextColor(activity.getResources().getColor(R.color.gray));
            score7.setTextColor(activity.getResources().getColor(R.color.gray));
            score8.setTextColor(activity.getResources().getColor(R.color.gray));
            score9.setTextColor(activity.getResources().getColor(R.color.gray));
            score10.setTextColor(activity.getResources().getColor(R.color.transparent));
            scoreNumber = 100;
        } else if (view == submitScoreText) {
            // With no listener set, nothing is delivered, but the dialog still closes below.
            if (listener != null) {
                // Divides the progress by the step count, then scales by maxScore. Progress 15 of
                // 25 with maxScore 2.5 gives 0.6 times 2.5, which is 1.5. Float casts make the
                // division fractional rather than integer, which would give 0 for any progress
                // below the maximum.
                listener.scoreNumber((float) scoreSeekBar.getProgress() / (float) maxSeekBar * maxScore);
            }
            // Closes the dialog whether or not a listener was set. hide is called after dismiss.
            dismiss();
            hide();
        }
    }
}
