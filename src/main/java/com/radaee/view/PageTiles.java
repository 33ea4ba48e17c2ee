/*
 * Cuts one page into a strip of tiles along its longer side, each tileSize pixels across, and
 * paints the visible part of that strip onto a canvas. layoutTiles picks the orientation, the
 * scale and the tile geometry. RenderThread reads those values through Tile.owner to fill each
 * tile's bitmap and moves tiles through the IDLE, QUEUED, RENDERED and IDLE_RECYCLE states. draw
 * maps a page rectangle to a run of tile indices and copies each tile's slice in turn. It stops
 * with false at the first tile that has no bitmap and is not IDLE.
 */
package com.radaee.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.radaee.pdf.Document;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;

public final class PageTiles
{
	/**
	 * One slot of the strip, holding its pixel offset and length along the strip, its state and
	 * the page and bitmap made by a render.
	 */
	final public class Tile
	{
		// enclosing tile set, read by the render thread
		final PageTiles owner = PageTiles.this;
		/**
		 * Only one offset is non-zero: offsetY when orientation is 0, offsetX when it is 1.
		 */
		int offsetX;
		int offsetY;
		/**
		 * Length along the strip; the other side of the tile is tileSize.
		 */
		int size;
		int state;
		Page page;
		Bitmap bitmap;

		Tile()
		{
			if( fillPaint == null )
			{
				fillPaint = new Paint();
				fillPaint.setStyle(Paint.Style.FILL);
				fillPaint.setColor(Color.WHITE);
			}
		}
		/**
		 * Copies only the geometry, so the new tile starts IDLE with no page or bitmap while the
		 * old object is still released or finished on the worker thread.
		 */
		Tile( Tile tt)
		{
			if( fillPaint == null )
			{
				fillPaint = new Paint();
				fillPaint.setStyle(Paint.Style.FILL);
				fillPaint.setColor(Color.WHITE);
			}
			offsetX = tt.offsetX;
			offsetY = tt.offsetY;
			size = tt.size;
		}
		/**
		 * Runs on the worker thread. The state is read only after drawing, so a tile marked
		 * IDLE_RECYCLE during the render drops its new bitmap instead of publishing it. The page
		 * stays in the field so that message 4 or finalize can later pass it to page.a().
		 */
		final void render( Document doc, int page_no, Matrix mat, int width, int height )
		{
			int old_state;
			page = doc.a(page_no);
			Bitmap bmp = Bitmap.createBitmap(width, height, config );
			bmp.eraseColor(Color.WHITE);
			page.a(bmp, mat );
			old_state = state;
			if( old_state != PageTiles.Tile.IDLE_RECYCLE )
			{
				state = RENDERED;
				bitmap = bmp;
			}
			else
			{
				bmp.recycle();
				bitmap = null;
			}
		}
		final static int IDLE_RECYCLE = -1;
		final static int IDLE = 0;
		final static int QUEUED = 1;
		final static int RENDERED = 2;
		/**
		 * Returns true after drawing a bitmap, and also for an IDLE tile that has no bitmap. It
		 * returns false for a QUEUED or IDLE_RECYCLE tile that has none yet, so the caller can
		 * tell that the page is still incomplete.
		 */
		protected final boolean draw(Canvas canvas, Rect src, Rect des )
		{
			boolean has_bitmap;
			if( bitmap != null )
			{
				has_bitmap = true;
				canvas.drawBitmap(bitmap, src, des, null);
			}
			else if( state != IDLE )
				has_bitmap = false;
			else
				has_bitmap = true;
			return has_bitmap;
		}
		@Override 
		protected final void finalize() throws Throwable
		{
			if( page != null )page.a();
			if( bitmap != null )bitmap.recycle();
			super.finalize();
		}

	}
	Document document;
	int pageIndex;
	static Paint fillPaint;
	int tileSize;
	float scale;
	Tile[] tiles;
    Bitmap.Config config=Bitmap.Config.ARGB_8888;

	/**
	 * 0 means tiles stack vertically (page_width <= page_height); 1 means they run horizontally.
	 */
	int orientation;
	protected PageTiles(Document doc, int page_index, int tile_size, Bitmap.Config config_in )
	{
		document = doc;
		pageIndex = page_index;
		tileSize = tile_size;
        config = config_in;
		layoutTiles();
	}
	/**
	 * Example with tileSize 256 and page 300 x 900: orientation 0, scale = 256/300 ≈ 0.853, total
	 * = round(768) = 768, cnt = 3, offsets 0, 256 and 512.
	 */
	private void layoutTiles()
	{
		float page_width = document.b(pageIndex);
		float page_height = document.c(pageIndex);
		Tile t;
		if( page_width > page_height )
		{
			orientation = 1;
			scale = (float)tileSize / page_height;
			int total = Math.round(page_width * scale);
			int i, cnt = total / tileSize;
			tiles = new Tile[cnt];
			for( i = 0; i < cnt; i++ )
			{
				t = tiles[i] = new Tile();
				t.offsetX = tileSize * i;
				t.offsetY = 0;
				t.size = tileSize;
				t.state = Tile.IDLE;
				t.bitmap = null;
			}
			// The last tile takes the rounding remainder so the sizes add up to total. For total
			// 341 with tileSize 256, cnt is 1 and the single tile's size becomes 341.
			t = tiles[cnt - 1];
			t.size = total - tiles[cnt - 1].offsetX;
		}
		else
		{
			orientation = 0;
			scale = (float)tileSize / page_width;
			int total = Math.round(page_height * scale);
			int i, cnt = total / tileSize;
			tiles = new Tile[cnt];
			for( i = 0; i < cnt; i++ )
			{
				t = tiles[i] = new Tile();
				t.offsetX = 0;
				t.offsetY = tileSize * i;
				t.size = tileSize;
				t.state = Tile.IDLE;
				t.bitmap = null;
			}
			t = tiles[cnt - 1];
			t.size = total - tiles[cnt - 1].offsetY;
		}
	}
	/**
	 * For orientation 0, y is subtracted from the value layoutTiles reads into page_height,
	 * because tiles are counted down from the page top. The cast happens before the integer
	 * division. In the 300 x 900 example, a distance of 400 from the top gives (int)341.3 / 256 =
	 * 1. Results are clamped to the valid tile range.
	 */
	protected final int indexAt(float x, float y)
	{
		int index;
		if( orientation == 0 )
			index = (int)((document.c(pageIndex) - y) * scale) / tileSize;
		else
			index = (int)(x * scale) / tileSize;
		if( index < 0 )
			index = 0;
		if( index >= tiles.length )
			index = tiles.length - 1;
		return index;
	}

    /**
     * left/top/right/bottom are page units with top above bottom; x,y is the canvas origin and
     * zoom is canvas pixels per page unit. rat turns tile pixels into canvas pixels, and each
     * tile's destination starts where the previous one ended.
     */
    protected final boolean draw(Canvas canvas, float left, float top, float right, float bottom, int x, int y, float zoom)
    {
        int index = indexAt(left, top);
        int iend = indexAt(right, bottom);
        Tile t;
        Rect src = new Rect();
        Rect des = new Rect();
        float rat;
        rat = zoom / scale;
        if( orientation == 0 )
        {
            float bottom1;
            bottom1 = top;
            src.left = (int)(left * scale);
            src.right = (int)(right * scale);
            des.left = x;
            des.right = x + (int)((right - left)*zoom);
            // Every tile before the last is copied from the current position down to its own end
            // (src.bottom = t.size). bottom1 then moves to that tile's lower edge in page units.
            while( index < iend )
            {
                t = tiles[index];
                src.top = (int)((document.c(pageIndex) - bottom1) * scale) - t.offsetY;
                src.bottom = t.size;
                des.top = y;
                des.bottom = des.top + (int)(src.height()*rat);
                if( !t.draw(canvas, src, des) )return false;
                bottom1 = document.c(pageIndex) - (float)(t.offsetY + t.size) / scale;
                y = des.bottom;
                index++;
            }
            // The last tile is also copied to its full size rather than cut at bottom.
            t = tiles[index];
            src.top = (int)((document.c(pageIndex) - bottom1) * scale) - t.offsetY;
            src.bottom = t.size;
            des.top = y;
            des.bottom = des.top + (int)(src.height()*rat);
            return t.draw(canvas, src, des);
        }
        else
        {
            float right1;
            // With tiles side by side, the vertical source range comes from top and bottom for
            // every tile, and only the horizontal range advances per tile.
            src.top = (int)((document.c(pageIndex) - top) * scale);
            src.bottom = (int)((document.c(pageIndex) - bottom) * scale);
            des.top = y;
            des.bottom = des.top + (int)((top - bottom)*zoom);
            right1 = left;
            while( index < iend )
            {
                t = tiles[index];
                src.left = (int)(right1 * scale) - t.offsetX;
                src.right = t.size;
                des.left = x;
                des.right = des.left + (int)(src.width()*rat);
                if( !t.draw(canvas, src, des) )return false;
                right1 = (float)(t.offsetX + t.size) / scale;
                x = des.right;
                index++;
            }
            t = tiles[index];
            src.left = (int)(right1 * scale) - t.offsetX;
            src.right = t.size;
            des.left = x;
            des.right = des.left + (int)(src.width()*rat);
            return t.draw(canvas, src, des);
        }
    }
}
