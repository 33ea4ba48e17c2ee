/*
 * Runs a single background Looper that renders page tasks and tiles, releases tiles and runs text
 * searches, then reports back through the handler passed to the constructor. The caller-side
 * methods update task or tile state right away and post a message code to the worker: 0 render, 1
 * destroy, 3 render tile, 4 release tile. Because one Looper handles the messages in posting
 * order, a release or destroy posted after a render runs after it. start must come before any
 * queue call, since it blocks until run has created workerHandler. It then pings the result
 * handler with code 100 every 100 ms until destroy stops the timer and the loop.
 */
package com.radaee.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.radaee.pdf.Matrix;

import java.util.Timer;
import java.util.TimerTask;

final public class RenderThread extends Thread
{
    private Handler workerHandler = null;
	private Handler resultHandler = null;
    private TimerTask pingTask = null;
    private Timer timer;
    private boolean signaled = false;
    private boolean waiting = false;
    
    /**
     * Pairs with signal as a one-shot handshake. If run signals before start gets here, the
     * signaled flag keeps start from waiting forever; otherwise start waits until notify.
     */
    private synchronized void awaitSignal()
    {
    	try 
    	{
    		if( signaled ) signaled = false;
    		else
    		{
    			waiting = true;
    			wait();
    			waiting = false;
    		}
    	}
    	catch (Exception e) 
    	{
		}
    }
    private synchronized void signal()
    {
    	if( waiting ) notify();
    	else signaled = true;
    }
    /**
     * A task that is already queued is ignored. A new task gets status 0 and one render message.
     */
    protected final void queueTask(PageTask task)
    {
    	boolean status_change;
    	if( !task.queued )
    	{
    		task.queued = true;
    		task.status = 0;
    		status_change = true;
    	}
    	else
    		status_change = false;
    	if( status_change )
    		workerHandler.sendMessage(workerHandler.obtainMessage(0, task));
    }
    /**
     * QUEUED and RENDERED tiles are skipped. An IDLE_RECYCLE tile may still be held by a pending
     * render or release, so a fresh copy takes its array slot. The old object keeps its state and
     * drops whatever it renders.
     */
    protected final void queueTileRender(PageTiles tiles, int index)
    {
    	PageTiles.Tile t = tiles.tiles[index];
    	PageTiles.Tile result = null;
    	if( t.state != PageTiles.Tile.QUEUED && t.state != PageTiles.Tile.RENDERED )
    	{
    		if( t.state == PageTiles.Tile.IDLE_RECYCLE )
    		{
    			t = tiles.new Tile(t);
    			tiles.tiles[index] = t;
    		}
    		t.state = PageTiles.Tile.QUEUED;
    		result = t;
    	}
    	if( result != null )
    		workerHandler.sendMessage(workerHandler.obtainMessage(3, result));
    }
    /**
     * Only a queued task is cancelled. A status of 0 or below becomes -1 and a positive status is
     * kept; the destroy message runs after any render already queued for this task.
     */
    protected final void cancelTask(PageTask task)
    {
    	boolean status_change;
    	if( task.queued )
    	{
    		task.queued = false;
    		if( task.status <= 0 )task.status = -1;
            if( task.page != null )
            {
                task.page.b();
            }
    		status_change = true;
    	}
    	else
    		status_change = false;
    	if( status_change )
    		workerHandler.sendMessage(workerHandler.obtainMessage(1, task));
    }
    /**
     * A QUEUED tile is marked IDLE_RECYCLE so its pending render discards the bitmap. A RENDERED
     * tile is handed over as it is. In both cases an IDLE copy takes the slot and message 4
     * releases the old object after any earlier render. IDLE and IDLE_RECYCLE tiles post nothing.
     */
    protected final void recycleTile(PageTiles tiles, int index)
    {
    	PageTiles.Tile t = tiles.tiles[index];
    	PageTiles.Tile result = null;
    	if( t.state == PageTiles.Tile.QUEUED )
    	{
    		if( t.state != PageTiles.Tile.RENDERED && t.state != PageTiles.Tile.IDLE_RECYCLE )
    		{
    			if( t.page != null )
    				t.page.b();
    			t.state = PageTiles.Tile.IDLE_RECYCLE;
    		}
    		tiles.tiles[index] = tiles.new Tile(t);
    		result = t;
    	}
    	else if( t.state == PageTiles.Tile.RENDERED )
    	{
    		tiles.tiles[index] = tiles.new Tile(t);
    		result = t;
    	}
    	if( result != null )
    		workerHandler.sendMessage(workerHandler.obtainMessage(4, result));
    }
    protected RenderThread(Handler rh)
    {
    	resultHandler = rh;
    }
    /**
     * Only valid after start, since timer and pingTask are created there. join returns once code
     * 100 has made the worker quit its Looper.
     */
    public final synchronized void destroy()
    {
    	try
        {
        	timer.cancel();
        	pingTask.cancel();
        	timer = null;
        	pingTask = null;
        	workerHandler.sendEmptyMessage(100);
        	join();
        	workerHandler = null;
        	resultHandler = null;
        }
        catch (InterruptedException e)
        { } 
    }
    @Override
	public final void run()
    {
    	// signal() runs only after workerHandler is assigned, so start returns with the handler
    	// ready.
    	Looper.prepare();
    	workerHandler = new Handler(Looper.myLooper())
    	{
    		@Override
			public final void handleMessage(Message msg)
    		{
    			if( msg != null )
    			{
    				if( msg.what == 0 )
    				{
    					PageTask task = (PageTask)msg.obj;
    					task.render();
    					// The finished task is passed to the result handler with code 0.
    					resultHandler.sendMessage(resultHandler.obtainMessage(0, task));
    					msg.obj = null;
    					super.handleMessage(msg);
    					return;
    				}
    				else if( msg.what == 1 )
    				{
    					PageTask task = (PageTask)msg.obj;
    					task.destroy();
    					msg.obj = null;
    					super.handleMessage(msg);
    					return;
    				}
    				else if( msg.what == 2 )//search
    				{
                        SearchTask task = (SearchTask)msg.obj;
                        int doc_pages = task.doc.b;
                        boolean next;
                        // Backward search: resultIndex starts at the last match of each loaded
                        // page, and pages without matches are released while pageNo counts down.
                        // If the task already holds a page with resultIndex >= 0, the loop is
                        // skipped and that match is reported.
                        if( task.dir < 0 )//backward
                        {
                            while( (task.page == null || task.resultIndex < 0) && task.pageNo >= 0 && !task.cancelled )
                            {
                                if( task.page == null )
                                {
                                    // A start page past the end is clamped to the last page.
                                    if( task.pageNo >= doc_pages ) task.pageNo = doc_pages - 1;
                                    task.page = task.doc.a(task.pageNo);
                                    task.page.d();
                                    task.finder = task.page.a(task.key, task.matchCase, task.wholeWord);
                                    if( task.finder == null )
                                        task.resultCount = 0;
                                    else
                                        task.resultCount = task.finder.a();
                                    task.resultIndex = task.resultCount - 1;
                                }
                                if( task.resultIndex < 0 )
                                {
                                    if( task.finder != null )
                                    {
                                        task.finder.b();
                                        task.finder = null;
                                    }
                                    task.page.a();
                                    task.page = null;
                                    task.resultCount = 0;
                                    task.pageNo--;
                                }
                            }
                            // Running past page 0 or a cancel releases the finder and page and
                            // reports no further match.
                            if( task.cancelled || task.pageNo < 0 )
                            {
                                next = false;
                                if( task.finder != null )
                                {
                                    task.finder.b();
                                    task.finder = null;
                                }
                                if( task.page != null )
                                {
                                    task.page.a();
                                    task.page = null;
                                }
                            }
                            else
                                next = true;
                        }
                        else//forward
                        {
                            // Forward search mirrors the backward case. resultIndex starts at 0 on
                            // each page, pageNo counts up, and a negative start is clamped to 0.
                            while( (task.page == null || task.resultIndex >= task.resultCount) && task.pageNo < doc_pages && !task.cancelled )
                            {
                                if( task.page == null )
                                {
                                    if( task.pageNo < 0 ) task.pageNo = 0;
                                    task.page = task.doc.a(task.pageNo);
                                    task.page.d();
                                    task.finder = task.page.a(task.key, task.matchCase, task.wholeWord);
                                    if( task.finder == null )
                                        task.resultCount = 0;
                                    else
                                        task.resultCount = task.finder.a();
                                    task.resultIndex = 0;
                                }
                                if( task.resultIndex >= task.resultCount )
                                {
                                    if( task.finder != null )
                                    {
                                        task.finder.b();
                                        task.finder = null;
                                    }
                                    task.page.a();
                                    task.page = null;
                                    task.resultCount = 0;
                                    task.pageNo++;
                                }
                            }
                            if( task.cancelled || task.pageNo >= doc_pages )
                            {
                                next = false;
                                if( task.finder != null )
                                {
                                    task.finder.b();
                                    task.finder = null;
                                }
                                if( task.page != null )
                                {
                                    task.page.a();
                                    task.page = null;
                                }
                            }
                            else
                                next = true;
                        }
                        task.finish();
                        // arg1 is 1 when the task is left on a match and 0 when the search ended
                        // or was cancelled.
                        resultHandler.sendMessage(resultHandler.obtainMessage(1, next ? 1 : 0, 0));
                        msg.obj = null;
                        super.handleMessage(msg);
                        return;
    				}
    				else if( msg.what == 3 )//QUEUED
    				{
    					PageTiles.Tile tile = (PageTiles.Tile)msg.obj;
    					Matrix mat;
    					// The matrix is built from scale, its negation and an offset that places
    					// this tile's band in the bitmap. The bitmap is tileSize wide and size
    					// tall for orientation 0, and the reverse for orientation 1.
    					if( tile.owner.orientation == 0 )
    						mat = new Matrix(tile.owner.scale, -tile.owner.scale, 0, tile.owner.document.c(tile.owner.pageIndex) * tile.owner.scale - tile.offsetY);
    					else
    						mat = new Matrix(tile.owner.scale, -tile.owner.scale, -tile.offsetX, tile.owner.tileSize);
    					if( tile.owner.orientation == 0 )
    						tile.render(tile.owner.document, tile.owner.pageIndex, mat, tile.owner.tileSize, tile.size);
    					else
    						tile.render(tile.owner.document, tile.owner.pageIndex, mat, tile.size, tile.owner.tileSize);
    					// No result message follows a tile render; the bitmap shows through
    					// Tile.draw once the state is RENDERED.
    					mat.a();
    					return;
    				}
    				else if( msg.what == 4 )//RecycleTiles
    				{
    					// Releases the page and bitmap of a tile already replaced in its array
    					// slot.
    					PageTiles.Tile t = (PageTiles.Tile)msg.obj;
    					if( t.page != null )t.page.a();
    					if( t.bitmap != null )t.bitmap.recycle();
    					t.page = null;
    					t.bitmap = null;
    					return;
    				}
    				else if( msg.what == 100 )
    				{
    					super.handleMessage(msg);
	    			}
    				else
    					return;
    			}
    			// Reached for code 100 or a null message; quitting ends Looper.loop in run, and
    			// that lets destroy's join return.
    			getLooper().quit();
    		}
    	};
    	signal();
    	Looper.loop();
    }
    @Override
    public final void start()
    {
    	// awaitSignal blocks until run has set up workerHandler; the timer's first ping comes 100
    	// ms later.
    	super.start();
    	awaitSignal();
    	timer = new Timer();
    	pingTask = new TimerTask()
    	{
    		@Override
    		public final void run()
    		{
    			resultHandler.sendEmptyMessage(100);
    		}
    	};
    	timer.schedule(pingTask, 100, 100);
    }
}
