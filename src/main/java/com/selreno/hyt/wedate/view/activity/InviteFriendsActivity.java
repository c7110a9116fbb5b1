/*
 * Lists the phone-book contacts the user can invite by SMS. When READ_CONTACTS is granted, at
 * startup or after the tip's permission request, the phone book is copied into the local contact
 * table. All stored numbers are then sent to the server, and matched rows are marked blocked in
 * that table. Afterwards the rows returned by loadByFlag(false) are shown. Every list shown goes
 * through loadPinyinContacts, which builds sorted sections off the main thread and then refreshes
 * the shared contactList, the adapter and the index bar. loadDisposable holds the one pending
 * load, so a newer load, a search edit or onDestroy can cancel it.
 */
package com.selreno.hyt.wedate.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.ContactPhoneBean;
import com.selreno.hyt.wedate.dao.DBContact;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.dao.base.ContactStore;
import com.selreno.hyt.wedate.dao.base.UserDao;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.selreno.hyt.wedate.tools.CommonUtils;
import com.selreno.hyt.wedate.tools.ContactIndexHelper;
import com.selreno.hyt.wedate.tools.SectionItem;
import com.selreno.hyt.wedate.tools.StickyHeaderAdapter;
import com.selreno.hyt.wedate.tools.cn.StickyHeaderDecoration;
import com.selreno.hyt.wedate.view.adapter.recycler.InviteFriendRecyclerAdapter;
import com.selreno.hyt.wedate.view.custom.IndexBarView;
import com.google.protobuf.InvalidProtocolBufferException;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbuser;

public final class InviteFriendsActivity extends BaseActivity implements View.OnClickListener	{
	/**
	 * Lazily created map from view id to view, filled by findViewCached; an id with no view is
	 * stored as null, so its lookup runs findViewById again on each call.
	 */
	private HashMap<Integer, View> viewCache;
	@Override
	public void onClick(View v)	{
		Integer contentView;
		if (v != null)	{
			contentView = Integer.valueOf(v.getId());
		}
		else	{
			contentView = null;
		}
		// Only the back button reaches this listener; the tip text and the adapter's invite
		// buttons register their own.
		if (contentView != null && contentView.intValue() == R.id.back)	{
			finish();
		}
	}
	@Override
	public void initData(Bundle savedInstanceState)	{
		super.initData(savedInstanceState);
		setStatusBarMode();
		((EditText) findViewCached(R.id.search)).clearFocus();
		TextView tipView;
		tipView = (TextView) findViewCached(R.id.textView_tip);
		if (tipView != null)	{
			// The tip says the contacts permission is off and highlights a call to enable it;
			// tapping it re-requests the permission (see initListeners).
			tipView.setText((CharSequence) Html.fromHtml("通讯录权限已关闭，到手机设置中<font color='#007EFA'>立即开启</font>"));
		}
	}
	@Override
	public void initViews()	{
		Context context;
		RecyclerView recyclerView;
		super.initViews();
		context = (Context) this;
		layoutManager = new LinearLayoutManager(context);
		// The adapter gets the same contactList instance, so later clear/addAll plus
		// notifyDataSetChanged refresh it without setting a new adapter.
		adapter = new InviteFriendRecyclerAdapter(context, contactList);
		// The decoration reads section headers from the adapter through the StickyHeaderAdapter
		// interface.
		stickyDecoration = new StickyHeaderDecoration((StickyHeaderAdapter) adapter);
		recyclerView = (RecyclerView) findViewCached(R.id.recy);
		recyclerView.setLayoutManager((RecyclerView.LayoutManager) layoutManager);
		(recyclerView = (RecyclerView) findViewCached(R.id.recy)).setAdapter((RecyclerView.Adapter) adapter);
		recyclerView.addItemDecoration((RecyclerView.ItemDecoration) stickyDecoration);
		if (adapter != null)	{
			adapter.setListener(new InviteFriendRecyclerAdapter.InviteFriendListener()	{
				@Override
				public void onInviteClick(int position, String tel)	{
					// Each invite button sends the same fixed message to its row's number.
					sendSmsInvite(tel, "我正在使用我约，一款为有共同兴趣爱好用户打造的聊天、约会交友软件。https://www.app-invite.example/share.html");
				}
			});
		}
		// A result of 0 means granted. Without it the tip layout is shown and nothing loads until
		// the user grants access through the tip.
		if (ContextCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS") != 0)	{
			ConstraintLayout tipLayout;
			tipLayout = (ConstraintLayout) findViewCached(R.id.tip_lay);
			if (tipLayout != null)	{
				tipLayout.setVisibility(View.VISIBLE);
			}
		}
		else	{
			loadRegisteredContacts();
		}
	}
	@Override
	public void initListeners()	{
		super.initListeners();
		((TextView) findViewCached(R.id.back)).setOnClickListener((View.OnClickListener) this);
		((TextView) findViewCached(R.id.textView_tip)).setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View view)	{
				// The request code 1023 is what onRequestPermissionsResult checks for.
				ActivityCompat.requestPermissions((Activity) InviteFriendsActivity.this, new String[] { "android.permission.READ_CONTACTS" }, permissionRequestCode);
			}
		});
		((EditText) findViewCached(R.id.search)).addTextChangedListener(new TextWatcher()	{
			@Override
			public void onTextChanged(CharSequence sequence, int start, int before, int count)	{
				// Cancels any pending sectioning so an earlier, slower result cannot overwrite the
				// list for the new text.
				if (loadDisposable != null)	{
					loadDisposable.dispose();
				}
				if (sequence != null && sequence.length() != 0)	{
					// The list is cleared at once, so old rows vanish even when addPhoneContact
					// finds nothing to show (not a mobile number, or not a saved unblocked
					// contact).
					contactList.clear();
					adapter.notifyDataSetChanged();
					addPhoneContact(String.valueOf(sequence));
				}
				else	{
					contactList.clear();
					adapter.notifyDataSetChanged();
					// Clearing the search restores the full list from the local table.
					loadLocalContacts();
				}
			}
			@Override
			public void afterTextChanged(Editable editable)	{
			}
			@Override
			public void beforeTextChanged(CharSequence sequence, int start, int count, int after)	{
			}
		});
	}
	public InviteFriendsActivity()	{
		super();
		contactList = new ArrayList<>();
		indexLetters = new ArrayList<>();
		// phoneColumn 1 and nameColumn, left at its default 0, index into contactProjection: 0 is
		// display_name and 1 is data1, the number on phone rows.
		phoneColumn = 1;
		contactProjection = new String[] { "display_name", "data1" };
		permissionRequestCode = 1023;
		dbContacts = new ArrayList<>();
	}
	/* Shows the saved contacts that are not registered yet. */
	private final void loadLocalContacts()	{
		List<DBContact> list;
		ContactStore<DBContact> contactStore;
		ArrayList<ContactPhoneBean> phoneContacts;
		phoneContacts = new ArrayList<>();
		APP app = APP.Companion.getInstance();
		// If the app or the DAO is missing, an empty list is still passed on, so the view ends up
		// empty rather than stale.
		if (app != null && (contactStore = app.getVisitorDao()) != null)	{
			list = contactStore.loadByFlag(false);
		}
		else	{
			list = null;
		}
		if (list != null && !((Collection) list).isEmpty())	{
			for (DBContact item : list)	{
				String name;
				name = item.getName();
				ContactPhoneBean contactBean;
				// Only the name and, below, the number come from the stored record; every other
				// field keeps the constructor's fixed value.
				contactBean = new ContactPhoneBean(0L, "", name, "", false, false, false);
				contactBean.setTel(item.getPhone());
				phoneContacts.add(contactBean);
			}
		}
		loadPinyinContacts(phoneContacts);
	}
	private ArrayList<SectionItem<ContactPhoneBean>> contactList;
	private List<String> indexLetters;
	private InviteFriendRecyclerAdapter adapter;
	private StickyHeaderDecoration stickyDecoration;
	private LinearLayoutManager layoutManager;
	/**
	 * The last pipeline built by loadPinyinContacts; it is replaced on each load.
	 */
	private Observable<ArrayList<SectionItem<ContactPhoneBean>>> contactsObservable;
	/**
	 * Subscription of the load now running, set in onSubscribe; disposed by a new load, a search
	 * edit and onDestroy.
	 */
	private Disposable loadDisposable;
	private final int phoneColumn;
	private int nameColumn;
	private final String[] contactProjection;
	private final int permissionRequestCode;
	/**
	 * Snapshot of every local contact, refilled on each loadRegisteredContacts run and read by the
	 * server callback.
	 */
	private ArrayList<DBContact> dbContacts;
	/**
	 * Syncs the phone book into the local table, snapshots every row into dbContacts and sends
	 * their numbers to the server; the callback then matches and lists them. With no stored
	 * numbers nothing is sent and the no_data view says that no phone contacts were found to add.
	 */
	private final void loadRegisteredContacts()	{
		List<DBContact> list;
		ContactStore<DBContact> contactStore;
		ArrayList<String> tels;
		int length;
		int i2;
		// Cleared first because this runs again after the permission is granted; without it the
		// rows and numbers would be duplicated.
		dbContacts.clear();
		readPhoneContacts();
		APP app = APP.Companion.getInstance();
		if (app != null && (contactStore = app.getVisitorDao()) != null)	{
			list = contactStore.loadAll(DBContact.class);
		}
		else	{
			list = null;
		}
		if (list != null)	{
			Collection<DBContact> localData;
			localData = (Collection<DBContact>) list;
			if (!localData.isEmpty())	{
				dbContacts.addAll(localData);
			}
		}
		tels = new ArrayList<>();
		length = ((Collection) dbContacts).size();
		i2 = 0;
		DBContact dbContact;
		while (i2 < length)	{
			dbContact = dbContacts.get(i2);
			tels.add(dbContact.getPhone());
			i2 = i2 + 1;
		}
		// no_data is hidden as soon as the request is sent, before any reply arrives.
		if (((Collection) tels).size() > 0)	{
			ChatPresenter.getInstance().contactPhoneMatch(tels, new ProtoSendCallback<Pbuser.UserQueryInfo3Response>()	{
				@Override
				public void onSucceeded(long code, Pbuser.UserQueryInfo3Response response) throws InvalidProtocolBufferException	{
					super.onSucceeded(code, response);
					// Both a zero transport code and a None status are needed. Any other status
					// shows a toast with the raw status; transport failures go to
					// showErrorMessage.
					if (code == 0L && response != null)	{
						if (response.getStatus() == Pbct.Errors.None)	{
							ArrayList<Pbct.UserInfo> users;
							users = new ArrayList<>();
							users.addAll((Collection) response.getUsersList());
							matchRegisteredUsers(dbContacts, users);
						}
						else	{
							InviteFriendsActivity.this.showToast((Context) InviteFriendsActivity.this, "statu:" + response.getStatus());
						}
					}
				}
				@Override
				public void onError(int code, String message)	{
					super.onError(code, message);
					InviteFriendsActivity.this.showErrorMessage((Context) InviteFriendsActivity.this, code);
				}
			});
			((ConstraintLayout) findViewCached(R.id.no_data)).setVisibility(View.GONE);
		}
		else	{
			((ConstraintLayout) findViewCached(R.id.no_data)).setVisibility(View.VISIBLE);
			((TextView) findViewCached(R.id.textView_no)).setText("未找到可添加的手机联系人");
		}
	}
	/* Marks the contacts whose phone belongs to a registered user, then shows the remaining ones. */
	private final void matchRegisteredUsers(ArrayList<DBContact> dbUsers, ArrayList<Pbct.UserInfo> rgUsers)	{
		List<DBContact> list;
		ContactPhoneBean contactPhoneBean;
		String tel;
		String telname;
		ArrayList<ContactPhoneBean> list2;
		list2 = new ArrayList<>();
		Iterator<DBContact> it;
		it = dbUsers.iterator();
		while (true)	{
			boolean hasNext = it.hasNext();
			// Reset on every pass, so after the loop it stays null unless the reload below
			// succeeds.
			list = null;
			if (!hasNext)	{
				break;
			}
			DBContact user;
			user = it.next();
			tel = user.getPhone();
			telname = user.getName();
			if (!((Collection) rgUsers).isEmpty())	{
				for (Pbct.UserInfo rgUser : rgUsers)	{
					// Exact text comparison: a local "+86-13800000000" matches only a server phone
					// with that same text.
					if (TextUtils.equals(tel, rgUser.getPhone()))	{
						contactPhoneBean = new ContactPhoneBean();
						contactPhoneBean.setUid(rgUser.getUid());
						contactPhoneBean.setAvatar(rgUser.getAvatar());
						contactPhoneBean.setNickName(rgUser.getName());
						contactPhoneBean.setPhoneName(telname);
						contactPhoneBean.setTel(tel);
						contactPhoneBean.setRegister(true);
						APP app = APP.Companion.getInstance();
						UserDao<DBUser> userDao;
						DBUser User;
						if (app != null && (userDao = app.getUserDao()) != null)	{
							User = userDao.load(Long.valueOf(rgUser.getUid()));
						}
						else	{
							User = null;
						}
						// Whether the user is already in the local user table decides the friend
						// flag.
						if (User != null)	{
							User.setPhone(tel);
							APP app1 = APP.Companion.getInstance();
							if (app1 != null)	{
								UserDao<DBUser> userDao2 = app1.getUserDao();
								if (userDao2 != null)	{
									userDao2.update(User);
								}
							}
							contactPhoneBean.setFriend(true);
						}
						else	{
							contactPhoneBean.setFriend(false);
						}
						APP app2 = APP.Companion.getInstance();
						ContactStore<DBContact> contactStore;
						DBContact visitor;
						if (app2 != null && (contactStore = app2.getVisitorDao()) != null)	{
							visitor = contactStore.findByKey(rgUser.getPhone());
						}
						else	{
							visitor = null;
						}
						if (visitor != null)	{
							// Matched contacts are flagged blocked; addPhoneContact skips blocked
							// records, so search never offers them.
							visitor.setBlocked(true);
							visitor.setCreateTime(rgUser.getUid());
							APP app3 = APP.Companion.getInstance();
							if (app3 != null)	{
								ContactStore<DBContact> contactStore2 = app3.getVisitorDao();
								if (contactStore2 != null)	{
									contactStore2.update(visitor);
								}
							}
						}
					}
				}
			}
		}
		APP app = APP.Companion.getInstance();
		if (app != null)	{
			ContactStore<DBContact> contactStore = app.getVisitorDao();
			if (contactStore != null)	{
				// Reloaded after the updates above, so it reflects the flags just written.
				list = contactStore.loadByFlag(false);
			}
		}
		if (list != null && !((Collection) list).isEmpty())	{
			for (DBContact item : list)	{
				String name2;
				name2 = item.getName();
				ContactPhoneBean contactBean2;
				contactBean2 = new ContactPhoneBean(0L, "", name2, "", false, false, false);
				contactBean2.setTel(item.getPhone());
				list2.add(contactBean2);
			}
		}
		loadPinyinContacts(list2);
	}
	/* Copies the phone book into the local contact table, updating names of known numbers. */
	private final void readPhoneContacts()	{
		Cursor cursor;
		String phone;
		String rawTel;
		String tel;
		String contactName;
		// The Phone URI yields one row per phone number, so a contact with two numbers produces
		// two rows and two local records.
		cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contactProjection, null, null, null);
		if (cursor != null)	{
			while (cursor.moveToNext())	{
				phone = cursor.getString(phoneColumn);
				rawTel = "+86-" + phone;
				// The key is "+86-" plus the number with spaces removed, e.g. "138 0000 0000"
				// becomes "+86-13800000000"; other separators are kept.
				tel = StringsKt.replace(rawTel, " ", "", false);
				if (TextUtils.isEmpty((CharSequence) phone))	{
					continue;
				}
				contactName = cursor.getString(nameColumn);
				DBContact newContact;
				newContact = new DBContact().setPhone(tel).setName(contactName);
				APP app = APP.Companion.getInstance();
				ContactStore<DBContact> contactStore;
				DBContact dbContact;
				if (app != null && (contactStore = app.getVisitorDao()) != null)	{
					// The number is the lookup key: a known number only gets its name refreshed
					// and a new one is saved, so repeated runs add no duplicates.
					dbContact = contactStore.findByKey(newContact.getPhone());
				}
				else	{
					dbContact = null;
				}
				if (dbContact != null)	{
					dbContact.setName(newContact.getName());
					APP app1 = APP.Companion.getInstance();
					if (app1 != null)	{
						ContactStore<DBContact> contactStore2 = app1.getVisitorDao();
						if (contactStore2 != null)	{
							contactStore2.update(dbContact);
						}
					}
					continue;
				}
				APP app1 = APP.Companion.getInstance();
				if (app1 != null)	{
					ContactStore<DBContact> contactStore2 = app1.getVisitorDao();
					if (contactStore2 != null)	{
						contactStore2.save(newContact);
					}
				}
			}
			cursor.close();
		}
	}
	/* Shows the searched number when it is a saved, not yet registered contact. */
	private final void addPhoneContact(String phone)	{
		if (CommonUtils.Companion.isMobileNumber((CharSequence) phone))	{
			String tel22;
			DBContact dbContact;
			DBContact existContact;
			// The typed text gets the same "+86-" prefix, so it can match keys written by
			// readPhoneContacts.
			tel22 = "+86-" + phone;
			dbContact = new DBContact().setPhone(tel22);
			APP app = APP.Companion.getInstance();
			ContactStore<DBContact> contactStore;
			if (app != null && (contactStore = app.getVisitorDao()) != null)	{
				existContact = contactStore.findByKey(dbContact.getPhone());
			}
			else	{
				existContact = null;
			}
			// Only a saved, unblocked number is shown, as a single unregistered, non-friend entry.
			if (existContact != null && !existContact.isBlocked())	{
				ContactPhoneBean tip;
				tip = new ContactPhoneBean();
				tip.setPhoneName(existContact.getName());
				tip.setTel(existContact.getPhone());
				tip.setFriend(false);
				tip.setRegister(false);
				loadPinyinContacts(CollectionsKt.arrayListOf(new ContactPhoneBean[] { tip }));
			}
		}
	}
	private final void loadPinyinContacts(ArrayList<ContactPhoneBean> list)	{
		Observer<ArrayList<SectionItem<ContactPhoneBean>>> observer;
		// Sectioning runs on the io scheduler and results come back on the main thread, so onNext
		// may touch the list and views.
		contactsObservable = Observable.create(new PinyinContactSource(list)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
		observer = new Observer<ArrayList<SectionItem<ContactPhoneBean>>>()	{
			@Override
			public void onNext(ArrayList<SectionItem<ContactPhoneBean>> cnPinyins)	{
				// Replaced in place because the adapter holds this exact list.
				contactList.clear();
				contactList.addAll((Collection) cnPinyins);
				adapter.notifyDataSetChanged();
				buildIndexBar(cnPinyins);
			}
			@Override
			public void onComplete()	{
			}
			@Override
			public void onError(Throwable e)	{
			}
			@Override
			public void onSubscribe(Disposable d)	{
				// Runs when subscribe is called, so the previous load is cancelled before this one
				// can emit.
				if (loadDisposable != null)	{
					loadDisposable.dispose();
				}
				loadDisposable = d;
			}
		};
		Observable<ArrayList<SectionItem<ContactPhoneBean>>> observable = contactsObservable;
		if (observable != null)	{
			observable.subscribe(observer);
		}
	}
	/**
	 * Builds one index entry per row, in row order, keeping duplicates: rows A, A, B give [A, A,
	 * B]. A letter that ContactIndexHelper.matches rejects becomes the default index.
	 */
	private final void buildIndexBar(ArrayList<SectionItem<ContactPhoneBean>> list)	{
		int size;
		int i;
		indexLetters.clear();
		size = ((Collection) list).size();
		i = 0;
		SectionItem<ContactPhoneBean> sectionItem;
		while (i < size)	{
			ContactIndexHelper.Companion indexHelper = ContactIndexHelper.Companion;
			sectionItem = list.get(i);
			if (!indexHelper.matches(String.valueOf(sectionItem.getIndexLetter())))	{
				indexLetters.add(ContactIndexHelper.Companion.getDefaultIndex());
			}
			else	{
				indexLetters.add(String.valueOf(list.get(i).getIndexLetter()));
			}
			i = i + 1;
		}
		((IndexBarView) findViewCached(R.id.indexBar)).setIndexs(CollectionsKt.toList((Iterable) indexLetters));
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)	{
		boolean noResults;
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		StringBuilder stringBuilder;
		stringBuilder = new StringBuilder();
		Log.d("contact", stringBuilder.append("code:").append(requestCode).toString());
		if (requestCode == permissionRequestCode)	{
			// An empty result array, as when the request is interrupted, counts as a denial.
			if (grantResults.length != 0)	{
				noResults = false;
			}
			else	{
				noResults = true;
			}
			// A granted first entry hides the tip and loads the contacts; otherwise a toast asks
			// the user to enable the permission.
			if (!noResults && grantResults[0] == 0)	{
				ConstraintLayout tipLayout;
				tipLayout = (ConstraintLayout) findViewCached(R.id.tip_lay);
				if (tipLayout != null)	{
					tipLayout.setVisibility(View.GONE);
				}
				loadRegisteredContacts();
			}
			else	{
				Toast.makeText((Context) this, "读取失败，请开启权限", Toast.LENGTH_SHORT).show();
			}
		}
	}
	private final void sendSmsInvite(String telnumber, String msg)	{
		int empty;
		// A null or empty number sends nothing.
		if (((CharSequence) telnumber) != null && ((CharSequence) telnumber).length() != 0)	{
			empty = 0;
		}
		else	{
			empty = 1;
		}
		if (empty == 0)	{
			Intent intent;
			// SENDTO with an smsto: URI opens a messaging app addressed to the number, with the
			// text prefilled through the sms_body extra.
			intent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + telnumber));
			intent.putExtra("sms_body", msg);
			startActivity(intent);
		}
	}
	@Override
	protected int getLayoutId()	{
		return R.layout.activity_invite_friends;
	}
	@Override
	protected void onDestroy()	{
		// Cancels a pending load so its onNext cannot update the destroyed activity's views.
		if (loadDisposable != null)	{
			loadDisposable.dispose();
		}
		super.onDestroy();
	}
	@Override
	public View findViewCached(int contentView)	{
		View view;
		if (viewCache == null)	{
			viewCache = new HashMap<>();
		}
		view = viewCache.get(Integer.valueOf(contentView));
		if (view == null)	{
			view = findViewById(contentView);
			viewCache.put(Integer.valueOf(contentView), view);
		}
		return view;
	}
}
