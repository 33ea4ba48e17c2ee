package com.radaee.pdf;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the native PDF library's document (shrunk names) over Apache PDFBox. Open codes: 0
 * opened, -1 password needed, -2 unknown encryption, -3 damaged, -10 unreadable.
 */
public class Document {
    PDDocument document;
    /** Page count. */
    public int b;

    public int a(String path) {
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) return -10;
        try {
            document = PDDocument.load(file);
        } catch (InvalidPasswordException e) {
            return -1;
        } catch (IOException e) {
            return String.valueOf(e.getMessage()).contains("security handler") ? -2 : -3;
        }
        b = document.getNumberOfPages();
        return 0;
    }

    public Page a(int pageNo) {
        return new Page(this, pageNo);
    }

    /** Page width in PDF units. */
    public float b(int pageNo) {
        return box(pageNo).getWidth();
    }

    /** Page height in PDF units. */
    public float c(int pageNo) {
        return box(pageNo).getHeight();
    }

    /** Closes the document. */
    public void a() {
        try {
            if (document != null) document.close();
        } catch (IOException ignored) {
        }
        document = null;
        b = 0;
    }

    private synchronized PDRectangle box(int pageNo) {
        return document.getPage(pageNo).getCropBox();
    }
}
