/*
 * Defers a fragment's data load until the fragment is first shown to the user, and reports each
 * change in its visibility. Visibility arrives either through setUserVisibleHint or at view
 * creation when the hint is already true. Both paths share the same flags, so loadLazyData runs
 * once per onCreate–onDestroy cycle. onVisibleChanged(false) fires only after a matching true.
 */
package com.selreno.hyt.wedate.view.fragment;

import android.os.Bundle;
import android.view.View;

import java.util.HashMap;

/**
 * @ClassName LazyLoadFragment
 * @Description 第一次对用户可见时调用 loadLazyData()，可见状态变化时调用 onVisibleChanged()。
 */
public abstract class LazyLoadFragment extends BaseFragment {
    /**
     * True until loadLazyData has run; onCreate and onDestroy set it back to true.
     */
    private boolean needsLazyLoad;
    private boolean viewRecycled = false;
    /**
     * Records that visibility true was the last value reported, so hiding is reported only once.
     */
    private boolean hasLoaded = false;
    private View rootView = null;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that arrive before the first onViewCreated are ignored here, because onViewCreated
        // checks getUserVisibleHint itself.
        if (rootView == null) return;

        if (needsLazyLoad && isVisibleToUser) {
            loadLazyData();
            needsLazyLoad = false;
        }

        if (isVisibleToUser) {
            onVisibleChanged(true);
            hasLoaded = true;
        } else if (hasLoaded) {
            hasLoaded = false;
            onVisibleChanged(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only the first view after onCreate is stored, since rootView is cleared only by
        // resetState.
        if (rootView == null) {
            rootView = view;
            if (getUserVisibleHint()) {
                if (needsLazyLoad) {
                    loadLazyData();
                    needsLazyLoad = false;
                }

                onVisibleChanged(true);
                hasLoaded = true;
            }
        }

        // resetState sets viewRecycled to true during onCreate, so the base class receives the
        // stored rootView. On the first creation that is the same object as view.
        super.onViewCreated(viewRecycled ? rootView : view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resetState();
    }

    private void resetState() {
        needsLazyLoad = true;
        hasLoaded = false;
        rootView = null;
        viewRecycled = true;
    }

    public void onVisibleChanged(boolean isVisible) {

    }

    public abstract void loadLazyData();

    private HashMap viewCache;

    /**
     * Keeps its own cache, separate from BaseFragment's, with the same lookup rules.
     */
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
    public void clearViewCache()
    {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onDestroyView()
    {
        // BaseFragment.onDestroyView already calls this class's clearViewCache through dynamic
        // dispatch, so the clear runs twice and the second call finds nothing to remove.
        super.onDestroyView();
        clearViewCache();
    }



}
