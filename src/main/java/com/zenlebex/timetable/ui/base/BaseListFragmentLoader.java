/*
 * Base list fragment that drives one cursor Loader, identified by loaderId(), and a
 * ContentObserver on contentUri(). onAttach caches the application context and login and registers
 * the observer, onActivityCreated starts the loader with this fragment as its callbacks, and
 * onDetach unregisters the observer. Between those calls, each change notification makes the
 * existing loader reload. When a subclass returns true from lazyInitLoader(), all of this loader
 * and observer wiring is skipped, but the context and login are still set.
 */
package com.zenlebex.timetable.ui.base;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.zenlebex.youjia.model.Login;

public abstract class BaseListFragmentLoader extends MyListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    protected Context mContext;
    protected Login mLogin;

    /**
     * Reloads the loader whenever data under contentUri() changes; the Handler delivers callbacks
     * on the thread that created this fragment.
     */
    final ContentObserver mObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            // Notifications that arrive while the fragment has no activity are dropped.
            if (getActivity() == null)
                return;
            if (lazyInitLoader())
                return;

            // Reloaded in place: a restart while the last load waits to be delivered loses that load.
            Loader<Cursor> loader = getLoaderManager().getLoader(loaderId());
            // No loader exists yet if a change arrives after onAttach registered the observer but
            // before onActivityCreated called initLoader.
            if (loader != null)
                loader.onContentChanged();
        }
    };

    /**
     * 若为 true，则不会在该 Fragment 中启动 Loader
     */
    protected boolean lazyInitLoader() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (lazyInitLoader())
            return;

        getLoaderManager().initLoader(loaderId(), null, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity.getApplicationContext();
        mLogin = Login.getLogin(mContext);
        if (lazyInitLoader())
            return;

        activity.getContentResolver().registerContentObserver(contentUri(),
                true, mObserver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (lazyInitLoader())
            return;

        getActivity().getContentResolver().unregisterContentObserver(mObserver);
    }

    protected abstract Uri contentUri();

    protected abstract int loaderId();

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Removes the adapter, so the list stops showing the cursor that the loader is giving up.
        setListAdapter(null);
    }


}
