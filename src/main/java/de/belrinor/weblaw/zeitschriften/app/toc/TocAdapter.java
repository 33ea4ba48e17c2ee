/*
 * Binds table-of-contents feed rows to list items from a cursor whose columns follow the columns
 * array: guid as _id, title, date and read. Each item's title gets the read or unread typeface
 * from the read flag. When the activity is showing feed content, the adapter queries that
 * content's feed and highlights the row whose guid matches. The TextView is cached in a ViewHolder
 * stored as the view's tag.
 */
package de.belrinor.weblaw.zeitschriften.app.toc;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import de.belrinor.weblaw.zeitschriften.app.MainActivity;
import de.belrinor.weblaw.zeitschriften.app.R;
import de.belrinor.weblaw.zeitschriften.app.XaverApplication;
import de.belrinor.weblaw.zeitschriften.app.content.ContentItem;
import de.belrinor.weblaw.zeitschriften.app.content.FeedContent;
import de.belrinor.weblaw.zeitschriften.app.data.FeedDao;

public final class TocAdapter extends ResourceCursorAdapter {
	public static final String[] columns = {"guid as _id", "title", "date", "read"};
	public int selectedPosition = -1;

	static final class ViewHolder {
		TextView title;
	}

	private MainActivity activity;
	private ColorStateList defaultTextColors;

	public TocAdapter(MainActivity activity, Cursor c) {
		super(activity, R.layout.toc_item, c);
		this.activity = activity;
	}

	@Override
	public final void bindView(View view, Context context, final Cursor cursor) {
		ViewHolder holder;

		if (view.getTag() == null) {
			holder = new ViewHolder();
			holder.title = (TextView)view.findViewById(R.id.item_title);
			// The original title colours are captured once a view is first tagged, so highlighted
			// items can be reset to them later.
			defaultTextColors = holder.title.getTextColors();

			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}


		// column 3 is the read flag
		if(cursor.getLong(3) == 1) {
			holder.title.setTypeface(XaverApplication.typefaceRead);
		} else {
			holder.title.setTypeface(XaverApplication.typefaceUnread);
		}

		ContentItem currentContent = activity.getCurrentContent();

		if(currentContent != null && currentContent instanceof FeedContent) {
			// Column 0 is the row's guid, aliased as _id.
			String currentFeedGuid = cursor.getString(0);

			FeedContent content = ((FeedContent)currentContent);

			String productId = content.info.productId;
			// This runs a separate query for every row that is bound.
			Cursor feedCursor = FeedDao.queryFeeds(content.info.pageName,
					FeedContent.contentType, productId);
			feedCursor.moveToFirst();

			// The guid of the first feed row returned is taken as the article on display.
			String feedGuid = feedCursor.getString(0);
			feedCursor.close();

			if(currentFeedGuid.equals(feedGuid)) {
				holder.title.setTextColor(activity.getResources().getColor(R.color.article_selected));
			} else {
				// Views are recycled, so a view that was highlighted earlier must be reset
				// explicitly here.
				holder.title.setTextColor(defaultTextColors);
			}

		} else {
			holder.title.setTextColor(defaultTextColors);
		}


		// Column 1 is the title.
		holder.title.setText(cursor.getString(1));
	}
}
