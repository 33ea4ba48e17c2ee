/*
 * Lists the rows of BookmarkDao.query with pagetitle above and note below; the base class handles
 * taps and cursor changes.
 */
package de.belrinor.weblaw.zeitschriften.app;

import android.database.Cursor;

import de.belrinor.weblaw.zeitschriften.app.data.BookmarkDao;

/**
 * The bookmarks with their comments.
 */
public class FeedListFragment extends CursorListFragment {

    @Override
    protected Cursor query() {
        return BookmarkDao.query(getActivity());
    }

    @Override
    protected String[] shownColumns() {
        return new String[]{"pagetitle", "note"};
    }
}
