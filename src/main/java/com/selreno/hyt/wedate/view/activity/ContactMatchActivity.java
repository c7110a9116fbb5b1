/*
 * Shows the device contacts whose numbers belong to registered users, and lets the user open a
 * profile or send a friend request. Once READ_CONTACTS is granted, readPhoneContacts copies device
 * numbers into the local contact store. loadPhoneContacts then reads the whole store into
 * phoneData and asks the server which numbers are registered. Server matches go to matchContacts,
 * which builds beans, updates local user and contact records and passes the beans to
 * observeContacts. observeContacts sorts them off the main thread and appends them to contactList,
 * the list the adapter shows. Typing in the search box clears that list and refills it through
 * searchPhone; clearing the box rebuilds it from the cached matches.
 */
package com.selreno.hyt.wedate.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.R;

import com.selreno.hyt.wedate.bean.ContactPhoneBean;
import com.selreno.hyt.wedate.bean.bus.AddFriendBus;
import com.selreno.hyt.wedate.dao.DBContact;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.dao.base.ContactStore;
import com.selreno.hyt.wedate.dao.base.UserDao;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.selreno.hyt.wedate.tools.CommonUtils;
import com.selreno.hyt.wedate.tools.DebugLog;
import com.selreno.hyt.wedate.tools.ContactIndexHelper;
import com.selreno.hyt.wedate.tools.SectionItem;
import com.selreno.hyt.wedate.tools.cn.StickyHeaderDecoration;
import com.selreno.hyt.wedate.view.adapter.recycler.ContactMatchRecyclerAdapter;
import com.selreno.hyt.wedate.view.custom.IndexBarView;
import com.google.protobuf.InvalidProtocolBufferException;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import kotlin.collections.CollectionsKt;
import org.greenrobot.eventbus.EventBus;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbfriend;
import www.dittor.chat.Pbuser;

/**
 * 寻找手机联系人
 */
public final class ContactMatchActivity extends BaseActivity implements View.OnClickListener, IndexBarView.OnIndexBarChangedListener {


    /**
     * Stays null until the first emitted result reaches showContacts, which builds the recycler.
     * Code that notifies the adapter checks for null first.
     */
    private ContactMatchRecyclerAdapter adapter;
    private StickyHeaderDecoration stickyHeaderDecoration;
    private LinearLayoutManager layoutManager;
    /**
     * Replaced on every observeContacts call; only the latest one is kept.
     */
    private Observable<ArrayList<SectionItem<ContactPhoneBean>>> contactObservable;
    /**
     * Holds the subscription from the most recent observeContacts call. Text changes and onDestroy
     * dispose it so no further results are appended.
     */
    private Disposable contactDisposable;
    private @NotNull
    String className = getClass().getName();

    //个人电话簿
    private final String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
    /**
     * Column positions in projection: the display name is column 0 and the number is column 1.
     */
    private final int phoneIndex = 1;
    private final int nameIndex = 0;
    /**
     * Sent with requestPermissions and compared in onRequestPermissionsResult; the two uses must
     * stay equal.
     */
    private final int permissionRequestCode = 1023;
    /**
     * Every contact held in the local store, refilled by loadPhoneContacts and reused when the
     * search box is cleared.
     */
    private @NotNull
    ArrayList<DBContact> phoneData = new ArrayList();
    /**
     * The same instance is handed to the adapter, so it is only cleared or appended to, never
     * reassigned.
     */
    private @NotNull
    ArrayList<SectionItem<ContactPhoneBean>> contactList = new ArrayList();
    /**
     * One entry per shown item, duplicates included; only distinct values reach the index bar.
     */
    private @NotNull
    List<String> indexLetters = new ArrayList<>();
    /**
     * Appended to by each successful match response and reused when the search box is emptied, so
     * no new server call is needed then.
     */
    private @NotNull
    ArrayList<Pbct.UserInfo> matchedUsers = new ArrayList();


    public ContactMatchActivity() {
        super();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_match;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        super.setStatusBarMode();
        setStatusBarMode();
        ((EditText) findViewCached(R.id.search)).clearFocus();
        @Nullable TextView view = (TextView) this.findViewCached(R.id.textView_tip);
        // Html.fromHtml renders the font tag, so the part after the comma appears in blue. Tapping
        // this text requests the permission (see initListeners).
        if (view != null) view.setText(Html.fromHtml("通讯录权限已关闭，到手机设置中<font color='#007EFA'>立即开启</font>"));
    }

    @Override
    public void initViews() {
        super.initViews();
        // Without the permission only the tip is shown and nothing loads; loading starts later
        // from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            @Nullable ConstraintLayout phoneLay = (ConstraintLayout) findViewCached(R.id.tip_lay);
            if (phoneLay != null) phoneLay.setVisibility(View.VISIBLE);
        } else this.loadPhoneContacts();


    }

    @Override
    public void initListeners() {
        super.initListeners();

        ((IndexBarView) this.findViewCached(R.id.indexBar)).setOnIndexBarChangedListener(this);
        ((TextView) this.findViewCached(R.id.back)).setOnClickListener(this);
        ((TextView) this.findViewCached(R.id.textView_tip)).setOnClickListener(v -> ActivityCompat.requestPermissions(ContactMatchActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, permissionRequestCode));

        @Nullable EditText search = (EditText) this.findViewCached(R.id.search);
        if (search != null)
            search.addTextChangedListener(new TextWatcher() {

                // Both branches first dispose the pending subscription and empty the list and
                // letters, so results from the previous load cannot be appended to the new ones.
                // Non-empty text goes to searchPhone, which shows at most one entry. Empty text
                // rebuilds from phoneData and matchedUsers.
                public void onTextChanged(@Nullable CharSequence s, int start, int before, int count) {
                    if (s != null && s.length() != 0) {

                        if (contactDisposable != null) contactDisposable.dispose();
                        contactList.clear();
                        indexLetters.clear();
                        if (adapter != null) adapter.notifyDataSetChanged();
                        searchPhone(String.valueOf(s));

                    } else {
                        if (contactDisposable != null) contactDisposable.dispose();
                        contactList.clear();
                        indexLetters.clear();
                        if (adapter != null) adapter.notifyDataSetChanged();
                        matchContacts(phoneData, matchedUsers);
                    }
                }

                public void afterTextChanged(@Nullable Editable s) {

                }

                public void beforeTextChanged(@Nullable CharSequence s, int start, int count, int after) {
                }
            });
    }


    @Override
    public void onClick(View v) {
        // Boxed so that a null view yields a null id and matches nothing.
        Integer id = v != null ? v.getId() : null;
        if (id != null && id == R.id.back) {
            ContactMatchActivity.this.finish();
        }
    }

    /**
     * Finds the first row whose index letter, as a string, equals the tapped letter, and scrolls
     * it to the top with no offset. If no row carries that letter, the list does not move.
     */
    @Override
    public void onIndexChanged(@NotNull String index) {
        for (int i = 0, size = contactList.size(); i < size; i++) {
            if (Intrinsics.areEqual(index, String.valueOf(contactList.get(i).getIndexLetter()))) {
                if (layoutManager != null) {
                    layoutManager.scrollToPositionWithOffset(i, 0);
                }
                return;
            }

        }
    }


    /**
     * Runs once, from the first showContacts call. The adapter wraps contactList directly, and the
     * sticky header decoration draws headers from that adapter.
     */
    private void setupRecycler() {
        layoutManager = new LinearLayoutManager(this);
        adapter = new ContactMatchRecyclerAdapter(this, contactList);
        stickyHeaderDecoration = new StickyHeaderDecoration(adapter);

        RecyclerView recy = (RecyclerView) findViewCached(R.id.recy);
        Intrinsics.checkExpressionValueIsNotNull(recy, "recy");
        recy.setLayoutManager(layoutManager);
        recy.setAdapter(adapter);
        recy.addItemDecoration(stickyHeaderDecoration);

        // When isSelf is true, it opens UserDetailActivity with the uid. Otherwise it sends a
        // friend request and reports the outcome with a toast.
        if (adapter != null) adapter.setListener((flag, isSelf, uid) -> {
            if (isSelf) {
                this.startActivity(new Intent(this, UserDetailActivity.class)
                        .putExtra("intent_to_user_info_ui", uid));
            } else {
                ChatPresenter.getInstance().addFriends(uid, new ProtoSendCallback<Pbfriend.FriendsApplyResponse>() {
                    @Override
                    public void onSucceeded(final long sequence, final Pbfriend.FriendsApplyResponse data) throws InvalidProtocolBufferException {
                        super.onSucceeded(sequence, data);
                        DebugLog.error(className + "==== >> addFriends successful. " + sequence);

                        // Only a response with sequence 0 and a body is acted on; any other
                        // success is logged above and produces no toast.
                        if (sequence == 0L && (data != null)) {

                            // Each friend type maps to its own toast. Only FT_Old also posts
                            // AddFriendBus with the uid on the default EventBus.
                            @NotNull Pbfriend.FriendsTypes ft = data.getFt();
                            switch (ft) {
                                case FT_Black:
                                    Toast.makeText(ContactMatchActivity.this, "已在黑名单", Toast.LENGTH_SHORT).show();
                                    break;
                                case FT_Queued:
                                    Toast.makeText(ContactMatchActivity.this, "已发送", Toast.LENGTH_SHORT).show();
                                    break;
                                case FT_New:
                                    Toast.makeText(ContactMatchActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                                    break;
                                case FT_Old:
                                    Toast.makeText(ContactMatchActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                                    EventBus.getDefault().post(new AddFriendBus(uid));
                                    break;
                                case FT_None:
                                    Toast.makeText(ContactMatchActivity.this, "申请成功", Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(final int error, final String msg) {
                        super.onError(error, msg);
                        DebugLog.error(className + "==== >> addFriends failed. " + error);
                        Toast.makeText(ContactMatchActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }


    /**
     * Device rows are written to the store first, then the whole store is read back. phoneData
     * therefore also includes numbers saved on earlier runs. A repeated number appears once
     * because the store is keyed by phone.
     */
    private void loadPhoneContacts() {
        //load local telephone names and numbers
        phoneData.clear();
        readPhoneContacts();


        APP app = APP.Companion.getInstance();
        ContactStore<DBContact> visitorDao;
        List<DBContact> tele;
        // With no app instance or no contact store, tele stays null, phoneData stays empty, and
        // the no-data message is shown below.
        if (app != null && (visitorDao = app.getVisitorDao()) != null) {
            tele = visitorDao.loadAll(DBContact.class);
        } else {
            tele = null;
        }
        if (tele != null) {
            @NotNull Collection<? extends DBContact> coll = tele;
            if (!coll.isEmpty()) {
                phoneData.addAll(coll);
            }
        }

        // Holds each stored contact's phone string in the "+86-" form written by
        // readPhoneContacts, in phoneData order.
        @NotNull ArrayList<String> names = new ArrayList<>();
        for (int i = 0, size = phoneData.size(); i < size; i++) {
            names.add(phoneData.get(i).getPhone());

        }

        // No numbers means no request is sent and the empty message is shown at once.
        if (names.size() > 0) {
            ChatPresenter.getInstance().contactPhoneMatch(names, new ProtoSendCallback<Pbuser.UserQueryInfo3Response>() {
                @Override
                public void onSucceeded(final long sequence, final Pbuser.UserQueryInfo3Response data) throws InvalidProtocolBufferException {
                    super.onSucceeded(sequence, data);
                    // A match result only rebuilds the list while the search box is empty, so a
                    // search result on screen is not replaced. The users are still kept in
                    // matchedUsers for when the box is cleared.
                    if (sequence == 0L && (data != null)) {
                        if (data.getStatus() == Pbct.Errors.None) {
                            matchedUsers.addAll(data.getUsersList());
                            EditText search = (EditText) findViewCached(R.id.search);
                            if (search == null || search.length() == 0)
                                matchContacts(phoneData, matchedUsers);
                        } else {
                            // Any status other than None is shown as a toast and nothing is added.
                            ContactMatchActivity.this.showToast(ContactMatchActivity.this, "statu:" + data.getStatus());
                        }
                    }
                }

                @Override
                public void onError(final int error, final String msg) {
                    super.onError(error, msg);
                    ContactMatchActivity.this.showErrorMessage(ContactMatchActivity.this, error);
                }
            });
        } else {
            ConstraintLayout noData = (ConstraintLayout) findViewCached(R.id.no_data);
            Intrinsics.checkExpressionValueIsNotNull(noData, "no_data");
            noData.setVisibility(View.VISIBLE);
            TextView noTextView = (TextView) findViewCached(R.id.textView_no);
            Intrinsics.checkExpressionValueIsNotNull(noTextView, "textView_no");
            noTextView.setText("未找到可添加的手机联系人");
        }
    }


    /**
     * For each local contact it scans every server user and builds one bean per exact phone match.
     * Three contacts and two users mean six comparisons. An empty rgUsers stops at the first
     * contact, leaving items empty. observeContacts still runs then, so the recycler is created
     * with no rows.
     */
    private void matchContacts(final ArrayList<DBContact> phoneData, @NotNull final ArrayList<Pbct.UserInfo> rgUsers) {

        @NotNull ArrayList<ContactPhoneBean> items = new ArrayList<>();
        for (final DBContact user : phoneData) {

            // The phone string is stored in name and the contact's display name in telName. The
            // phone string is what gets compared with the server phone.
            String name = user.getPhone();
            @NotNull String telName = user.getName();

            if (rgUsers.isEmpty()) {
                break;
            } else {
                for (final Pbct.UserInfo rgUser : rgUsers) {
                    String phone = rgUser.getPhone();
                    // Plain string equality, so the server phone must use the same "+86-" form as
                    // the stored contact.
                    if (Intrinsics.areEqual(name, phone)) {
                        @NotNull ContactPhoneBean bean = new ContactPhoneBean();
                        bean.setUid(rgUser.getUid());
                        @NotNull String avatar = rgUser.getAvatar();
                        bean.setAvatar(avatar);
                        bean.setPhoneName(telName);
                        bean.setTel(phone);
                        bean.setRegister(true);

                        APP app = APP.Companion.getInstance();
                        UserDao<DBUser> userDao;
                        DBUser dbUser;
                        if (app != null && (userDao = app.getUserDao()) != null) {
                            dbUser = userDao.load(rgUser.getUid());
                        } else {
                            dbUser = null;
                        }

                        // A known local user supplies the nickname: its note if one is set,
                        // otherwise its name. The matched phone is saved back onto that record,
                        // and its friend flag is copied to the bean.
                        if (dbUser != null) {
                            if (TextUtils.isEmpty(dbUser.getNote())) {
                                @NotNull String note = dbUser.getName();
                                bean.setNickName(note);
                            } else {
                                @NotNull String note = dbUser.getNote();
                                bean.setNickName(note);
                            }
                            dbUser.setPhone(phone);
                            APP updateApp = APP.Companion.getInstance();
                            if (updateApp != null) {
                                UserDao<DBUser> updateDao = updateApp.getUserDao();
                                if (updateDao != null) updateDao.update(dbUser);
                            }
                            boolean isFriend = dbUser.isFriend();
                            bean.setFriend(isFriend);
                        } else {
                            // A user with no local record is shown as not a friend, under the name
                            // sent by the server.
                            bean.setFriend(false);
                            @NotNull String n = rgUser.getName();
                            bean.setNickName(n);
                        }
                        DBContact phoneDB = null;
                        APP contactApp = APP.Companion.getInstance();
                        if (contactApp != null) {
                            ContactStore<DBContact> visitorDao = contactApp.getVisitorDao();
                            if (visitorDao != null) phoneDB = visitorDao.findByKey(rgUser.getPhone());
                        }
                        // Marks the stored contact as matched and keeps the user's uid in
                        // createTime. searchPhone reads both fields back: isBlocked gates the
                        // lookup and createTime supplies the uid to load.
                        if (phoneDB != null) {
                            phoneDB.setBlocked(true);
                            phoneDB.setCreateTime(rgUser.getUid());
                            APP saveApp = APP.Companion.getInstance();
                            if (saveApp != null) {
                                ContactStore<DBContact> saveDao = saveApp.getVisitorDao();
                                if (saveDao != null) saveDao.update(phoneDB);
                            }
                        }
                        long uid = rgUser.getUid();
                        @NotNull Pbct.UserInfo userInfo = APP.Companion.getUserInfo();

                        // The current account is left out of the list, but the record updates
                        // above have already run for it.
                        if (uid != userInfo.getUid()) items.add(bean);//过滤 自己
                    }
                }
            }
        }

        observeContacts(items);

        // Visibility follows the number of server matches, not the number of beans built.
        if (rgUsers.size() > 0) {
            ConstraintLayout noData = (ConstraintLayout) findViewCached(R.id.no_data);
            Intrinsics.checkExpressionValueIsNotNull(noData, "no_data");
            noData.setVisibility(View.GONE);
        } else {
            ConstraintLayout noData = (ConstraintLayout) findViewCached(R.id.no_data);
            Intrinsics.checkExpressionValueIsNotNull(noData, "no_data");
            noData.setVisibility(View.VISIBLE);
            TextView noTextView = (TextView) findViewCached(R.id.textView_no);
            Intrinsics.checkExpressionValueIsNotNull(noTextView, "textView_no");
            noTextView.setText("未找到可添加的手机联系人");
        }

    }

    /**
     * Upserts one store entry per device phone row, keyed by the normalised number.
     */
    private void readPhoneContacts() {

        //里面就是从联系人数据里面查询每个联系人，返回给cursor
        @Nullable Cursor cursor = this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);

        if (cursor != null) {
            //依次取值
            while (cursor.moveToNext()) {
                String number = cursor.getString(phoneIndex);
                //如果没有手机号就不添加
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                // The prefix is added first and then every space is removed. For example, "138
                // 0013 8000" becomes "+86-13800138000". Other separators such as hyphens are kept.
                @NotNull String tel = "+86-" + number;

                tel = tel.replace(" ", "");
                @NotNull String contactName = cursor.getString(nameIndex);

                @NotNull DBContact user = new DBContact().setPhone(tel).setName(contactName);


                APP app = APP.Companion.getInstance();
                ContactStore<DBContact> visitorDao;
                @Nullable DBContact phoneDB;
                // An existing entry only gets its name refreshed, keeping its matched flag and
                // createTime. If two device rows share a number, the name read last is the one
                // stored.
                if (app != null && (visitorDao = app.getVisitorDao()) != null) {
                    phoneDB = visitorDao.findByKey(user.getPhone());
                } else {
                    phoneDB = null;
                }
                if (phoneDB != null) {
                    phoneDB.setName(user.getName());
                    APP updateApp = APP.Companion.getInstance();
                    if (updateApp != null) {
                        ContactStore<DBContact> updateDao = updateApp.getVisitorDao();
                        if (updateDao != null) updateDao.update(phoneDB);
                    }

                } else {
                    APP saveApp = APP.Companion.getInstance();
                    if (saveApp != null) {
                        ContactStore<DBContact> saveDao = saveApp.getVisitorDao();
                        if (saveDao != null) saveDao.save(user);
                    }
                }


            }

            cursor.close();
        }
    }

    /**
     * Looks up one typed number and shows it only if matchContacts earlier marked that contact as
     * matched. Input rejected by isMobileNumber returns at once, leaving the list emptied by
     * onTextChanged.
     */
    private void searchPhone(final String phone) {
        boolean isPhone = CommonUtils.Companion.isMobileNumber(phone);
        if (!isPhone) {
            return;
        }

        @NotNull String tel = "+86-" + phone;
        @NotNull DBContact user = new DBContact().setPhone(tel);
        APP app = APP.Companion.getInstance();
        ContactStore<DBContact> visitorDao;
        DBContact findContact;
        if (app != null && (visitorDao = app.getVisitorDao()) != null) {
            findContact = visitorDao.findByKey(user.getPhone());
        } else {
            findContact = null;
        }

        // isBlocked is set only in matchContacts, and createTime then holds the matched user's
        // uid.
        if (findContact != null && findContact.isBlocked()) {
            @Nullable DBUser dbUser = null;
            APP userApp = APP.Companion.getInstance();
            if (userApp != null) {
                UserDao<DBUser> userDao = userApp.getUserDao();
                if (userDao != null) dbUser = userDao.load(findContact.getCreateTime());
            }
            @NotNull ContactPhoneBean bean = new ContactPhoneBean();
            // A locally known user is shown at once with its stored friend flag, with no network call.
            if (dbUser != null) {

                bean.setUid(dbUser.getUid());
                @NotNull String avatar = dbUser.getAvatar();
                bean.setAvatar(avatar);

                @NotNull String name = dbUser.getName();
                bean.setNickName(name);

                @NotNull String telName = findContact.getName();
                bean.setPhoneName(telName);

                @NotNull String msgTel = findContact.getPhone();
                bean.setTel(msgTel);

                bean.setRegister(true);

                bean.setFriend(dbUser.isFriend());
                ArrayList<ContactPhoneBean> list = CollectionsKt.arrayListOf(new ContactPhoneBean[]{bean});
                observeContacts(list);
            } else {
                // A final copy so the anonymous callback can read the contact's name and phone.
                final DBContact phoneDB = findContact;

                ChatPresenter.getInstance().queryUserInfo(findContact.getCreateTime(), new ProtoSendCallback<Pbuser.UserQueryInfoResponse>() {
                    @Override
                    public void onSucceeded(final long sequence, final Pbuser.UserQueryInfoResponse data) throws InvalidProtocolBufferException {
                        super.onSucceeded(sequence, data);
                        // This path succeeds only when the sequence equals Constants.sequenceA,
                        // and always shows the user as not a friend because there is no local
                        // record to read.
                        if (sequence == Constants.sequenceA && (data != null) && data.getStatus() == Pbct.Errors.None) {
                            @NotNull Pbct.UserInfo user = data.getUser();
                            bean.setUid(user.getUid());
                            @NotNull String avatar = user.getAvatar();
                            bean.setAvatar(avatar);

                            @NotNull String name = user.getName();
                            bean.setNickName(name);

                            @NotNull String telName = phoneDB.getName();
                            bean.setPhoneName(telName);

                            @NotNull String msgTel = phoneDB.getPhone();

                            bean.setTel(msgTel);

                            bean.setRegister(true);

                            bean.setFriend(false);

                            ArrayList<ContactPhoneBean> list = CollectionsKt.arrayListOf(new ContactPhoneBean[]{bean});
                            observeContacts(list);

                        } else {
                            ContactMatchActivity.this.showToast(ContactMatchActivity.this, "status:" + data.getStatus());
                        }
                    }

                    @Override
                    public void onError(final int error, final String msg) {
                        super.onError(error, msg);
                        ContactMatchActivity.this.showErrorMessage(ContactMatchActivity.this, error);
                    }
                });


            }
        }


    }


    /**
     * ContactListSource runs on the io scheduler and its result is delivered on the main thread.
     * Each call builds a new Observable whose result is appended, not substituted, so callers
     * clear contactList first when they want a fresh list.
     */
    private void observeContacts(final ArrayList<ContactPhoneBean> contacts) {
        this.contactObservable = Observable.create(new ContactListSource<>(contacts)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        Observer<ArrayList<SectionItem<ContactPhoneBean>>> b1 = new Observer<ArrayList<SectionItem<ContactPhoneBean>>>() {
            public void onComplete() {
            }

            // A conversion error is dropped and the list stays as it was.
            public void onError(@NotNull Throwable e) {

            }

            // Saved so onTextChanged and onDestroy can stop delivery of this result.
            public void onSubscribe(@NotNull Disposable d) {
                contactDisposable = d;
            }

            public void onNext(ArrayList<SectionItem<ContactPhoneBean>> value) {
                this.showContacts(value);
            }

            // Appends the sorted items. On the first result it builds the recycler, and afterwards
            // it only notifies the adapter. The index bar is refreshed in both cases.
            public void showContacts(@NotNull ArrayList<SectionItem<ContactPhoneBean>> cnPinyins) {
                Intrinsics.checkParameterIsNotNull(cnPinyins, "cnPinyins");
                contactList.addAll(cnPinyins);
                if (adapter == null) {
                    setupRecycler();
                } else {
                    if (adapter == null) {
                        Intrinsics.throwNpe();
                    }
                    adapter.notifyDataSetChanged();
                }
                buildIndexLetters(cnPinyins);
            }
        };
        if (contactObservable != null) contactObservable.subscribe(b1);
    }

    /**
     * Adds one letter per item, replacing any letter that fails matches with the default index.
     * For example, items lettered A, A and C that all pass matches give [A, A, C], and the bar
     * receives [A, C]. Letters build up across calls until onTextChanged clears them.
     */
    private void buildIndexLetters(final ArrayList<SectionItem<ContactPhoneBean>> cnPinyins) {
        for (int i = 0, i2 = cnPinyins.size(); i < i2; i++) {
            if (!ContactIndexHelper.Companion.matches(String.valueOf(cnPinyins.get(i).getIndexLetter()))) {
                this.indexLetters.add(ContactIndexHelper.Companion.getDefaultIndex());
            } else {
                this.indexLetters.add(String.valueOf(cnPinyins.get(i).getIndexLetter()));
            }
        }
        IndexBarView indexBar = (IndexBarView) this.findViewCached(R.id.indexBar);
        if (indexBar == null) Intrinsics.throwNpe();

        // distinct keeps the first occurrence of each letter in its original order.
        indexBar.setIndexs(CollectionsKt.distinct(indexLetters));
    }

    @Override
    protected void onDestroy() {
        // Disposing stops a pending result from reaching the list and views after the activity is
        // gone.
        if (contactDisposable != null) contactDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("contact", "code:" + requestCode);
        if (requestCode == permissionRequestCode) {
            // Only the first result is checked, since a single permission was requested. A denial
            // leaves the tip visible so the user can tap it again.
            if (grantResults.length != 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                ConstraintLayout phoneLay = (ConstraintLayout) findViewCached(R.id.tip_lay);
                Intrinsics.checkExpressionValueIsNotNull(phoneLay, "tip_lay");
                phoneLay.setVisibility(View.GONE);
                this.loadPhoneContacts();
            } else Toast.makeText(ContactMatchActivity.this, "读取失败,请开启权限！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks views up by id once and serves later calls from the map, which is created on first
     * use. A null lookup result is stored as null, so that id is searched again on the next call.
     */
    @Override
    public View findViewCached(int resId) {
        if (viewCache12 == null) viewCache12 = new HashMap<>();
        View view = (View) viewCache12.get(resId);
        if (view == null) {
            view = findViewById(resId);
            viewCache12.put(resId, view);
        }

        return view;

    }

    private HashMap viewCache12;
}
