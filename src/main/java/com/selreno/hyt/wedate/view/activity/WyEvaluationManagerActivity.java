/*
 * Shows the members of one post, identified by a gid taken from the launching intent, and lets the
 * user rate each of them with labels. Startup runs two independent requests: a system config
 * lookup that fills the single, group and extra label sets, and a post detail lookup that stores
 * postInfo and gathers the member uids. Members are read first from the local evaluate DAO by gid;
 * only when it holds none are they fetched, merged with local user records, inserted into that DAO
 * and read back. Tapping a row stores selectedUser and opens the dialog, whose submit sends the
 * rating and then marks that member as evaluated in both the DAO and the shown list.
 */
package com.selreno.hyt.wedate.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.R;

import com.selreno.hyt.wedate.bean.WyLabelsResult;
import com.selreno.hyt.wedate.callback.ProtoResponseCallback;
import com.selreno.hyt.wedate.callback.UserListCallback;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.dao.Profile;
import com.selreno.hyt.wedate.dao.base.UserDao;
import com.selreno.hyt.wedate.dao.base.WyEvaluateDao;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.selreno.hyt.wedate.tools.FileUtils;
import com.selreno.hyt.wedate.view.adapter.recycler.WyEvaluatListAdapter;
import com.selreno.hyt.wedate.view.custom.dialog.EvaluateDialog;
import com.selreno.hyt.wedate.view.model.ChatNetworkModel;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import www.dittor.chat.Pbcfg;
import www.dittor.chat.Pbct;
import www.dittor.chat.Pbwy;

/**
 * 功能描述：评价管理
 */
public final class WyEvaluationManagerActivity extends BaseActivity {


    /**
     * Created once in initData and shared by the row tap handler, which shows and binds it, and
     * the submit listener, which cancels it.
     */
    private EvaluateDialog dialog;
    private WyEvaluatListAdapter adapter;
    /**
     * Three label sets filled from elements 0, 1 and 2 of the "wy_labels" config array; they stay
     * null until that request succeeds, so taps before then do nothing.
     */
    private WyLabelsResult singleLabels;
    private WyLabelsResult groupLabels;
    private WyLabelsResult extraLabels;
    /**
     * The member whose row was tapped last; postEvaluate reads its user id both for the request
     * and to find the matching rows afterwards.
     */
    private Profile selectedUser;

    /**
     * Post id from the intent; 0 means the extra was absent, and then nothing is loaded.
     */
    private long postGid;
    /**
     * Set only by a successful post detail response; addPostUsers returns early while it is null,
     * and the DAO queries take their gid from it rather than from postGid.
     */
    private Pbwy.WyPostInfo postInfo;

    /**
     * Created lazily on the first findViewCached call, keyed by view id.
     */
    private HashMap viewCache;

    /**
     * Backing list handed to the adapter, which keeps that same instance, so rows are appended in
     * place and followed by notifyDataSetChanged instead of the list being replaced.
     */
    private ArrayList<Profile> mlist = new ArrayList<>();

    /**
     * Accumulates user info from every successful member query; buildEvaluatorList walks the whole
     * list each time it runs.
     */
    private ArrayList<Pbct.UserInfo> memberInfos = new ArrayList<>();


    private final ChatNetworkModel networkModel = new ChatNetworkModel();

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        this.setStatusBarMode();
        // Built here so the dialog already exists when initListeners attaches the submit listener;
        // if it were null there, the listener would be skipped silently.
        this.dialog = new EvaluateDialog((Context) this, R.style.dialog);
    }

    @Override
    public void initViews() {
        super.initViews();
        // With no extra present the default 0 is returned, which the check below treats as "no
        // post".
        this.postGid = getIntent().getLongExtra("intent_to_evaluate_wy_post_gid", 0L);
        if (this.postGid == 0L) {
            return;
        } else {
            // The recycler and adapter are set up before either request starts, so asynchronous
            // results that append to mlist always have an adapter to notify.
            this.initRecycler();
            this.loadLabelConfig();
            this.loadPostDetail();
            return;
        }
    }

    private final void initRecycler() {
        Context context = (Context) this;
        this.adapter = new WyEvaluatListAdapter(context, this.mlist);
        WyEvaluatListAdapter listAdapter = this.adapter;
        if (listAdapter != null) {
            listAdapter.setListener((WyEvaluatListAdapter.OnEvaluateClickListener) (new WyEvaluatListAdapter.OnEvaluateClickListener() {
                @Override
                public void onEvaluateClicked(Profile item) {
                    Intrinsics.checkParameterIsNotNull(item, "item");
                    WyEvaluationManagerActivity.this.selectedUser = item;
                    // The Profile age field holds the member's gender here, because
                    // buildEvaluatorList stores getGender() through setAge.
                    WyLabelsResult chosenLabels = item.getAge() > 1 ? WyEvaluationManagerActivity.this.groupLabels : WyEvaluationManagerActivity.this.singleLabels;
                    if (chosenLabels == null) {
                        return;
                    }
                    EvaluateDialog shownDialog = WyEvaluationManagerActivity.this.dialog;
                    if (shownDialog != null) {
                        // The dialog is shown first and bound with the label set and member name
                        // right after, within the same tap.
                        shownDialog.show();
                    }

                    EvaluateDialog labelDialog;
                    // Gender values above 1 take the group label set and all others take the
                    // single label set. The chosen set must already be filled by loadLabelConfig.
                    // If it is still null when a row is tapped, the tap is ignored and no dialog
                    // is shown.
                    if (item.getAge() > 1) {
                        labelDialog = WyEvaluationManagerActivity.this.dialog;
                        if (labelDialog != null) {
                            WyLabelsResult labels = WyEvaluationManagerActivity.this.groupLabels;
                            if (labels == null) {
                                Intrinsics.throwNpe();
                            }

                            String name = item.getName();
                            Intrinsics.checkExpressionValueIsNotNull(name, "item.name");
                            labelDialog.bind(labels, name);
                            return;
                        }
                    } else {
                        labelDialog = WyEvaluationManagerActivity.this.dialog;
                        if (labelDialog != null) {
                            WyLabelsResult labels = WyEvaluationManagerActivity.this.singleLabels;
                            if (labels == null) {
                                Intrinsics.throwNpe();
                            }

                            String name = item.getName();
                            Intrinsics.checkExpressionValueIsNotNull(name, "item.name");
                            labelDialog.bind(labels, name);
                            return;
                        }
                    }

                }
            }));
        }

        // Both lookups go through findViewCached, so the second one returns the cached view rather
        // than searching the layout again.
        RecyclerView recyclerView = (RecyclerView) this.findViewCached(R.id.recy);
        if (recyclerView != null) {
            recyclerView.setLayoutManager((RecyclerView.LayoutManager) (new LinearLayoutManager((Context) context)));
        }

        recyclerView = (RecyclerView) this.findViewCached(R.id.recy);
        if (recyclerView != null) {
            recyclerView.setAdapter((RecyclerView.Adapter) this.adapter);
        }

    }

    @Override
    public void initListeners() {
        super.initListeners();
        ((TextView) this.findViewCached(R.id.back)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                WyEvaluationManagerActivity.this.finish();
            }
        }));
        EvaluateDialog evaluateDialog = this.dialog;
        if (evaluateDialog != null) {
            evaluateDialog.setListener((EvaluateDialog.EvaluateListener) (new EvaluateDialog.EvaluateListener() {
                @Override
                public void onSubmit(boolean evaluated, ArrayList<String> states) {
                    Intrinsics.checkParameterIsNotNull(states, "states");
                    // A positive verdict is sent as status 0 and a negative one as 1; postEvaluate
                    // later turns status 0 back into setPositive(true).
                    if (evaluated) {
                        WyEvaluationManagerActivity.this.postEvaluate(0, states);
                    } else {
                        WyEvaluationManagerActivity.this.postEvaluate(1, states);
                    }

                    EvaluateDialog shownDialog = WyEvaluationManagerActivity.this.dialog;
                    if (shownDialog != null) {
                        // The dialog is closed right after the request is sent, without waiting
                        // for the server's answer.
                        shownDialog.cancel();
                    }

                }
            }));
        }

    }

    private final void loadLabelConfig() {
        // A single config key is requested; names.get(0) below matches each returned entry against
        // this same key.
        final ArrayList names = CollectionsKt.arrayListOf(new String[]{"wy_labels"});
        ChatPresenter.getInstance().querySysConfig((List) names, 0, (ProtoSendCallback) (new ProtoSendCallback<Pbcfg.ConfigSysQueryResponse>() {
            @Override
            public void onSucceeded(long code, Pbcfg.ConfigSysQueryResponse response) throws InvalidProtocolBufferException {
                super.onSucceeded(code, response);
                String result;
                String cfg;
                // Parsing starts only when the transport code, the payload status and a non-empty
                // config list all agree; otherwise the labels stay null.
                if (code == Constants.SUCCESS_CODE && response != null && response.getStatus() == Pbct.Errors.None && response.getCfgsCount() > 0) {
                    ArrayList list = new ArrayList();
                    list.addAll((Collection) response.getCfgsList());

                    Iterator configIterator = ((Iterable) list).iterator();

                    while (configIterator.hasNext()) {
                        Pbcfg.ConfigSys config = (Pbcfg.ConfigSys) configIterator.next();
                        Intrinsics.checkExpressionValueIsNotNull(config, "cfg");
                        if (Intrinsics.areEqual((Object) config.getName(), (Object) names.get(0))) {
                            // The config value is stored as bytes and read as UTF-8 JSON text.
                            cfg = config.getCfg().toStringUtf8();
                            result = cfg;
                            if (TextUtils.isEmpty((CharSequence) result)) {
                                // An empty value returns from the whole callback, not just this
                                // loop step, so any later matching entries are not examined.
                                return;
                            }

                            ArrayList fromJsonArray = FileUtils.fromJsonArray(cfg, WyLabelsResult.class);
                            if (fromJsonArray != null) {
                                ArrayList labelsList = fromJsonArray;
                                // Positions in the JSON array are fixed: index 0 is the single
                                // set, 1 the group set, 2 the extra set.
                                WyEvaluationManagerActivity.this.singleLabels = (WyLabelsResult) labelsList.get(0);
                                WyEvaluationManagerActivity.this.groupLabels = (WyLabelsResult) labelsList.get(1);
                                WyEvaluationManagerActivity.this.extraLabels = (WyLabelsResult) labelsList.get(2);
                            }
                        }
                    }
                }

            }

            @Override
            public void onError(int err, String msg) {
                super.onError(err, msg);
                // Transport errors are shown through the base activity's error message helper
                // using the numeric code.
                WyEvaluationManagerActivity.this.showErrorMessage((Context) WyEvaluationManagerActivity.this, err);
            }
        }));
    }

    private final void postEvaluate(final int status, final ArrayList<String> states) {
        ChatPresenter instance = ChatPresenter.getInstance();
        // The rated member comes from the last row tap, and gid from the intent's post id.
        long userId = this.selectedUser.getUserId();
        long gid = this.postGid;
        instance.wyPostEvaluate(userId, gid, status, states, (ProtoSendCallback) (new ProtoSendCallback<Pbwy.WyGradeUserResponse>() {
            @Override
            public void onSucceeded(long code, Pbwy.WyGradeUserResponse response) throws InvalidProtocolBufferException {
                super.onSucceeded(code, response);
                List<Profile> alist = null;
                if (code == Constants.SUCCESS_CODE && response != null && response.getStatus() == Pbct.Errors.None) {
                    WyEvaluationManagerActivity.this.showToast((Context) WyEvaluationManagerActivity.this, "评价成功");
                    APP app = APP.Companion.getInstance();
                    if (app != null) {
                        WyEvaluateDao<Profile> evaluateDao = app.getWyEvaluateDao();
                        if (evaluateDao != null) {
                            // After success the stored rows are re-read by the post's gid to find
                            // the one row that belongs to the rated member.
                            alist = evaluateDao.queryByGid(WyEvaluationManagerActivity.this.postInfo.getGid());
                        }
                    }

                    if (alist != null && !alist.isEmpty()) {
                        Iterator evaluateIterator = alist.iterator();
                        while (evaluateIterator.hasNext()) {
                            Profile postUser = (Profile) evaluateIterator.next();
                            Intrinsics.checkExpressionValueIsNotNull(postUser, "postUser");
                            if (postUser.getUserId() == WyEvaluationManagerActivity.this.selectedUser.getUserId()) {
                                // The stored row gets the same three changes as the shown row
                                // below: evaluated, positive when status was 0, and the chosen
                                // tags.
                                postUser.setEvaluated(true);
                                postUser.setPositive(status == 0);
                                postUser.setTags((List<String>) states);
                                APP currentApp = APP.Companion.getInstance();
                                if (currentApp != null) {
                                    WyEvaluateDao<Profile> currentDao = currentApp.getWyEvaluateDao();
                                    if (currentDao != null) {
                                        currentDao.update(postUser);
                                    }
                                }


                                // The shown list is searched separately because its Profile
                                // objects are distinct instances from the ones just read from the
                                // DAO; this pass runs only when a stored row matched.
                                int i = 0;
                                for (int size = WyEvaluationManagerActivity.this.mlist.size(); i < size; ++i) {
                                    if (((Profile) WyEvaluationManagerActivity.this.mlist.get(i)).getUserId() == WyEvaluationManagerActivity.this.selectedUser.getUserId()) {
                                        ((Profile) WyEvaluationManagerActivity.this.mlist.get(i)).setEvaluated(true);
                                        ((Profile) WyEvaluationManagerActivity.this.mlist.get(i)).setPositive(status == 0);
                                        ((Profile) WyEvaluationManagerActivity.this.mlist.get(i)).setTags((List<String>) states);
                                        WyEvaluatListAdapter listAdapter = WyEvaluationManagerActivity.this.adapter;
                                        if (listAdapter != null) {
                                            // Refreshes the list once for each matching row found
                                            // in mlist.
                                            listAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        }

                    }
                }

            }

            @Override
            public void onError(int err, String msg) {
                super.onError(err, msg);
                WyEvaluationManagerActivity.this.showErrorMessage((Context) WyEvaluationManagerActivity.this, err);
            }
        }));
    }

    private final void loadPostDetail() {
        this.networkModel.queryWoYueDetail(this.postGid, (ProtoResponseCallback) (new ProtoResponseCallback() {
            @Override
            public final void onProtoResponse(boolean result, int errorCode, GeneratedMessageV3 response) {
                // Only a successful reply with error code 0 and a payload is used; otherwise
                // postInfo stays null and the member list is never filled.
                if (result && errorCode == 0 && response != null) {
                    Pbwy.WyPostInfo wpi = ((Pbwy.WyQueryPostResponse) response).getWpi();
                    Intrinsics.checkExpressionValueIsNotNull(wpi, "(response as Pbwy.WyQueryPostResponse).wpi");
                    Pbwy.WyPostInfo posts = wpi;
                    WyEvaluationManagerActivity.this.postInfo = posts;
                    // Each member entry contributes only its uid; the list of uids becomes the
                    // request for loadMembers if the local cache is empty.
                    List<Pbwy.WyPostUidCountInviter> memsList = posts.getMemsList();
                    final ArrayList list = new ArrayList();
                    if (memsList != null && !memsList.isEmpty()) {
                        Iterator inviterIterator = memsList.iterator();

                        while (inviterIterator.hasNext()) {
                            Pbwy.WyPostUidCountInviter it = (Pbwy.WyPostUidCountInviter) inviterIterator.next();
                            Intrinsics.checkExpressionValueIsNotNull(it, "it");
                            list.add(Long.valueOf(it.getUid()));
                        }
                    }

                    // Runs even when the member list is empty; addPostUsers then shows cached
                    // rows, or does nothing because there are no ids to fetch.
                    WyEvaluationManagerActivity.this.addPostUsers(list);
                }

            }
        }));
    }

    private final void loadMembers(ArrayList<Long> memberIds) {
        this.networkModel.queryMembers((List) memberIds, (UserListCallback) (new UserListCallback() {
            @Override
            public final void onUserListLoaded(boolean result, ArrayList<Pbct.UserInfo> userArray) {
                // An empty or failed result adds nothing and does not rebuild the list.
                if (result && userArray != null && !userArray.isEmpty() && userArray.size() > 0) {
                    WyEvaluationManagerActivity.this.memberInfos.addAll((Collection) userArray);
                    WyEvaluationManagerActivity.this.buildEvaluatorList();
                }

            }
        }));
    }

    private final void buildEvaluatorList() {
        // Every entry collected in memberInfos is turned into a Profile and inserted into the
        // evaluate DAO for this post.
        Iterator memberIterator = ((Iterable) this.memberInfos).iterator();

        List evaluates;
        // The outer loop runs once: the inner loop inserts all members, the query follows, and
        // break leaves immediately.
        while (true) {
            while (memberIterator.hasNext()) {
                Pbct.UserInfo member = (Pbct.UserInfo) memberIterator.next();
                Intrinsics.checkExpressionValueIsNotNull(member, "eva");
                Pbct.UserInfo eva = member;
                DBUser userdb = null;
                APP app = APP.Companion.getInstance();
                if (app != null) {
                    UserDao<DBUser> userDao = app.getUserDao();
                    if (userDao != null) {
                        userdb = userDao.load(eva.getUid());
                    }
                }

                Profile evaluate;
                // A member already stored in the local user DAO is built from that record,
                // including its note as the signature; otherwise the fields come from the server
                // reply.
                if (userdb != null) {
                    evaluate = (new Profile()).setUserId(userdb.getUid());
                    Pbwy.WyPostInfo info = this.postInfo;
                    if (info == null) {
                        Intrinsics.throwNpe();
                    }
                    evaluate = evaluate.setGid(info.getGid());

                    evaluate = evaluate.setName(userdb.getName()).setSignature(userdb.getNote()).setAge(userdb.getGender()).setAvatar(userdb.getAvatar()).setBirthday(userdb.getBirthday());
                    Intrinsics.checkExpressionValueIsNotNull(evaluate, "Profile()\n         …Birthday(userdb.birthday)");
                    app = APP.Companion.getInstance();
                    if (app != null) {
                        WyEvaluateDao<Profile> evaluateDao = app.getWyEvaluateDao();
                        if (evaluateDao != null) {
                            evaluateDao.insert(evaluate);
                        }
                    }
                } else {
                    evaluate = (new Profile()).setUserId(eva.getUid());
                    Pbwy.WyPostInfo info = this.postInfo;
                    if (info == null) {
                        Intrinsics.throwNpe();
                    }
                    evaluate = evaluate.setGid(info.getGid());
                    evaluate = evaluate.setName(eva.getName()).setAge(eva.getGender()).setAvatar(eva.getAvatar());
                    Intrinsics.checkExpressionValueIsNotNull(evaluate, "Profile()\n         …   .setAvatar(eva.avatar)");
                    // The server reply carries birthdays as a list; only the first value is used,
                    // and with none the birthday is left unset.
                    if (eva.getBirthdayCount() > 0) {
                        Object birthday = eva.getBirthdayList().get(0);
                        Intrinsics.checkExpressionValueIsNotNull(birthday, "eva.birthdayList[0]");
                        evaluate.setBirthday(((Number) birthday).intValue());
                    }

                    APP currentApp = APP.Companion.getInstance();
                    if (currentApp != null) {
                        WyEvaluateDao<Profile> evaluateDao = currentApp.getWyEvaluateDao();
                        if (evaluateDao != null) {
                            evaluateDao.insert(evaluate);
                        }
                    }
                }
            }

            APP app = APP.Companion.getInstance();
            evaluates = null;
            if (app != null) {
                WyEvaluateDao<Profile> evaluateDao = app.getWyEvaluateDao();
                if (evaluateDao != null) {
                    Pbwy.WyPostInfo info = this.postInfo;
                    if (info == null) {
                        Intrinsics.throwNpe();
                    }
                    // The rows are read back from the DAO rather than taken from the Profiles
                    // built above, so the list shows exactly what was stored for this gid.
                    evaluates = evaluateDao.queryByGid(info.getGid());
                }
            }
            break;
        }

        List evaluates1 = evaluates;
        if (evaluates1 != null) {
            List evaluates2 = evaluates;
            Collection destination = (Collection) (new ArrayList());
            Iterator evaluateIterator = evaluates2.iterator();

            // the current user is not listed for evaluation
            while (evaluateIterator.hasNext()) {
                Object element = evaluateIterator.next();
                Profile eval = (Profile) element;
                long uid = eval.getUserId();
                Pbct.UserInfo userInfo = APP.Companion.getUserInfo();

                // As on the cached path in addPostUsers, only the current user's own row is left out.
                if (userInfo == null || uid != userInfo.getUid()) {
                    destination.add(element);
                }
            }

            evaluates = (List) destination;
            // Rows are appended to what mlist already holds; nothing here clears it first.
            this.mlist.addAll((Collection) evaluates);
            WyEvaluatListAdapter listAdapter = this.adapter;
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Prefers rows stored earlier for this post's gid; only when none exist are the member ids in
     * limit fetched from the server.
     */
    private final void addPostUsers(ArrayList<Long> limit) {
        if (this.postInfo == null) {
            return;
        }

        List alist = null;
        APP app = APP.Companion.getInstance();
        if (app != null) {
            WyEvaluateDao<Profile> evaluateDao = app.getWyEvaluateDao();
            if (evaluateDao != null) {
                Pbwy.WyPostInfo info = this.postInfo;
                if (info == null) {
                    Intrinsics.throwNpe();
                }
                alist = evaluateDao.queryByGid(info.getGid());
            }
        }

        List list = alist;
        // A null or empty query result counts as "not cached yet" and falls through to the network
        // fetch.
        if (alist != null && !alist.isEmpty()) {
            Collection destination = (Collection) (new ArrayList());
            Iterator evaluateIterator = alist.iterator();

            // the current user is not listed for evaluation
            while (evaluateIterator.hasNext()) {
                Object element = evaluateIterator.next();
                Profile it = (Profile) element;
                Intrinsics.checkExpressionValueIsNotNull(it, "it");
                long uid = it.getUserId();
                Pbct.UserInfo userInfo = APP.Companion.getUserInfo();
                // When no current user info is available, no row is skipped.
                if (userInfo != null) {
                    long currentUid = userInfo.getUid();
                    if (uid == currentUid) {
                        continue;
                    }
                }

                destination.add(element);
            }

            list = (List) destination;
            this.mlist.addAll((Collection) list);
            WyEvaluatListAdapter listAdapter = this.adapter;
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        } else {
            // With no member ids there is nothing to request, so the list simply stays empty.
            if (limit.size() > 0) {
                this.loadMembers(limit);
            }
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_evaluation_manager;
    }

    @Override
    public View findViewCached(int viewId) {
        // The map is made on first use, so looking up a view before setContentView also just
        // returns whatever findViewById gives.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(viewId);
        // A null lookup is stored as well, but since get then returns null again, the view is
        // searched for anew on the next call.
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    /**
     * Static helpers that read or replace the activity's private state or run its private steps,
     * so code holding an instance can reach them from outside the class.
     */
    public static final Profile getSelectedUser(WyEvaluationManagerActivity activity) {
        return activity.selectedUser;
    }

    /**
     * Runs postEvaluate with a caller-given status; status 0 is stored as positive after a
     * successful reply.
     */
    public static final void submitEvaluate(WyEvaluationManagerActivity activity, int status, ArrayList states) {
        activity.postEvaluate(status, states);
    }

    public static final void setGroupLabels(WyEvaluationManagerActivity activity, WyLabelsResult labels) {
        activity.groupLabels = labels;
    }

    public static final void setSelectedUser(WyEvaluationManagerActivity activity, Profile item) {
        activity.selectedUser = item;
    }

    /**
     * Runs addPostUsers, which returns without doing anything until postInfo has been set.
     */
    public static final void loadPostUsers(WyEvaluationManagerActivity activity, ArrayList limit) {
        activity.addPostUsers(limit);
    }

    /**
     * Replacing postInfo changes which gid the DAO queries and the inserted Profiles use.
     */
    public static final void setPostInfo(WyEvaluationManagerActivity activity, Pbwy.WyPostInfo item) {
        activity.postInfo = item;
    }

    public static final EvaluateDialog getDialog(WyEvaluationManagerActivity activity) {
        return activity.dialog;
    }

    public static final void setSingleLabels(WyEvaluationManagerActivity activity, WyLabelsResult labels) {
        activity.singleLabels = labels;
    }

    public static final WyLabelsResult getGroupLabels(WyEvaluationManagerActivity activity) {
        return activity.groupLabels;
    }

    public static final void setExtraLabels(WyEvaluationManagerActivity activity, WyLabelsResult item) {
        activity.extraLabels = item;
    }

    public static final WyLabelsResult getSingleLabels(WyEvaluationManagerActivity activity) {
        return activity.singleLabels;
    }

    public static final Pbwy.WyPostInfo getPostInfo(WyEvaluationManagerActivity activity) {
        return activity.postInfo;
    }

    /**
     * Returns the live list the adapter displays; changes made through it show up after the
     * adapter is notified.
     */
    public static final ArrayList getMlist(WyEvaluationManagerActivity activity) {
        return activity.mlist;
    }

    public static final WyEvaluatListAdapter getAdapter(WyEvaluationManagerActivity activity) {
        return activity.adapter;
    }

    public static final ArrayList getMemberInfos(WyEvaluationManagerActivity activity) {
        return activity.memberInfos;
    }

    /**
     * Rebuilds from every entry in memberInfos, so calling it again inserts those members into the
     * DAO again and appends the read-back rows to mlist again.
     */
    public static final void buildEvaluators(WyEvaluationManagerActivity activity) {
        activity.buildEvaluatorList();
    }
}
