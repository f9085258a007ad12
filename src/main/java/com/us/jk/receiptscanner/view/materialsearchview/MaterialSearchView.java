/*
 * Provides a collapsible search bar. showSearch makes it visible, focuses the field and raises the
 * keyboard, and closeSearch empties the field, hides the keyboard and hides the view. While the
 * bar is open, typing goes to the query listener as change events, and the keyboard's action key
 * sends the whole text as a submit. Voice input is started through the host activity with
 * startActivityForResult, and this view never reads the recognizer's answer itself. The shown and
 * closed listener hears only real state changes, because repeated showSearch or closeSearch calls
 * return early.
 */
package com.us.jk.receiptscanner.view.materialsearchview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.us.jk.receiptscanner.R;

/**
 * The search bar over the main toolbar: a text field that reports each change, a back button
 * that closes it, and a voice button that asks the speech recognizer for request 9999.
 */
public class MaterialSearchView extends FrameLayout {

    /**
     * The recognizer's answer reaches the host activity's result callback under this request code.
     */
    public static final int REQUEST_VOICE = 9999;

    private final EditText etSearch;
    private final View lvVoice;
    private final ImageView btVoice;
    /**
     * Gates change events and makes showSearch and closeSearch do nothing when the bar is already
     * in that state.
     */
    private boolean searchOpen;
    /**
     * voiceSearch is the feature switch read by isVoiceAvailable. voiceShown remembers the last
     * showVoice wish so that showSearch can apply it again.
     */
    private boolean voiceSearch;
    private boolean voiceShown;
    private OnQueryTextListener queryTextListener;
    private SearchViewListener searchViewListener;

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_material_search, this, true);
        etSearch = findViewById(R.id.etSearch);
        lvVoice = findViewById(R.id.lvVoice);
        btVoice = findViewById(R.id.btVoice);
        findViewById(R.id.btSearchBack).setOnClickListener(v -> closeSearch());
        btVoice.setOnClickListener(v -> startVoiceSearch());
        // Any editor action submits the current text, not only a search key. Returning true marks
        // the action as handled.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (queryTextListener != null) {
                queryTextListener.onQueryTextSubmit(etSearch.getText().toString());
            }
            hideKeyboard(etSearch);
            return true;
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text changes made while the bar is closed are not reported. This includes
                // closeSearch emptying the field, because searchOpen is already false at that
                // point.
                if (searchOpen && queryTextListener != null) {
                    queryTextListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setVoiceSearch(boolean voiceSearch) {
        this.voiceSearch = voiceSearch;
    }

    public void showVoice(boolean show) {
        voiceShown = show;
        // The voice row needs both the wish and availability. For example, showVoice(true) with
        // voiceSearch false still hides it.
        lvVoice.setVisibility(show && isVoiceAvailable() ? VISIBLE : GONE);
    }

    public void setVoiceIcon(Drawable icon) {
        btVoice.setImageDrawable(icon);
    }

    public void setEllipsize(boolean ellipsize) {
        etSearch.setEllipsize(ellipsize ? TextUtils.TruncateAt.END : null);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryTextListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        searchViewListener = listener;
    }

    /**
     * True when voice search is on and an installed app answers the recognizer's intent.
     */
    private boolean isVoiceAvailable() {
        return voiceSearch && !getContext().getPackageManager()
                .queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isEmpty();
    }

    private void startVoiceSearch() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Only the single best match is asked for. The cast that follows requires the view's
        // context to be an Activity.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        ((Activity) getContext()).startActivityForResult(intent, REQUEST_VOICE);
    }

    public void showSearch() {
        if (searchOpen) {
            return;
        }
        // The bar is marked open first, so text events from here on reach the listener.
        searchOpen = true;
        // Availability is checked again at each opening, using the remembered wish.
        showVoice(voiceShown);
        setVisibility(VISIBLE);
        etSearch.requestFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
        if (searchViewListener != null) {
            searchViewListener.onSearchViewShown();
        }
    }

    public void closeSearch() {
        if (!searchOpen) {
            return;
        }
        // searchOpen is cleared before the field is emptied, so the emptying does not reach
        // onQueryTextChange.
        searchOpen = false;
        etSearch.setText("");
        hideKeyboard(etSearch);
        setVisibility(GONE);
        if (searchViewListener != null) {
            searchViewListener.onSearchViewClosed();
        }
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    /**
     * Puts the query in the field, which filters as typing does; submit also reports it as sent.
     */
    public void setQuery(CharSequence query, boolean submit) {
        // setText fires onTextChanged, so an open bar reports the new text as a change even when
        // submit is false.
        etSearch.setText(query);
        if (query != null) {
            // Moves the cursor to the end of the new text. A null query empties the field and
            // skips this step.
            etSearch.setSelection(etSearch.length());
        }
        // An empty or null query is never submitted, even with submit true.
        if (submit && queryTextListener != null && !TextUtils.isEmpty(query)) {
            queryTextListener.onQueryTextSubmit(query.toString());
        }
    }

    public void hideKeyboard(View view) {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
