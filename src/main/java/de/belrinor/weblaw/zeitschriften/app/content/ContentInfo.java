/*
 * Holds an immutable description of one piece of content, made through its mutable Builder.
 * toBuilder copies every field back, so a caller can change one value, such as the anchor, and
 * build a new instance while the old one stays unchanged. Builder fields left unset become null
 * for the strings and 0 for the ids.
 */
package de.belrinor.weblaw.zeitschriften.app.content;

/**
 * Where content comes from; pageName is a feed entry's guid, a static page's name without .html.
 */
public final class ContentInfo {
    public final String productId;
    public final long articleId;
    public final String pageName;
    public final String title;
    public final String anchor;
    public final long bookmarkId;

    private ContentInfo(Builder builder) {
        productId = builder.productId;
        articleId = builder.articleId;
        pageName = builder.pageName;
        title = builder.title;
        anchor = builder.anchor;
        bookmarkId = builder.bookmarkId;
    }

    public Builder toBuilder() {
        Builder builder = new Builder();
        builder.productId = productId;
        builder.articleId = articleId;
        builder.pageName = pageName;
        builder.title = title;
        builder.anchor = anchor;
        builder.bookmarkId = bookmarkId;
        return builder;
    }

    public static final class Builder {
        public String productId;
        public long articleId;
        public String pageName;
        public String title;
        public String anchor;
        public long bookmarkId;

        /**
         * build copies the builder's current values, so later changes to the builder do not alter
         * an instance already built.
         */
        public ContentInfo build() {
            return new ContentInfo(this);
        }
    }
}
