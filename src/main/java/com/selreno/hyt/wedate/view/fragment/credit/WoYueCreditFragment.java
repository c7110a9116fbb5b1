/*
 * Supplies the fragment_woyue_credit layout and adds nothing to BaseFragment but a per-id view
 * cache, created on first lookup and cleared in onDestroyView after the base teardown.
 */
package com.selreno.hyt.wedate.view.fragment.credit;

import android.view.View;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.view.fragment.BaseFragment;

import java.util.HashMap;

public final class WoYueCreditFragment extends BaseFragment {
  private HashMap viewCache;

  @Override
  protected int getLayoutResId() {
    return R.layout.fragment_woyue_credit;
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
      // With no view yet or after destruction this returns null and caches nothing, so no entry is
      // kept for a missing hierarchy.
      if (rootView == null) {
        return null;
      }

      cachedView = rootView.findViewById(id);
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
