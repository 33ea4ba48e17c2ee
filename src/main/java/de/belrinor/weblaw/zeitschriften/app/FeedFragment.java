/*
 * Lists the history rows from FeedStore.queryHistory, with pagetitle on the first line and the
 * formatted read time on the second.
 */
package de.belrinor.weblaw.zeitschriften.app;

import android.database.Cursor;

import de.belrinor.weblaw.zeitschriften.app.data.FeedStore;

/**
 * The reading history, newest first, with the time each page was read.
 */
public class FeedFragment extends CursorListFragment {
    /**
     * id is renamed _id because CursorAdapter needs that column; date / 1000 turns milliseconds
     * into the seconds that strftime expects with 'unixepoch'.
     */
    private static final String[] PROJECTION = {"id AS _id", "product_id", "pagename", "pagetitle",
            "strftime('%d.%m.%Y %H:%M', date / 1000, 'unixepoch', 'localtime') AS read_at"};

    @Override
    protected Cursor query() {
        return FeedStore.queryHistory(getActivity(), PROJECTION);
    }

    @Override
    protected String[] shownColumns() {
        return new String[]{"pagetitle", "read_at"};
    }
}
