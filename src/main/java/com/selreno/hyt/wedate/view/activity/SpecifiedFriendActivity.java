/*
 * Lets the user pick people from the local user table to add to a group chat, leaving out the IDs
 * passed in the intent and the logged-in user. allUsers holds every candidate, filteredUsers backs
 * the selectable list and is rebuilt on each search, and chosenUsers backs the horizontal strip of
 * picks. Both adapters are built over these same list objects, so refilling a list in place and
 * notifying the adapter updates the screen. A selection change from either adapter is copied into
 * allUsers and relabels the complete button. Completing posts events on the default EventBus and
 * then closes the screen.
 */
package com.selreno.hyt.wedate.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.R;

import com.selreno.hyt.wedate.bean.SelectUserData;
import com.selreno.hyt.wedate.bean.bus.AddMembers;
import com.selreno.hyt.wedate.bean.bus.GroupChatListBus;
import com.selreno.hyt.wedate.bean.bus.YuJueAddMembers;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.dao.base.UserDao;
import com.selreno.hyt.wedate.view.adapter.recycler.ChosenUserListAdapter;
import com.selreno.hyt.wedate.view.adapter.recycler.SelectUserListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import www.dittor.chat.Pbct;

/**
 * SpecifiedFriendActivity
 * <p>
 * 添加群聊指定人
 */
public final class SpecifiedFriendActivity extends BaseActivity {
    /**
     * Every candidate left after exclusions. It is kept whole so that searching can rebuild
     * filteredUsers from it, and so selection flags survive filtering.
     */
    private ArrayList<SelectUserData> allUsers = new ArrayList();
    /**
     * This same list object is given to the select adapter, so it is always cleared and refilled
     * in place, never reassigned.
     */
    private ArrayList<SelectUserData> filteredUsers = new ArrayList();
    /**
     * This list object is given to the chosen adapter, which adds and removes entries through
     * addItem and removeItem. The activity itself only reads its size and entries.
     */
    private ArrayList<SelectUserData> chosenUsers = new ArrayList();
    private SelectUserListAdapter selectAdapter;
    private ChosenUserListAdapter chosenAdapter;
    /**
     * IDs from the intent extra, as strings; null when the extra is absent.
     */
    private ArrayList<String> excludedIds;
    /**
     * When true, completion posts YuJueAddMembers instead of AddMembers.
     */
    private boolean yuJueMode;

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        this.setStatusBarMode();
        EditText search;
        // Clears focus so the search box does not start out active.
        if ((search = (EditText) this.findViewCached(R.id.search)) != null) {
            search.clearFocus();
        }

    }

    @Override
    public void initViews() {
        super.initViews();
        // Both adapters must exist before loadAvailableUsers runs, so that its setAllMultiple call
        // reaches a real adapter and the filled lists are already bound.
        initSelectRecycler();
        initChosenRecycler();
        this.excludedIds = this.getIntent().getStringArrayListExtra("intent_to_add_member");
        this.yuJueMode = this.getIntent().getBooleanExtra("intent_to_add_member_type", false);
        // Runs after excludedIds is read, because the exclusion filter depends on it.
        loadAvailableUsers();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        EditText search;
        if ((search = (EditText) this.findViewCached(R.id.search)) != null) {
            search.addTextChangedListener((TextWatcher) (new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any non-empty text filters from the full list. Emptying the box restores
                    // every candidate.
                    if (s.length() > 0) {
                        searchUsers(s.toString());
                    } else {
                        filteredUsers.clear();
                        filteredUsers.addAll((Collection) allUsers);
                        notifySelectDataChanged();
                    }

                }
            }));
        }

        ((TextView) this.findViewCached(R.id.string_back)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                finish();
            }
        }));
        ((TextView) this.findViewCached(R.id.complete)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                submitSelectedMembers();
            }
        }));
    }

    private final void initSelectRecycler() {
        Context context = (Context) this;
        // The adapter receives the filteredUsers list itself, not a copy made here.
        this.selectAdapter = new SelectUserListAdapter(context, filteredUsers);
        RecyclerView recycler;
        if ((recycler = (RecyclerView) this.findViewCached(R.id.search_recy)) != null) {
            recycler.setLayoutManager((RecyclerView.LayoutManager) (new LinearLayoutManager(context)));
        }

        if ((recycler = (RecyclerView) this.findViewCached(R.id.search_recy)) != null) {
            recycler.setAdapter((RecyclerView.Adapter) selectAdapter);
        }

        if (selectAdapter != null) {
            selectAdapter.setListener(new SelectUserListAdapter.SelectListener() {
                @Override
                public void onSelectChanged(boolean select, SelectUserData item) {
                    // Both branches redraw the tapped row, then add it to or remove it from the
                    // chosen strip, and then copy its select flag onto the matching allUsers
                    // entry. The index passed is chosenUsers.size(), so a new pick goes at the
                    // end.
                    if (select) {
                        SelectUserListAdapter userAdapter = selectAdapter;
                        if (userAdapter != null) {
                            userAdapter.refreshItem(item);
                        }

                        ChosenUserListAdapter chosenListAdapter = chosenAdapter;
                        if (chosenListAdapter != null) {
                            chosenListAdapter.addItem(chosenUsers.size(), item);
                        }

                        updateUserSelection(item);
                    } else {
                        SelectUserListAdapter userAdapter = selectAdapter;
                        if (userAdapter != null) {
                            userAdapter.refreshItem(item);
                        }

                        ChosenUserListAdapter chosenListAdapter = chosenAdapter;
                        if (chosenListAdapter != null) {
                            chosenListAdapter.removeItem(item);
                        }

                        updateUserSelection(item);
                    }

                    updateCompleteButton();
                }
            });
        }

    }

    private final void initChosenRecycler() {
        Context context = (Context) this;
        this.chosenAdapter = new ChosenUserListAdapter(context, chosenUsers);
        RecyclerView recycler;
        if ((recycler = (RecyclerView) this.findViewCached(R.id.selected_recy)) != null) {
            recycler.setAdapter((RecyclerView.Adapter) chosenAdapter);
        }

        if ((recycler = (RecyclerView) this.findViewCached(R.id.selected_recy)) != null) {
            // An orientation of 0 is LinearLayoutManager's horizontal layout, so picks scroll
            // sideways.
            recycler.setLayoutManager((RecyclerView.LayoutManager) (new LinearLayoutManager(context, 0, false)));
        }

        ChosenUserListAdapter adapter;
        if ((adapter = this.chosenAdapter) != null) {
            adapter.setListener((ChosenUserListAdapter.SelectionListener) (new ChosenUserListAdapter.SelectionListener() {
                @Override
                public void onSelected(int position, SelectUserData item) {
                    ChosenUserListAdapter chosenListAdapter = chosenAdapter;
                    if (chosenListAdapter != null) {
                        chosenListAdapter.removeItem(item);
                    }

                    SelectUserListAdapter userAdapter = selectAdapter;
                    if (userAdapter != null) {
                        userAdapter.refreshItem(item);
                    }

                    updateUserSelection(item);
                    updateCompleteButton();
                }
            }));
        }

    }

    private final void notifySelectDataChanged() {
        SelectUserListAdapter adapter;
        if ((adapter = this.selectAdapter) != null) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Matches by uid rather than by object identity and scans the whole list, so every entry with
     * that uid gets the flag. Example: an item with uid 42 and isSelect true sets true on the
     * allUsers entry whose uid is 42.
     */
    private final void updateUserSelection(SelectUserData item) {
        int i = 0;

        for (int size = allUsers.size(); i < size; ++i) {
            DBUser user = ((SelectUserData) allUsers.get(i)).getUser();
            long uid = user.getUid();
            DBUser itemUser = item.getUser();

            if (uid == itemUser.getUid()) {
                allUsers.get(i).setSelect(item.isSelect());
            }
        }

    }

    private final void loadAvailableUsers() {
        // Each excluded ID is parsed with Long.valueOf. A string that is not a number throws
        // NumberFormatException here.
        ArrayList ids = new ArrayList();
        if (this.excludedIds != null) {
            if (!this.excludedIds.isEmpty()) {
                Iterator<String> idIterator = this.excludedIds.iterator();

                while (idIterator.hasNext()) {
                    String idText = idIterator.next();
                    Long id;
                    if ((id = Long.valueOf(idText)) != null) {
                        ids.add(id);
                    }
                }
            }
        }

        Object[] sortedIds;
        // The IDs are sorted so that binarySearch can be used. Example: excluded IDs "7" and "3"
        // become [3, 7]; uid 3 is found at index 0 and skipped, while uid 5 gives a negative
        // result and is kept.
        Arrays.sort(sortedIds = ids.toArray());
        APP app;
        List<DBUser> users;
        if ((app = APP.Companion.getInstance()) != null) {
            UserDao<DBUser> userDao;
            if ((userDao = app.getUserDao()) != null) {
                users = userDao.loadAll(true);
            } else {
                users = null;
            }
        } else {
            users = null;
        }

        // If the app, the DAO or the user table yields nothing, a toast is shown and allUsers
        // stays empty. The filtered list is still reset below.
        if (users == null || ((Collection) users).isEmpty()) {
            showToast((Context) this, "未获取到数据");
        } else {
            Iterator<DBUser> userIterator = users.iterator();

            while (userIterator.hasNext()) {
                DBUser user;
                // skip users already in the group and the current user
                if (Arrays.binarySearch(sortedIds, (long) (user = userIterator.next()).getUid()) < 0) {
                    long uid = user.getUid();
                    Pbct.UserInfo self;
                    // The logged-in user is skipped only when user info is available. If
                    // getUserInfo returns null, every user that is not excluded is kept.
                    if ((self = APP.Companion.getUserInfo()) == null || uid != (long) self.getUid()) {
                        this.allUsers.add(new SelectUserData(user));
                    }
                }
            }
        }

        // Refilled in place so that the adapter, which holds this list, sees the candidates.
        this.filteredUsers.clear();
        this.filteredUsers.addAll((Collection) this.allUsers);
        SelectUserListAdapter adapter = this.selectAdapter;
        if (adapter != null) {
            adapter.setAllMultiple(true);
        }

    }

    private final void searchUsers(String keyword) {
        ArrayList matches = new ArrayList();
        // Pattern.quote makes the keyword literal, and find() matches it anywhere in the name,
        // case-sensitively. Example: "a.b" matches "xa.by" but not "axb".
        Pattern p = Pattern.compile(Pattern.quote(keyword));
        // Always filters from allUsers rather than the current results, so each keystroke starts
        // over from the full set.
        Iterator<SelectUserData> iterator = this.allUsers.iterator();

        while (iterator.hasNext()) {
            SelectUserData data = iterator.next();
            DBUser user = data.getUser();

            if (p.matcher((CharSequence) user.getName()).find()) {
                matches.add(data);
            }
        }

        this.filteredUsers.clear();
        this.filteredUsers.addAll((Collection) matches);
        this.notifySelectDataChanged();
    }

    private final void submitSelectedMembers() {
        ArrayList<DBUser> members = new ArrayList<>();
        // With no picks, only a toast is shown; no event is posted and the screen stays open.
        if (this.chosenUsers.size() < 1) {
            showToast((Context) this, "未选择成员");
        } else {
            Iterator<SelectUserData> iterator = this.chosenUsers.iterator();

            while (iterator.hasNext()) {
                DBUser user = iterator.next().getUser();
                if (user == null) {
                    throw new NullPointerException();
                }

                members.add(user);
            }

            // GroupChatListBus is posted first, then exactly one member event chosen by yuJueMode,
            // all on the default bus.
            EventBus.getDefault().post(new GroupChatListBus("REQUEST_OK", (int) Constants.sequenceA));
            if (this.yuJueMode) {
                EventBus.getDefault().post(new YuJueAddMembers(members));
            } else {
                EventBus.getDefault().post(new AddMembers(members));
            }

            this.finish();
        }

    }

    private final void updateCompleteButton() {
        String text;
        // Shows the count of picks in the label. Example: 3 chosen gives "完成(3)", and none gives
        // plain "完成".
        if (this.chosenUsers.size() > 0) {
            text = new StringBuilder().append("完成(").append(this.chosenUsers.size()).append(')').toString();
        } else {
            text = "完成";
        }

        TextView complete = (TextView) this.findViewCached(R.id.complete);
        complete.setText((CharSequence) text);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_specified_friend;
    }

    /**
     * Created lazily; maps a view id to the view found for it.
     */
    private HashMap viewCache;

    /**
     * findViewById runs once per id whose result is non-null. A null result is stored but reads
     * back as null, so the lookup runs again on the next call.
     */
    @Override
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
