/*
 * Lists the articles that match the trimmed text in the search field and queries again after every
 * edit. The base list fragment calls query and shows the title and product columns of each row.
 * The field is only set in onCreateView, so query and reset need the view to exist first.
 */
package de.belrinor.weblaw.zeitschriften.app;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.belrinor.weblaw.zeitschriften.app.data.PageDao;

/**
 * Search: the articles whose title or text holds the text typed in, found as it is typed.
 */
public class PageFragment extends CursorListFragment {
    private EditText searchText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search, container, false);
        searchText = (EditText) view.findViewById(R.id.search_text);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every change, including the one reset makes, so clearing the
                // field also refreshes the list.
                refresh();
            }
        });
        return view;
    }

    @Override
    protected Cursor query() {
        // The text is trimmed so that a field holding only spaces counts as empty and returns null
        // instead of searching for blanks.
        String text = searchText.getText().toString().trim();
        return text.isEmpty() ? null : PageDao.search(text);
    }

    @Override
    protected String[] shownColumns() {
        return new String[]{"title", "product"};
    }

    public void reset() {
        searchText.setText("");
    }
}
