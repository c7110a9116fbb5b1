/*
 * Runs a live local search over stored contacts and groups as the user types, and shows the
 * matches in an expandable list with a contact header and a group header. Each text change clears
 * the titles and sections lists and notifies the adapter. For a non-empty query, performSearch
 * then refills both lists in matching order and expands every header. Tapping a result clears the
 * input and opens the chat screen for a group or the detail screen for a user. findViewCached
 * memoises the view lookups used throughout.
 */
package com.selreno.hyt.wedate.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.R;

import com.selreno.hyt.wedate.bean.ContactSearchData;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.dao.GroupInfo;
import com.selreno.hyt.wedate.dao.base.GroupStore;
import com.selreno.hyt.wedate.dao.base.UserDao;
import com.selreno.hyt.wedate.tools.CommonUtils;
import com.selreno.hyt.wedate.view.adapter.contactsearch.ContactSearchExpandAdapter;
import com.selreno.hyt.wedate.view.custom.GroupFriendListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import www.dittor.chat.Pbct;

public final class ContactSearchActivity extends BaseActivity {

    /**
     * Section headers in display order. The list at index i of sections belongs to the header at
     * index i here, so the two lists must be filled together.
     */
    private ArrayList<String> titles = new ArrayList<>();
    /**
     * One result list per header, appended only after titles is complete, by walking titles in
     * order.
     */
    private ArrayList<ArrayList<ContactSearchData>> sections = new ArrayList<>();
    private ContactSearchExpandAdapter adapter;
    /**
     * Raw map from boxed view id to View, created lazily by findViewCached.
     */
    private HashMap viewCache;

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        super.setStatusBarMode();
        this.setStatusBarMode();
    }

    @Override
    public void initViews() {
        super.initViews();
        this.initAdapter();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        ((TextView) this.findViewCached(R.id.search_cancel))
                .setOnClickListener((android.view.View.OnClickListener) (new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ((EditText) ContactSearchActivity.this.findViewCached(R.id.search_input))
                        .setText("");

                // Clearing the text first runs the watcher's empty branch, so the results are
                // cleared before the screen closes.
                ContactSearchActivity.this.finish();
            }
        }));

        ((EditText) this.findViewCached(R.id.search_input))
                .addTextChangedListener((TextWatcher) (new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean empty;
                if (s != null && s.length() != 0) {
                    empty = false;
                } else {
                    empty = true;
                }

                // Both branches clear titles and sections and notify the adapter. The non-empty
                // branch must clear first because performSearch only appends. Typing ab and then
                // abc would otherwise stack a second contact header and list on top of the first.
                if (!empty) {
                    ArrayList list = ContactSearchActivity.this.titles;
                    list.clear();
                    list = ContactSearchActivity.this.sections;
                    list.clear();
                    ContactSearchExpandAdapter searchAdapter = ContactSearchActivity.this.adapter;
                    if (searchAdapter != null) {
                        searchAdapter.notifyDataSetChanged();
                    }

                    ContactSearchActivity.this.performSearch(s.toString());
                } else {
                    // An empty query hides the no-result tip rather than showing it, so a blank
                    // box shows only an empty list.
                    TextView emptyTip = (TextView) ContactSearchActivity.this.findViewCached(R.id.empty_tip);
                    if (emptyTip != null) {
                        emptyTip.setVisibility(View.GONE);
                    }

                    ArrayList list = ContactSearchActivity.this.titles;
                    list.clear();
                    list = ContactSearchActivity.this.sections;
                    list.clear();
                    ContactSearchExpandAdapter searchAdapter = ContactSearchActivity.this.adapter;
                    if (searchAdapter != null) {
                        searchAdapter.notifyDataSetChanged();
                    }
                }

            }
        }));
    }

    /**
     * Picks one lookup mode from the query and collects user and group matches into two local
     * lists. It records a header for each kind that matched, then builds sections from titles and
     * updates the list and the empty tip. It expects titles and sections to be empty on entry,
     * which the text watcher ensures.
     */
    private final void performSearch(String str) {
        // 1: phone number, 2: six-digit id, 0: name search
        byte check = 0;
        ArrayList<ContactSearchData> users = new ArrayList<>();
        ArrayList<ContactSearchData> groups = new ArrayList<>();
        // The phone check runs first. A six-character string of digits such as 123456 takes mode 2
        // only if isMobileNumber rejects it.
        if (CommonUtils.Companion.isMobileNumber((CharSequence) str)) {
            check = 1;
        } else if (str.length() == 6 && CommonUtils.Companion.isDigitsOnly(str)) {
            check = 2;
        }

        APP app;
        DBUser user;
        switch (check) {
            case 1:
                // The query goes through a UserInfo builder and is read back with getPhone for an
                // exact phone lookup, so at most one user is added.
                Pbct.UserInfo phoneUser = Pbct.UserInfo.newBuilder().setPhone(str).build();
                app = APP.Companion.getInstance();
                user = null;
                if (app != null) {
                    UserDao<DBUser> userDao = app.getUserDao();
                    if (userDao != null) {
                        user = userDao.findByPhone((Object) phoneUser.getPhone());
                    }
                }

                if (user != null) {
                    this.titles.add("联系人");
                    // A non-empty note replaces the name as the display text. User entries get gid
                    // 0, empty extra text and group flag false.
                    if (TextUtils.isEmpty((CharSequence) user.getNote())) {
                        long uid = user.getUid();
                        String name = user.getName();
                        String avatar = user.getAvatar();
                        users.add(new ContactSearchData(uid, 0L, name, avatar, "", false));
                    } else {
                        long uid = user.getUid();
                        String note = user.getNote();
                        String avatar = user.getAvatar();
                        users.add(new ContactSearchData(uid, 0L, note, avatar, "", false));
                    }
                }
                break;
            case 2:
                // Mode 2 is chosen only after isDigitsOnly accepted exactly six characters, so the
                // parsed id has at most six digits.
                Pbct.UserInfo uidUser = Pbct.UserInfo.newBuilder().setUid(Long.parseLong(str)).build();
                app = APP.Companion.getInstance();
                if (app != null) {
                    UserDao<DBUser> userDao = app.getUserDao();
                    if (userDao != null) {
                        user = userDao.load(Long.valueOf(uidUser.getUid()));
                    } else {
                        user = null;
                    }
                } else {
                    user = null;
                }

                if (user != null) {
                    this.titles.add("联系人");
                    if (TextUtils.isEmpty((CharSequence) user.getNote())) {
                        long uid = user.getUid();
                        String name = user.getName();
                        String avatar = user.getAvatar();
                        users.add(new ContactSearchData(uid, 0L, name, avatar, "", false));
                    } else {
                        long uid = user.getUid();
                        String note = user.getNote();
                        String avatar = user.getAvatar();
                        users.add(new ContactSearchData(uid, 0L, note, avatar, "", false));
                    }
                }

                // The same number is also tried as a group id, so one query can yield both a
                // contact header and a group header, in that order.
                GroupInfo group;
                APP groupApp = APP.Companion.getInstance();
                if (groupApp != null) {
                    GroupStore<GroupInfo> groupStore = groupApp.getFollowDao();
                    if (groupStore != null) {
                        group = groupStore.findById(Long.valueOf(Long.parseLong(str)));
                    } else {
                        group = null;
                    }
                } else {
                    group = null;
                }

                if (group != null) {
                    this.titles.add("群");
                    long gid = group.getGid();
                    String groupName = group.getName();
                    // Group entries carry uid 0, an empty avatar, the raw query as extra text and
                    // flag true. The child tap handler reads that flag to open the group chat.
                    groups.add(new ContactSearchData(0L, gid, groupName, "", str, true));
                }
                break;
            // Any other query goes to the DAO search methods, which can return many users and
            // groups. A null or empty result adds no header.
            default:
                List<DBUser> userList = null;
                app = APP.Companion.getInstance();
                if (app != null) {
                    UserDao<DBUser> userDao = app.getUserDao();
                    if (userDao != null) {
                        userList = userDao.search(str);
                    }
                }

                if (userList != null && !userList.isEmpty()) {
                    this.titles.add("联系人");
                    Iterator<DBUser> userIterator = userList.iterator();

                    while (userIterator.hasNext()) {
                        DBUser dbUser = userIterator.next();
                        if (TextUtils.isEmpty((CharSequence) dbUser.getNote())) {
                            long uid = dbUser.getUid();
                            String name = dbUser.getName();
                            String avatar = dbUser.getAvatar();
                            users.add(new ContactSearchData(uid, 0L, name, avatar, "", false));
                        } else {
                            long uid = dbUser.getUid();
                            String note = dbUser.getNote();
                            String avatar = dbUser.getAvatar();
                            users.add(new ContactSearchData(uid, 0L, note, avatar, "", false));
                        }
                    }
                }

                List<GroupInfo> groupList = null;
                app = APP.Companion.getInstance();
                if (app != null) {
                    GroupStore<GroupInfo> groupStore = app.getFollowDao();
                    if (groupStore != null) {
                        groupList = groupStore.search(str);
                    }
                }

                if (groupList != null && !groupList.isEmpty()) {
                    this.titles.add("群");
                    Iterator<GroupInfo> groupIterator = groupList.iterator();

                    while (groupIterator.hasNext()) {
                        GroupInfo groupInfo = groupIterator.next();
                        long gid = groupInfo.getGid();
                        String groupName = groupInfo.getName();
                        groups.add(new ContactSearchData(0L, gid, groupName, "", str, true));
                    }
                }
        }

        // Sections are appended by walking titles, so sections.get(i) matches titles.get(i). With
        // titles [contact, group], sections becomes [users, groups].
        if (!this.titles.isEmpty()) {
            Iterator<String> titleIterator = this.titles.iterator();

            while (titleIterator.hasNext()) {
                String title = titleIterator.next();
                if ("联系人".equals(title)) {
                    this.sections.add(users);
                }

                if ("群".equals(title)) {
                    this.sections.add(groups);
                }
            }

            // The adapter is notified before expanding, so the list's count reflects the new
            // groups.
            ContactSearchExpandAdapter searchAdapter = this.adapter;
            if (searchAdapter != null) {
                searchAdapter.notifyDataSetChanged();
            }

            if (this.adapter != null) {
                GroupFriendListView listView = (GroupFriendListView) this.findViewCached(R.id.expand);
                // Each header index from 0 to titles.size() minus 1 is expanded, so results show
                // without a tap. Group taps are consumed by GroupClickBlocker, so the groups stay
                // open.
                if (listView.getCount() > 0 && !this.titles.isEmpty()) {
                    int i = 0;
                    int size = this.titles.size();

                    while (i < size) {
                        ((GroupFriendListView) this.findViewCached(R.id.expand)).expandGroup(i);
                        ++i;
                    }
                }
            }

            TextView emptyTip = (TextView) this.findViewCached(R.id.empty_tip);
            if (emptyTip != null) {
                emptyTip.setVisibility(View.GONE);
            }
        } else {
            // No header means nothing matched in the chosen mode, so the no-result tip is shown.
            TextView emptyTip = (TextView) this.findViewCached(R.id.empty_tip);
            if (emptyTip != null) {
                emptyTip.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Builds the adapter over the titles and sections lists and routes result taps to other
     * screens. It blocks the list's own group and child click handling, then expands whatever
     * groups the list already reports.
     */
    private final void initAdapter() {
        this.adapter = new ContactSearchExpandAdapter((Context) this, this.titles, this.sections);
        GroupFriendListView listView = (GroupFriendListView) this.findViewCached(R.id.expand);
        if (listView != null) {
            listView.setAdapter((ExpandableListAdapter) this.adapter);
        }

        ContactSearchExpandAdapter searchAdapter = this.adapter;
        if (searchAdapter != null) {
            searchAdapter.setListener((com.selreno.hyt.wedate.view.adapter.contactsearch.ContactSearchExpandAdapter.OnChildClickListener) (new com.selreno.hyt.wedate.view.adapter.contactsearch.ContactSearchExpandAdapter.OnChildClickListener() {
                @Override
                public void onChildClick(int groupPosition, int childPosition, ContactSearchData item) {
                    // Clearing the input resets the results through the text watcher before the
                    // next screen starts.
                    if (item.getGroup()) {
                        ((EditText) ContactSearchActivity.this.findViewCached(R.id.search_input))
                                .setText("");

                        // The group id travels under the user-info extra key, and the group flag
                        // set to true tells ChatActivity to treat it as a group.
                        ContactSearchActivity.this.startActivity(
                                (new Intent((Context) ContactSearchActivity.this, ChatActivity.class))
                                        .putExtra("intent_to_chat_user_info", item.getGid())
                                        .putExtra("intent_to_chat_group", true));
                    } else {
                        ((EditText) ContactSearchActivity.this.findViewCached(R.id.search_input))
                                .setText("");

                        Intent intent = new Intent((Context) ContactSearchActivity.this, UserDetailActivity.class);
                        // A contact tap passes only the uid to the detail screen.
                        intent.putExtra("intent_to_user_info_ui", item.getUid());
                        ContactSearchActivity.this.startActivity(intent);
                    }

                }
            }));
        }

        listView = (GroupFriendListView) this.findViewCached(R.id.expand);
        if (listView != null) {
            // List-level taps are consumed here. Navigation comes only through the adapter
            // listener set above.
            listView.setOnGroupClickListener((ExpandableListView.OnGroupClickListener) GroupClickBlocker.INSTANCE);
        }

        listView = (GroupFriendListView) this.findViewCached(R.id.expand);
        if (listView != null) {
            listView.setOnChildClickListener((ExpandableListView.OnChildClickListener) ChildClickBlocker.INSTANCE);
        }

        // This loop is bounded by the list's getCount, while performSearch bounds its expansion
        // loop by titles.size().
        if (this.adapter != null) {
            GroupFriendListView expandView = (GroupFriendListView) this.findViewCached(R.id.expand);
            if (expandView.getCount() > 0) {
                int i = 0;
                expandView = (GroupFriendListView) this.findViewCached(R.id.expand);

                for (int count = expandView.getCount(); i < count; ++i) {
                    listView = (GroupFriendListView) this.findViewCached(R.id.expand);
                    if (listView != null) {
                        listView.expandGroup(i);
                    }
                }
            }
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_search;
    }

    @Override
    public View findViewCached(int id) {
        // The map is created on first use, so the first lookup after the activity starts allocates
        // it.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        // A miss, including a stored null for an id the layout lacks, falls through to
        // findViewById. An absent view is therefore looked up again on every call.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
