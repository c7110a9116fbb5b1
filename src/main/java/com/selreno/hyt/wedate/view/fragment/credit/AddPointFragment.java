/*
 * Supplies the fragment_woyue_add_point layout and a per-id cache of looked-up views; the three
 * init overrides only defer to BaseFragment. findCachedView creates the cache lazily and fills it
 * on misses, and onDestroyView empties it so a recreated view is searched afresh.
 */
package com.selreno.hyt.wedate.view.fragment.credit;

import android.os.Bundle;
import android.view.View;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.view.fragment.BaseFragment;

import java.util.HashMap;

public final class AddPointFragment extends BaseFragment {
  private HashMap viewCache;

  @Override
  public void initView(View view, Bundle savedInstanceState) {
    super.initView(view, savedInstanceState);
  }

  @Override
  public void initData() {
    super.initData();
  }

  @Override
  public void initListeners() {
    super.initListeners();
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.fragment_woyue_add_point;
  }

  // Looks views up by id once and keeps them until the view is destroyed.
  @Override
  public View findCachedView(int id) {
    if (null == this.viewCache) {
      this.viewCache = new HashMap();
    }

    View cachedView = (View) this.viewCache.get(Integer.valueOf(id));
    if (cachedView == null) {
      View rootView = this.getView();
      if (rootView == null) {
        return null;
      }

      cachedView = rootView.findViewById(id);
      // A null from findViewById is stored too, but it reads back as null, so that id is searched
      // again on the next call.
      this.viewCache.put(Integer.valueOf(id), cachedView);
    }

    return cachedView;
  }

  @Override
  public void clearViewCache() {
    if (this.viewCache != null) {
      this.viewCache.clear();
    }

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    this.clearViewCache();
  }
}
