// Build placeholder (not the app's code): stands in for view/fragment/contacts/ContactGroupChatFragment, which is not written yet, so that the sources naming it compile; build/prep.sh drops it as soon as that file builds.
package com.selreno.hyt.wedate.view.fragment.contacts;

public class ContactGroupChatFragment extends android.support.v4.app.Fragment {
    public boolean resetState() { return false; }
    public void selectAll(boolean all) {}
    public void setSelectMode(boolean select) {}
}
