/*
 * Lets the user view, add, rename and delete friend groups stored in the server-side user config
 * under the key "usergroups", then writes the whole set back. loadGroupConfig reads a JSON object
 * whose keys are numeric marks mapped to group names, plus a maxNum counter, and fills
 * serverConfigs and the adapter's groupList sorted by mark. Edits are only collected while the
 * screen is open: added names go into newGroupNames, renames into modifyList and removals into
 * deleteList, while rows with blank names are tracked in emptyNameGroups. Pressing confirm runs
 * saveChanges, which applies those lists to serverConfigs, serializes it with maxNum and uploads
 * it. On success a GroupConfigBus event carries the result and the activity finishes.
 */
package com.selreno.hyt.wedate.view.activity;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.R;

import com.selreno.hyt.wedate.bean.AddGroupConfig;
import com.selreno.hyt.wedate.bean.FriendGroupData;
import com.selreno.hyt.wedate.bean.ModifyGroup;
import com.selreno.hyt.wedate.bean.bus.GroupConfigBus;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.selreno.hyt.wedate.view.adapter.recycler.GroupManagerRecyclerAdapter;
import com.selreno.hyt.wedate.view.custom.dialog.AddGroupFriendDialog;
import com.selreno.hyt.wedate.view.custom.dialog.FriendGroupDialog;
import com.google.gson.Gson;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import www.dittor.chat.Pbcfg;
import www.dittor.chat.Pbct;

public final class GroupManagerActivity extends BaseActivity {

    /**
     * Shows groupList; it is created in initViews, and initListeners attaches the row listener
     * only if it already exists.
     */
    private GroupManagerRecyclerAdapter adapter;

    private AddGroupFriendDialog addGroupDialog;

    // rows whose edited name is currently empty
    private final Set<FriendGroupData> emptyNameGroups = Collections.newSetFromMap(new IdentityHashMap<FriendGroupData, Boolean>());

    /**
     * Dialog opened on a row click; picking its action deletes that row.
     */
    private FriendGroupDialog friendGroupDialog;

    /**
     * Count of marks handed out so far, read from and written back as the maxNum key; each added
     * group raises it by one.
     */
    private int maxNum;

    private HashMap<Integer, View> viewCache;

    private final String TAG = getClass().getName();

    /**
     * Rows backing the adapter: server groups sorted by mark come first, then rows added here,
     * which carry an empty tag because they are not saved yet.
     */
    private ArrayList<FriendGroupData> groupList = new ArrayList<>();

    // last mark in use; new groups get the following marks
    private int lastMark = -1;

    // entries appended to serverConfigs by the last save attempt
    private int appendedCount;

    /**
     * Entries of serverConfigs, the same objects, chosen for removal by markForDelete.
     */
    private ArrayList<AddGroupConfig> deleteList = new ArrayList<>();

    /**
     * Names of rows added here, kept in the same order as the untagged rows of groupList so that
     * newGroupIndex can map one to the other.
     */
    private ArrayList<String> newGroupNames = new ArrayList<>();

    // groups as stored on the server (mark -> group name)
    private ArrayList<AddGroupConfig> serverConfigs = new ArrayList<>();

    /**
     * Renames of groups that already have a mark; they are applied to serverConfigs only when
     * saving.
     */
    private ArrayList<ModifyGroup> modifyList = new ArrayList<>();

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        setStatusBarMode();
        // initListeners attaches listeners to both dialogs, so it relies on them being created
        // here first.
        addGroupDialog = new AddGroupFriendDialog(this, R.style.dialog);
        friendGroupDialog = new FriendGroupDialog(this, R.style.dialog);
    }

    @Override
    public void initViews() {
        super.initViews();
        RecyclerView recy = (RecyclerView) findCachedViewById(R.id.recy);
        recy.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GroupManagerRecyclerAdapter(groupList);
        recy = (RecyclerView) findCachedViewById(R.id.recy);
        recy.setAdapter(adapter);
        // The load starts after the adapter is set, so the callback can notify it.
        loadGroupConfig();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        ((ConstraintLayout) findCachedViewById(R.id.add_lay)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                GroupManagerActivity.this.addGroupDialog.show();
            }
        });
        if (adapter != null) {
            adapter.setListener(new GroupManagerRecyclerAdapter.GroupActionListener() {
                @Override
                public void onGroupNameInput(boolean isEmpty, String str, FriendGroupData bean) {
                    // The identity set keeps two rows with equal fields apart; a row leaves the
                    // set as soon as its text is non-empty again.
                    if (isEmpty) {
                        GroupManagerActivity.this.emptyNameGroups.add(bean);
                    } else {
                        GroupManagerActivity.this.emptyNameGroups.remove(bean);
                    }
                    // Only non-empty text is recorded. An untagged row updates its pending name in
                    // place, and a tagged row becomes a rename keyed by its mark and its current
                    // name.
                    if (!isEmpty && !TextUtils.isEmpty(str)) {
                        if (TextUtils.isEmpty(bean.getTag())) {
                            int index = GroupManagerActivity.this.newGroupIndex(bean);
                            // newGroupIndex gives -1 when the bean is not in groupList, and then
                            // nothing is updated.
                            if (index > -1) {
                                GroupManagerActivity.this.newGroupNames.set(index, str);
                            }
                        } else {
                            ModifyGroup group = new ModifyGroup(bean.getTag(), bean.getGroupName(), str);
                            GroupManagerActivity.this.addModify(group);
                        }
                    }
                }

                @Override
                public void onGroupItemClick(int position, FriendGroupData bean) {
                    GroupManagerActivity.this.friendGroupDialog.setSelection(position, bean);
                    GroupManagerActivity.this.friendGroupDialog.show();
                }
            });
        }

        addGroupDialog.setListener(new AddGroupFriendDialog.GroupListener() {
            @Override
            public void onCancel() {
                GroupManagerActivity.this.addGroupDialog.clearAndCancel();
            }

            @Override
            public void onConfirm(String string) {
                // An empty name is refused with a toast and the dialog stays open.
                if (string.length() == 0) {
                    GroupManagerActivity.this.showToast(GroupManagerActivity.this, "请输入组名");
                } else {
                    // The name and its row are appended together, which keeps newGroupNames
                    // aligned with the untagged rows; the empty tag marks the row as unsaved.
                    GroupManagerActivity.this.newGroupNames.add(string);
                    GroupManagerActivity.this.groupList.add(new FriendGroupData(string, false, ""));
                    GroupManagerRecyclerAdapter recyclerAdapter = GroupManagerActivity.this.adapter;
                    if (recyclerAdapter != null) {
                        recyclerAdapter.notifyItemInserted(GroupManagerActivity.this.groupList.size() - 1);
                    }
                    GroupManagerActivity.this.addGroupDialog.clearAndCancel();
                }
            }
        });

        friendGroupDialog.setListener(new FriendGroupDialog.OnGroupSelectedListener() {
            @Override
            public void onSelected(int position, FriendGroupData item) {
                // markForDelete runs before removeItem so that newGroupIndex can still find the
                // row. Dropping the row from emptyNameGroups keeps a deleted blank row from
                // blocking confirm.
                GroupManagerActivity.this.markForDelete(item);
                GroupManagerActivity.this.emptyNameGroups.remove(item);
                GroupManagerActivity.this.adapter.removeItem(position);
            }
        });
        ((TextView) findCachedViewById(R.id.confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Any row that is still blank blocks saving.
                if (!GroupManagerActivity.this.emptyNameGroups.isEmpty()) {
                    Toast.makeText(GroupManagerActivity.this, "组名不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    GroupManagerActivity.this.saveChanges();
                }
            }
        });
    }

    // position of a not yet saved row among newGroupNames, or -1
    private int newGroupIndex(FriendGroupData data) {
        // Only untagged rows before the target are counted. Example: rows [A tag "0", B tag "", C
        // tag "1", D tag ""] give D index 1, which is the second pending name.
        int index = 0;
        for (FriendGroupData item : groupList) {
            if (item == data) {
                return index;
            }
            if (TextUtils.isEmpty(item.getTag())) {
                index++;
            }
        }
        return -1;
    }

    /**
     * For a pending row the name is dropped from newGroupNames. The row's tag and name are then
     * matched against serverConfigs and each match is queued, so a pending row with its empty tag
     * queues nothing.
     */
    private final void markForDelete(FriendGroupData data) {
        if (TextUtils.isEmpty(data.getTag())) {
            int index = newGroupIndex(data);
            if (index > -1) {
                newGroupNames.remove(index);
            }
        }
        AddGroupConfig config = new AddGroupConfig(data.getTag(), data.getGroupName());
        for (AddGroupConfig serverConfig : serverConfigs) {
            if (TextUtils.equals(serverConfig.getMark(), config.getMark())
                    && TextUtils.equals(serverConfig.getGroup(), config.getGroup())) {
                deleteList.add(serverConfig);
            }
        }
    }

    /**
     * The callback fills serverConfigs, maxNum and lastMark and shows the loaded groups.
     */
    private final void loadGroupConfig() {
        groupList.clear();
        ChatPresenter.getInstance().queryUserConfig("usergroups", new ProtoSendCallback<Pbcfg.ConfigUserReadResponse>() {
            @Override
            public void onSucceeded(long code, Pbcfg.ConfigUserReadResponse response) throws InvalidProtocolBufferException {
                // new JSONObject can throw the checked JSONException, and Integer.parseInt can
                // throw NumberFormatException. The catch hands any of them to rethrow, so they
                // leave onSucceeded as they are.
                try {
                    super.onSucceeded(code, response);
                    // A response with any other code is ignored without a message. With the
                    // matching code, a null status or any status other than None ends in the
                    // failure toast.
                    if (code == Constants.sequenceA && response != null) {
                        Pbct.Errors status = response.getStatus();
                        if (status != null) {
                            switch (status) {
                                case None: {
                                    String cfg = response.getCfg().toStringUtf8();
                                    // An empty config returns without a toast and leaves the list
                                    // empty.
                                    if (!TextUtils.isEmpty(cfg)) {
                                        ArrayList<FriendGroupData> list = new ArrayList<>();
                                        JSONObject object = new JSONObject(cfg);
                                        Iterator<String> keys = object.keys();
                                        while (keys.hasNext()) {
                                            String key = keys.next();
                                            // maxNum is not a group, so the loop skips it after
                                            // setting lastMark. Example: maxNum 3 gives lastMark
                                            // 2, so the next new group gets mark 3. A maxNum of
                                            // zero or less leaves lastMark at -1.
                                            if ("maxNum".equals(key)) {
                                                String max = object.optString("maxNum", "");
                                                GroupManagerActivity.this.maxNum = Integer.parseInt(max);
                                                if (GroupManagerActivity.this.maxNum > 0) {
                                                    GroupManagerActivity.this.lastMark = GroupManagerActivity.this.maxNum - 1;
                                                }
                                                continue;
                                            }
                                            // Every other key is a mark and its value is the group
                                            // name; the key becomes the row tag, which is what
                                            // marks the row as saved.
                                            String value = object.optString(key, "");
                                            list.add(new FriendGroupData(value, false, key));
                                            GroupManagerActivity.this.serverConfigs.add(new AddGroupConfig(key, value));
                                        }
                                        if (list.size() > 0) {
                                            // Sorting needs every tag to parse as an int; a tag
                                            // that does not throws NumberFormatException out of
                                            // the callback.
                                            if (list.size() > 1) {
                                                // order groups by their numeric mark
                                                Collections.sort(list, new Comparator<FriendGroupData>() {
                                                    @Override
                                                    public int compare(FriendGroupData first, FriendGroupData second) {
                                                        return Integer.valueOf(Integer.parseInt(first.getTag()))
                                                                .compareTo(Integer.valueOf(Integer.parseInt(second.getTag())));
                                                    }
                                                });
                                            }
                                            GroupManagerActivity.this.groupList.addAll(list);
                                            GroupManagerRecyclerAdapter recyclerAdapter = GroupManagerActivity.this.adapter;
                                            if (recyclerAdapter != null) {
                                                recyclerAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                    // Success returns here and skips the failure toast below.
                                    return;
                                }
                                default:
                                    break;
                            }
                        }
                        GroupManagerActivity.this.showToast(GroupManagerActivity.this, "获取配置失败:" + response.getStatus());
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                super.onError(errorCode, message);
                GroupManagerActivity.this.showErrorMessage(GroupManagerActivity.this, errorCode);
            }

            // passes checked exceptions on unchanged
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                // The cast to T is unchecked and erased, so the original throwable propagates; the
                // return type only lets callers write throw.
                throw (T) thrown;
            }
        });
    }

    private final void uploadGroupConfig(final String config) {
        // The full config string is written under the same key it was read from.
        ChatPresenter.getInstance().writeUserConfig("usergroups", config, new ProtoSendCallback<Pbcfg.ConfigUserWriteResponse>() {
            @Override
            public void onSucceeded(long code, Pbcfg.ConfigUserWriteResponse response) throws InvalidProtocolBufferException {
                super.onSucceeded(code, response);
                if (code == Constants.sequenceA && response != null) {
                    Pbct.Errors status = response.getStatus();
                    if (status != null) {
                        switch (status) {
                            case None:
                                // Listeners receive maxNum, serverConfigs and the exact uploaded
                                // string, and the screen closes only on this path.
                                EventBus.getDefault().post(new GroupConfigBus(GroupManagerActivity.this.maxNum,
                                        GroupManagerActivity.this.serverConfigs, config));
                                GroupManagerActivity.this.finish();
                                return;
                            default:
                                break;
                        }
                    }
                    // On failure the activity stays open with appendedCount still set, and the
                    // next saveChanges rolls it back.
                    GroupManagerActivity.this.showToast(GroupManagerActivity.this, "上传分组配置失败:" + response.getStatus());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                super.onError(errorCode, message);
                GroupManagerActivity.this.showErrorMessage(GroupManagerActivity.this, errorCode);
            }
        });
    }

    /**
     * Picks one save path: deletions first, then additions, then renames alone. With nothing
     * pending it just finishes. Additions and renames are folded into the deletion and addition
     * paths.
     */
    private final void saveChanges() {
        // entries appended by an earlier attempt that was not accepted are taken back first
        maxNum -= appendedCount;
        lastMark -= appendedCount;
        // Example: with maxNum 3, two added names and a failed upload, the state is maxNum 5,
        // lastMark 4 and appendedCount 2. This restores 3 and 2 and removes the entries for marks
        // 3 and 4, which sit at the end of serverConfigs.
        while (appendedCount > 0) {
            serverConfigs.remove(serverConfigs.size() - 1);
            appendedCount--;
        }
        if (deleteList.size() > 0) {
            for (AddGroupConfig config : deleteList) {
                // deleteList holds the very objects taken from serverConfigs, so a retry after a
                // failed upload finds them already gone and skips them.
                if (serverConfigs.contains(config)) {
                    serverConfigs.remove(config);
                }
            }
            if (newGroupNames.size() > 0) {
                saveWithNewGroups();
            } else {
                saveAfterDelete();
            }
        } else if (newGroupNames.size() > 0) {
            saveWithNewGroups();
        } else if (modifyList.size() > 0) {
            saveModifications();
        } else {
            finish();
        }
    }

    /**
     * Each pending name gets the next mark in order, and maxNum grows by the same count.
     * appendedCount records how many entries to take back if the upload fails.
     */
    private final void saveWithNewGroups() {
        maxNum += newGroupNames.size();
        int size = newGroupNames.size();
        for (int index = 0; index < size; index++) {
            ++lastMark;
            serverConfigs.add(new AddGroupConfig(String.valueOf(lastMark), newGroupNames.get(index)));
        }
        appendedCount = size;

        // When renames are pending, saveModifications builds and sends the upload from the
        // enlarged serverConfigs.
        if (modifyList.size() > 0) {
            saveModifications();
        } else {
            // The HashMap keeps one name per mark and puts the keys in no fixed order.
            HashMap<String, String> map = new HashMap<>();
            for (AddGroupConfig group : serverConfigs) {
                map.put(group.getMark(), group.getGroup());
            }

            String jsonData = new Gson().toJson(map);
            // Example: {"0":"Family"} with maxNum 2 becomes {"0":"Family","maxNum": 2}.
            // serverConfigs is non-empty here because names were just appended, so the map never
            // serializes as {}, which would leave a stray comma after the brace is cut.
            String maxNumPart = ",\"maxNum\": " + maxNum + "}";
            // append the counter before the closing brace of the object
            uploadGroupConfig(jsonData.substring(0, jsonData.lastIndexOf('}')) + maxNumPart);
        }
    }

    /**
     * Used when groups were deleted and none were added; renames are applied before the JSON is
     * built.
     */
    private final void saveAfterDelete() {
        HashMap<String, String> map = new HashMap<>();
        if (modifyList.size() > 0) {
            ArrayList<AddGroupConfig> modified = new ArrayList<>();
            for (ModifyGroup group : modifyList) {
                modified.add(new AddGroupConfig(group.getMark(), group.getNewName()));
            }

            if (serverConfigs.size() > 0) {
                for (AddGroupConfig config : modified) {
                    applyModify(config);
                }

                for (AddGroupConfig group : serverConfigs) {
                    map.put(group.getMark(), group.getGroup());
                }

                String jsonData = new Gson().toJson(map);
                uploadGroupConfig(jsonData.substring(0, jsonData.lastIndexOf('}')) + ",\"maxNum\": " + maxNum + "}");
            } else {
                // With every group deleted the map would be {}, so the config holds only maxNum.
                // Deletions never lower maxNum, so the marks of deleted groups are not handed out
                // again.
                uploadGroupConfig("{\"maxNum\": " + maxNum + "}");
            }
        } else {
            String config;
            if (serverConfigs.size() > 0) {
                for (AddGroupConfig group : serverConfigs) {
                    map.put(group.getMark(), group.getGroup());
                }

                String jsonData = new Gson().toJson(map);
                config = jsonData.substring(0, jsonData.lastIndexOf('}')) + ",\"maxNum\": " + maxNum + "}";
            } else {
                config = "{\"maxNum\": " + maxNum + "}";
            }

            uploadGroupConfig(config);
        }
    }

    /**
     * Builds the new names as configs, applies each one to serverConfigs by mark, then uploads the
     * result with maxNum appended.
     */
    private final void saveModifications() {
        ArrayList<AddGroupConfig> modified = new ArrayList<>();
        for (ModifyGroup group : modifyList) {
            modified.add(new AddGroupConfig(group.getMark(), group.getNewName()));
        }

        if (serverConfigs.size() > 0) {
            for (AddGroupConfig config : modified) {
                applyModify(config);
            }

            HashMap<String, String> map = new HashMap<>();
            for (AddGroupConfig group : serverConfigs) {
                map.put(group.getMark(), group.getGroup());
            }

            String jsonData = new Gson().toJson(map);
            String maxNumPart = ",\"maxNum\": " + maxNum + "}";
            uploadGroupConfig(jsonData.substring(0, jsonData.lastIndexOf('}')) + maxNumPart);
        }
    }

    // records a rename, replacing an earlier rename of the same group
    private final void addModify(ModifyGroup group) {
        // A rename matches an earlier one only when both mark and old name agree. The last such
        // match gets the new name, and otherwise the rename is appended.
        if (modifyList.size() > 0) {
            int size = modifyList.size();
            int index = -1;
            for (int i = 0; i < size; i++) {
                if (TextUtils.equals(modifyList.get(i).getMark(), group.getMark())) {
                    if (TextUtils.equals(modifyList.get(i).getOldName(), group.getOldName())) {
                        index = i;
                    }
                }
            }

            if (index > -1) {
                modifyList.get(index).setNewName(group.getNewName());
            } else {
                modifyList.add(group);
            }
        } else {
            modifyList.add(group);
        }
    }

    /**
     * Finds the last entry with the same mark and overwrites its name in place; with no match,
     * serverConfigs is unchanged.
     */
    private final void applyModify(AddGroupConfig config) {
        int size = serverConfigs.size();
        int index = -1;
        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(serverConfigs.get(i).getMark(), config.getMark())) {
                index = i;
            }
        }

        if (index > -1) {
            serverConfigs.get(index).setGroup(config.getGroup());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_manager;
    }

    /**
     * Looks a view up once and reuses it. A null result is stored too, but because get then
     * returns null, it is looked up again on the next call.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
