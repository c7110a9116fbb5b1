// Build placeholder (not the app's code): stands in for view/fragment/discover/WyBaseFragment.java, which is left out of the build for now, so that the sources naming it compile; build/prep.sh drops it as soon as that file builds.
package com.selreno.hyt.wedate.view.fragment.discover;

public class WyBaseFragment extends android.support.v4.app.Fragment {
    public final WyBaseFragment newInstance(com.selreno.hyt.wedate.view.fragment.main.DiscoverFragment parent, String category) { return this; }
    public final void setFilterQuery(com.selreno.hyt.wedate.bean.WyFilterQuery query) {}
    public final void resetState() {}
    public final void clearDiscoverFragment() {}
}
