/*
 * Lets the user type a keyword and lists matching contacts and groups from the local stores, then
 * opens a chat for the tapped entry. initViews binds the searchResults list to one
 * UserSearchAdapter. The text watcher set up in initListeners clears and refills that same list on
 * every edit, then tells the adapter to redraw. The list is changed in place rather than replaced,
 * so the adapter keeps seeing it. A tap reads searchResults by position, so the list must match
 * what the adapter shows.
 */
package com.selreno.hyt.wedate.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.R;

import com.selreno.hyt.wedate.bean.SearchUserBean;
import com.selreno.hyt.wedate.callback2.ItemSelectListener;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.dao.GroupInfo;
import com.selreno.hyt.wedate.dao.base.GroupStore;
import com.selreno.hyt.wedate.dao.base.UserDao;
import com.selreno.hyt.wedate.view.adapter.recycler.UserSearchAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import www.dittor.chat.Pbct;

public final class HomeSearchActivity extends BaseActivity {
    private UserSearchAdapter adapter;
    /**
     * Backing list handed to the adapter at construction; it is cleared and refilled on each text
     * change, and its indices are the positions item taps report.
     */
    private final ArrayList<SearchUserBean> searchResults = new ArrayList<>();
    /**
     * Created on first use by findViewCached; maps a view id to the view found for it.
     */
    private HashMap viewCache;

    /**
     * Static accessor through which the anonymous listeners below reach the result list.
     */
    public static final ArrayList getSearchResults(HomeSearchActivity activity) {
        return activity.searchResults;
    }

    public static final UserSearchAdapter getAdapter(HomeSearchActivity activity) {
        return activity.adapter;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setStatusBarMode();
    }

    @Override
    public void initViews() {
        super.initViews();

        // The guard keeps the existing adapter and layout manager if initViews runs again, so a
        // second adapter is never bound; the list is redrawn either way.
        if (adapter == null) {
            RecyclerView recyclerView = (RecyclerView) findViewCached(R.id.rv_search);
            Context context = this;

            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            adapter = new UserSearchAdapter(context, searchResults);
            RecyclerView recyclerView1 = (RecyclerView) findViewCached(R.id.rv_search);
            recyclerView1.setAdapter(adapter);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();

        ((TextView) findViewCached(R.id.tv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                finish();
            }
        });

        // The tap listener is attached only if initViews has already created the adapter, so
        // initViews must run before initListeners for taps to open chats.
        if (adapter != null) {
            adapter.setOnItemClickedListener(new ItemSelectListener() {
                @Override
                public void onItemSelected(int position) {
                    SearchUserBean searchUserBean = (SearchUserBean) HomeSearchActivity.getSearchResults(HomeSearchActivity.this).get(position);

                    // Group entries hold the group id in getId and pass only that id; user entries
                    // are reloaded from the store because the chat screen receives the full DBUser
                    // as a Parcelable.
                    if (searchUserBean.isGroup()) {
                        Context this$0 = HomeSearchActivity.this;
                        Intent intent = new Intent(this$0, ChatActivity.class).putExtra("intent_to_chat_group", true).putExtra("intent_to_chat_user_info", searchUserBean.getId());

                        HomeSearchActivity.this.startActivity(intent);
                    } else {
                        APP app = APP.Companion.getInstance();
                        UserDao<DBUser> appUserDao;
                        DBUser it;
                        // If the app instance or its user store is missing, or no stored user has
                        // this id, the result is null and the tap does nothing.
                        if (app != null && (appUserDao = app.getUserDao()) != null) {
                            it = appUserDao.load(Long.valueOf(searchUserBean.getId()));
                        } else {
                            it = null;
                        }
                        if (it != null) {
                            Context this$02 = HomeSearchActivity.this;
                            Intent intent2 = new Intent(this$02, ChatActivity.class).putExtra("intent_to_chat_user_info", (Parcelable) it).putExtra("intent_to_chat_group", false);
                            HomeSearchActivity.this.startActivity(intent2);
                        }
                    }
                }
            });
        }

        ((EditText) findViewCached(R.id.search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is read back from the view rather than from s; in onTextChanged the
                // view already holds the new content.
                EditText editText = (EditText) HomeSearchActivity.this.findViewCached(R.id.search);
                String searchKey = editText.getText().toString();
                // A non-empty key runs both searches; an empty key takes the else branch at the
                // end, which clears the list and resets the adapter keyword to "".
                if (searchKey.length() != 0) {
                    // Becomes true once either store returns a match; it decides whether the
                    // adapter gets the new keyword.
                    boolean searchSuccessful = false;
                    HomeSearchActivity.getSearchResults(HomeSearchActivity.this).clear();

                    APP app = APP.Companion.getInstance();
                    if (app != null) {
                        UserDao<DBUser> userDao = app.getUserDao();
                        if (userDao != null) {
                            List<DBUser> searchResultList = userDao.search(searchKey);
                            if (!searchResultList.isEmpty()) {
                                // The list was already cleared above, so when neither store
                                // returns anything the list is shown empty.
                                HomeSearchActivity.getSearchResults(HomeSearchActivity.this).clear();
                                int size = searchResultList.size();
                                for (int i = 0; i < size; i++) {
                                    DBUser foundFriend = searchResultList.get(i);
                                    Pbct.UserInfo userInfo = APP.Companion.getUserInfo();
                                    // the signed-in user is left out of the results
                                    if (userInfo != null && foundFriend.getUid() == userInfo.getUid()) {
                                        continue;
                                    }
                                    // only the first entry of a section carries its label
                                    String label = HomeSearchActivity.getSearchResults(HomeSearchActivity.this).isEmpty() ? "好友" : "";
                                    ArrayList resultList = HomeSearchActivity.getSearchResults(HomeSearchActivity.this);
                                    String avatar = foundFriend.getAvatar();
                                    String name = foundFriend.getName();
                                    long uid = foundFriend.getUid();
                                    resultList.add(new SearchUserBean(label, avatar, false, name, uid));
                                }
                                searchSuccessful = true;
                            }
                        }
                        // The group search runs even when the user store is null or found nothing,
                        // so groups can appear alone; when both match, groups follow the users.
                        GroupStore<GroupInfo> appGroupDao = app.getFollowDao();
                        if (appGroupDao != null) {
                            List<GroupInfo> searchGroupResult = appGroupDao.search(searchKey);
                            if (!searchGroupResult.isEmpty()) {
                                // Clears only when no users were added, so any user entries found
                                // above stay ahead of the groups.
                                if (!searchSuccessful) {
                                    HomeSearchActivity.getSearchResults(HomeSearchActivity.this).clear();
                                }
                                int size = searchGroupResult.size();
                                for (int j = 0; j < size; j++) {
                                    GroupInfo groupInfo = searchGroupResult.get(j);
                                    // Groups are labelled by loop index, not by list emptiness, so
                                    // the first group is labelled even after users. Example: two
                                    // users and two groups give label, "", label, "".
                                    String typeLabel = j == 0 ? "群聊" : "";
                                    ArrayList resultList2 = HomeSearchActivity.getSearchResults(HomeSearchActivity.this);
                                    String name2 = groupInfo.getName();
                                    long gid = groupInfo.getGid();
                                    // Group rows carry an empty avatar and isGroup true, and the
                                    // gid becomes the id read back on tap.
                                    resultList2.add(new SearchUserBean(typeLabel, "", true, name2, gid));
                                }
                                searchSuccessful = true;
                            }
                        }
                    }
                    // With no match the list is already empty and is redrawn that way, but the
                    // adapter keeps the previous keyword.
                    if (searchSuccessful) {
                        if (adapter != null) {
                            adapter.setKeyword(searchKey);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    HomeSearchActivity.getSearchResults(HomeSearchActivity.this).clear();
                    if (adapter != null) {
                        adapter.setKeyword("");
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_search;
    }

    @Override
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }
}
