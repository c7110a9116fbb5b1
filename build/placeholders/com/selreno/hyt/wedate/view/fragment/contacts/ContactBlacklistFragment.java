// Build placeholder (not the app's code): stands in for view/fragment/contacts/ContactBlacklistFragment.kt, which is left out of the build for now, so that the sources naming it compile; build/prep.sh drops it as soon as that file builds.
package com.selreno.hyt.wedate.view.fragment.contacts;

public class ContactBlacklistFragment extends android.support.v4.app.Fragment {
    public boolean resetState() { return false; }
    public void applyFilter(boolean checked) {}
    public void setFlatMode(boolean flat) {}
}
