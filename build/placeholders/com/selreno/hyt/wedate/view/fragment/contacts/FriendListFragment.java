// Build placeholder (not the app's code): stands in for view/fragment/contacts/FriendListFragment.kt, which is left out of the build for now, so that the sources naming it compile; build/prep.sh drops it as soon as that file builds.
package com.selreno.hyt.wedate.view.fragment.contacts;

public class FriendListFragment extends android.support.v4.app.Fragment {
    public void resetState() {}
}
