/*
 * Lets the user pick one or more friends from the locally stored user list and returns their uids
 * to the calling activity. BaseActivity.onCreate sets the order: initData clears search focus,
 * initViews builds the searchable select list and the horizontal chosen list and then loads
 * friends, and initListeners wires back, confirm and search. Three lists share state: allUsers
 * holds every loaded friend, visibleUsers holds the subset matching the search, and chosenUsers
 * backs the chosen strip and is read for the count and the result. Selection changes from either
 * list are copied into allUsers so they survive re-filtering.
 */
package com.selreno.hyt.wedate.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.R.id;
import com.selreno.hyt.wedate.bean.SelectUserData;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.dao.base.UserDao;
import com.selreno.hyt.wedate.view.adapter.recycler.ChosenUserListAdapter;
import com.selreno.hyt.wedate.view.adapter.recycler.SelectUserListAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AssignFriendActivity extends BaseActivity {

    /**
     * Result code handed to setResult together with the uid list; no other path sets a result, so
     * leaving through the back view keeps Android's default result.
     */
    private final int resultCode = 0x109;
    private SelectUserListAdapter selectAdapter;
    private ChosenUserListAdapter chosenAdapter;
    /**
     * Every friend from the DAO, each wrapped once in SelectUserData; filtering always rebuilds
     * visibleUsers from this list, so its entries hold the select flags that carry over between
     * searches.
     */
    private ArrayList<SelectUserData> allUsers = new ArrayList();
    /**
     * Entries currently shown in the select list; cleared and refilled in place, never reassigned,
     * and holding the same SelectUserData objects as allUsers.
     */
    private ArrayList<SelectUserData> visibleUsers = new ArrayList();
    /**
     * Backs the chosen strip; the activity never adds or removes entries itself but goes through
     * chosenAdapter.addItem/removeItem, and reads this list for the button count and the returned
     * uids.
     */
    private ArrayList<SelectUserData> chosenUsers = new ArrayList();
    /**
     * Lookup map used by this class's own findViewCached override.
     */
    private HashMap _$_findViewCache;

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        this.setStatusBarMode();
        // The search box starts unfocused; the null check covers a layout without this id.
        EditText searchText = (EditText)this.findViewCached(id.search);
        if (searchText != null) {
            searchText.clearFocus();
        }

    }

    @Override
    public void initViews() {
        super.initViews();
        // Both adapters are built before loadFriends, which calls setAllMultiple on the select
        // adapter.
        this.initSelectList();
        this.initChosenList();
        this.loadFriends();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        ((TextView)this.findViewCached(id.string_back)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                AssignFriendActivity.this.finish();
            }
        }));
        ((TextView)this.findViewCached(id.btn_select)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                String uids;
                List list;
                // Only a non-empty choice returns a result and closes; with nothing chosen a toast
                // is shown and the screen stays open.
                if (AssignFriendActivity.this.chosenUsers.size() > 0) {
                    list = (List)(new ArrayList());
                    Iterator iterator = AssignFriendActivity.this.chosenUsers.iterator();

                    while(iterator.hasNext()) {
                        SelectUserData data = (SelectUserData)iterator.next();
                        DBUser user = data.getUser();

                        // Each uid becomes its decimal string, in chosenUsers order, e.g. chosen
                        // uids 7 and 12 give ["7", "12"].
                        uids = String.valueOf(user.getUid());
                        list.add(uids);
                    }
                    // The cast selects the Serializable overload of putExtra; an ArrayList is
                    // serializable.
                    Intent intent = (new Intent()).putExtra("me_state_assign_uids", (Serializable)list);
                    AssignFriendActivity.this.setResult(resultCode, intent);
                    AssignFriendActivity.this.finish();
                } else {
                    AssignFriendActivity.this.showToast((Context) AssignFriendActivity.this, "请选择用户");
                }
            }
        }));
        EditText searchText = (EditText)this.findViewCached(id.search);
        if (searchText != null) {
            searchText.addTextChangedListener((TextWatcher)(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any non-empty text filters; clearing the box restores every loaded friend
                    // without running a pattern.
                    boolean notEmpty = s.length() > 0;
                    if (notEmpty) {
                        AssignFriendActivity.this.filterFriends(s.toString());
                    } else {
                        AssignFriendActivity.this.visibleUsers.clear();
                        AssignFriendActivity.this.visibleUsers.addAll((Collection)AssignFriendActivity.this.allUsers);
                        AssignFriendActivity.this.notifySelectChanged();
                    }

                }
            }));
        }

    }

    private final void initSelectList() {
        Context ctx = (Context)this;

        // The select list shows visibleUsers vertically; toggling a row there drives the chosen
        // strip.
        this.selectAdapter = new SelectUserListAdapter(ctx, visibleUsers);
        RecyclerView searchList = (RecyclerView)this.findViewCached(id.search_recy);
        if (searchList != null) {
            searchList.setLayoutManager(new LinearLayoutManager(ctx));
        }

        searchList = (RecyclerView)this.findViewCached(id.search_recy);
        if (searchList != null) {
            searchList.setAdapter(this.selectAdapter);
        }

        SelectUserListAdapter selectAdapter = this.selectAdapter;
        if (selectAdapter != null) {
            selectAdapter.setListener((SelectUserListAdapter.SelectListener)(new SelectUserListAdapter.SelectListener() {
                @Override
                public void onSelectChanged(boolean isSelected, SelectUserData item) {
                    // Both branches follow the same order: redraw the row, add it to or remove it
                    // from the chosen strip, then copy its flag into allUsers.
                    if (isSelected) {
                        SelectUserListAdapter selectListAdapter = AssignFriendActivity.this.selectAdapter;
                        if (selectListAdapter != null) {
                            selectListAdapter.refreshItem(item);
                        }

                        ChosenUserListAdapter chosenListAdapter = AssignFriendActivity.this.chosenAdapter;
                        if (chosenListAdapter != null) {
                            // Position chosenUsers.size() appends at the end, e.g. with two
                            // already chosen the new one lands at index 2.
                            chosenListAdapter.addItem(AssignFriendActivity.this.chosenUsers.size(), item);
                        }

                        AssignFriendActivity.this.updateSelectState(item);
                    } else {
                        SelectUserListAdapter selectListAdapter = AssignFriendActivity.this.selectAdapter;
                        if (selectListAdapter != null) {
                            selectListAdapter.refreshItem(item);
                        }

                        ChosenUserListAdapter chosenListAdapter = AssignFriendActivity.this.chosenAdapter;
                        if (chosenListAdapter != null) {
                            chosenListAdapter.removeItem(item);
                        }

                        AssignFriendActivity.this.updateSelectState(item);
                    }

                    // Runs after the chosen adapter has changed, so the count and strip visibility
                    // reflect the new size.
                    AssignFriendActivity.this.updateSelectedView();
                }
            }));
        }

    }

    private final void initChosenList() {
        Context ctx = (Context)this;
        // The chosen strip lists chosenUsers horizontally (orientation 0).
        this.chosenAdapter = new ChosenUserListAdapter(ctx, chosenUsers);
        RecyclerView selectedList = (RecyclerView)this.findViewCached(id.selected_recy);
        if (selectedList != null) {
            selectedList.setAdapter(this.chosenAdapter);
        }

        selectedList = (RecyclerView)this.findViewCached(id.selected_recy);
        if (selectedList != null) {
            selectedList.setLayoutManager(new LinearLayoutManager(ctx, 0, false));
        }

        ChosenUserListAdapter chosenAdapter = this.chosenAdapter;
        if (chosenAdapter != null) {
            chosenAdapter.setListener((ChosenUserListAdapter.SelectionListener)(new ChosenUserListAdapter.SelectionListener() {
                @Override
                public void onSelected(int position, SelectUserData item) {
                    ChosenUserListAdapter chosenListAdapter = AssignFriendActivity.this.chosenAdapter;
                    if (chosenListAdapter != null) {
                        chosenListAdapter.removeItem(item);
                    }

                    SelectUserListAdapter selectListAdapter = AssignFriendActivity.this.selectAdapter;
                    if (selectListAdapter != null) {
                        selectListAdapter.refreshItem(item);
                    }

                    AssignFriendActivity.this.updateSelectState(item);
                    AssignFriendActivity.this.updateSelectedView();
                }
            }));
        }

    }

    private final void notifySelectChanged() {
        SelectUserListAdapter adapter = this.selectAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Copies item's select flag to every allUsers entry with the same uid, so a selection made on
     * a filtered view is still there when visibleUsers is rebuilt; e.g. selecting uid 42 marks
     * each allUsers entry with uid 42. Cost grows linearly with the number of loaded friends.
     */
    private final void updateSelectState(SelectUserData item) {
        int size = this.allUsers.size();

        for(int i = 0; i < size; ++i) {
            DBUser user = ((SelectUserData)this.allUsers.get(i)).getUser();

            long uid = user.getUid();
            DBUser itemUser = item.getUser();

            if (uid == itemUser.getUid()) {
                ((SelectUserData)this.allUsers.get(i)).setSelect(item.isSelect());
            }
        }

    }

    private final void loadFriends() {
        // Any missing link (no APP instance, no DAO, null result) ends in the empty-database
        // toast; an empty but non-null list shows no toast and leaves both lists empty.
        APP app = APP.Companion.getInstance();
        UserDao<DBUser> userDao = app != null ? app.getUserDao() : null;
        List list = userDao != null ? userDao.loadAll(true) : null;
        if (list != null) {
            Iterator iterator = list.iterator();

            while(iterator.hasNext()) {
                Object next = iterator.next();
                DBUser user = (DBUser)next;
                this.allUsers.add(new SelectUserData(user));
            }

            // visibleUsers starts out as the full friend list.
            this.visibleUsers.clear();
            this.visibleUsers.addAll((Collection)this.allUsers);
            SelectUserListAdapter adapter = this.selectAdapter;
            if (adapter != null) {
                adapter.setAllMultiple(true);
            }
        } else {
            this.showToast((Context)this, "好友数据库为空");
        }

    }

    private final void filterFriends(String str) {
        List matched = (List)(new ArrayList());
        // the typed text is searched for literally, not as a regular expression
        Pattern pattern = Pattern.compile(Pattern.quote(str));
        Iterator iterator = this.allUsers.iterator();

        while(iterator.hasNext()) {
            SelectUserData data = (SelectUserData)iterator.next();
            DBUser user = data.getUser();

            CharSequence name = (CharSequence)user.getName();
            Matcher matcher = pattern.matcher(name);
            // find() matches anywhere in the name and is case-sensitive, e.g. typing "an" keeps a
            // friend named "Dan" but not "ANNA".
            if (matcher.find()) {
                matched.add(data);
            }
        }

        // Matches keep allUsers order and are the same objects, so select flags carry over into
        // the filtered view.
        this.visibleUsers.clear();
        this.visibleUsers.addAll((Collection)matched);
        this.notifySelectChanged();
    }

    private final void updateSelectedView() {
        TextView selectButton;
        // The chosen strip is visible only while something is chosen; GONE also frees its layout
        // space. In both branches the button label ends with the count in parentheses, e.g. three
        // chosen gives 完成(3).
        if (this.chosenUsers.size() > 0) {
            RecyclerView selectedList = (RecyclerView)this.findViewCached(id.selected_recy);
            if (selectedList != null) {
                selectedList.setVisibility(View.VISIBLE);
            }

            selectButton = (TextView)this.findViewCached(id.btn_select);
            CharSequence text = (CharSequence)("完成(" + this.chosenUsers.size() + ')');
            selectButton.setText(text);
        } else {
            RecyclerView selectedList = (RecyclerView)this.findViewCached(id.selected_recy);
            if (selectedList != null) {
                selectedList.setVisibility(View.GONE);
            }

            selectButton = (TextView)this.findViewCached(id.btn_select);
            CharSequence text = (CharSequence)("完成(" + this.chosenUsers.size() + ')');
            selectButton.setText(text);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_assign_friend;
    }

    @Override
    public View findViewCached(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this._$_findViewCache.put(viewId, view);
        }

        return view;
    }

}
