/*
 * A lazily loaded contacts page that only supplies its layout. Its loadLazyData is empty, so
 * showing the page loads nothing. It also keeps a third view cache of its own, which follows the
 * same lookup and clearing rules as its parents.
 */
package com.selreno.hyt.wedate.view.fragment.contacts;

import android.view.View;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.view.fragment.LazyLoadFragment;

import java.util.HashMap;

public final class ContactWaitFragment extends LazyLoadFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_contact_wait;
    }

    @Override
    public void loadLazyData() {

    }



    /**
     * Separate from both parent caches; findCachedView here fills only this map.
     */
    private HashMap viewCache;

    @Override
    public View findCachedView(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view != null) {
            return view;
        }
        View view2 = getView();
        if (view2 != null) {
            view = view2.findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }

    @Override
    public void clearViewCache() {
        if (viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The parent onDestroyView already dispatches to this clearViewCache, so this second call
        // finds the map empty.
        clearViewCache();
    }
}
