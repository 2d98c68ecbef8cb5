/*
 * A SearchView that takes suggestions from an ArrayAdapter on its internal auto-complete text
 * field instead of a cursor-based suggestions adapter. setUp finds that field by the support
 * library's view id. It must run before any of the delegating setters, because they all
 * dereference the field.
 */
package com.galvovel.izurvive.widget;

import android.content.Context;
import android.support.design.R;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

public class ArrayAdapterSearchView extends SearchView {

    private SearchAutoComplete searchAutoComplete;

    public ArrayAdapterSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public void setUp() {
        searchAutoComplete = (SearchAutoComplete) findViewById(R.id.search_src_text);
        // AutoCompleteTextView treats a threshold of zero or less as 1, so suggestions appear from
        // the first typed character.
        searchAutoComplete.setThreshold(0);
        setAdapter(null);
        setOnItemClickListener(null);
    }

    /**
     * This no-op keeps a cursor adapter from ever replacing the ArrayAdapter on the text field.
     */
    @Override
    public void setSuggestionsAdapter(CursorAdapter adapter) {
        // Prevent to use the suggestions adapter
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        searchAutoComplete.setOnItemClickListener(listener);
    }

    public void setAdapter(ArrayAdapter<?> adapter) {
        searchAutoComplete.setAdapter(adapter);
    }

    public void setQueryTextSelection(int position) {
        searchAutoComplete.setSelection(position);
    }
}
