package com.radaee.view;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;

/**
 * The state of a text search that RenderThread steps through: the page and match reached, in the
 * direction dir (negative: backward).
 */
public final class SearchTask {
    Document doc;
    int dir;
    Page page;
    int pageNo;
    int resultIndex;
    int resultCount;
    volatile boolean cancelled;
    Page.Finder finder;
    String key;
    boolean matchCase;
    boolean wholeWord;
    volatile boolean finished;

    final void finish() {
        finished = true;
    }
}
