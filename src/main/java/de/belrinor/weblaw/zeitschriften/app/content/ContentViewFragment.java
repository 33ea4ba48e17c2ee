/*
 * Shows a content item (an article, a feed entry or a static page) inside a swipeable pager, and
 * drives the action bar around it. loadArguments turns the fragment's argument bundle into
 * currentContent. showContent then builds a matching adapter sized to the pages of that kind and
 * jumps to the target page. The adapter calls back createPage to fill each page and onPageSelected
 * when one becomes current. onPageSelected records history and syncs the activity, and the options
 * menu then offers bookmarks, sharing, font size, history steps and a PDF/HTML switch based on the
 * current page. historyPosition and currentContent are the state shared between these steps.
 */
package de.belrinor.weblaw.zeitschriften.app.content;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.radaee.pdf.Document;
import com.radaee.reader.PDFLayoutView;

import de.belrinor.weblaw.zeitschriften.app.MainActivity;
import de.belrinor.weblaw.zeitschriften.app.R;
import de.belrinor.weblaw.zeitschriften.app.XaverApplication;
import de.belrinor.weblaw.zeitschriften.app.data.ArticleDao;
import de.belrinor.weblaw.zeitschriften.app.data.BookmarkDao;
import de.belrinor.weblaw.zeitschriften.app.data.FeedDao;
import de.belrinor.weblaw.zeitschriften.app.data.FeedStore;
import de.belrinor.weblaw.zeitschriften.app.data.PageDao;
import de.belrinor.weblaw.zeitschriften.app.data.UserData;
import de.belrinor.weblaw.zeitschriften.app.dialog.DialogButton;

import java.io.File;

public class ContentViewFragment extends Fragment implements ContentPageListener {
    private static final String TAG = ContentViewFragment.class.getSimpleName();
    /**
     * Set in onCreateView. Its adapter is replaced by each showContent call and cleared in
     * onDestroyView.
     */
    public XaverViewPager viewPager;
    /**
     * History-Position 0 bedeutet: die letzte angeklickte Seite (FEED, ARTICLE oder STATIC).
     */
    public int historyPosition = 0;
    /**
     * Wird gesetzt, wenn ein neuer Inhalt angezeigt wird.
     */
    public ContentItem currentContent = null;
    /**
     * Wenn gesetzt, wird der sonst automatische Synchronisationsvorgang der Aktivität beim ersten angezeigten Inhalt
     * einmalig ausgesetzt.
     */
    private boolean skipFirstSync = false;

    /**
     * Builds a new adapter for the content type with a page count and a start position, then
     * attaches it. For an article, the pager spans the article ids ArticleDao returns for the
     * product and article, and the start is the index of that article among them. For a feed, it
     * spans all feed rows of the product. A static page gets one page at position 0.
     */
    private void showContent(ContentItem content) {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        ContentFragmentHolder holder = null;
        int size = 0;
        int pos = 0;
        if (content instanceof ArticleContent) {
            holder = new PdfPagerAdapter(layoutInflater, this);
            ((PdfPagerAdapter) holder).articleIds = ArticleDao.getArticleIds(content.info.productId, content.info.articleId);
            size = ((PdfPagerAdapter)holder).articleIds.size();
            pos = ((PdfPagerAdapter)holder).articleIds.indexOf(content.info.articleId);
        } else if (content instanceof FeedContent) {
            holder = new ContentFragmentHolder(layoutInflater, this);
            // Page-Anzahl und neue Position für den Zielartikel holen
            String productId = content.info.productId;
            Cursor feedCursor = FeedDao.query(productId, FeedDao.LIST_PROJECTION);
            size = feedCursor.getCount();
            // Only the row count is needed here, so the cursor is closed at once.
            feedCursor.close();
            // gesuchten Feedpunkt bereitstellen
            pos = FeedDao.getPosition(productId, content.info.pageName);
        } else if (content instanceof StaticContent) {
            holder = new ContentFragmentHolder(layoutInflater, this);
            size = 1;
        }
        holder.count = size;
        // initialized is false only while setAdapter runs, and it is true again before
        // setCurrentItem moves to the target page.
        holder.initialized = false;
        viewPager.setAdapter(holder);
        holder.initialized = true;
        viewPager.setCurrentItem(pos);

    }

    /**
     * Öffnet die vorherige (&lt;/-Button) bzw. nächste Seite (/&gt;-Button) in der History
     *
     * @param back true für die vorherige Seite
     */
    private void navigateHistory(boolean back) {
        // Position 0 is the newest entry, so going back raises historyPosition and going forward
        // lowers it; for example, back from 0 moves to 1. The entry at the new position supplies
        // the product id (column 1) and the page name (column 2). Loading the page is left to the
        // activity's content loader.
        MainActivity mainActivity = (MainActivity) getActivity();
        Cursor historyCursor = FeedStore.queryHistory(mainActivity, FeedStore.HISTORY_PROJECTION);
        // Leaves historyPosition unchanged when it is already greater than the number of history
        // entries.
        if (historyCursor.getCount() < this.historyPosition) {
            historyCursor.close();
            return;
        }
        if (back) this.historyPosition += 1;
        else this.historyPosition -= 1;

        // History-Position anspringen, um den Zielartikel zu ermitteln
        historyCursor.moveToPosition(this.historyPosition);
        String productId = historyCursor.getString(1);
        String pageName = historyCursor.getString(2);
        historyCursor.close();
        mainActivity.contentLoader.loadPage(productId, pageName);

    }

    /**
     * Setzt die Schriftgröße für alle Seiten sofort auf die angegebene Größe und speichert diese als
     * globale Einstellung.
     */
    private void setFontSize(int fontSize) {
        SharedPreferences settings = XaverApplication.preferences;
        // commit writes the setting synchronously. Then the script Zoom with the size is handed to
        // the adapter; for example, size 120 gives the call Zoom(120).
        settings.edit().putInt("pref_font_size", fontSize).commit();
        ((ContentFragmentHolder) getPagerAdapter()).executeJavaScript("Zoom(" + fontSize + ")");
    }

    /**
     * Null before onCreateView has run. After onDestroyView the pager has no adapter, so this also
     * returns null.
     */
    public final PagerAdapter getPagerAdapter() {
        if (viewPager == null) return null;
        return viewPager.getAdapter();
    }

    /**
     * Erzeugt den Inhalt (FEED, ARTICLE oder STATIC) für die angegebene Seite und zeigt ihn an.
     */
    @Override
    public final ContentItem createPage(int position, View view) {
        // ContentInfo-Objekte bereitstellen
        String productId = currentContent.info.productId;
        // Every page is rebuilt from currentContent. The product id and anchor are carried over,
        // while the article id or feed guid comes from the page position. A static page reuses
        // currentContent unchanged.
        ContentInfo.Builder builder = new ContentInfo.Builder();
        ContentItem content = null;
        if (currentContent instanceof ArticleContent) {
            // The adapter's article id list maps pager positions to articles; it is the same list
            // showContent used to size the pager.
            long articleId = ((PdfPagerAdapter) getPagerAdapter()).articleIds.get(position);
            builder.productId = productId;
            builder.articleId = articleId;
            builder.pageName = PageDao.getPageName(productId, articleId);
            builder.title = PageDao.getTitle(productId, articleId);
            builder.anchor = this.currentContent.info.anchor;
            ContentInfo contentInfo = builder.build();
            content = new ArticleContent(contentInfo);
        } else if (currentContent instanceof FeedContent) {
            // The feed guid at this position becomes the page name and identifies the row that
            // supplies the title.
            String pageName = FeedDao.getGuid(productId, position);
            FeedDao.FeedRow feedRow = FeedDao.getRow(productId, pageName);

            builder.productId = productId;
            builder.pageName = pageName;
            builder.title = feedRow.title;
            builder.anchor = this.currentContent.info.anchor;
            ContentInfo contentInfo = builder.build();
            content = new FeedContent(contentInfo);
        } else if (currentContent instanceof StaticContent) {
            content = this.currentContent;
        }
        // The bookmark id is looked up by page name on every page build, so a page shows as
        // bookmarked even when it was opened from elsewhere.
        if (content != null) {
            builder = content.info.toBuilder();
            builder.bookmarkId = BookmarkDao.findBookmarkId(getActivity(), content.info.pageName);
            content.info = builder.build();
        }
        // load fills the content with help of the activity before the web view receives it; its
        // html is read below.
        content.load((MainActivity) getActivity());

        XaverWebView webView = (XaverWebView) view.findViewById(R.id.xaverWebView);
        webView.setContent(content);

        if (content instanceof ArticleContent) {
            // Article and feed HTML is loaded from the string with the content URL as its base, so
            // relative references resolve against that URL. Static pages load their URL directly
            // instead.
            webView.loadDataWithBaseURL(content.getUrl(), content.html, "application/xhtml+xml", "utf-8", null);
            ArticleContent articleContent = (ArticleContent) content;
            PDFLayoutView pdfView = (PDFLayoutView) view.findViewById(R.id.pdfView);
            if (articleContent.hasPdf()) {
                String errorMessage = null;
                // Each position has its own Document from the adapter. The file is read from
                // contentPath/productId/pageName.pdf.
                Document doc = ((PdfPagerAdapter) getPagerAdapter()).documents.get(position);
                File pdfFile = new File(XaverApplication.contentPath + File.separator + articleContent.info.productId + File.separator + articleContent.info.pageName +
                        ".pdf");
                int errorCode = doc.a(pdfFile.getAbsolutePath());
                // The return code selects the outcome. 0 opens the document in the PDF view. The
                // listed negative codes, and any other value, yield a message that is shown in a
                // long toast together with the file path.
                switch (errorCode) {
                    case -2:
                        errorMessage = "Unbekannte Verschlüsselung";
                        break;
                    case -3:
                        errorMessage = "PDF ist beschädigt oder hat ein falsches Format";
                        break;
                    case -10:
                        errorMessage = "Zugriff auf die PDF-Datei verweigert, oder falscher Dateipfad";
                        break;
                    case -1:
                        errorMessage = "PDF ist Passwortgeschützt";
                        break;
                    case 0:
                        pdfView.open(doc);
                        break;
                    default:
                        errorMessage = "Unbekannter Fehler, errorCode=" + errorCode;
                        break;
                }
                if (errorMessage != null)
                    Toast.makeText(getActivity(), "Konnte PDF-Datei nicht öffnen:\n" + errorMessage + "\nPfad: " +
                            pdfFile.getAbsolutePath(),
                            Toast.LENGTH_LONG).show();
                // The stored showPDFView choice, default true, decides which view is shown, but an
                // article without HTML always shows the PDF. showPdfAt runs even after an open
                // error.
                boolean usePdfView = XaverApplication.preferences.getBoolean("showPDFView",
                        true);
                if (!articleContent.hasHtml()) usePdfView = true;
                ((PdfPagerAdapter) getPagerAdapter()).showPdfAt(position, usePdfView);
            }
        } else if (content instanceof FeedContent) {
            webView.loadDataWithBaseURL(content.getUrl(), content.html, "application/xhtml+xml", "utf-8", null);
        } else if (content instanceof StaticContent) {
            webView.loadUrl(content.getUrl());

        }
        return content;

    }

    @Override
    public final void onPageSelected(int position) {
        // Runs when a page becomes current. A feed page is marked read. The history gets the
        // product, the page name (for a static page, its file name) and the title.
        ContentItem newSelectedPage = ((ContentFragmentHolder) getPagerAdapter()).getContent(position);
        if (newSelectedPage instanceof FeedContent) {
            FeedDao.markRead(newSelectedPage.info.productId, newSelectedPage.info.pageName);
        }
        String pageName = newSelectedPage.info.pageName;
        if (newSelectedPage instanceof StaticContent) pageName = ((StaticContent) newSelectedPage).getFileName();
        // in die Historie einfügen: neue Seite eintragen
        FeedStore.addToHistory(getActivity(), newSelectedPage.info.productId, pageName, newSelectedPage.info.title);
        // Sofern nicht einmalig ausgesetzt, werden die Inhaltsübersicht und die Gliederung mitsynchronisiert.
        if (!skipFirstSync) {
            // An article opens its entry in the content list, and a feed page shows its product in
            // the overview. Both are skipped only for the first selection after loadArguments set
            // skipFirstSync.
            if (newSelectedPage instanceof ArticleContent) // Inhaltsübersicht
                ((MainActivity) getActivity()).openContentPage(newSelectedPage);
            if (newSelectedPage instanceof FeedContent) // Gliederung
                ((MainActivity) getActivity()).showProductInOverview(newSelectedPage.info.productId);
        }
        ((MainActivity) getActivity()).refreshCurrentFragment();
        // Aktualisiere die Aktions-Leiste (letzte/nächste Seite aufrufen)
        setHasOptionsMenu(true);
        getActivity().invalidateOptionsMenu();
        // Cleared after every selection, so the skip applies to at most one selection.
        skipFirstSync = false;
    }

    /**
     * Lädt ein Argumentenbundle und zeigt den Inhalt an.
     */
    public final void loadArguments(Bundle bundle) {
        // Once a bundle is given, ACTION_TYPE must be present, since equals is called on it.
        if (bundle == null) return;
        this.skipFirstSync = bundle.getBoolean("SKIP_FIRST_SYNC_TOC", false);
        String actionType = bundle.getString("ACTION_TYPE");
        if (actionType.equals("LOAD_PRODUCT_PAGE")) {
            String productId = bundle.getString("PRODUCT_ID");
            String pageName = bundle.getString("PAGE_NAME");
            // -1 means no article matches the page name. In that case nothing is shown and
            // currentContent keeps its old value.
            long articleId = PageDao.getArticleId(productId, pageName);
            if (articleId != -1) {
                ContentInfo.Builder articleBuilder = new ContentInfo.Builder();
                articleBuilder.productId = productId;
                articleBuilder.pageName = pageName;
                articleBuilder.articleId = articleId;
                articleBuilder.anchor = bundle.getString("ANCHOR");
                ContentInfo articleInfo = articleBuilder.build();
                this.currentContent = new ArticleContent(articleInfo);
                showContent(this.currentContent);
            }
        } else if (actionType.equals("LOAD_FEED_PAGE")) {
            ContentInfo.Builder feedBuilder = new ContentInfo.Builder();
            feedBuilder.productId = bundle.getString("PRODUCT_ID");
            feedBuilder.pageName = bundle.getString("FEED_GUID");
            feedBuilder.anchor = bundle.getString("ANCHOR");
            ContentInfo feedInfo = feedBuilder.build();
            this.currentContent = new FeedContent(feedInfo);

            // The target entry is marked read here as well as in onPageSelected.
            FeedDao.markRead(bundle.getString("PRODUCT_ID"), bundle.getString("FEED_GUID"));
            showContent(this.currentContent);
        } else if (actionType.equals("LOAD_STATIC_PAGE")) {
            String fileName = bundle.getString("STATIC_FILE_NAME");
            ContentInfo.Builder staticBuilder = new ContentInfo.Builder();
            // replace removes every ".html"; for example, about.html gives the page name about.
            // The title is derived from the full file name.
            staticBuilder.pageName = fileName.replace(".html", "");
            staticBuilder.title = StaticContent.getTitle(fileName);
            ContentInfo staticInfo = staticBuilder.build();
            this.currentContent = new StaticContent(staticInfo);
            showContent(this.currentContent);
        }

    }

    /**
     * Returns the content of the page at the adapter's currentPosition, or null while no adapter
     * is attached.
     */
    public final ContentItem getCurrentContent() {
        if (getPagerAdapter() == null) return null;
        return ((ContentFragmentHolder) getPagerAdapter()).getContent(((ContentFragmentHolder) getPagerAdapter
                ()).currentPosition);
    }

    /** The page shown, or null while no adapter is attached. */
    public final ContentPage getCurrentPage() {
        ContentFragmentHolder holder = (ContentFragmentHolder) getPagerAdapter();
        return holder == null ? null : holder.getPage(holder.currentPosition);
    }

    /**
     * Checks the current page's bookmark id against the stored bookmarks. With no current content
     * the result is false.
     */
    public final boolean isBookmarked() {
        if (getCurrentContent() == null) return false;
        return BookmarkDao.exists(getActivity(), getCurrentContent().info.bookmarkId);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Arguments are applied only once the activity exists, because showContent uses the
        // activity's layout inflater.
        loadArguments(getArguments());

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is rebuilt from the current page each time the activity invalidates it. With no
        // current page it stays empty.
        if (getCurrentContent() == null) return;
        boolean isStaticPage = getCurrentContent() instanceof StaticContent;
        // Static pages get no bookmark, share or font size items.
        if (!isStaticPage) {
            if (isBookmarked()) inflater.inflate(R.menu.content_bookmarked, menu);
            else inflater.inflate(R.menu.content_not_bookmarked, menu);
            // Teilen-Button
            if (XaverApplication.getInstance().config.features.share) inflater.inflate(R.menu.share, menu);
        }
        boolean articleHasPdf = false;
        // The font size items are left out while the adapter reports the PDF as shown.
        if (viewPager.getAdapter() instanceof PdfPagerAdapter)
            articleHasPdf = ((PdfPagerAdapter) getPagerAdapter()).isPdfShown();
        // Schriftgröße (bei PDF deaktiviert)
        if (!isStaticPage) {
            if (XaverApplication.getInstance().config.features.textSize && !articleHasPdf)
                inflater.inflate(R.menu.change_textsize, menu);
        }
        // Vor-/Zurück-Buttons der Historie
        if (XaverApplication.getInstance().config.features.history) {
            Cursor historyCursor = FeedStore.queryHistory(getActivity(), FeedStore.HISTORY_PROJECTION);
            int historyCount = historyCursor.getCount();
            historyCursor.close();
            // Back is possible only while older entries remain. With three entries, positions 0
            // and 1 enable back and position 2 does not. Forward is possible at any position above
            // 0.
            if (historyPosition + 1 >= historyCount) inflater.inflate(R.menu
                    .history_back_impossible, menu);
            else inflater.inflate(R.menu.history_back_possible, menu);
            if (historyPosition == 0) inflater.inflate(R.menu.history_forward_impossible, menu);
            else inflater.inflate(R.menu.history_forward_possible, menu);
        }
        if (getCurrentContent() instanceof ArticleContent) {
            ArticleContent article = (ArticleContent) getCurrentContent();
            // The visibility of the current web view decides which switch is offered: to PDF while
            // HTML is visible, and to HTML while it is hidden. Each is offered only if that format
            // exists.
            boolean htmlVisible = ((ContentFragmentHolder) getPagerAdapter()).getCurrentWebView().getVisibility() == View.VISIBLE;
            if (htmlVisible) {
                // PDF-Knopf anzeigen, wenn es ein PDF-Dokument gibt
                if (article.hasPdf()) inflater.inflate(R.menu.switch_content_to_pdf, menu);
            } else {
                // HTML-Knopf anzeigen, wenn es ein HTML-Dokument gibt
                if (article.hasHtml()) inflater.inflate(R.menu.switch_content_to_html, menu);
            }


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_view, container, false);
        // The pager is kept in a field because every other method reaches its adapter through it.
        viewPager = (XaverViewPager) view.findViewById(R.id.viewpager_webview);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter first means getPagerAdapter returns null afterwards, so the menu
        // and content getters see no pages from the old view.
        viewPager.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_share) {
            // The subject starts with the stored login value, or with the app name when none is
            // stored.
            String shareSubject = UserData.getValue("login");
            if (shareSubject == null) shareSubject = getString(R.string.app_name);
            String body = "";
            if (getCurrentContent() instanceof FeedContent) {
                String productId = getCurrentContent().info.productId;
                String guid = getCurrentContent().info.pageName;
                Cursor feedCursor = FeedDao.query(productId, new String[]{"title",
                        "link"}, guid);
                // A feed entry is shared as its title and link separated by a blank line. Other
                // pages share their HTML, converted to styled text by Html.fromHtml. An empty
                // body, such as when the feed row is not found, shares nothing.
                if (feedCursor.moveToFirst()) body = feedCursor.getString(0) + "\n\n" + feedCursor.getString(1);
                feedCursor.close();
            } else body = getCurrentContent().html;

            if (!body.isEmpty()) {
                final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject + " " + getString(R.string.share_suggests_link));
                sendIntent.putExtra(Intent.EXTRA_TEXT, !(getCurrentContent() instanceof FeedContent) ? Html.fromHtml(body) : body);
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)));
            }

        } else if (itemId == R.id.action_bookmark) {
            View v = LayoutInflater.from(getActivity())
                    .inflate(R.layout.add_bookmark, null);
            final EditText text = (EditText) v
                    .findViewById(R.id.bookmark);
            // The editor is prefilled with the existing comment, accepts up to 200 characters over
            // several lines, and places the cursor at the end.
            text.setText(BookmarkDao.getComment(getActivity(), getCurrentContent().info.bookmarkId));
            text.setSingleLine(false);
            text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
            // Cursor ans Ende setzen
            text.setSelection(text.getText().length());
            // Zeige Dialog: Titel speichern bzw. bearbeiten
            ActionDialog dialog = new ActionDialog(isBookmarked() ? R.string
                    .edit_bookmark : R.string.add_bookmark, null, new DialogButton(R.string
                    .bookmark_button_save, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    // A page that is not yet bookmarked gets a new bookmark first. Its id is
                    // written into the current content's info through a builder, and the menu is
                    // rebuilt so it shows the bookmarked state. The comment is saved in both
                    // cases.
                    String comment = text.getText().toString();
                    // Lesezeichen neu anlegen, oder bearbeiten?
                    long bookmarkId;
                    boolean newBookmark;
                    if (isBookmarked()) {
                        bookmarkId = getCurrentContent().info.bookmarkId;
                        newBookmark = false;
                    } else {
                        bookmarkId = BookmarkDao.create(getActivity(),
                                getCurrentContent().info.productId, getCurrentContent().info.pageName,
                                getCurrentContent().info.title);
                        ContentItem oldContent = getCurrentContent();
                        ContentInfo.Builder builder = getCurrentContent().info.toBuilder();
                        builder.bookmarkId = bookmarkId;
                        oldContent.info = builder.build();
                        getActivity().invalidateOptionsMenu();
                        newBookmark = true;
                    }
                    BookmarkDao.setComment(getActivity(), bookmarkId, comment);
                    ((MainActivity) getActivity()).refreshFeedFragment();
                    if (newBookmark) {
                        Toast.makeText(getActivity(),
                                getString(R.string.toast_bookmark_created),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(),
                                getString(R.string.toast_bookmark_saved),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }), isBookmarked() ? new DialogButton(R.string.delete,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(
                                DialogInterface dialog,
                                int which) {
                            // This button is offered only for a bookmarked page. Deleting resets
                            // the page's bookmark id to 0, then rebuilds the menu and the feed
                            // list.
                            BookmarkDao.delete(getActivity(),
                                    getCurrentContent().info.bookmarkId);
                            ContentItem oldContent = getCurrentContent();
                            ContentInfo.Builder builder = getCurrentContent().info.toBuilder();
                            builder.bookmarkId = 0;
                            oldContent.info = builder.build();
                            getActivity().invalidateOptionsMenu();
                            ((MainActivity) getActivity()).refreshFeedFragment();
                            Toast.makeText(getActivity(),
                                    getString(R.string.bookmark_deleted),
                                    Toast.LENGTH_LONG).show();
                        }
                    }) : null, new DialogButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(
                                DialogInterface dialog,
                                int which) {
                        }
                    }), v, true) {

                @Override
                public final void onActivityCreated(Bundle savedInstanceState) {
                    super.onActivityCreated(savedInstanceState);
                    // Opens the soft keyboard as soon as the dialog is shown, so the comment can
                    // be typed directly.
                    getDialog().getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }
            };
            ((MainActivity) getActivity()).showDialogFragment(dialog);
        } else if (itemId == R.id.history_back_possible) navigateHistory(true);
        else if (itemId == R.id.history_forward_possible) navigateHistory(false);
        else if (itemId == R.id.small_sized) setFontSize(XaverApplication.getInstance().config.fontSizes.small.value);
        else if (itemId == R.id.normal_sized) setFontSize(XaverApplication.getInstance().config.fontSizes.normal.value);
        else if (itemId == R.id.large_sized) setFontSize(XaverApplication.getInstance().config.fontSizes.large.value);
        else if (itemId == R.id.switch_content_to_html) {
            // Storing the choice makes pages later built in createPage open in the same view. The
            // current page switches at once, and the rebuilt menu swaps the toggle.
            XaverApplication.preferences.edit().putBoolean
                    ("showPDFView", false).commit();
            ((PdfPagerAdapter) getPagerAdapter()).showPdf(false);
            getActivity().invalidateOptionsMenu();
        } else if (itemId == R.id.switch_content_to_pdf) {
            XaverApplication.preferences.edit().putBoolean
                    ("showPDFView", true).commit();
            ((PdfPagerAdapter) getPagerAdapter()).showPdf(true);
            getActivity().invalidateOptionsMenu();
        }
        // Every item, handled or not, is also passed to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

}
