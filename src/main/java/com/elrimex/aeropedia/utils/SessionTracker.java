/*
 * A process-wide single observer clears the local database from a lifecycle callback, using the
 * Context it was first created with.
 */
package com.elrimex.aeropedia.utils;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.elrimex.aeropedia.dao.AeropediaDAO;

/* Lifecycle observer that deletes the local database whenever the observed lifecycle starts. */

public class SessionTracker implements LifecycleObserver
{
    /* ============================================= FIELDS ============================================= */
    private static SessionTracker sSessionTracker = null;
    private Context context;

    /* ============================================= FACTORY METHODS ============================================= */
    public static SessionTracker getInstance(Context context)
    {
        // Only the first call's context is stored; later calls return the same instance and ignore
        // their argument.
        if (sSessionTracker == null)
        {
            sSessionTracker = new SessionTracker(context);
        }
        return sSessionTracker;
    }

    /* ============================================= CONSTRUCTORS ============================================= */
    private SessionTracker(Context context)
    {
        this.context = context;
    }

    /* ============================================= UTILITIES ============================================= */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onLifecycleStart()
    {
        // Runs on every ON_START of whatever lifecycle this is added to, not only the first.
        AeropediaDAO.deleteDatabase(context);
    }
}
