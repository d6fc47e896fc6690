/*
 * Screen that collects a player name and a training choice, then starts a new session. onCreate
 * binds the views, disables the start button and installs an input filter on the name field. The
 * filter rejects characters other than letters, digits and a few separators, and it rejects
 * doubled separators. afterTextChanged enables start once the trimmed name has at least two
 * characters. beforeStart hands the name and choices to the shared LifeEngine, resumes it, opens
 * the game, logs the event and finishes this activity.
 */
package com.zalmerio.zero2hero.view.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.manager.analytics.Analytics;
import com.zalmerio.zero2hero.util.ViewHelper;
import com.zalmerio.zero2hero.view.base.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class NewGameActivity extends BaseActivity {

    @BindView(R.id.button_start) View buttonStart;
    @BindView(R.id.edit_name) EditText editName;
    @BindView(R.id.training_checkbox) View checkbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_game);
        ButterKnife.bind(this);
        // The field starts empty, so start stays disabled until afterTextChanged sees a name that
        // is long enough.
        buttonStart.setEnabled(false);
        final List<Character> allowedSeparators = new ArrayList<Character>(){{
            add('–');
            add('-');
            add(' ');
            add('\'');
            add('`');
        }};

        // Returning "" discards the whole inserted chunk source[start, end), while null accepts it
        // unchanged, so one bad character rejects an entire paste.
        final InputFilter filter = (source, start, end, dest, dstart, dend) -> {
                for (int i = start; i < end; i++) {
                    Character c = source.charAt(i);
                    if (!Character.isLetterOrDigit(c) && !allowedSeparators.contains(c)) {
                        return "";
                    }
                    // Rejects a separator that repeats the character just before it in source; for
                    // example, pasting "a--b" is dropped at i = 2.
                    if (i > 0 && allowedSeparators.contains(c) && source.charAt(i - 1) == c) {
                        return "";
                    }
                    // Also rejects any separator in the chunk that equals the character just
                    // before the insertion point: typing '-' after "Ann-" is dropped, while typing
                    // ' ' after "Ann" is kept.
                    if (dstart > 0 && allowedSeparators.contains(c) && dest.charAt(dstart - 1) == c) {
                        return "";
                    }
                }
                // Keep original
                return null;
        };
        // Filters run in array order, so the character filter runs before the 255-character
        // LengthFilter.
        editName.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(255)});
        // Selected means training is enabled; beforeStart reads this state.
        checkbox.setSelected(true);
    }

    @Override public String name() {
        return "new_game";
    }

    @OnClick(R.id.edit_name) public void onEditClick() {
        showSystemUi();
    }

    @OnTextChanged(R.id.edit_name) public void afterTextChanged(Editable editable) {
        // Trimming ignores surrounding spaces: " a " trims to "a" (length 1) and keeps start
        // disabled, while "Al" enables it.
        buttonStart.setEnabled(editable.toString().trim().length() > 1);
    }

    @OnEditorAction(R.id.edit_name) public boolean onEditorAction(int actionId, KeyEvent event) {
        // Hardware keys deliver both press and release; only ACTION_DOWN or a null event passes
        // this check.
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {
            ViewHelper.hideKeyboard(this);
            hideSystemUi();
            return true;
        }
        return false;
    }

    @OnClick(R.id.training_checkbox)
    public void onCheckboxClicked() {
        checkbox.setSelected(!checkbox.isSelected());
    }

    private void confirmTrainingSkip(DialogInterface dialog, int which) {
        beforeStart(true);
    }

    private void confirmNoTrainingSkip(DialogInterface dialog, int which) {
        beforeStart(false);
    }

    @OnClick(R.id.button_start) public void onStartButtonClicked() {
        beforeStart(false);
    }

    private void beforeStart(boolean skipTraining) {
        // Skipping training forces trainingEnabled to false whatever the checkbox says; otherwise
        // it mirrors the checkbox's selected state.
        Boolean trainingEnabled = skipTraining ? false : checkbox.isSelected();
        LifeEngine engine = LifeEngine.getSharedEngine(this);
        // The typed name is passed untrimmed, so leading and trailing spaces reach the engine.
        engine.beginNewSessionWithName(this, editName.getText().toString(), skipTraining,
                trainingEnabled, true);
        engine.resume(this);
        openGame(true);
        Analytics.logEvent(this, Analytics.AnalyticsEvent.NEW_SESSION_CREATED);
        finish();
    }

    @OnClick(R.id.back_label) @Override public void onBackButtonClicked() {
        onBackPressed();
    }

    @OnClick(com.zalmerio.trickygoblins.R.id.constraintRoot)
    public void onRootClicked() {
        ViewHelper.hideKeyboard(this);
        hideSystemUi();
    }

}
