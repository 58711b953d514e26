package com.elvelix.apple.os12.custom;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * Search field. The text goes to EDTSearch.searchResult once typing pauses for the delay set by
 * setDelay, or at once when no delay is set.
 */
public class EdtSearch extends AppCompatEditText {
    private EDTSearch edtSearch;
    private int delay;
    private Handler handler;
    private Runnable runSearch = new Runnable() {
        @Override
        public void run() {
            if (edtSearch != null)
                edtSearch.searchResult(getText() == null ? "" : getText().toString());
        }
    };

    public EdtSearch(Context context) {
        super(context);
        init();
    }

    public EdtSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EdtSearch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        handler = new Handler();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change restarts the wait, so only the last text of a burst is searched.
                handler.removeCallbacks(runSearch);
                if (delay > 0)
                    handler.postDelayed(runSearch, delay);
                else runSearch.run();
            }
        });
    }

    public void setEdtSearch(EDTSearch edtSearch) {
        this.edtSearch = edtSearch;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public interface EDTSearch {
        void searchResult(String s);
    }
}
