/*
 * Loads a static page's HTML, preferring a file of that name in the folder of the kiosk output
 * file and falling back to the app's assets. getUrl makes the same choice, so relative links
 * resolve against the source that was actually read. getTitle reads the whole page only to pull
 * out its title.
 */
package de.belrinor.weblaw.zeitschriften.app.content;

import android.net.Uri;

import de.belrinor.weblaw.zeitschriften.app.KioskBuilder;
import de.belrinor.weblaw.zeitschriften.app.MainActivity;
import de.belrinor.weblaw.zeitschriften.app.XaverApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A static page: a file that the app writes beside the kiosk page, else the file of that name in
 * the app's assets.
 */
public class StaticContent extends ContentItem {
    /**
     * The lazy match works across line breaks, so it takes the first title element even if that
     * element spans lines, and it stops at the first closing tag.
     */
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL);

    public StaticContent(ContentInfo info) {
        super(info);
    }

    private static File written(String fileName) {
        return new File(KioskBuilder.outputFile().getParentFile(), fileName);
    }

    private static String text(String fileName) {
        try {
            // The written file is used whenever it exists. Any read failure, including a missing
            // asset, gives an empty text.
            InputStream in = written(fileName).isFile() ? new FileInputStream(written(fileName))
                    : XaverApplication.getInstance().getAssets().open(fileName);
            return read(in);
        } catch (IOException e) {
            return "";
        }
    }

    /** The title element of the page, null when it has none. */
    public static String getTitle(String fileName) {
        Matcher matcher = TITLE.matcher(text(fileName));
        // Example: "<title>  Help \n</title>" gives "Help".
        return matcher.find() ? matcher.group(1).trim() : null;
    }

    public String getFileName() {
        // pageName has no extension; for example, "about" maps to "about.html".
        return info.pageName + ".html";
    }

    @Override
    public void load(MainActivity activity) {
        html = text(getFileName());
    }

    @Override
    public String getUrl() {
        File file = written(getFileName());
        return file.isFile() ? Uri.fromFile(file).toString() : "file:///android_asset/" + getFileName();
    }
}
