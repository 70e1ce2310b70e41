package com.velralor.pos.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import java.util.concurrent.RejectedExecutionException;

/**
 * Loads a {@link Cursor} supplied by {@link #loadCursor()}.
 */
public abstract class SimpleCursorLoader extends AsyncTaskLoader<Cursor>
{
    /**
     * Forces a reload when the registered cursor reports that its content changed.
     */
    private final Loader<Cursor>.ForceLoadContentObserver mObserver = new Loader.ForceLoadContentObserver();

    private Cursor mCursor;
    private ContentResolver resolver;
    private Context ctx;
    private Uri contentUri;

    public SimpleCursorLoader(Context context, Uri contentUri)
    {
        super(context);

        this.ctx = context;
        this.contentUri = contentUri;
    }

    /**
     * Runs on the loader's background thread and may return null.
     */
    public abstract Cursor loadCursor();

    @Override
    public synchronized void onReset()
    {
        // Closing and clearing mCursor makes the next start run a fresh load.
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        try
        {
            if (mCursor != null && !mCursor.isClosed())
            {
                mCursor.close();
            }
            mCursor = null;
        }
        catch (Exception e){}
    }

    /**
     * Delivers a cursor that is already loaded and starts a new load
     * if the content changed or nothing has been loaded yet.
     */
    @Override
    public synchronized void onStartLoading()
    {
        try
        {
            if (mCursor != null)
            {
                deliverResult(mCursor);
            }
        }
        catch (Exception e){}

        // Loads again when content changed since the last load or nothing is cached.
        if (takeContentChanged() || mCursor == null)
        {
            try
            {
                forceLoad();
            }
            catch (RejectedExecutionException e)
            {
                // The executor refused the task, so reset() closes and clears the cursor.
                reset();
            }
        }
    }

    @Override
    public synchronized void onStopLoading()
    {
        // Attempt to cancel the current load task if possible
        cancelLoad();
    }

    @Override
    public synchronized void deliverResult(Cursor cursor)
    {
        try
        {
            // No client will receive this cursor, so it is closed here.
            if (isReset() == true)
            {
                // An async query came in while the loader is stopped
                if (cursor != null)
                {
                    cursor.close();
                }
                return;
            }
            Cursor oldCursor = mCursor;
            mCursor = cursor;

            if (isStarted())
            {
                super.deliverResult(cursor);
            }

            // The old cursor is closed only after the new one is handed out. onStartLoading
            // delivers mCursor again, so oldCursor can be the same object and must
            // not be closed then.
            if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed())
            {
                oldCursor.close();
            }

        }catch (RuntimeException e){ throw e; }
    }

    @Override
    public Cursor loadInBackground()
    {
        Cursor cursor = loadCursor();
        // getCount runs the query on this background thread. Plain CursorWrapper instances get no
        // observer and no notification URI.
        if (cursor != null && cursor.getClass() != CursorWrapper.class)
        {
            // Ensure the cursor window is filled
            cursor.getCount();
            cursor.registerContentObserver(mObserver);

            resolver = ctx.getContentResolver();
            // Set the cursor's notification URI if a content URI has been given
            if (contentUri != null)
            {
                cursor.setNotificationUri(resolver, contentUri);
            }
        }
        return cursor;
    }

    /**
     * Called if the task was canceled before it was completed.  Gives us a chance
     * to clean up the data.
     */
    @Override
    public synchronized void onCanceled(Cursor cursor)
    {
        // A canceled load's cursor reaches no client and is closed here.
        try
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        catch (Exception e){}

    }
}
