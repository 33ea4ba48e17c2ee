/*
 * Generates an HTML list of the subscribed products, each linked to a page when one is found, and
 * writes it as kiosk.html beside the content directory. isBuildNeeded regenerates the text and
 * compares it with the file, so the HTML is produced twice when a build follows.
 */
package de.belrinor.weblaw.zeitschriften.app;

import android.net.Uri;
import android.text.TextUtils;

import de.belrinor.weblaw.zeitschriften.app.data.ArticleDao;
import de.belrinor.weblaw.zeitschriften.app.data.FeedDao;
import de.belrinor.weblaw.zeitschriften.app.data.PageDao;
import de.belrinor.weblaw.zeitschriften.app.data.ProductStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Writes the kiosk page, a link to each subscribed product; needed when the file differs from it.
 */
public final class KioskBuilder {

    public static File outputFile() {
        return new File(XaverApplication.contentPath.getParentFile(), "kiosk.html");
    }

    private static String html() {
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Kiosk</title></head>"
                + "<body><h1>Kiosk</h1><ul>\n");
        for (ProductStore.Product product : ProductStore.getSubscriptions()) {
            String page;
            // Feeds link to FeedDao.getGuid(productId, 0), other products to the page name of the
            // first id from ArticleDao.getArticleIds(productId, 0); with no page the title shows
            // without a link.
            if (product.isFeed()) {
                page = FeedDao.getGuid(product.productId, 0);
            } else {
                List<Long> articles = ArticleDao.getArticleIds(product.productId, 0);
                page = articles.isEmpty() ? null : PageDao.getPageName(product.productId, articles.get(0));
            }
            String title = TextUtils.htmlEncode(product.title);
            // The link is relative to kiosk.html: with contentPath named content, product abc and
            // page p 1 it reads content/abc/p%201.html; the title is HTML-encoded and the path
            // parts Uri-encoded.
            html.append("<li>").append(page == null ? title : "<a href=\"" + XaverApplication.contentPath.getName() + "/"
                    + Uri.encode(product.productId) + "/" + Uri.encode(page) + ".html\">" + title + "</a>").append("</li>\n");
        }
        return html.append("</ul></body></html>\n").toString();
    }

    public static boolean isBuildNeeded() {
        try {
            return !html().equals(new String(Files.readAllBytes(outputFile().toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A missing or unreadable file counts as out of date.
            return true;
        }
    }

    public void build() {
        try (OutputStream out = new FileOutputStream(outputFile())) {
            out.write(html().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // The partial file is removed, so the next isBuildNeeded fails to read it and returns
            // true.
            outputFile().delete();
        }
    }
}
