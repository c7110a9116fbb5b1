// Build placeholder (not the app's code): stands in for view/fragment/main/DiscoverFragment.kt, which is left out of the build for now, so that the sources naming it compile; build/prep.sh drops it as soon as that file builds.
package com.selreno.hyt.wedate.view.fragment.main;

public class DiscoverFragment extends android.support.v4.app.Fragment {
    public void onPostClick() {
    }

    public com.selreno.hyt.wedate.bean.WyFilterQuery getFilterQuery() {
        return null;
    }
}
