package de.belrinor.weblaw.zeitschriften.app.content;

import de.belrinor.weblaw.zeitschriften.app.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * An article, feed entry or static page; load fills html, getUrl is the base of relative links.
 */
public abstract class ContentItem {
    public ContentInfo info;
    public String html;

    protected ContentItem(ContentInfo info) {
        this.info = info;
    }

    public abstract void load(MainActivity activity);

    public abstract String getUrl();

    /** The text of a stream, "" when it can't be read. */
    static String read(InputStream in) {
        try (Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
