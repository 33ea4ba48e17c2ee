/*
 * Reads an article's HTML from its file in a product-named subfolder of the content folder. It
 * also reports whether an HTML or a PDF file exists there. A missing or unreadable HTML file
 * leaves html empty instead of failing.
 */
package de.belrinor.weblaw.zeitschriften.app.content;

import android.net.Uri;

import de.belrinor.weblaw.zeitschriften.app.MainActivity;
import de.belrinor.weblaw.zeitschriften.app.XaverApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * An article: contentPath/productId/pageName.html and an optional .pdf beside it.
 */
public class ArticleContent extends ContentItem {
    public static final String[] PROJECTION = {"name", "page_id", "title"};

    public ArticleContent(ContentInfo info) {
        super(info);
    }

    private File file(String extension) {
        // Example: product "p1", page "a7" and ".pdf" give contentPath/p1/a7.pdf.
        return new File(new File(XaverApplication.contentPath, info.productId), info.pageName + extension);
    }

    public boolean hasPdf() {
        return file(".pdf").isFile();
    }

    public boolean hasHtml() {
        return file(".html").isFile();
    }

    @Override
    public void load(MainActivity activity) {
        try {
            html = hasHtml() ? read(new FileInputStream(file(".html"))) : "";
        } catch (IOException e) {
            html = "";
        }
    }

    @Override
    public String getUrl() {
        // The URL is built even when the HTML file does not exist.
        return Uri.fromFile(file(".html")).toString();
    }
}
