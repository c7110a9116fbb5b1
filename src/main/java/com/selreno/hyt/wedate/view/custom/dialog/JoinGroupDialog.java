package com.selreno.hyt.wedate.view.custom.dialog;

/**
 * The states of joining a meetup's group, as MultiEnumSwitchMap's tables name them. Nothing in the code shows
 * this dialog, so it holds only the states.
 */
public class JoinGroupDialog {
    public enum JoinState {
        Apply, EnterGroup, Applied, Deadline, MemFull, GroupDissolution
    }
}
