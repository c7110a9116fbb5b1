/*
 * Tests the screen opened from a group's invite link, which receives only the group id as an
 * extra. Each test builds a two-member group in the server store, signs in a third user who is not
 * a member, opens the screen and presses its button. For a group that needs approval, the press
 * only records an application. For an open group, it appends the user to the members and starts
 * the group chat.
 */
package com.selreno.hyt.wedate.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.selreno.hyt.wedate.AppTestRule;
import com.selreno.hyt.wedate.R;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Store;
import www.dittor.chat.Pbct;
import www.dittor.chat.Pbgroup;

/** Joining a group from its shared link: D in the app, the group A's on the server. */
@RunWith(RobolectricTestRunner.class)
public class GroupInviteActivityTest {
    @Rule
    public AppTestRule app = new AppTestRule();

    /**
     * The screen loads the group asynchronously, so this polls until the member count reads two
     * people, the creator plus the one member added by group(). A group of another size would
     * never match this text. The name is checked only after that, when the loaded data is on
     * screen.
     */
    private GroupInviteActivity open(Store.Group g) {
        GroupInviteActivity screen = Robolectric.buildActivity(GroupInviteActivity.class,
                new Intent().putExtra("intent_group_invite_gid", g.gid)).setup().get();
        AppTestRule.waitFor(() -> "2人".equals(((TextView) screen.findViewById(R.id.tv_mems)).getText().toString()));
        assertEquals("Picnic", ((TextView) screen.findViewById(R.id.tv_group_name)).getText().toString());
        return screen;
    }

    /**
     * Gives exactly two members, the creator as admin and one added user, which open() relies on.
     * The join type passed in decides which branch the screen takes when its button is pressed.
     */
    private Store.Group group(Pbct.GroupJoinTypes gjt) {
        long a = app.addUser("13900000001", "Ann");
        long b = app.addUser("13900000002", "Bob");
        Store.Group g = app.server.store().addGroup("Picnic", a, Pbgroup.GroupTypes.GT_Normal, gjt);
        g.members.add(b);
        return g;
    }

    @Test
    public void dAppliesToAGroupThatAsksForApproval() {
        Store.Group g = group(Pbct.GroupJoinTypes.GJT_Approval);
        long d = app.addUser("13900000004", "Dan");
        app.signIn("13900000004");
        GroupInviteActivity screen = open(g);
        Button join = screen.findViewById(R.id.btn_group);
        // Approval groups show an apply-to-join label instead of an enter-group one.
        assertEquals("申请加入", join.getText().toString());
        join.performClick();
        // Approval only files an application keyed by the applicant's uid. The member count
        // staying at two shows the applicant was not added.
        AppTestRule.waitFor(() -> g.applies.containsKey(d));
        assertEquals(2, g.members.size());
    }

    @Test
    public void dJoinsAnOpenGroupAndItsChatOpens() {
        Store.Group g = group(Pbct.GroupJoinTypes.GJT_None);
        long d = app.addUser("13900000004", "Dan");
        app.signIn("13900000004");
        GroupInviteActivity screen = open(g);
        Button join = screen.findViewById(R.id.btn_group);
        assertEquals("进入该群", join.getText().toString());
        join.performClick();
        // The screen finishes itself after a successful join, so this marks the point where the
        // join call and the navigation are done.
        AppTestRule.waitFor(screen::isFinishing);
        // The joiner is appended after the creator and the existing member, in that order.
        assertEquals(Arrays.asList(g.admin, g.members.get(1), d), g.members);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The group id travels in the same extra used for a user id, and the boolean flag tells
        // the chat screen to read it as a group.
        assertEquals(g.gid, chat.getLongExtra("intent_to_chat_user_info", 0));
        assertTrue(chat.getBooleanExtra("intent_to_chat_group", false));
    }
}
