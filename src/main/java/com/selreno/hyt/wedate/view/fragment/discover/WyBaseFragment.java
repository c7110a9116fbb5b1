/*
 * Shows one category of posts from a parent discover screen as a paged, pull-to-refresh list, and
 * runs the flow for applying to a post. Loading starts lazily: loadLazyData takes the filter (its
 * own or the parent's) and the category argument, builds the list, and forces a refresh that
 * reaches queryPosts. Each reply page is sorted locally by the filter's sort type and sets the
 * paging cursor lastPostId and the hasMore flag. The page is then appended to postList, the list
 * given to the adapter, while isLoading keeps refreshes from overlapping. Applying runs
 * checkApplied, then a group lookup in queryGroupThenApply, then applyToPost, which on a direct
 * join opens the group chat and offers a calendar entry.
 */
package com.selreno.hyt.wedate.view.fragment.discover;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.R;

import com.selreno.hyt.wedate.bean.AddYuejuToList;
import com.selreno.hyt.wedate.bean.WyFilterQuery;
import com.selreno.hyt.wedate.callback.GroupQueryCallback;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.selreno.hyt.wedate.tools.AppPrefs;
import com.selreno.hyt.wedate.tools.CalendarUtils;
import com.selreno.hyt.wedate.tools.DateUtil;
import com.selreno.hyt.wedate.view.activity.ChatActivity;
import com.selreno.hyt.wedate.view.activity.UserDetailActivity;
import com.selreno.hyt.wedate.view.activity.WoYuePicturePreviewActivity;
import com.selreno.hyt.wedate.view.adapter.recycler.NewListAdapter;
import com.selreno.hyt.wedate.view.custom.dialog.WoyueApplyDialog;
import com.selreno.hyt.wedate.view.custom.dialog.WyPostDetailDialog;
import com.selreno.hyt.wedate.view.custom.dialog.WyPostReportDialog;
import com.selreno.hyt.wedate.view.custom.wy.ListRefreshHeader;
import com.selreno.hyt.wedate.view.custom.wy.WyListErrorView;
import com.selreno.hyt.wedate.view.fragment.LazyLoadFragment;
import com.selreno.hyt.wedate.view.fragment.main.DiscoverFragment;
import com.selreno.hyt.wedate.view.model.ChatNetworkModel;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbgroup;
import www.dittor.chat.Pbwy;

public final class WyBaseFragment extends LazyLoadFragment {

   /**
    * Number of posts appended since the last clearPosts. refreshPosts treats a positive count as a
    * list already on screen and asks for the old posts to be replaced.
    */
   private int loadedCount;

   /**
    * Filter sent with every query, and read for the sort type and for the coordinates used in the
    * distance shown in the detail dialog. While it is null, queryPosts does nothing and the item
    * button throws.
    */
   private WyFilterQuery filterQuery;

   /**
    * True from the start of queryPosts until finishRefresh. refreshPosts skips while it is set;
    * loadMorePosts does not check it.
    */
   private boolean isLoading;
   /**
    * Set by the reply handler from the size of the last page. loadMorePosts queries only while it
    * is set, and otherwise shows the no-more footer.
    */
   private boolean hasMore;

   /**
    * Cursor passed to queryPosts on load-more and on network-error retry: a post id. Under the other
    * sort types than post time it is the last post of the last page in the server's order.
    */
   private long lastPostId;
   /**
    * Posts requested per query, also handed to the list in finishRefresh. A page of 5 or more sets
    * hasMore.
    */
   private final int pageSize = 5;

   /**
    * Posts shown so far, in page order. This same list object is handed to NewListAdapter, and
    * appendPosts and clearPosts change it in place.
    */
   private ArrayList<Pbwy.WyPostInfo> postList = new ArrayList<>();

   /**
    * listAdapter holds the post rows. lRecyclerAdapter wraps it for LRecyclerView and is the one
    * notified of changes.
    */
   private NewListAdapter listAdapter;
   private LRecyclerViewAdapter lRecyclerAdapter;

   /**
    * Parent screen: the source of a default filter in initData2 and the target of the error view's
    * tip button. It is cleared by clearDiscoverFragment.
    */
   private DiscoverFragment discoverFragment;
   /**
    * Used only by queryGroupThenApply, to fetch the group before applying.
    */
   private final ChatNetworkModel networkModel = new ChatNetworkModel();

   /**
    * Dialogs are built in initDialogs with the host activity as context. initListeners attaches
    * listeners only to those that already exist.
    */
   private WyPostReportDialog reportDialog;
   private WyPostDetailDialog detailDialog;
   private WoyueApplyDialog companionDialog;

   /**
    * Categories sent with each query: the wy_category argument, unless it equals "全部", in which
    * case the list stays empty.
    */
   private ArrayList<String> categories = new ArrayList<>();

   /**
    * Builds a new fragment rather than configuring this one. The parent is kept only in a field;
    * the category goes into the arguments under wy_category, where readCategoryArgument reads it.
    */
   public final WyBaseFragment newInstance(DiscoverFragment parent, String category) {
      Intrinsics.checkParameterIsNotNull(parent, "parent");
      Intrinsics.checkParameterIsNotNull(category, "category");
      WyBaseFragment fragment = new WyBaseFragment();
      fragment.setDiscoverFragment(parent);
      Bundle args = new Bundle();
      args.putString("wy_category", category);
      fragment.setArguments(args);
      return fragment;
   }

   /**
    * Creates the dialogs after the base setup. This needs an attached activity, since initDialogs
    * throws when getActivity is null.
    */
   @Override
   public void initView(View mainView, Bundle savedInstanceState) {
      Intrinsics.checkParameterIsNotNull(mainView, "view");
      super.initView(mainView, savedInstanceState);
      initDialogs();
   }

   public final void setDiscoverFragment(DiscoverFragment parent) {
      Intrinsics.checkParameterIsNotNull(parent, "parent");
      discoverFragment = parent;
   }

   public final WyFilterQuery getFilterQuery() {
      return filterQuery;
   }

   public final void setFilterQuery(WyFilterQuery filterBean) {
      Intrinsics.checkParameterIsNotNull(filterBean, "filterBean");
      filterQuery = filterBean;
   }

   /**
    * First data load: initData2 sets the filter and category, then builds the list, whose forced
    * refresh sends the first query.
    */
   @Override
   public void loadLazyData() {
      initData2();
   }

   /**
    * Wires the detail, companion and error-view callbacks. A dialog that is still null gets no
    * listener.
    */
   @Override
   public void initListeners() {
      super.initListeners();

      if (detailDialog != null) {
         detailDialog.setListener(new WyPostDetailDialog.PostActionListener() {

            // Opens the profile for the given uid.
            @Override
            public void onUserClick(long uid) {

               Intent intent = new Intent(getContext(), UserDetailActivity.class);
               intent.putExtra("intent_to_user_info_ui", uid);

               startActivity(intent);
            }

            @Override
            public void onImageClick(int position, ArrayList<String> pictures) {
               Intrinsics.checkParameterIsNotNull(pictures, "pics");
               previewPictures(position, pictures);
            }

            // Gender gate before applying. A post for all goes straight on; a female-only post
            // needs user gender 2, and a male-only post needs gender 1. Example: a GT_Male post
            // and user gender 2 shows a toast and sends nothing. A missing user also gets the
            // toast, and other gender types do nothing.
            @Override
            public void onApply(int position, Pbwy.WyPostInfo wpi) {
               Intrinsics.checkParameterIsNotNull(wpi, "wpi");

               if (wpi.getGender() == Pbwy.GenderTypes.GT_All) {
                  showCompanionOrJoin(wpi, position);
               } else if (wpi.getGender() == Pbwy.GenderTypes.GT_Female) {

                  Pbct.UserInfo user = APP.Companion.getUserInfo();
                  if (user != null && user.getGender() == 2) {
                     showCompanionOrJoin(wpi, position);
                  } else {
                     FragmentActivity activity = getActivity();
                     if (activity == null) {
                        Intrinsics.throwNpe();
                     }

                     showToast((Context) activity, "该局仅限女性报名");
                  }
               } else if (wpi.getGender() == Pbwy.GenderTypes.GT_Male) {

                  Pbct.UserInfo user = APP.Companion.getUserInfo();
                  if (user != null && user.getGender() == 1) {
                     showCompanionOrJoin(wpi, position);
                  } else {
                     FragmentActivity activity = getActivity();
                     if (activity == null) {
                        Intrinsics.throwNpe();
                     }

                     showToast((Context) activity, "该局仅限男性报名");
                  }
               }
            }

            // Opens the group chat for gid, with the group flag true and the gid under the
            // user-info key, then closes the detail dialog.
            @Override
            public void onEnterGroup(long gid) {
               FragmentActivity activity = getActivity();
               Intent intent = new Intent((Context) activity, ChatActivity.class);
               intent.putExtra("intent_to_chat_group", true);
               intent.putExtra("intent_to_chat_user_info", gid);
               startActivity(intent);

               WyPostDetailDialog dialog = getDetailDialog(WyBaseFragment.this);
               if (dialog != null) {
                  dialog.cancel();
               }

            }

            // Shows the report dialog, then points it at the group gid with the flag true.
            @Override
            public void onReport(long gid) {

               WyPostReportDialog dialog = getReportDialog(WyBaseFragment.this);
               if (dialog != null) {
                  dialog.show();
               }

               WyPostReportDialog targetDialog = getReportDialog(WyBaseFragment.this);
               if (targetDialog != null) {
                  targetDialog.setTarget(gid, true);
               }

            }

            // Only checks its arguments; evaluating has no action here.
            @Override
            public void onEvaluate(Pbwy.WyPostInfo mWpi, ArrayList<Pbct.UserInfo> evaluateMems) {
               Intrinsics.checkParameterIsNotNull(mWpi, "mWpi");
               Intrinsics.checkParameterIsNotNull(evaluateMems, "evaluateMems");
            }

         });
      }

      if (companionDialog != null) {
         companionDialog.setListener(new WoyueApplyDialog.ApplyListener() {

            // The companion dialog's apply runs the same check as a direct apply, with time 0.
            @Override
            public void onApply(int position, Pbwy.WyPostInfo wpi) {
               Intrinsics.checkParameterIsNotNull(wpi, "wpi");
               checkApplied(wpi, position, 0L);
            }

         });
      }

      ((WyListErrorView)this.findCachedView(R.id.errorView)).setBtnOnClickListener(new View.OnClickListener() {

         // Only the tv_tip button reacts, by asking the parent to start a post. Other ids and a
         // missing parent are ignored.
         @Override
         public final void onClick(View it) {

            Intrinsics.checkExpressionValueIsNotNull(it, "it");
            if (it.getId() == R.id.tv_tip) {
               DiscoverFragment parent = getDiscoverFragment(WyBaseFragment.this);
               if (parent != null) {
                  parent.onPostClick();
               }
            }

         }

      });

   }

   /**
    * Adds the category from the arguments. No arguments, or a null value, adds nothing.
    */
   private void readCategoryArgument() {

      Bundle args = getArguments();
      String arg = args != null ? args.getString("wy_category") : null;

      if (arg != null && !TextUtils.equals((CharSequence)arg, "全部")) {
         categories.add(arg);
      }

   }

   /**
    * A filter set through setFilterQuery is kept; only a null one is replaced by the parent's.
    * That value may itself be null, which leaves queries disabled.
    */
   private void initData2() {

      if (filterQuery == null) {
         if (discoverFragment != null) {
            DiscoverFragment parent = discoverFragment;
            filterQuery = parent != null ? parent.getFilterQuery() : null;
         }
      }

      readCategoryArgument();

      setupRecyclerView();
   }

   /**
    * Each dialog takes the host activity as its context, so a detached fragment throws here.
    */
   private void initDialogs() {

      FragmentActivity activity = getActivity();
      if (activity == null) {
         Intrinsics.throwNpe();
      }

      Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
      Context reportContext = (Context)activity;
      reportDialog = new WyPostReportDialog(reportContext);
      activity = getActivity();
      if (activity == null) {
         Intrinsics.throwNpe();
      }

      Context detailContext = (Context)activity;
      detailDialog = new WyPostDetailDialog(detailContext, R.style.dialog);
      activity = getActivity();
      if (activity == null) {
         Intrinsics.throwNpe();
      }

      Context companionContext = (Context)activity;
      companionDialog = new WoyueApplyDialog(companionContext, R.style.dialog);

   }

   /**
    * Styles the list, creates the adapters over postList, and hooks up refresh and load-more.
    * Finally it forces a refresh so the first page loads.
    */
   private void setupRecyclerView() {

      ((LRecyclerView)this.findCachedView(R.id.recy)).setHeaderViewColor(R.color.color_007EFA, R.color.color_8396ee, android.R.color.white);
      ((LRecyclerView)this.findCachedView(R.id.recy)).setFooterViewColor(R.color.color_007EFA, R.color.color_8396ee, android.R.color.white);
      ((LRecyclerView)this.findCachedView(R.id.recy)).setFooterViewHint("拼命加载中", "已全部加载完", "加载失败，请点击重试！");

      LRecyclerView recyclerView = (LRecyclerView)this.findCachedView(R.id.recy);
      FragmentActivity activity = getActivity();
      if (activity == null) {
         Intrinsics.throwNpe();
      }

      recyclerView.setRefreshHeader((new ListRefreshHeader((Context)activity)));
      activity = getActivity();
      if (activity == null) {
         Intrinsics.throwNpe();
      }

      Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
      Context adapterContext = (Context)activity;
      ArrayList<Pbwy.WyPostInfo> posts = postList;
      listAdapter = new NewListAdapter(adapterContext, posts);
      lRecyclerAdapter = new LRecyclerViewAdapter((RecyclerView.Adapter)listAdapter);
      if (listAdapter != null) {
         listAdapter.setListener(new NewListAdapter.OnPostActionListener() {

            // Opens the profile of the post's author uid.
            @Override
            public void onUserInfoClick(Pbwy.WyPostInfo item) {
               Intrinsics.checkParameterIsNotNull(item, "item");

               Intent intent = new Intent(getContext(), UserDetailActivity.class);
               intent.putExtra("intent_to_user_info_ui", item.getUid());

               startActivity(intent);
            }

            // Computes the straight-line distance from the filter's coordinates to the post's
            // location, then shows and fills the detail dialog. Both filter coordinates must be
            // set, or throwNpe fires.
            @Override
            public void onBtnClick(Pbwy.WyPostInfo item) {
               Intrinsics.checkParameterIsNotNull(item, "item");

               WyFilterQuery query = getFilterQuery(WyBaseFragment.this);
               Float coordinate;
               if (query != null) {
                  coordinate = query.getLatitude();
               } else {
                  coordinate = null;
               }

               if (coordinate == null) {
                  Intrinsics.throwNpe();
               }

               double userLatitude = (double)coordinate.floatValue();
               query = getFilterQuery(WyBaseFragment.this);
               if (query != null) {
                  coordinate = query.getLongitude();
               } else {
                  coordinate = null;
               }

               if (coordinate == null) {
                  Intrinsics.throwNpe();
               }

               double userLongitude = (double)coordinate.floatValue();

               LatLng userLatlng = new LatLng(userLatitude, userLongitude);

               double postLatitude = item.getGeom().getLatitude();
               double postLongitude = item.getGeom().getLongitude();
               LatLng postLatlng = new LatLng(postLatitude, postLongitude);
               // AMapUtils.calculateLineDistance measures between the two points, and the result
               // goes to the dialog unchanged.
               float distance = AMapUtils.calculateLineDistance(userLatlng, postLatlng);

               // The dialog is shown first; the distance and the post (group id, flag false,
               // score) are set on it afterwards.
               WyPostDetailDialog dialog = getDetailDialog(WyBaseFragment.this);
               if (dialog != null) {
                  dialog.show();
               }

               WyPostDetailDialog distanceDialog = getDetailDialog(WyBaseFragment.this);
               if (distanceDialog != null) {
                  distanceDialog.setDistance(distance);
               }

               WyPostDetailDialog postDialog = getDetailDialog(WyBaseFragment.this);
               if (postDialog != null) {
                  postDialog.setupPost(item.getGid(), false, item.getScore());
               }

            }

         });
      }

      LRecyclerView recy = (LRecyclerView)this.findCachedView(R.id.recy);
      Intrinsics.checkExpressionValueIsNotNull(recy, "recy");
      FragmentActivity layoutActivity = getActivity();
      if (layoutActivity == null) {
         Intrinsics.throwNpe();
      }

      recy.setLayoutManager((RecyclerView.LayoutManager)(new LinearLayoutManager((Context)layoutActivity)));
      recy = (LRecyclerView)this.findCachedView(R.id.recy);
      Intrinsics.checkExpressionValueIsNotNull(recy, "recy");
      recy.setAdapter((RecyclerView.Adapter)lRecyclerAdapter);
      ((LRecyclerView)this.findCachedView(R.id.recy)).setOnRefreshListener((new OnRefreshListener() {

         // Pull-to-refresh reloads from the top through refreshPosts.
         @Override
         public final void onRefresh() {
            refreshPosts();
         }

      }));
      ((LRecyclerView)this.findCachedView(R.id.recy)).setOnLoadMoreListener((new OnLoadMoreListener(){

         // Reaching the end of the list asks for the next page.
         @Override
         public final void onLoadMore() {
            loadMorePosts();
         }

      }));
      ((LRecyclerView)this.findCachedView(R.id.recy)).forceToRefresh();
   }

   /**
    * Starts over from cursor 0 unless a load is already running. With posts loaded it marks the
    * query as new, so the old posts are cleared only when a successful reply arrives. A failed
    * refresh leaves them in place.
    */
   private void refreshPosts() {
      if (isLoading) {
         return;
      }

      if (loadedCount > 0) {
         queryPosts(0, true);
      } else {
         queryPosts(0, false);
      }

   }

   /**
    * Continues from lastPostId while hasMore is set. Otherwise it sends nothing and shows the
    * no-more footer.
    */
   private void loadMorePosts() {

      if (hasMore) {
         queryPosts(lastPostId, false);
      } else {
         setNoMoreData();
      }

   }

   /**
    * Ends the spinner in both branches. With posts on screen it also installs a retry that resumes
    * from the current lastPostId as a load-more, not as a new query.
    */
   private void handleNetworkError() {

      if (postList.size() > 0) {
         finishRefresh();
         ((LRecyclerView)this.findCachedView(R.id.recy)).setOnNetWorkErrorListener((new com.github.jdsjlzx.interfaces.OnNetWorkErrorListener() {

            @Override
            public final void reload() {
               queryPosts(WyBaseFragment.this.lastPostId, false);
            }

         }));
      } else {
         finishRefresh();
      }

   }

   /**
    * Empties the shared list and the adapter, and resets loadedCount, so the next refresh is
    * treated as a first load.
    */
   private void clearPosts() {
      postList.clear();
      if (listAdapter != null) {
         listAdapter.clear();
      }

      if (lRecyclerAdapter != null) {
         lRecyclerAdapter.notifyDataSetChanged();
      }

      loadedCount = 0;
   }

   /**
    * refreshComplete(pageSize) ends the list's refresh or load-more state. Clearing isLoading here
    * lets refreshPosts run again. This runs after every reply, whether it succeeded or failed.
    */
   private void finishRefresh() {

      ((LRecyclerView)this.findCachedView(R.id.recy)).refreshComplete(pageSize);
      if (lRecyclerAdapter != null) {
         lRecyclerAdapter.notifyDataSetChanged();
      }

      isLoading = false;

   }

   /**
    * Picks the error view type from the state: 4 when posts are present, otherwise 3 after a reply
    * and 1 after a failure. Example: an empty first page gives 3, and a failed first query gives
    * 1.
    */
   private void showErrorView(boolean anyResponse) {

      if (postList.size() > 0) {
         ((WyListErrorView)this.findCachedView(R.id.errorView)).setErrorType(4);
      } else if (anyResponse) {
         ((WyListErrorView)this.findCachedView(R.id.errorView)).setErrorType(3);
      } else {
         ((WyListErrorView)this.findCachedView(R.id.errorView)).setErrorType(1);
      }

   }

   private void setNoMoreData() {
      ((LRecyclerView)this.findCachedView(R.id.recy)).setNoMore(true);
   }

   /**
    * Adds the page in its given order and counts it. Nothing is de-duplicated.
    */
   private void appendPosts(ArrayList<Pbwy.WyPostInfo> list) {
      loadedCount += list.size();

      for(Pbwy.WyPostInfo element: list) {
         postList.add(element);
      }

   }

   /**
    * Sends one page request with the categories, the filter, pageSize and the cursor. With no
    * filter it returns at once and does not even set isLoading.
    */
   private void queryPosts(long lastPostId, final boolean isNewQuery) {

      if (filterQuery == null) {
         return;
      }

      isLoading = true;

      ChatPresenter presenter = ChatPresenter.getInstance();
      presenter.queryFilterWyPosts(categories, filterQuery, pageSize, lastPostId, (ProtoSendCallback)(new ProtoSendCallback<Pbwy.WyQueryPostsResponse>() {

         @Override
         public void onSucceeded(long sequence, Pbwy.WyQueryPostsResponse response) throws InvalidProtocolBufferException {
            super.onSucceeded(sequence, response);
            // Only replies tagged Constants.sequenceA that carry a body are handled. Others fall
            // through to finishRefresh and the error view below.
            if (sequence == Constants.sequenceA && response != null) {
               Pbct.Errors status = response.getStatus();
               if (status != null) {
                  switch(status) {
                  // None is the only handled status; any other status changes no list state.
                  case None:
                     List wpiList = response.getWpiList();
                     if (wpiList != null && !((Collection)wpiList).isEmpty()) {
                        // Copied into a mutable list so it can be sorted, while wpiList keeps the
                        // server's order.
                        ArrayList list = new ArrayList();
                        list.addAll((Collection)wpiList);
                        long newLastPostId = 0L;
                        boolean hasMore = false;
                        WyFilterQuery query = getFilterQuery(WyBaseFragment.this);
                        if (query == null) {
                           Intrinsics.throwNpe();
                        }

                        // Sorting covers only this page; earlier pages in postList are not
                        // re-sorted. A null or unlisted sort type leaves the page unsorted and
                        // keeps the previous cursor and hasMore.
                        Pbwy.SortTypes sortType = query.getSortType();
                        if (sortType != null) {
                           switch(sortType) {
                              case ST_ActivityTime:

                                 if (list.size() > 1) {
                                    CollectionsKt.sortWith((List)list, (Comparator)(new ActivityTimeComparator()));
                                 }

                                 // The cursor is the last post in the server's order, not in the
                                 // sorted list. hasMore needs a full page: 5 posts sets it, and 4
                                 // clears it.
                                 newLastPostId = ((Pbwy.WyPostInfo)wpiList.get(wpiList.size() - 1)).getId();
                                 setLastPostId(WyBaseFragment.this, newLastPostId);
                                 setHasMore(WyBaseFragment.this, list.size() >= pageSize);
                                 break;
                              case ST_Distance:

                                 if (list.size() > 1) {
                                    CollectionsKt.sortWith((List)list, (Comparator)(new DistanceComparator()));
                                 }

                                 newLastPostId = ((Pbwy.WyPostInfo)wpiList.get(wpiList.size() - 1)).getId();
                                 setLastPostId(WyBaseFragment.this, newLastPostId);
                                 setHasMore(WyBaseFragment.this, list.size() >= pageSize);
                                 break;
                              case ST_PostTime:

                                 if (list.size() > 1) {
                                    CollectionsKt.sortWith((List)list, (Comparator)(new PostTimeComparator()));
                                 }

                                 // the paging cursor is the id of the older end of the batch
                                 Pbwy.WyPostInfo cursorPost;
                                 // After the descending sort, list[0] has the largest ctm. If the
                                 // first two differ, the last item is the cursor; if they tie, the
                                 // first item is. Example: ctm 300, 200, 100 picks the 100 post,
                                 // while 300, 300, 100 picks the first 300 post. A single post is
                                 // its own cursor.
                                 if (list.size() > 1) {
                                    if (((Pbwy.WyPostInfo)list.get(0)).getCtm() > ((Pbwy.WyPostInfo)list.get(1)).getCtm()) {
                                       cursorPost = (Pbwy.WyPostInfo)list.get(list.size() - 1);
                                       Intrinsics.checkExpressionValueIsNotNull(cursorPost, "postList[postList.size - 1]");
                                       newLastPostId = cursorPost.getId();
                                    } else {
                                       cursorPost = (Pbwy.WyPostInfo)list.get(0);
                                       Intrinsics.checkExpressionValueIsNotNull(cursorPost, "postList[0]");
                                       newLastPostId = cursorPost.getId();
                                    }
                                 } else {
                                    cursorPost = (Pbwy.WyPostInfo)list.get(0);
                                    Intrinsics.checkExpressionValueIsNotNull(cursorPost, "postList[0]");
                                    newLastPostId = cursorPost.getId();
                                 }

                                 setLastPostId(WyBaseFragment.this, newLastPostId);

                                 if (list.size() >= pageSize) {
                                    hasMore = true;
                                 }

                                 setHasMore(WyBaseFragment.this, hasMore);

                                 break;
                              case ST_TrustScore:

                                 if (list.size() > 1) {
                                    CollectionsKt.sortWith((List)list, (Comparator)(new TrustScoreComparator()));
                                 }

                                 // Same cursor and hasMore rule as activity time, applied after
                                 // the descending score sort.
                                 newLastPostId = ((Pbwy.WyPostInfo)wpiList.get(wpiList.size() - 1)).getId();
                                 setLastPostId(WyBaseFragment.this, newLastPostId);
                                 setHasMore(WyBaseFragment.this, list.size() >= pageSize);
                                 break;
                              default:
                                 break;
                           }
                        }

                        // Clearing waits until the new page is ready, so a refresh replaces the
                        // old posts in one step.
                        if (isNewQuery) {
                           clearPosts();
                        }

                        appendPosts(list);
                        break;
                     }

                     // Empty or null page: a new query still clears the old posts, then paging
                     // stops and the footer shows no more.
                     if (isNewQuery) {
                        clearPosts();
                     }

                     setHasMore(WyBaseFragment.this, false);
                     setNoMoreData();
                     break;
                  default:
                     break;
                  }
               }
            }

            // Runs for every reply, handled or not: ends loading and updates the error view with
            // anyResponse true.
            finishRefresh();
            showErrorView(true);
         }

         // On failure: toasts the error code if still attached, keeps any shown posts with a
         // retry, and shows the error view as no response.
         @Override
         public void onError(int errorCode, String message) {
            super.onError(errorCode, message);

            FragmentActivity activity = getActivity();
            if (activity != null) {
               showErrorToast(WyBaseFragment.this, (Context)activity, errorCode);
            }
            handleNetworkError();
            showErrorView(false);
         }

      }));
   }

   /**
    * Forces a refresh, but only once setupRecyclerView has created the adapter; before that it
    * does nothing.
    */
   public final void resetState() {
      if (listAdapter != null) {
         ((LRecyclerView)this.findCachedView(R.id.recy)).forceToRefresh();
      }

   }

   /**
    * Asks the server whether the user already applied to the post's group. A yes shows a toast; a
    * no continues to queryGroupThenApply with the same position and time. Replies with another
    * sequence or status do nothing.
    */
   private final void checkApplied(final Pbwy.WyPostInfo wpi, final int position, final long time) {
      ChatPresenter.getInstance().checkWyPostIsApplied(wpi.getGid(), (ProtoSendCallback)(new ProtoSendCallback<Pbwy.WyIsMyApplicationResponse>() {
         @Override
         public void onSucceeded(long sequence, Pbwy.WyIsMyApplicationResponse response) throws InvalidProtocolBufferException {
            super.onSucceeded(sequence, response);
            if (sequence == Constants.sequenceA && response != null && response.getStatus() == Pbct.Errors.None) {
               if (response.getYes()) {
                  FragmentActivity activity = getActivity();
                  if (activity == null) {
                     Intrinsics.throwNpe();
                  }

                  showToast((Context)activity, "已申请");
               } else {
                  queryGroupThenApply(wpi, position, time);
               }

            }
         }

         @Override
         public void onError(int errorCode, String message) {
            super.onError(errorCode, message);

            FragmentActivity activity = getActivity();
            if (activity != null) {
               showErrorToast(WyBaseFragment.this, (Context)activity, errorCode);
            }
         }

      }));
   }

   /**
    * Applies to the group gid with its name, position and time. JT_None opens the group chat,
    * announces the group on the event bus, closes the detail dialog, stores the time halves and
    * offers a calendar entry. JT_Apply shows a toast, and other join types do nothing.
    */
   private final void applyToPost(final Pbwy.WyPostInfo wpi, final String groupName, int position, long time) {

      ChatPresenter.getInstance().applyWy(wpi.getGid(),
              groupName, position, time, (ProtoSendCallback)(new ProtoSendCallback<Pbwy.WyJoinResponse>() {

         @Override
         public void onSucceeded(long sequence, Pbwy.WyJoinResponse response) throws InvalidProtocolBufferException {
            String[] permissions;
            super.onSucceeded(sequence, response);
            if (sequence == Constants.sequenceA && response != null && response.getStatus() == Pbct.Errors.None) {

               Pbct.JoinTypes joinType = response.getJt();
               if (joinType != null) {
                  Intent intent;
                  switch(joinType) {
                  case JT_None:
                     intent = new Intent((Context)getActivity(), ChatActivity.class);
                     intent.putExtra("intent_to_chat_group", true);
                     intent.putExtra("intent_to_chat_user_info", wpi.getGid());
                     startActivity(intent);

                     // Tells event-bus subscribers to add this group: add type, group name, gid,
                     // join type 0, and apply false.
                     AddYuejuToList addEvent = new AddYuejuToList();
                     addEvent.setType(AddYuejuToList.Type.add);
                     addEvent.setName(groupName);
                     addEvent.setGid(wpi.getGid());
                     addEvent.setJoinType(0);
                     addEvent.setApply(false);
                     org.greenrobot.eventbus.EventBus.getDefault().post(addEvent);
                     WyPostDetailDialog dialog = getDetailDialog(WyBaseFragment.this);
                     if (dialog != null) {
                        dialog.cancel();
                     }

                     // Stored from the post's tm before the permission request, so it does not
                     // depend on the grant.
                     saveLastPostTimes(wpi.getTm());

                     // Calendar permissions are requested at runtime; a denial goes to
                     // CalendarPermissionDeniedCallback, which only logs.
                     permissions = new String[]{"android.permission.WRITE_CALENDAR", "android.permission.READ_CALENDAR"};
                     FragmentActivity activity = getActivity();
                     if(null == activity){
                        Intrinsics.throwNpe();
                     }
                     com.yanzhenjie.permission.AndPermission.with((Context)activity).runtime().permission(new String[][]{permissions})
                             .onGranted((new com.yanzhenjie.permission.Action<List<String>>() {
                        @Override
                        public final void onAction(List<String> granted) {
                           FragmentActivity currentActivity = getActivity();
                           if (currentActivity == null) {
                              Intrinsics.throwNpe();
                           }
                           Context contextOfActivity = (Context)currentActivity;
                           // Start and end times are multiplied by 1000 for addEvent; for example,
                           // tm 60 becomes 60000.
                           CalendarUtils.addEvent(contextOfActivity, groupName, wpi.getDecription(),
                                   wpi.getCity(),1000l * wpi.getTm(),1000l * wpi.getEtm());
                        }

                     }))
                             .onDenied(CalendarPermissionDeniedCallback.INSTANCE)
                             .start();
                     return;
                  case JT_Apply:
                     FragmentActivity toastActivity = getActivity();
                     if (toastActivity == null) {
                        Intrinsics.throwNpe();
                     }

                     showToast((Context)toastActivity, "申请成功");
                     return;
                  }
               }

            } else {
               // Reached for any other sequence, a null response or a non-None status. It toasts
               // the status, but a null response throws instead.
               FragmentActivity activity = getActivity();
               if (activity == null) {
                  Intrinsics.throwNpe();
               }

               Context context = (Context)activity;
               StringBuilder builder = new java.lang.StringBuilder();
               if (response == null) {
                  Intrinsics.throwNpe();
               }

               showToast(context, builder.append("status:").append(response.getStatus()).toString());
            }
         }

         @Override
         public void onError(int errorCode, String message) {
            super.onError(errorCode, message);
            FragmentActivity activity = getActivity();
            if (activity != null) {
               showErrorToast(WyBaseFragment.this, (Context)activity, errorCode);
            }
         }

      }));

   }

   /**
    * A post with companions above zero opens the companion dialog with its free places. Otherwise
    * the apply check runs at once, passing position 1 and time 0.
    */
   private final void showCompanionOrJoin(Pbwy.WyPostInfo wpi, int position) {
      if (wpi.getCompanion() > 0) {
         WoyueApplyDialog dialog = companionDialog;
         if (dialog != null) {
            dialog.show();
         }

         WoyueApplyDialog postDialog = companionDialog;
         if (postDialog != null) {
            // the free places: nmax less the people the members already bring
            int carried = 0;
            for (Pbwy.WyPostUidCountInviter mem : wpi.getMemsList()) {
               carried += mem.getCompanion();
            }
            // Example: nmax 6 with members bringing 1 and 2 gives 3. Nothing clamps the value.
            postDialog.setPostInfo(wpi.getNmax() - carried, wpi);
         }

      } else {
         checkApplied(wpi, 1, 0L);
      }
   }

   /**
    * Looks up the group by gid, then applies using the group's name. Only a fresh result
    * (newQueried true) with status None goes on; anything else stops silently. totalFee is
    * forwarded as the time argument.
    */
   private void queryGroupThenApply(final Pbwy.WyPostInfo wpi, final int position, final long totalFee) {
      ChatNetworkModel model = networkModel;
      model.queryGroupByGid(wpi.getGid(), false, (GroupQueryCallback)(new GroupQueryCallback() {
         @Override
         public final void onGroupQueried(boolean newQueried, Pbgroup.GroupQueryInfoResponse info) {
            if (newQueried) {

               Intrinsics.checkExpressionValueIsNotNull(info, "info");

               Pbct.Errors status = info.getStatus();
               if (status != null) {
                  switch(status) {
                  case None:
                     WyBaseFragment fragment = WyBaseFragment.this;
                     Pbwy.WyPostInfo post = wpi;
                     Pbgroup.GroupInfo group = info.getGroup();
                     Intrinsics.checkExpressionValueIsNotNull(group, "info.group");

                     String name = group.getName();
                     Intrinsics.checkExpressionValueIsNotNull(name, "info.group.name");
                     fragment.applyToPost(post, name, position, totalFee);
                     break;
                  default:
                     break;
                  }

               }

            }
         }
      }));
   }

   /**
    * Stores two values derived from the post time under keys ending in the user's uid, so each
    * account keeps its own. A missing user throws.
    */
   private void saveLastPostTimes(long registerTime) {
      AppPrefs prefs = AppPrefs.INSTANCE;
      StringBuilder key = (new StringBuilder()).append("up_wy_registered_post_first_half_");
      Pbct.UserInfo user = APP.Companion.getUserInfo();
      if (user == null) {
         Intrinsics.throwNpe();
      }

      prefs.put(key.append(String.valueOf(user.getUid())).toString(), DateUtil.getFirstHalf(registerTime, 30));
      prefs = AppPrefs.INSTANCE;
      key = (new StringBuilder()).append("up_wy_registered_post_after_half_");
      user = APP.Companion.getUserInfo();
      if (user == null) {
         Intrinsics.throwNpe();
      }

      prefs.put(key.append(String.valueOf(user.getUid())).toString(), DateUtil.getAfterHalf(registerTime, 30));

   }

   /**
    * Opens the picture preview at the given index, with the list passed as a Serializable extra.
    */
   private void previewPictures(int position, ArrayList<String> pictures) {
      FragmentActivity activity = getActivity();
      if (activity == null) {
         Intrinsics.throwNpe();
      }

      Context context = (Context)activity;
      startActivity((new Intent(context, WoYuePicturePreviewActivity.class)).putExtra("intent_to_preview_images_position", position).putExtra("intent_to_woyue_picture_preview_images", (Serializable)pictures));
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
   }

   @Override
   protected int getLayoutResId() {
      return R.layout.fragment_discover_new;
   }

   /**
    * View lookups keyed by id. The cache is emptied in onDestroyView so views from a destroyed
    * layout are not reused.
    */
   private HashMap viewCache;

   /**
    * Returns the cached view or looks it up in the root. With no root it returns null and caches
    * nothing. A null lookup is stored, but the next call searches again because get returns null.
    */
   @Override
   public View findCachedView(int viewId) {
      if (viewCache == null) {
         viewCache = new HashMap();
      }

      View view = (View)viewCache.get(viewId);
      if (view == null) {
         View root = getView();
         if (root == null) {
            return null;
         }
         view = root.findViewById(viewId);
         viewCache.put(viewId, view);
      }

      return view;
   }

   @Override
   public void clearViewCache() {
      if (viewCache != null) {
         viewCache.clear();
      }
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      clearViewCache();
   }

   /**
    * The static accessors below let the anonymous listeners reach private state. Each one only
    * reads, writes or calls through on the given fragment.
    */
   public static final WyPostDetailDialog getDetailDialog(WyBaseFragment fragment) {
      return fragment.detailDialog;
   }

   public static final void previewPictures(WyBaseFragment fragment, int position, ArrayList pictures) {
      fragment.previewPictures(position, pictures);
   }

   /**
    * Written by the reply handler; the value becomes the cursor for load-more and retry.
    */
   public static final void setLastPostId(WyBaseFragment fragment, long postId) {
      fragment.lastPostId = postId;
   }

   public static final void queryPosts(WyBaseFragment fragment, long postId, boolean isNewQuery) {
      fragment.queryPosts(postId, isNewQuery);
   }

   public static final void showErrorToast(WyBaseFragment fragment, Context context, int errorCode) {
      fragment.showErrorCode(context, errorCode);
   }

   public static final void showCompanionOrJoin(WyBaseFragment fragment, Pbwy.WyPostInfo wpi, int position) {
      fragment.showCompanionOrJoin(wpi, position);
   }

   public static final void checkApplied(WyBaseFragment fragment, Pbwy.WyPostInfo wpi, int position, long time) {
      fragment.checkApplied(wpi, position, time);
   }

   public static final void applyToPost(WyBaseFragment fragment, Pbwy.WyPostInfo wpi, String groupName, int position, long time) {
      fragment.applyToPost(wpi, groupName, position, time);
   }

   /**
    * Written by the reply handler: true after a full page, false after a short or empty one.
    */
   public static final void setHasMore(WyBaseFragment fragment, boolean more) {
      fragment.hasMore = more;
   }

   public static final WyPostReportDialog getReportDialog(WyBaseFragment fragment) {
      return fragment.reportDialog;
   }

   public static final void saveLastPostTimes(WyBaseFragment fragment, long registerTime) {
      fragment.saveLastPostTimes(registerTime);
   }

   public static final void appendPosts(WyBaseFragment fragment, ArrayList list) {
      fragment.appendPosts(list);
   }

   public static final void queryGroupThenApply(WyBaseFragment fragment, Pbwy.WyPostInfo wpi, int position, long time) {
      fragment.queryGroupThenApply(wpi, position, time);
   }

   public static final void showErrorView(WyBaseFragment fragment, boolean anyResponse) {
      fragment.showErrorView(anyResponse);
   }

   public static final DiscoverFragment getDiscoverFragment(WyBaseFragment fragment) {
      return fragment.discoverFragment;
   }

   public static final WyFilterQuery getFilterQuery(WyBaseFragment fragment) {
      return fragment.filterQuery;
   }

   public static final void refreshPosts(WyBaseFragment fragment) {
      fragment.refreshPosts();
   }

   public static final void loadMorePosts(WyBaseFragment fragment) {
      fragment.loadMorePosts();
   }

   public static final long getLastPostId(WyBaseFragment fragment) {
      return fragment.lastPostId;
   }

   /**
    * Always 5, the final value of pageSize.
    */
   public static final int getPageSize(WyBaseFragment fragment) {
      return fragment.pageSize;
   }

   public static final void clearPosts(WyBaseFragment fragment) {
      fragment.clearPosts();
   }

   public static final void setNoMoreData(WyBaseFragment fragment) {
      fragment.setNoMoreData();
   }

   public static final void finishRefresh(WyBaseFragment fragment) {
      fragment.finishRefresh();
   }

   public static final void handleNetworkError(WyBaseFragment fragment) {
      fragment.handleNetworkError();
   }

   /**
    * Drops the parent reference. Afterwards initData2 takes no default filter from it, and the tip
    * button does nothing.
    */
   public final void clearDiscoverFragment() {
      this.discoverFragment = (DiscoverFragment)null;
   }
}
