package com.radaee.pdf;

import android.graphics.Bitmap;

import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the native PDF library's page (shrunk names) over Apache PDFBox; character boxes
 * are left, bottom, right, top with y up.
 */
public class Page {
    private final Document doc;
    private final int pageNo;
    private final StringBuilder text = new StringBuilder();
    private final List<float[]> boxes = new ArrayList<>();
    private volatile boolean cancelled;

    Page(Document doc, int pageNo) {
        this.doc = doc;
        this.pageNo = pageNo;
    }

    /** Closes the page. */
    public void a() {
        text.setLength(0);
        boxes.clear();
    }

    /** Cancels a render that is under way: its result is not written into the bitmap. */
    public void b() {
        cancelled = true;
    }

    /** Loads the page text and the character boxes. */
    public void d() {
        a();
        synchronized (doc) {
            try {
                PDFTextStripper stripper = new PDFTextStripper() {
                    @Override
                    protected void writeString(String string, List<TextPosition> positions) {
                        for (TextPosition position : positions) {
                            float bottom = position.getPageHeight() - position.getYDirAdj();
                            for (char c : position.getUnicode().toCharArray()) {
                                text.append(c);
                                boxes.add(new float[]{position.getXDirAdj(), bottom,
                                        position.getXDirAdj() + position.getWidthDirAdj(), bottom + position.getHeightDir()});
                            }
                        }
                    }

                    @Override
                    protected void writeWordSeparator() {
                        separator(' ');
                    }

                    @Override
                    protected void writeLineSeparator() {
                        separator('\n');
                    }
                };
                stripper.setStartPage(pageNo + 1);
                stripper.setEndPage(pageNo + 1);
                stripper.getText(doc.document);
            } catch (IOException e) {
                a();
            }
        }
    }

    private void separator(char c) {
        if (boxes.isEmpty()) return;
        float[] last = boxes.get(boxes.size() - 1);
        text.append(c);
        boxes.add(new float[]{last[2], last[1], last[2], last[3]});
    }

    /** Draws the page over the bitmap's pixels, placed by the matrix. */
    public void a(Bitmap bitmap, Matrix matrix) {
        cancelled = false;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        Graphics2D graphics = image.createGraphics();
        graphics.setBackground(Color.WHITE);
        float pageHeight = doc.c(pageNo);
        // PDFBox flips y itself (y' = pageHeight - y), so the matrix is applied to the flipped page.
        graphics.setTransform(new AffineTransform(matrix.scaleX, 0, 0, -matrix.scaleY, matrix.x0,
                matrix.scaleY * pageHeight + matrix.y0));
        synchronized (doc) {
            try {
                new PDFRenderer(doc.document).renderPageToGraphics(pageNo, graphics, 1f);
            } catch (IOException e) {
                cancelled = true;
            }
        }
        graphics.dispose();
        if (cancelled) return;
        image.getRGB(0, 0, width, height, pixels, 0, width);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /** The text from one character index up to, not including, another. */
    public String a(int from, int to) {
        return text.substring(Math.max(0, from), Math.min(to, text.length()));
    }

    public void a(int index, float[] box) {
        System.arraycopy(boxes.get(index), 0, box, 0, 4);
    }

    /** The character at a page point (x, y), or the nearest one; -1 when the page has no text. */
    public int a(float[] point) {
        int best = -1;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < boxes.size(); i++) {
            float[] box = boxes.get(i);
            float dx = Math.max(0, Math.max(box[0] - point[0], point[0] - box[2]));
            float dy = Math.max(0, Math.max(box[1] - point[1], point[1] - box[3]));
            float distance = dx * dx + dy * dy;
            if (distance < bestDistance) {
                best = i;
                bestDistance = distance;
            }
        }
        return best;
    }

    /** Moves a character index to the start (dir < 0) or the end (dir > 0) of its word. */
    public int b(int index, int dir) {
        if (index < 0 || index >= text.length()) return index;
        int step = dir < 0 ? -1 : 1;
        while (index + step >= 0 && index + step < text.length() && Character.isLetterOrDigit(text.charAt(index))
                && Character.isLetterOrDigit(text.charAt(index + step))) {
            index += step;
        }
        return index;
    }

    public Finder a(String key, boolean matchCase, boolean wholeWord) {
        String haystack = matchCase ? text.toString() : text.toString().toLowerCase(Locale.ROOT);
        String needle = matchCase ? key : key.toLowerCase(Locale.ROOT);
        int count = 0;
        for (int i = haystack.indexOf(needle); needle.length() > 0 && i >= 0; i = haystack.indexOf(needle, i + 1)) {
            int end = i + needle.length();
            boolean whole = (i == 0 || !Character.isLetterOrDigit(haystack.charAt(i - 1)))
                    && (end == haystack.length() || !Character.isLetterOrDigit(haystack.charAt(end)));
            if (!wholeWord || whole) count++;
        }
        return new Finder(count);
    }

    /** The matches of one search on the page. */
    public static final class Finder {
        private final int count;

        Finder(int count) {
            this.count = count;
        }

        public int a() {
            return count;
        }

        /** Closes the finder. */
        public void b() {
        }
    }
}
