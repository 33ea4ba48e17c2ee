/*
 * Keeps a selected range of character indices on one page and turns it into text, handle boxes and
 * highlight rectangles in canvas coordinates. select must run first: it calls page.d() once and
 * sets loaded, and until then the getters return null and drawHighlight draws nothing. The indices
 * are stored in ascending order, and reversed records a backward drag so the handles follow the
 * finger. Page boxes have y pointing up, so every conversion subtracts from page_height,
 * multiplies by scale and adds the offsets. close releases the page.
 */
package com.radaee.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.radaee.pdf.Global;
import com.radaee.pdf.Page;

public final class TextSelection
{
	protected Page page;
    protected int startIndex;
    protected int endIndex;
	protected boolean loaded = false;
	protected boolean reversed = false;
	Paint paint = new Paint();
	public TextSelection(Page page)
	{
		this.page = page;
		startIndex = -1;
		endIndex = -1;
		paint.setStyle(Paint.Style.FILL);
	}
	public final void close()
	{
		if( page != null )
		{
			page.a();
			page = null;
		}
	}
    public final String getText()
    {
        if( startIndex >= 0 && endIndex >= 0 && loaded )
        {
            // endIndex + 1 is passed so the last selected character is included.
            return page.a(startIndex, endIndex + 1);
        }
        else
            return null;
    }
	/**
	 * When reversed, the start handle sits on endIndex. Example: box {10, 700, 20, 712}, scale 2,
	 * page_height 792 and zero offsets give {20, 160, 40, 184}.
	 */
	public final int[] getStartHandle(float scale, float page_height, int off_x, int off_y)
	{
		int[] ret;
		if( startIndex >= 0 && endIndex >= 0 && loaded )
		{
			float[] out = new float[4];
			if( reversed )page.a(endIndex, out);
			else page.a(startIndex, out);
			ret = new int[4];
			ret[0] = (int)(out[0]*scale) + off_x;
			ret[1] = (int)((page_height - out[3]) * scale) + off_y;
			ret[2] = (int)(out[2] * scale) + off_x;
			ret[3] = (int)((page_height - out[1]) * scale) + off_y;
		}
		else
			ret = null;
		return ret;
	}
	public final int[] getEndHandle(float scale, float page_height, int off_x, int off_y)
	{
		int[] ret;
		if( startIndex >= 0 && endIndex >= 0 && loaded )
		{
			float[] out = new float[4];
			if( reversed )page.a(startIndex, out);
			else page.a(endIndex, out);
			ret = new int[4];
			ret[0] = (int)(out[0]*scale) + off_x;
			ret[1] = (int)((page_height - out[3]) * scale) + off_y;
			ret[2] = (int)(out[2] * scale) + off_x;
			ret[3] = (int)((page_height - out[1]) * scale) + off_y;
		}
		else
			ret = null;
		return ret;
	}
	/**
	 * Both points are mapped to character indices and swapped if they are out of order. The start
	 * index is then passed to page.b with -1 and the end index with 1.
	 */
	public final void select(float ax, float ay, float bx, float by)
	{
		if( !loaded )
		{
			page.d();
			loaded = true;
		}
		float[] pt = new float[2];
		pt[0] = ax;
		pt[1] = ay;
		startIndex = page.a(pt);
		pt[0] = bx;
		pt[1] = by;
		endIndex = page.a(pt);
		if( startIndex > endIndex )
		{
			int tmp = startIndex;
			startIndex = endIndex;
			endIndex = tmp;
			reversed = true;
		}
		else
			reversed = false;
		startIndex = page.b(startIndex, -1);
		endIndex = page.b(endIndex, 1);
	}
	public final void drawHighlight(Canvas canvas, float scale, float page_height, int off_x, int off_y)
	{
		if( startIndex < 0 || endIndex < 0 || !loaded )return;
		float[] rc = new float[4];
		float[] rect = new float[4];
		float[] dst = new float[4];
		float h1;

		// The color comes from the bytes of Global.d, with the top byte as alpha.
		paint.setARGB((Global.d >> 24) & 0xFF, (Global.d >> 16) & 0xFF, (Global.d >> 8) & 0xFF, Global.d & 0xFF);
		page.a(startIndex, rc);//left, bottom, right, top
		rect[0] = rc[0];
		rect[1] = rc[1];
		rect[2] = rc[2];
		rect[3] = rc[3];
		// A character joins the running box when it has the same bottom and top and lies within
		// half its height of the box. Example: box right 100, next left 104, height 10 gives h1 =
		// 5 and 105 > 104, so they merge. Otherwise the box is drawn and a new one starts.
		for( int i = startIndex + 1; i <= endIndex; i++ )
		{
			page.a(i, rc);
			h1 = (rc[3] - rc[1]) / 2f;
			if( rect[1] == rc[1] && rect[3] == rc[3] &&
				(rect[2] + h1 > rc[0] && rect[0] - h1 < rc[2] ) )
			{
				if( rect[0] > rc[0] ) rect[0] = rc[0];
				if( rect[2] < rc[2] ) rect[2] = rc[2];
			}
			else
			{
				dst[0] = rect[0]*scale;
				dst[1] = (page_height - rect[3])*scale;
				dst[2] = rect[2]*scale;
				dst[3] = (page_height - rect[1])*scale;
				canvas.drawRect(dst[0] + off_x, dst[1] + off_y, dst[2] + off_x, (int)(off_y + dst[3]), paint);
				rect[0] = rc[0];
				rect[1] = rc[1];
				rect[2] = rc[2];
				rect[3] = rc[3];
			}
		}
		// The last running box is still open after the loop and is drawn here.
		dst[0] = rect[0]*scale;
		dst[1] = (page_height - rect[3])*scale;
		dst[2] = rect[2]*scale;
		dst[3] = (page_height - rect[1])*scale;
		canvas.drawRect(dst[0] + off_x, dst[1] + off_y, dst[2] + off_x, (int)(off_y + dst[3]), paint);
	}
}
