/*
 * Lets the user write a status text, choose how long it lasts and who can see it, then sends it to
 * the server. Tapping a suggestion in the grid fills the text box. The suggestions come from a
 * server config list, and each batch shows at most eight distinct ones. The time picker sets
 * duration in seconds and the audience dialog sets scopeType; the confirm button passes both, with
 * the text, to ChatPresenter.setUserState. A successful reply posts a ModifyMyInfoBus event and
 * closes the screen, while choosing specific friends opens another activity whose uid list returns
 * through onActivityResult.
 */
package com.selreno.hyt.wedate.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.PickerViewDuration;
import com.selreno.hyt.wedate.bean.WyStateData;
import com.selreno.hyt.wedate.bean.bus.ModifyMyInfoBus;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.selreno.hyt.wedate.view.adapter.recycler.StateSquareListAdpater;
import com.selreno.hyt.wedate.view.custom.dialog.AssignObjectDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.protobuf.InvalidProtocolBufferException;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import www.dittor.chat.Pbcfg;
import www.dittor.chat.Pbct;
import www.dittor.chat.Pbwy;

//状态广场
public final class StateSquareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Lazily created map from view id to the view found for it, filled only by findViewCached.
     */
    private HashMap viewCache50;


    /**
     * Built in initStateRecycler; later uses check it for null so they do nothing before that has
     * run.
     */
    private StateSquareListAdpater adapter;
    private AssignObjectDialog assignDialog;
    /**
     * Passed to startActivityForResult; onActivityResult checks the incoming resultCode against
     * this same value.
     */
    private final int assignRequestCode = 265;
    /**
     * Built once in initTimePicker and shown again on each tap of the time row.
     */
    private com.bigkoo.pickerview.view.OptionsPickerView<PickerViewDuration> timePicker;
    /**
     * Picker entries in display order; each type equals its index, so the picker's options1
     * position and getType() agree, and setDurationByOption turns the type into seconds.
     */
    private final ArrayList<PickerViewDuration> durationList = kotlin.collections.CollectionsKt.arrayListOf(new PickerViewDuration[]{
            new PickerViewDuration("长期", 0),//长期
            new PickerViewDuration("2小时", 1),//2小时
            new PickerViewDuration("6小时", 2),//6小时
            new PickerViewDuration("12小时", 3), //12小时
            new PickerViewDuration("1天", 4), // 1天
            new PickerViewDuration("2天", 5), // 2天
            new PickerViewDuration("5天", 6), // 5天
            new PickerViewDuration("7天", 7) // 7天
    });
    /**
     * Rows currently shown in the grid; handed to the adapter in initStateRecycler and refilled in
     * place by pickRandomStates, which then notifies the adapter.
     */
    private ArrayList<WyStateData> stateList = new ArrayList<WyStateData>();
    /**
     * Starts at 0, the same value the long-term option sets, so confirming without touching the
     * picker sends long-term.
     */
    private int duration; //状态有效时长,单位秒
    /**
     * Starts at 2, matching the all-friends label that initViews puts on the screen.
     */
    private int scopeType = 2; // 可见范围类型(1/2/4/8),由对象选择对话框设置
    /**
     * Every suggestion parsed from the server config; appended to on each successful load and
     * sampled by pickRandomStates.
     */
    private ArrayList<String> recommendStates = new ArrayList<>();
    /**
     * Filled from the friend picker's result and cleared before each refill.
     */
    private ArrayList<Long> assignedUids = new ArrayList<>();

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setStatusBarMode();
        assignDialog = new AssignObjectDialog(this, R.style.dialog);
        ((EditText) findViewCached(R.id.edit_state)).clearFocus();
    }

    @Override
    public void initViews() {
        super.initViews();
        initTimePicker();
        initStateRecycler();
        setCurrentStateText(getString(R.string.string_state_assign_object_two));
        setAssignText(getString(R.string.string_state_assign_object_two));
        loadRecommendStates();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        ((TextView) findViewCached(R.id.back)).setOnClickListener(this);
        ((TextView) findViewCached(R.id.confirm)).setOnClickListener(this);
        ((ConstraintLayout) findViewCached(R.id.item_time)).setOnClickListener(this);
        ((ConstraintLayout) findViewCached(R.id.item_selected)).setOnClickListener(this);
        ((TextView) findViewCached(R.id.clean)).setOnClickListener(this);
        ((TextView) findViewCached(R.id.change_batch)).setOnClickListener(this);

        assignDialog.setListener(new AssignObjectDialog.AssignListener() {
            @Override
            public void onAssignObject() {
                setAssignLabel(StateSquareActivity.this, getString(R.string.string_state_assign_object_one));
                setScopeType(StateSquareActivity.this, 1);
                // Only the chosen-friends option needs a uid list, so only it opens
                // AssignFriendActivity.
                launchAssignFriend(StateSquareActivity.this);
            }

            @Override
            public void onAllObject() {
                setAssignLabel(StateSquareActivity.this, getString(R.string.string_state_assign_object_two));
                setScopeType(StateSquareActivity.this, 2);
            }

            @Override
            public void onAll() {
                setAssignLabel(StateSquareActivity.this, getString(R.string.string_state_assign_object_three));
                setScopeType(StateSquareActivity.this, 8);
            }

            @Override
            public void onStranger() {
                setAssignLabel(StateSquareActivity.this, getString(R.string.string_stranger));
                setScopeType(StateSquareActivity.this, 4);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_state_square;
    }

    @Override
    public void onClick(View v) {
        Integer id = v != null ? v.getId() : null;
        if (id != null && id == R.id.back) {
            finish();
        } else if (id != null && id == R.id.confirm) {
            String current = ((EditText) findViewCached(R.id.edit_state)).getText().toString();
            if (current.length() > 0) {
                submitState(duration, scopeType, current);
            } else {
                showToast(this, "状态不能为空");
            }
        } else if (id != null && id == R.id.item_time) {
            // Does nothing if the picker has not been built yet.
            if (timePicker != null) timePicker.show();
        } else if (id != null && id == R.id.item_selected) {
            assignDialog.show();
        } else if (id != null && id == R.id.clean) {
            ((EditText) findViewCached(R.id.edit_state)).setText("");
        } else if (id != null && id == R.id.change_batch) {
            // Draws a new batch from the suggestions already loaded, without asking the server
            // again.
            pickRandomStates();
        }
    }

    /**
     * Wraps the audience label in the sentence shown under the text box.
     */
    private void setCurrentStateText(String text) {
        ((TextView) findViewCached(R.id.current_state)).setText("当前状态仅 " + text + " 可见");
    }

    private void setAssignText(String text) {
        ((TextView) findViewCached(R.id.assign)).setText(text);
    }

    /**
     * Lays the suggestions out in three columns with spacing taken from a dimension resource.
     * Tapping a cell copies its text into the box, moves the cursor to the end and marks that cell
     * selected, so the user can still edit the text before confirming.
     */
    private void initStateRecycler() {
        adapter = new StateSquareListAdpater(this, false, stateList);
        final RecyclerView mRv = (RecyclerView) findViewCached(R.id.state_recy);
        final GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        if (null != mRv) mRv.setLayoutManager(mLayoutManager);
        if (null != mRv) mRv.setAdapter(adapter);
        if (null != mRv) {
            mRv.addItemDecoration(new GridSpacingItemDecoration(3,
                    getResources().getDimensionPixelSize(R.dimen.chat_item_notice_padding_start), true));
        }
        if (adapter == null) return;
        adapter.setListener(new StateSquareListAdpater.StateClickListener() {
            @Override
            public void onStateClick(int pos, WyStateData str) {
                ((EditText) findViewCached(R.id.edit_state)).setText(str.getState());
                ((EditText) findViewCached(R.id.edit_state)).setSelection(str.getState().length());
                if (adapter != null) adapter.setSelectedPosition(pos);
            }
        });
    }

    private void initTimePicker() {
        // On confirm, options1 indexes durationList: the entry's label goes into the time row and
        // its type goes to setDurationByOption. For example, picking the fifth row, 1天, sets
        // duration to 86400.
        timePicker = (new com.bigkoo.pickerview.builder.OptionsPickerBuilder(this, new com.bigkoo.pickerview.listener.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // 返回的分别是三个级别的选中位置
                ((TextView) findViewCached(R.id.time)).setText(durationList.get(options1).getDuration());
                setDurationByOption(durationList.get(options1).getType());
            }
        })).setOptionsSelectChangeListener(new NoOpTimePickListener()).setTitleBgColor(ContextCompat.getColor(this, R.color.color_007efa)).setTitleText("设置时长").setTitleColor(ContextCompat.getColor(this, R.color.white)).setCancelColor(ContextCompat.getColor(this, R.color.white)).setSubmitColor(ContextCompat.getColor(this, R.color.white)).setItemVisibleCount(3).setLineSpacingMultiplier(2.0f).setContentTextSize(20).build();
        if (timePicker != null) timePicker.setPicker((List) durationList);
    }

    private void submitState(final int duration, final int scopeType, final String text) {
        // The parameters shadow the fields, so the values read at tap time are the ones sent.
        // Success needs both the success result code and a None status in the reply; it then shows
        // a toast, posts an UPDATE_STATUS ModifyMyInfoBus event and finishes. Any other status is
        // shown as a number in a toast. A non-success result code that arrives here shows nothing.
        ChatPresenter.getInstance().setUserState(duration, scopeType, text, new ProtoSendCallback<Pbwy.WyUserStateSetResponse>() {
            @Override
            public void onSucceeded(long result, Pbwy.WyUserStateSetResponse data) throws InvalidProtocolBufferException {
                super.onSucceeded(result, data);
                if (result == Constants.successCode && data != null) {
                    if (data.getStatus() == Pbct.Errors.None) {
                        showToast(StateSquareActivity.this, "设置成功");
                        EventBus.getDefault().post(new ModifyMyInfoBus("UPDATE_STATUS", Constants.updateStatusValue));
                        finish();
                    } else {
                        showToast(StateSquareActivity.this, "statu:" + data.getStatus());
                    }
                }
            }

            @Override
            public void onError(int code, String errMsg) {
                super.onError(code, errMsg);
                // The activity stays open on errors, keeping the typed text.
                showErrorMessage(StateSquareActivity.this, code);
            }
        });
    }

    /**
     * Turns a picker type into seconds. For example, type 3 gives 60 * 60 * 12 = 43200 and type 6
     * gives 432000. A type outside 0 to 7 matches no case and keeps the previous duration.
     */
    private void setDurationByOption(int option) {
        switch (option) {
            case 0:
                duration = 0;//长期
                break;
            case 1:
                duration = 60 * 60 * 2;//2小时
                break;
            case 2:
                duration = 60 * 60 * 6;//6小时
                break;
            case 3:
                duration = 60 * 60 * 12;//12小时
                break;
            case 4:
                duration = 60 * 60 * 24;//1天
                break;
            case 5:
                duration = 60 * 60 * 24 * 2;//2天
                break;
            case 6:
                duration = 60 * 60 * 24 * 5;//5天
                break;
            case 7:
                duration = 60 * 60 * 24 * 7;//7天
                break;
        }
    }

    /**
     * Requests the single config table named wy_state_recommend, whose payload is read as UTF-8
     * JSON holding an array of strings. Every string is appended to recommendStates, and then one
     * random batch is drawn. A second call appends the same strings again instead of replacing
     * them.
     */
    private void loadRecommendStates() {
        // Kept as a list so the reply loop can compare each returned config's name with its first
        // element.
        final List<String> constTables = kotlin.collections.CollectionsKt.arrayListOf(new String[]{"wy_state_recommend"});
        ChatPresenter.getInstance().querySysConfig(constTables, 0,
                new ProtoSendCallback<Pbcfg.ConfigSysQueryResponse>() {
                    @Override
                    public void onSucceeded(long result, Pbcfg.ConfigSysQueryResponse data) throws InvalidProtocolBufferException {
                        super.onSucceeded(result, data);
                        if (result == Constants.successCode && data != null && data.getStatus() == Pbct.Errors.None) {
                            int count = data.getCfgsCount();
                            if (count > 0) {
                                List<Pbcfg.ConfigSys> list = new ArrayList<>();
                                list.addAll(data.getCfgsList());
                                for (Pbcfg.ConfigSys cfg : list) {
                                    if (TextUtils.equals(cfg.getName(), constTables.get(0))) {
                                        String jsonStr = cfg.getCfg().toStringUtf8();
                                        // An empty payload returns from the whole callback,
                                        // leaving the grid empty.
                                        if (TextUtils.isEmpty(jsonStr)) return;
                                        JsonElement element = (new JsonParser()).parse(jsonStr);
                                        JsonArray array = element.getAsJsonArray();
                                        if (array != null) {
                                            for (JsonElement json : array) {
                                                String content = json.getAsString();
                                                recommendStates.add(content);
                                            }
                                            // Runs once for each matching config, after its
                                            // strings have been added.
                                            pickRandomStates();
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        super.onError(code, errMsg);
                        showErrorMessage(StateSquareActivity.this, code);
                    }
                });
    }

    /**
     * Makes as many draws as there are suggestions, each a fresh random index taken with
     * replacement, and keeps distinct texts until eight are held. With 20 suggestions the 20 draws
     * may reach eight, but repeated indexes can leave fewer; with 5 suggestions a batch holds at
     * most 5. An empty list makes no draws and clears the grid.
     */
    private void pickRandomStates() {
        if (recommendStates.size() < 0) return;
        HashSet<String> set = new HashSet<>();
        int max = recommendStates.size();
        for (int i = 0; i < recommendStates.size(); i++) {
            int index = (new Random()).nextInt(max);
            // Draws continue after the set is full but add nothing more.
            if (set.size() < 8) {
                set.add(recommendStates.get(index));
            }
        }

        // 将set中的状态填充进列表
        stateList.clear();
        // The HashSet's iteration order, not the draw order, decides the order of the cells.
        for (String state : set) {
            stateList.add(new WyStateData(state));
        }
        if (adapter != null) adapter.notifyDataSetChanged();
        // Clears the highlight, since the old selected position now points at different text.
        if (adapter != null) adapter.clearSelection();
    }



    /**
     * These static helpers let outside code, such as the audience dialog's listener, reach this
     * activity's private fields and methods.
     */
    public static final void launchAssignFriend(StateSquareActivity activity) {
        activity.startAssignFriendActivity();
    }

    public static final void setScopeType(StateSquareActivity activity, int type) {
        activity.scopeType = type;
    }

    public static final void setAssignLabel(StateSquareActivity activity,
                                            String text) {
        activity.setAssignText(text);
    }

    public static final StateSquareListAdpater getStateListAdapter(StateSquareActivity activity) {
        return activity.adapter;
    }

    public static final void applyDurationOption(StateSquareActivity activity, int option) {
        activity.setDurationByOption(option);
    }

    public static final ArrayList getDurationList(StateSquareActivity activity) {
        return activity.durationList;
    }

    public static final ArrayList getRecommendStates(StateSquareActivity activity) {
        return activity.recommendStates;
    }

    public static final void refreshRandomStates(StateSquareActivity activity) {
        activity.pickRandomStates();
    }


    /**
     * Opens the friend picker with assignRequestCode so that its reply comes back through
     * onActivityResult.
     */
    private void startAssignFriendActivity() {
        Intent intent = new Intent(this, AssignFriendActivity.class);
        startActivityForResult(intent, assignRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == assignRequestCode) {
            if (data != null) {
                assignedUids.clear();
                ArrayList<String> resultData = data.getStringArrayListExtra("me_state_assign_uids");
                for (String it : resultData) {
                    assignedUids.add(Long.parseLong(it));
                }
                showToast(StateSquareActivity.this, String.valueOf(assignedUids.size()));
            }
        }
    }

    @Override
    public View findViewCached(int id) {
        if (this.viewCache50 == null) {
            this.viewCache50 = new HashMap();
        }
        View cachedView = (View) this.viewCache50.get(Integer.valueOf(id));
        if (cachedView == null) {
            cachedView = this.findViewById(id);
            this.viewCache50.put(id, cachedView);
        }
        return cachedView;
    }
}
