/*
 * Shows the posts the user has joined in a paged list with pull-to-refresh and load-more, and
 * sends taps on rows and dialogs to other screens. loadLazyData builds the detail and report
 * dialogs and then resetState wires the list. A refresh queries from id 0, and load-more queries
 * from lastPostId. Each accepted page adds its size to postCount, picks the next lastPostId from
 * the id-sorted page, and appends the page newest-first to postList. refreshEmptyStateView then
 * ends the loading state, redraws and toggles the empty tip. Views are found through
 * findCachedView, whose cache is dropped in onDestroyView.
 */
package com.selreno.hyt.wedate.view.fragment.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.R;

import com.selreno.hyt.wedate.bean.WyPostTotal;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.selreno.hyt.wedate.view.activity.ChatActivity;
import com.selreno.hyt.wedate.view.activity.CreateWoYueActivity;
import com.selreno.hyt.wedate.view.activity.UserDetailActivity;
import com.selreno.hyt.wedate.view.activity.WoYuePicturePreviewActivity;
import com.selreno.hyt.wedate.view.activity.WyEvaluationManagerActivity;
import com.selreno.hyt.wedate.view.adapter.recycler.MeJoinRecyclerAdapter;
import com.selreno.hyt.wedate.view.custom.dialog.WyPostDetailDialog;
import com.selreno.hyt.wedate.view.custom.dialog.WyPostReportDialog;
import com.selreno.hyt.wedate.view.custom.dialog.WyThemeDialog;
import com.selreno.hyt.wedate.view.custom.wy.ListRefreshHeader;
import com.selreno.hyt.wedate.view.fragment.LazyLoadFragment;
import com.github.jdsjlzx.interfaces.IRefreshHeader;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbwy;

/**
 * postList, postCount and lastPostId are paging state shared by the refresh listener, the
 * load-more listener and the response callback.
 */
public final class MeJoinFragment extends LazyLoadFragment {
   /**
    * Rows in display order: each page is appended below earlier pages, and the list is cleared
    * only by a pull while postCount is above 0.
    */
   private ArrayList<WyPostTotal> postList = new ArrayList<>();
   private MeJoinRecyclerAdapter adapter;
   /**
    * Running total of posts received across all pages since the last pull, which resets it to 0.
    */
   private int postCount;
   /**
    * The list is given this wrapper rather than adapter itself, so every redraw here calls
    * notifyDataSetChanged on it.
    */
   private LRecyclerViewAdapter recyclerAdapter;
   private WyPostDetailDialog postDialog;
   private WyPostReportDialog reportDialog;
   /**
    * Id sent with the next load-more query. It is 0 before the first page and after a pull, and is
    * set from each non-empty page.
    */
   private long lastPostId;
   private WyThemeDialog themeDialog;
   /**
    * Created on first use by findCachedView; maps a view id to the view found for it.
    */
   private HashMap<Integer, View> viewCache;
   /**
    * Set to 10 by the constructor and passed to refreshComplete after each response.
    */
   private final int refreshCount;
   /**
    * Page size sent with every query, set to 10 by the constructor.
    */
   private int pageLimit;


   @Override
   public void initView(View view, Bundle savedInstanceState) {
      Intrinsics.checkParameterIsNotNull(view, "view");
      super.initView(view, savedInstanceState);
      // Intrinsics.throwNpe throws if the fragment has no activity, so the theme dialog never gets
      // a null context.
      FragmentActivity activity = this.getActivity();
      if(activity == null) {
         Intrinsics.throwNpe();
      }

      Context context = (Context)activity;
      this.themeDialog = new WyThemeDialog(context);
   }

   @Override
   public void loadLazyData() {
      FragmentActivity activity = this.getActivity();
      if(activity == null) {
         Intrinsics.throwNpe();
      }

      Context activityContext = (Context)activity;
      // postDialog only exists after this runs. initListeners attaches its listener only if the
      // field is already set at that point.
      this.postDialog = new WyPostDetailDialog(activityContext, R.style.dialog);
      Context context = this.getContext();
      if(context == null) {
         Intrinsics.throwNpe();
      }

      Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
      this.reportDialog = new WyPostReportDialog(context);
      // Runs last because the row listeners it installs use postDialog, created just above.
      this.resetState();
   }

   private final void resetState() {
      ((LRecyclerView)this.findCachedView(R.id.me_woyue_recy)).setHeaderViewColor(R.color.color_007EFA, R.color.color_8396ee, android.R.color.white);
      ((LRecyclerView)this.findCachedView(R.id.me_woyue_recy)).setFooterViewColor(R.color.color_007EFA, R.color.color_8396ee, android.R.color.white);
      ((LRecyclerView)this.findCachedView(R.id.me_woyue_recy)).setFooterViewHint("拼命加载中", "没有更多的数据", "网络不给力啊，点击再试一次吧");
      // Each getActivity result is checked again, because the fragment can lose its activity
      // between calls.
      FragmentActivity activity = this.getActivity();
      if(activity == null) {
         Intrinsics.throwNpe();
      }

      Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
      Context context = (Context)activity;
      ArrayList<WyPostTotal> posts = this.postList;
      // The adapter receives postList. The response callback appends to that field and then
      // notifies recyclerAdapter.
      this.adapter = new MeJoinRecyclerAdapter(context, posts);
      LRecyclerView recyclerView = (LRecyclerView)this.findCachedView(R.id.me_woyue_recy);
      activity = this.getActivity();
      if(activity == null) {
         Intrinsics.throwNpe();
      }

      context = (Context)activity;
      recyclerView.setRefreshHeader((IRefreshHeader)(new ListRefreshHeader(context)));
      MeJoinRecyclerAdapter joinAdapter = this.adapter;
      if(joinAdapter != null) {
         joinAdapter.setListener((MeJoinRecyclerAdapter.MeJoinListener)(new MeJoinRecyclerAdapter.MeJoinListener() {
            @Override
            public void onItemEvaluated(WyPostTotal item) {
               Intrinsics.checkParameterIsNotNull(item, "item");
               FragmentActivity activity = MeJoinFragment.this.getActivity();
               if(activity == null) {
                  Intrinsics.throwNpe();
               }

               Context context = (Context)activity;
               Intent intent = new Intent(context, WyEvaluationManagerActivity.class);
               Pbwy.WyPostInfo postInfo = item.getPostInfo();
               if(postInfo == null) {
                  Intrinsics.throwNpe();
               }

               // A row whose WyPostTotal has no post info throws before the evaluation screen
               // starts; otherwise the screen is keyed by the post's gid.
               MeJoinFragment.this.startActivity(intent.putExtra("intent_to_evaluate_wy_post_gid", postInfo.getGid()));
            }

            @Override
            public void onItemScored(WyPostTotal item) {
               Intrinsics.checkParameterIsNotNull(item, "item");
               WyPostDetailDialog dialog = MeJoinFragment.this.postDialog;
               if(dialog != null) {
                  dialog.show();
               }

               dialog = MeJoinFragment.this.postDialog;
               if(dialog != null) {
                  Pbwy.WyPostInfo postInfo = item.getPostInfo();
                  if(postInfo == null) {
                     Intrinsics.throwNpe();
                  }

                  // The dialog is shown first and filled afterwards.
                  dialog.setupPost(postInfo.getGid(), false, postInfo.getScore());
               }

            }
         }));
      }

      // Wrapping must happen after setListener above, so the wrapped adapter already carries the
      // row listener.
      this.recyclerAdapter = new LRecyclerViewAdapter((RecyclerView.Adapter)this.adapter);
      LRecyclerView listView = (LRecyclerView)this.findCachedView(R.id.me_woyue_recy);
      Intrinsics.checkExpressionValueIsNotNull(listView, "me_woyue_recy");
      Context layoutContext = (Context)this.getActivity();
      listView.setLayoutManager((RecyclerView.LayoutManager)(new LinearLayoutManager(layoutContext)));
      listView = (LRecyclerView)this.findCachedView(R.id.me_woyue_recy);
      Intrinsics.checkExpressionValueIsNotNull(listView, "me_woyue_recy");
      listView.setAdapter((RecyclerView.Adapter)this.recyclerAdapter);
      ((LRecyclerView)this.findCachedView(R.id.me_woyue_recy)).setOnRefreshListener((OnRefreshListener)(new OnRefreshListener() {
         @Override
         public final void onRefresh() {
            // The empty tip stays hidden while loading; refreshEmptyStateView decides its
            // visibility again after the response.
            ConstraintLayout tipLayout = (ConstraintLayout)MeJoinFragment.this.findCachedView(R.id.tip_lay);
            Intrinsics.checkExpressionValueIsNotNull(tipLayout, "tip_lay");
            tipLayout.setVisibility(View.GONE);
            // Once any post has arrived, a pull clears the loaded posts and paging state, redraws,
            // and queries again from id 0, as it does while nothing has been loaded.
            if(MeJoinFragment.this.postCount > 0) {
               MeJoinFragment.this.postList.clear();
               MeJoinFragment.this.postCount = 0;
               MeJoinFragment.this.lastPostId = 0L;
               ((LRecyclerView)MeJoinFragment.this.findCachedView(R.id.me_woyue_recy)).setNoMore(false);
               // recyclerAdapter is set earlier in resetState, so this check only fails if a
               // refresh fires before setup.
               LRecyclerViewAdapter wrapperAdapter = MeJoinFragment.this.recyclerAdapter;
               if(wrapperAdapter == null) {
                  Intrinsics.throwNpe();
               }

               wrapperAdapter.notifyDataSetChanged();
            }
            // With postCount 0 nothing is reset, so a no-more state set by an earlier empty page
            // stays in effect while querying from 0.
            MeJoinFragment.this.requestJoinedPosts(0L);

         }
      }));
      ((LRecyclerView)this.findCachedView(R.id.me_woyue_recy)).setOnLoadMoreListener((OnLoadMoreListener)(new OnLoadMoreListener() {
         @Override
         public final void onLoadMore() {
            // Continues from the id picked from the previous page. Before any page this is 0, the
            // same start a refresh uses.
            MeJoinFragment.this.requestJoinedPosts(MeJoinFragment.this.lastPostId);
         }
      }));
      ((LRecyclerView)this.findCachedView(R.id.me_woyue_recy)).forceToRefresh();
      // The second half of the tip is shown in the list's blue. Tapping the tip opens the theme
      // dialog that initListeners sets up.
      TextView tipView = (TextView)this.findCachedView(R.id.textView_tip);
      Intrinsics.checkExpressionValueIsNotNull(tipView, "textView_tip");
      tipView.setText((CharSequence)Html.fromHtml("暂无任何约局信息，<font color=\'#007EFA\'>发布约局</font>"));
   }

   /**
    * The listeners for the detail and theme dialogs are set only on dialogs that already exist
    * when this runs.
    */
   @Override
   public void initListeners() {
      ((TextView)this.findCachedView(R.id.textView_tip)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            WyThemeDialog dialog = MeJoinFragment.this.themeDialog;
            if(dialog != null) {
               dialog.show();
            }

         }
      }));
      // Stays null until loadLazyData runs, and in that case no detail listener is attached.
      WyPostDetailDialog detailDialog = this.postDialog;
      if(detailDialog != null) {
         detailDialog.setListener((WyPostDetailDialog.PostActionListener)(new WyPostDetailDialog.PostActionListener() {
            @Override
            public void onUserClick(long uid) {
               Intent intent = new Intent(MeJoinFragment.this.getContext(), UserDetailActivity.class);
               intent.putExtra("intent_to_user_info_ui", uid);
               MeJoinFragment.this.startActivity(intent);
            }

            @Override
            public void onImageClick(int position, ArrayList<String> pics) {
               Intrinsics.checkParameterIsNotNull(pics, "pics");
               MeJoinFragment fragment = MeJoinFragment.this;
               FragmentActivity activity = MeJoinFragment.this.getActivity();
               if(activity == null) {
                  Intrinsics.throwNpe();
               }

               Context context = (Context)activity;
               // The tapped index and the whole picture list go together. The list travels as a
               // Serializable extra, which ArrayList satisfies.
               fragment.startActivity((new Intent(context, WoYuePicturePreviewActivity.class)).putExtra("intent_to_preview_images_position", position).putExtra("intent_to_woyue_picture_preview_images", (Serializable)pics));
            }

            @Override
            public void onEnterGroup(long uid) {
               // Opens a group chat for uid and then cancels the detail dialog.
               MeJoinFragment.this.startActivity((new Intent((Context)MeJoinFragment.this.getActivity(), ChatActivity.class)).putExtra("intent_to_chat_group", true).putExtra("intent_to_chat_user_info", uid));
               WyPostDetailDialog dialog = MeJoinFragment.this.postDialog;
               if(dialog != null) {
                  dialog.cancel();
               }

            }

            @Override
            public void onReport(long uid) {
               // The report dialog is shown before setTarget receives uid, the same show-then-fill
               // order used for the detail dialog.
               WyPostReportDialog dialog = MeJoinFragment.this.reportDialog;
               if(dialog != null) {
                  dialog.show();
               }

               dialog = MeJoinFragment.this.reportDialog;
               if(dialog != null) {
                  dialog.setTarget(uid, true);
               }

            }

            @Override
            public void onEvaluate(Pbwy.WyPostInfo mWpi, ArrayList<Pbct.UserInfo> evaluateMems) {
               Intrinsics.checkParameterIsNotNull(mWpi, "mWpi");
               Intrinsics.checkParameterIsNotNull(evaluateMems, "evaluateMems");
               MeJoinFragment fragment = MeJoinFragment.this;
               FragmentActivity activity = MeJoinFragment.this.getActivity();
               if(activity == null) {
                  Intrinsics.throwNpe();
               }

               Context context = (Context)activity;
               // Opens the same evaluation screen as a row's evaluate action, keyed by gid, and
               // then cancels the detail dialog.
               fragment.startActivity(new Intent(context, WyEvaluationManagerActivity.class).putExtra("intent_to_evaluate_wy_post_gid", mWpi.getGid()));
               WyPostDetailDialog dialog = MeJoinFragment.this.postDialog;
               if(dialog != null) {
                  dialog.cancel();
               }

            }

            @Override
            public void onApply(int position, Pbwy.WyPostInfo wpi) {
               Intrinsics.checkParameterIsNotNull(wpi, "wpi");
            }
         }));
      }

      ((TextView)this.findCachedView(R.id.btn_afresh)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            ((LRecyclerView)MeJoinFragment.this.findCachedView(R.id.me_woyue_recy)).forceToRefresh();
            // The retry button hides itself after asking the list to refresh again.
            TextView retryButton = (TextView)MeJoinFragment.this.findCachedView(R.id.btn_afresh);
            Intrinsics.checkExpressionValueIsNotNull(retryButton, "btn_afresh");
            retryButton.setVisibility(View.GONE);
         }
      }));
      WyThemeDialog dialog = this.themeDialog;
      if(dialog != null) {
         dialog.setListener((WyThemeDialog.ThemeListener)(new WyThemeDialog.ThemeListener() {
            @Override
            public void onThemeSelected(String str) {
               Intrinsics.checkParameterIsNotNull(str, "str");
               // The chosen theme string goes to the create screen, and the theme dialog is
               // dismissed after that screen is started.
               MeJoinFragment.this.startActivity((new Intent((Context)MeJoinFragment.this.getActivity(), CreateWoYueActivity.class)).putExtra("intent_to_create_wy_post_theme", str));
               WyThemeDialog themeDialog = MeJoinFragment.this.themeDialog;
               if(themeDialog != null) {
                  themeDialog.dismiss();
               }

            }
         }));
      }

   }

   /**
    * Asks the ChatPresenter singleton for one page starting at pid, of pageLimit size, with 0 as
    * the third argument. The callback updates postList, postCount, lastPostId and the no-more
    * state. Each path that does not throw ends in refreshEmptyStateView.
    */
   private final void requestJoinedPosts(long pid) {
      ChatPresenter.getInstance().queryMyJoinWyPosts(pid, this.pageLimit, 0, new ProtoSendCallback<Pbwy.WyMyJoinPostsResponse>() {
         @Override
         public void onSucceeded(long sequence, Pbwy.WyMyJoinPostsResponse response) throws InvalidProtocolBufferException {
            super.onSucceeded(sequence, response);
            // A response is applied only when it carries Constants.requestSequence and status
            // None. Any other response goes to the toast branch, including one with status None
            // but a different sequence.
            if(sequence == Constants.requestSequence && response != null && response.getStatus() == Pbct.Errors.None) {
               // An empty page puts the footer in its no-more state. Only a pull while postCount
               // is above 0 turns that state off.
               if(response.getWpiCount() > 0) {
                  // For example, pages of 10 and then 3 take postCount from 0 to 10 to 13.
                  MeJoinFragment.this.postCount += response.getWpiCount();
                  // The ids are copied into a mutable ArrayList so they can be sorted in place.
                  ArrayList<Pbwy.WyPostInfo> posts = new ArrayList<>();
                  posts.addAll(response.getWpiList());
                  // sortList and posts are the same object, so both sorts below reorder posts.
                  List<Pbwy.WyPostInfo> sortList = posts;
                  // sort by id so the id the next page starts from can be picked
                  if(sortList.size() > 1) {
                     CollectionsKt.sortWith(sortList, (Comparator)(new PostIdComparator()));
                  }

                  Pbwy.WyPostInfo post;
                  MeJoinFragment fragment;
                  pickLastId: {
                     // After the ascending sort, posts[0] holds the smallest id and becomes
                     // lastPostId when it is below posts[1]. For example, ids 7, 3, 5 sort to 3,
                     // 5, 7, giving 3.
                     if(posts.size() > 1) {
                        Object item = posts.get(0);
                        Intrinsics.checkExpressionValueIsNotNull(item, "posts[0]");
                        post = (Pbwy.WyPostInfo)item;
                        long firstId = (long)post.getId();
                        item = posts.get(1);
                        Intrinsics.checkExpressionValueIsNotNull(item, "posts[1]");
                        post = (Pbwy.WyPostInfo)item;
                        if(firstId < (long)post.getId()) {
                           fragment = MeJoinFragment.this;
                           item = posts.get(0);
                           Intrinsics.checkExpressionValueIsNotNull(item, "posts[0]");
                           post = (Pbwy.WyPostInfo)item;
                           fragment.lastPostId = (long)post.getId();
                           break pickLastId;
                        }
                     }

                     // Used when there is a single post or the first two ids are equal. A lone id
                     // 9 gives 9, and ids 4, 4 give the last one, 4.
                     fragment = MeJoinFragment.this;
                     post = posts.get(posts.size() - 1);
                     Intrinsics.checkExpressionValueIsNotNull(post, "posts[posts.size-1]");
                     fragment.lastPostId = (long)post.getId();
                  }

                  // newest posts first
                  if(sortList.size() > 1) {
                     CollectionsKt.sortWith(sortList, (Comparator)(new PostCtmComparator()));
                  }

                  // Each page is sorted on its own before being appended, so creation-time order
                  // holds within a page only.
                  for(Pbwy.WyPostInfo info : posts) {
                     WyPostTotal total = new WyPostTotal(info, null);
                     MeJoinFragment.this.postList.add(total);
                  }
               } else {
                  ((LRecyclerView)MeJoinFragment.this.findCachedView(R.id.me_woyue_recy)).setNoMore(true);
               }

               // Runs for both empty and non-empty pages, so refreshComplete ends the loading
               // state either way.
               MeJoinFragment.this.refreshEmptyStateView();
            } else {
               MeJoinFragment fragment = MeJoinFragment.this;
               // A detached fragment or a null response throws here, before the toast and before
               // refreshEmptyStateView.
               FragmentActivity activity = MeJoinFragment.this.getActivity();
               if(activity == null) {
                  Intrinsics.throwNpe();
               }

               Context context = (Context)activity;
               // The toast reads "status:" followed by the status value.
               StringBuilder builder = (new StringBuilder()).append("status:");
               if(response == null) {
                  Intrinsics.throwNpe();
               }

               Pbct.Errors status = response.getStatus();
               // A null response here is routed to Intrinsics.throwNpe() before the status is read.
               fragment.showToast(context, builder.append(status).toString());
               MeJoinFragment.this.refreshEmptyStateView();
            }

         }

         @Override
         public void onError(int code, String msg) {
            super.onError(code, msg);
            MeJoinFragment fragment = MeJoinFragment.this;
            FragmentActivity activity = MeJoinFragment.this.getActivity();
            // Unlike onSucceeded, a detached fragment here skips the message instead of throwing,
            // and the list is still completed.
            if(activity != null) {
               fragment.showErrorCode((Context)activity, code);
            }
            MeJoinFragment.this.refreshEmptyStateView();
         }
      });
   }

   /**
    * Passes refreshCount to the list, redraws, and shows the empty tip only while postCount is 0.
    */
   private final void refreshEmptyStateView() {
      ((LRecyclerView)this.findCachedView(R.id.me_woyue_recy)).refreshComplete(this.refreshCount);
      // recyclerAdapter is created in resetState. If it is still null, this throws through
      // Intrinsics.throwNpe.
      LRecyclerViewAdapter wrapperAdapter = this.recyclerAdapter;
      if(wrapperAdapter == null) {
         Intrinsics.throwNpe();
      }

      wrapperAdapter.notifyDataSetChanged();
      ConstraintLayout tipLayout;
      if(this.postCount > 0) {
         tipLayout = (ConstraintLayout)this.findCachedView(R.id.tip_lay);
         Intrinsics.checkExpressionValueIsNotNull(tipLayout, "tip_lay");
         tipLayout.setVisibility(View.GONE);
      } else {
         tipLayout = (ConstraintLayout)this.findCachedView(R.id.tip_lay);
         Intrinsics.checkExpressionValueIsNotNull(tipLayout, "tip_lay");
         tipLayout.setVisibility(View.VISIBLE);
      }

   }

   @Override
   protected int getLayoutResId() {
      return R.layout.fragment_me_join;
   }

   /**
    * Checks viewCache first, then the current root view, and stores what it finds. Returns null
    * without caching when there is no root view. A null from findViewById is stored as well, but
    * it reads the same as a miss, so the lookup simply runs again next time.
    */
   @Override
   public View findCachedView(int id) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap<>();
      }

      HashMap<Integer, View> cache = this.viewCache;
      View view = (View)cache.get(Integer.valueOf(id));
      if(view == null) {
         View root = this.getView();
         if(root == null) {
            return (View)null;
         }

         view = root.findViewById(id);
         cache.put(Integer.valueOf(id), view);
         return (View)view;
      } else {
         return (View)view;
      }
   }

   @Override
   public void clearViewCache() {
      if(this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Cached views belong to the destroyed hierarchy. Clearing makes the next findCachedView
      // search the new root view.
      this.clearViewCache();
   }

   /**
    * Both values are 10, so each query asks for as many posts as refreshComplete is told.
    */
   public MeJoinFragment() {
      this.refreshCount = 10;
      this.pageLimit = 10;
   }
}
