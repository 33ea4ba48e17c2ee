/*
 * Extends the content pager for articles that may have a PDF. Each held position also gets its own
 * PDF Document, made when the page is created and dropped when it is destroyed. Each page can
 * switch between its web view and its PDF view. The caller fills articleIds, and lookups for the
 * current page go through the base class's currentPosition.
 */
package de.belrinor.weblaw.zeitschriften.app.content;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.radaee.pdf.Document;
import com.radaee.reader.PDFLayoutView;

import de.belrinor.weblaw.zeitschriften.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter for articles: one article id and one PDF document per position, and each page
 * shows either its web view or its PDF view.
 */
public final class PdfPagerAdapter extends ContentFragmentHolder {
    public List<Long> articleIds = new ArrayList<>();
    public final SparseArray<Document> documents = new SparseArray<>();

    public PdfPagerAdapter(LayoutInflater inflater, ContentViewFragment fragment) {
        super(inflater, fragment);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The Document is put in place before the base class creates the page, so it already
        // exists when the listener's createPage runs.
        documents.put(position, new Document());
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // The Document is fetched by the same position it was stored under, so one exists for
        // every page the pager destroys.
        documents.get(position).a();
        documents.remove(position);
    }

    private static PDFLayoutView pdfView(ContentPage page) {
        return (PDFLayoutView) page.view.findViewById(R.id.pdfView);
    }

    public void showPdfAt(int position, boolean showPdf) {
        ContentPage page = pages.get(position);
        // The two views are always given opposite visibility, so exactly one of them shows.
        pdfView(page).setVisibility(showPdf ? View.VISIBLE : View.GONE);
        page.getWebView().setVisibility(showPdf ? View.GONE : View.VISIBLE);
    }

    /** Switches every kept page that has a PDF. */
    public void showPdf(boolean showPdf) {
        for (int i = 0; i < pages.size(); i++) {
            ContentItem content = pages.valueAt(i).content;
            // Pages that are not articles, or that have no PDF file, keep their current view.
            if (content instanceof ArticleContent && ((ArticleContent) content).hasPdf()) {
                showPdfAt(pages.keyAt(i), showPdf);
            }
        }
    }

    public boolean isPdfShown() {
        return hasPdfView() && getPdfView().getVisibility() == View.VISIBLE;
    }

    public boolean hasPdfView() {
        // This is true whenever a page is held at the current position, whether or not its content
        // has a PDF.
        return pages.get(currentPosition) != null;
    }

    public PDFLayoutView getPdfView() {
        return pdfView(pages.get(currentPosition));
    }
}
