/*
 * Lets the user pick friends from the local user store and hands their uids back to the caller as
 * an activity result. loadFriends fills allUsers, and filteredUsers holds either all of it or a
 * name search over it for the main list. selectedUsers feeds a horizontal strip of picks, and
 * syncSelectState copies each pick's flag back into allUsers so a rebuilt filter keeps it. The
 * select button sends the current picks, or, when there are none, flips the singleChoice flag and
 * the adapter's multiple mode. While that flag is false, a tap on a row returns that one user at
 * once; while it is true, taps accumulate and the button shows a send count.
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

import com.selreno.hyt.wedate.bean.SelectUserData;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.dao.base.UserDao;
import com.selreno.hyt.wedate.view.adapter.recycler.ChosenUserListAdapter;
import com.selreno.hyt.wedate.view.adapter.recycler.SelectUserListAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public final class SelectUserActivity extends BaseActivity {
    // Result code handed back with the chosen user ids.
    private final int resultCode = 235;
    /**
     * Starts false and flips on each button press made with no picks; while true, row taps add or
     * remove picks instead of returning immediately.
     */
    private boolean singleChoice;
    /**
     * Every loaded friend wrapped with a selection flag; the source both for filtering and for
     * resetting an emptied search.
     */
    private ArrayList<SelectUserData> allUsers = new ArrayList<>();
    /**
     * Rows shown in search_recy; the list adapter was built on this instance, so it is only ever
     * cleared and refilled in place.
     */
    private ArrayList<SelectUserData> filteredUsers = new ArrayList<>();
    /**
     * Picks shown in selected_recy; its size decides whether the button sends and what its label
     * reads.
     */
    private ArrayList<SelectUserData> selectedUsers = new ArrayList<>();
    private SelectUserListAdapter userListAdapter;
    private ChosenUserListAdapter chosenListAdapter;
    /**
     * Map from view id to View, created on the first findViewCached call.
     */
    private HashMap viewCache47;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_user;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The search field's focus is cleared so it is not focused when the screen opens.
        setStatusBarMode();
        ((EditText) this.findViewCached(R.id.search)).clearFocus();
    }

    @Override
    public void initViews() {
        super.initViews();
        this.initChosenAdapter();
        this.initSelectedAdapter();
        // Friends are loaded last, after userListAdapter exists, so the refreshUserList inside
        // loadFriends has an adapter to notify.
        this.loadFriends();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        ((TextView) this.findViewCached(R.id.btn_select)).setOnClickListener((android.view.View.OnClickListener) (new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Any picks mean send; with none, the press toggles the mode and its label
                // instead.
                if (SelectUserActivity.getSelectedUsers(SelectUserActivity.this).size() > 0) {
                    List ids = (List) (new ArrayList());

                    for (SelectUserData item : (ArrayList<SelectUserData>) SelectUserActivity.getSelectedUsers(SelectUserActivity.this)) {
                        // Each uid is sent as its decimal string, e.g. uid 1024 becomes "1024".
                        ids.add(String.valueOf(item.getUser().getUid()));
                    }

                    // The ArrayList of id strings travels as a Serializable extra under
                    // "wy_invite_uid", with result code 235.
                    Intent data = (new Intent()).putExtra("wy_invite_uid", (Serializable) ids);
                    SelectUserActivity.this.setResult(SelectUserActivity.getResultCode(SelectUserActivity.this), data);
                    SelectUserActivity.this.finish();
                } else if (!SelectUserActivity.isSingleChoice(SelectUserActivity.this)) {
                    // Flag false and nothing picked: switch to accumulating mode and put every row
                    // of the adapter into multiple mode.
                    TextView selectButton = (TextView) SelectUserActivity.this.findViewCached(R.id.btn_select);
                    selectButton.setText("单选");
                    SelectUserActivity.setSingleChoice(SelectUserActivity.this, true);
                    SelectUserListAdapter adapter = SelectUserActivity.getUserListAdapter(SelectUserActivity.this);

                    if (adapter != null) {
                        adapter.setAllMultiple(true);
                    }
                } else {
                    // Flag already true and nothing picked: return to tap-to-return mode and turn
                    // multiple mode off.
                    TextView selectButton = (TextView) SelectUserActivity.this.findViewCached(R.id.btn_select);
                    selectButton.setText("多选");
                    SelectUserActivity.setSingleChoice(SelectUserActivity.this, false);
                    SelectUserListAdapter adapter = SelectUserActivity.getUserListAdapter(SelectUserActivity.this);

                    if (adapter != null) {
                        adapter.setAllMultiple(false);
                    }
                }

            }
        }));
        ((EditText) this.findViewCached(R.id.search)).addTextChangedListener((TextWatcher) (new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty or null text restores the whole friend list without running the filter.
                if (s == null || s.length() == 0) {
                    SelectUserActivity.getFilteredUsers(SelectUserActivity.this).clear();
                    SelectUserActivity.getFilteredUsers(SelectUserActivity.this).addAll((Collection) SelectUserActivity.getAllUsers(SelectUserActivity.this));
                    SelectUserActivity.refreshUserList(SelectUserActivity.this);
                } else {
                    // Any other text is matched literally against names by filterByKeyword.
                    SelectUserActivity.filterUsers(SelectUserActivity.this, String.valueOf(s));
                }

            }
        }));
        ((TextView) this.findViewCached(R.id.btn_back)).setOnClickListener((android.view.View.OnClickListener) (new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SelectUserActivity.this.finish();
            }
        }));
    }

    /**
     * Builds the vertical friend list over filteredUsers and wires its selection callback, which
     * either accumulates picks or ends the screen with one uid.
     */
    private final void initSelectedAdapter() {
        Context context = (Context) this;
        this.userListAdapter = new SelectUserListAdapter(context, this.filteredUsers);
        RecyclerView recyclerView = (RecyclerView) this.findViewCached(R.id.search_recy);

        if (recyclerView != null) {
            recyclerView.setLayoutManager((android.support.v7.widget.RecyclerView.LayoutManager) (new LinearLayoutManager(context)));
        }

        // This second lookup is answered from the view cache, so it yields the same RecyclerView
        // as the first.
        recyclerView = (RecyclerView) this.findViewCached(R.id.search_recy);

        if (recyclerView != null) {
            recyclerView.setAdapter((android.support.v7.widget.RecyclerView.Adapter) this.userListAdapter);
        }

        SelectUserListAdapter adapter = this.userListAdapter;

        if (adapter != null) {
            adapter.setListener(new SelectUserListAdapter.SelectListener() {
                @Override
                public void onSelectChanged(boolean isSelect, SelectUserData item) {
                    // When the flag is true, a checked row is added to the strip and an unchecked
                    // one is removed; either way the flag is then copied into allUsers.
                    if (SelectUserActivity.isSingleChoice(SelectUserActivity.this)) {
                        if (isSelect) {
                            SelectUserListAdapter userAdapter = SelectUserActivity.getUserListAdapter(SelectUserActivity.this);

                            if (userAdapter != null) {
                                userAdapter.refreshItem(item);
                            }

                            ChosenUserListAdapter chosenAdapter = SelectUserActivity.getChosenListAdapter(SelectUserActivity.this);

                            if (chosenAdapter != null) {
                                // The insert position equals the current size of selectedUsers, so
                                // a new pick goes to the end of the strip, e.g. index 2 when two
                                // picks exist.
                                chosenAdapter.addItem(SelectUserActivity.getSelectedUsers(SelectUserActivity.this).size(), item);
                            }

                            // Keeps allUsers in step so clearing or changing the search does not
                            // lose this row's flag.
                            SelectUserActivity.syncUserSelection(SelectUserActivity.this, item);
                        } else {
                            SelectUserListAdapter userAdapter = SelectUserActivity.getUserListAdapter(SelectUserActivity.this);

                            if (userAdapter != null) {
                                userAdapter.refreshItem(item);
                            }

                            ChosenUserListAdapter chosenAdapter = SelectUserActivity.getChosenListAdapter(SelectUserActivity.this);

                            if (chosenAdapter != null) {
                                chosenAdapter.removeItem(item);
                            }

                            SelectUserActivity.syncUserSelection(SelectUserActivity.this, item);
                        }
                    } else {
                        // When the flag is false, the tapped user alone is returned, in the same
                        // extra format as the send button.
                        List ids = (List) (new ArrayList());
                        ids.add(String.valueOf(item.getUser().getUid()));
                        Intent data = (new Intent()).putExtra("wy_invite_uid", (Serializable) ids);
                        SelectUserActivity.this.setResult(SelectUserActivity.getResultCode(SelectUserActivity.this), data);
                        SelectUserActivity.this.finish();
                    }

                    // Runs after every callback so the strip's visibility and the button label
                    // track the number of picks.
                    SelectUserActivity.updateSendButton(SelectUserActivity.this);
                }
            });
        }

    }

    /**
     * Builds the strip of picks over selectedUsers; tapping a pick there removes it and clears it
     * in the main list as well.
     */
    private final void initChosenAdapter() {
        Context context = (Context) this;
        this.chosenListAdapter = new ChosenUserListAdapter(context, this.selectedUsers);
        RecyclerView recyclerView = (RecyclerView) this.findViewCached(R.id.selected_recy);

        if (recyclerView != null) {
            recyclerView.setAdapter((android.support.v7.widget.RecyclerView.Adapter) this.chosenListAdapter);
        }

        recyclerView = (RecyclerView) this.findViewCached(R.id.selected_recy);

        if (recyclerView != null) {
            // Orientation 0 is LinearLayoutManager's horizontal value, so picks lay out in a
            // single row.
            recyclerView.setLayoutManager((android.support.v7.widget.RecyclerView.LayoutManager) (new LinearLayoutManager(context, 0, false)));
        }

        ChosenUserListAdapter adapter = this.chosenListAdapter;

        if (adapter != null) {
            adapter.setListener(new ChosenUserListAdapter.SelectionListener() {
                @Override
                public void onSelected(int position, SelectUserData item) {
                    // Removes the tapped pick, redraws its row in the main list, syncs allUsers
                    // and updates the label, the same steps as unchecking a row.
                    ChosenUserListAdapter chosenAdapter = SelectUserActivity.getChosenListAdapter(SelectUserActivity.this);

                    if (chosenAdapter != null) {
                        chosenAdapter.removeItem(item);
                    }

                    SelectUserListAdapter userAdapter = SelectUserActivity.getUserListAdapter(SelectUserActivity.this);

                    if (userAdapter != null) {
                        userAdapter.refreshItem(item);
                    }

                    SelectUserActivity.syncUserSelection(SelectUserActivity.this, item);
                    SelectUserActivity.updateSendButton(SelectUserActivity.this);
                }
            });
        }

    }

    /**
     * Full redraw of the main list, used after filteredUsers is refilled.
     */
    private final void refreshUserList() {
        SelectUserListAdapter adapter = this.userListAdapter;

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * With picks, the strip is shown and the label gives their count, e.g. three picks give
     * "发送(3)"; with none, the strip is hidden and the label names the current mode.
     */
    private final void updateSendButton() {
        TextView selectButton;
        if (this.selectedUsers.size() > 0) {
            RecyclerView recyclerView = (RecyclerView) this.findViewCached(R.id.selected_recy);

            if (recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE);
            }

            selectButton = (TextView) this.findViewCached(R.id.btn_select);
            selectButton.setText((CharSequence) ("发送(" + this.selectedUsers.size() + ')'));
        } else {
            RecyclerView recyclerView = (RecyclerView) this.findViewCached(R.id.selected_recy);

            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }

            if (this.singleChoice) {
                selectButton = (TextView) this.findViewCached(R.id.btn_select);
                selectButton.setText("单选");
            } else {
                selectButton = (TextView) this.findViewCached(R.id.btn_select);
                selectButton.setText("多选");
            }
        }

    }

    // Copies the selection state of the given item onto the matching user in the full list.
    private final void syncSelectState(SelectUserData selectItem) {
        // Scans the whole list and updates every entry with the same uid, not just the first.
        int size = this.allUsers.size();

        for (int i = 0; i < size; ++i) {
            long uid = ((SelectUserData) this.allUsers.get(i)).getUser().getUid();
            DBUser selectedUser = selectItem.getUser();

            if (uid == selectedUser.getUid()) {
                ((SelectUserData) this.allUsers.get(i)).setSelect(selectItem.isSelect());
            }
        }

    }

    /**
     * Rebuilds filteredUsers from allUsers with the names that contain the keyword.
     */
    private final void filterByKeyword(String s) {
        ArrayList list = new ArrayList();
        // The typed text is matched literally.
        Pattern pattern = Pattern.compile(Pattern.quote(s));

        for (SelectUserData user : this.allUsers) {
            String name = user.getUser().getName();
            // find() accepts a match anywhere in the name and is case-sensitive.
            if (pattern.matcher((CharSequence) name).find()) {
                list.add(user);
            }
        }

        // Refilled in place so the adapter, which holds this list, sees the new rows.
        this.filteredUsers.clear();
        this.filteredUsers.addAll((Collection) list);
        this.refreshUserList();
    }

    /**
     * Wraps each stored friend in a SelectUserData and shows all of them.
     */
    private final void loadFriends() {
        APP app = APP.Companion.getInstance();
        UserDao<DBUser> userDao;
        List<DBUser> friends;
        if (app != null && (userDao = app.getUserDao()) != null) {
            friends = userDao.loadAll(true);
        } else {
            friends = null;
        }

        // A missing app instance or dao gives null and a toast; a non-null empty list just shows
        // nothing.
        if (friends != null) {
            for (DBUser user : friends) {
                this.allUsers.add(new SelectUserData(user));
            }

            this.filteredUsers.clear();
            this.filteredUsers.addAll((Collection) this.allUsers);
            this.refreshUserList();
        } else {
            this.showToast((Context) this, "好友数据库为空");
        }

    }

    /**
     * These static helpers give the anonymous listeners access to private fields and methods; each
     * only reads, writes or forwards.
     */
    public static final ArrayList getSelectedUsers(SelectUserActivity activity) {
        return activity.selectedUsers;
    }

    public static final void syncUserSelection(SelectUserActivity activity, SelectUserData selectItem) {
        activity.syncSelectState(selectItem);
    }

    public static final void filterUsers(SelectUserActivity activity, String keyword) {
        activity.filterByKeyword(keyword);
    }

    public static final void setSingleChoice(SelectUserActivity activity, boolean value) {
        activity.singleChoice = value;
    }

    public static final int getResultCode(SelectUserActivity activity) {
        return activity.resultCode;
    }

    public static final boolean isSingleChoice(SelectUserActivity activity) {
        return activity.singleChoice;
    }

    public static final SelectUserListAdapter getUserListAdapter(SelectUserActivity activity) {
        return activity.userListAdapter;
    }

    public static final ArrayList getFilteredUsers(SelectUserActivity activity) {
        return activity.filteredUsers;
    }

    public static final ArrayList getAllUsers(SelectUserActivity activity) {
        return activity.allUsers;
    }

    public static final void refreshUserList(SelectUserActivity activity) {
        activity.refreshUserList();
    }

    public static final ChosenUserListAdapter getChosenListAdapter(SelectUserActivity activity) {
        return activity.chosenListAdapter;
    }

    public static final void updateSendButton(SelectUserActivity activity) {
        activity.updateSendButton();
    }

    // Looks up a view by id once and keeps it for later calls.
    @Override
    public View findViewCached(int id) {
        // The map is built lazily on the first lookup.
        if (this.viewCache47 == null) {
            this.viewCache47 = new HashMap();
        }

        View view = (View) this.viewCache47.get(Integer.valueOf(id));

        // A null result is stored, but the next call gets null from the map again and retries
        // findViewById, so only found views are truly cached.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache47.put(Integer.valueOf(id), view);
        }

        return view;
    }
}
