package de.belrinor.weblaw.zeitschriften.app.content;

import android.net.Uri;

import de.belrinor.weblaw.zeitschriften.app.MainActivity;
import de.belrinor.weblaw.zeitschriften.app.XaverApplication;
import de.belrinor.weblaw.zeitschriften.app.data.FeedDao;

import java.io.File;

/**
 * A feed entry; its pageName is the entry's guid and its HTML comes from the stored entry.
 */
public class FeedContent extends ContentItem {
    /** The table that holds this kind of content. */
    public static final String contentType = "feeds";

    public FeedContent(ContentInfo info) {
        super(info);
    }

    @Override
    public void load(MainActivity activity) {
        FeedDao.FeedRow row = FeedDao.getRow(info.productId, info.pageName);
        html = row == null || row.html == null ? "" : row.html;
    }

    @Override
    public String getUrl() {
        return Uri.fromFile(new File(XaverApplication.contentPath, info.productId)) + "/";
    }
}
