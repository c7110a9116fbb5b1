/*
 * Shows MeDynamicBean entries in a pull-to-refresh LRecyclerView whose setup waits for both view
 * creation and visibility. initView styles the list and marks the view ready; initRecyclerView
 * then builds the item adapter, its LRecyclerViewAdapter wrapper and the listeners, and forces a
 * refresh. The refresh listener calls loadDynamics while loadedCount is 0 and otherwise just ends
 * the refresh. loadDynamics clears the adapter and, after a 3000 ms delay, stores five entries,
 * updates loadedCount and both adapters, and completes the refresh.
 */
package com.selreno.hyt.wedate.view.fragment.dynamic;

import kotlin.collections.CollectionsKt;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.MeDynamicBean;
import com.selreno.hyt.wedate.view.adapter.recycler.JoinDynamicRecyclerAdapter;
import com.selreno.hyt.wedate.view.fragment.BaseFragment;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public final class JoinDynamicFragment extends BaseFragment {
  /**
   * Backing list handed to the item adapter at setup; loadDynamics swaps in a new list instead of
   * adding to this one.
   */
  private ArrayList<MeDynamicBean> dynamics = new ArrayList<>();
  private LRecyclerView recyclerView;
  /**
   * Passed to refreshComplete when a refresh finds data already loaded.
   */
  private final int pageSize = 4;
  private JoinDynamicRecyclerAdapter dynamicAdapter;
  private LRecyclerViewAdapter wrapperAdapter;
  /**
   * Stays 0 until the delayed load finishes, then holds the loaded size, for example 5; onRefresh
   * reloads only while it is 0.
   */
  private int loadedCount;
  private HashMap viewCache;
  /**
   * viewReady and userVisible gate initRecyclerView; both are reset to false once setup has run.
   */
  private boolean viewReady;
  private boolean userVisible;

  /**
   * These static accessors give the anonymous listeners and runnable below access to private state
   * through JoinDynamicFragment.this.
   */
  public static final int getLoadedCount(JoinDynamicFragment fragment) {
    return fragment.loadedCount;
  }

  public static final void setLoadedCount(JoinDynamicFragment fragment, int count) {
    fragment.loadedCount = count;
  }

  public static final void setDynamics(JoinDynamicFragment fragment, ArrayList list) {
    fragment.dynamics = list;
  }

  public static final LRecyclerView getRecyclerView(JoinDynamicFragment fragment) {
    return fragment.recyclerView;
  }

  public static final int getPageSize(JoinDynamicFragment fragment) {
    return fragment.pageSize;
  }

  public static final LRecyclerViewAdapter getWrapperAdapter(JoinDynamicFragment fragment) {
    return fragment.wrapperAdapter;
  }

  public static final void reloadDynamics(JoinDynamicFragment fragment) {
    fragment.loadDynamics();
  }

  public static final ArrayList getDynamics(JoinDynamicFragment fragment) {
    return fragment.dynamics;
  }

  public static final JoinDynamicRecyclerAdapter getDynamicAdapter(JoinDynamicFragment fragment) {
    return fragment.dynamicAdapter;
  }

  @Override
  public void initView(View view, Bundle savedInstanceState) {
    super.initView(view, savedInstanceState);
    // Marks the view as created so a later visible hint, or initData, can run the list setup.
    this.viewReady = true;
    this.recyclerView = (LRecyclerView) view.findViewById(R.id.dynamic_recy);
    LRecyclerView listView = this.recyclerView;
    if (listView != null) {
      listView.setHeaderViewColor(R.color.color_007EFA, R.color.color_8396ee, android.R.color.white);
    }

    LRecyclerView listView1 = this.recyclerView;
    if (listView1 != null) {
      listView1.setFooterViewColor(R.color.color_007EFA, R.color.color_8396ee, android.R.color.white);
    }

    LRecyclerView listView2 = this.recyclerView;
    if (listView2 != null) {
      // Footer texts for the loading, no-more and network-error states, in that order.
      listView2.setFooterViewHint("拼命加载中", "我是有底线的", "网络不给力啊，点击再试一次吧");
    }

  }

  @Override
  public void initData() {
    super.initData();
    this.initRecyclerView();
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      this.userVisible = true;
      // When viewReady is still false this call does nothing, and setup is left to the next call
      // that finds both flags true.
      this.initRecyclerView();
    } else {
      this.userVisible = false;
    }

  }

  // Sets the list up only once both the view exists and the page is visible.
  private final void initRecyclerView() {
    // Example: initView then initData with the page hidden skips setup; a later
    // setUserVisibleHint(true) sets userVisible and runs it.
    if (this.viewReady && this.userVisible) {
      this.dynamicAdapter = new JoinDynamicRecyclerAdapter(this.dynamics);
      this.wrapperAdapter = new LRecyclerViewAdapter((RecyclerView.Adapter) this.dynamicAdapter);
      LRecyclerViewAdapter adapter = this.wrapperAdapter;
      if (adapter != null) {
        adapter.setOnItemClickListener((OnItemClickListener) (new OnItemClickListener() {
          @Override
          public final void onItemClick(View itemView, int position) {
            // Shows the clicked position as the toast text.
            Toast.makeText(JoinDynamicFragment.this.getActivity(), String.valueOf(position), Toast.LENGTH_SHORT).show();
          }
        }));
      }

      LRecyclerView listView = this.recyclerView;
      if (listView != null) {
        listView.setLayoutManager((RecyclerView.LayoutManager) (new LinearLayoutManager((Context) this.getActivity())));
      }

      LRecyclerView listView1 = this.recyclerView;
      if (listView1 != null) {
        listView1.setAdapter((RecyclerView.Adapter) this.wrapperAdapter);
      }

      LRecyclerView listView2 = this.recyclerView;
      if (listView2 != null) {
        listView2.setOnRefreshListener((OnRefreshListener) (new OnRefreshListener() {
          @Override
          public final void onRefresh() {
            // Data is already loaded: only finish the refresh.
            if (JoinDynamicFragment.getLoadedCount(JoinDynamicFragment.this) > 0) {
              LRecyclerView view = JoinDynamicFragment.getRecyclerView(JoinDynamicFragment.this);
              if (view != null) {
                // Finishes with pageSize, 4, as the count rather than the number of items actually
                // held.
                view.refreshComplete(JoinDynamicFragment.getPageSize(JoinDynamicFragment.this));
              }

              LRecyclerViewAdapter wrapper = JoinDynamicFragment.getWrapperAdapter(JoinDynamicFragment.this);
              wrapper.notifyDataSetChanged();
            } else {
              // With loadedCount still 0 the list is filled by loadDynamics, whose delayed task
              // ends the refresh with refreshComplete.
              JoinDynamicFragment.reloadDynamics(JoinDynamicFragment.this);
            }

          }
        }));
      }

      LRecyclerView listView3 = this.recyclerView;
      if (listView3 != null) {
        listView3.setOnLoadMoreListener((OnLoadMoreListener) (new OnLoadMoreListener() {
          @Override
          public final void onLoadMore() {
            LRecyclerView view = JoinDynamicFragment.getRecyclerView(JoinDynamicFragment.this);
            if (view != null) {
              // Load-more fetches nothing; it only marks the list as having no further pages, so
              // the footer shows its end state.
              view.setNoMore(true);
            }

          }
        }));
      }

      LRecyclerView listView4 = this.recyclerView;
      if (listView4 != null) {
        // Starts a refresh programmatically, so the refresh listener above decides whether to
        // load.
        listView4.forceToRefresh();
      }

      // Clearing both flags stops repeated visible hints from building new adapters; a new
      // initView sets viewReady again, so a recreated view is set up once more.
      this.viewReady = false;
      this.userVisible = false;
    }

  }

  private final void loadDynamics() {
    JoinDynamicRecyclerAdapter adapter = this.dynamicAdapter;
    // Empties the adapter first, so the list is blank during the wait; the Handler then posts the
    // load 3000 ms later to the calling thread's Looper.
    adapter.clearItems();
    (new Handler()).postDelayed((Runnable) (new Runnable() {
      @Override
      public final void run() {
        JoinDynamicFragment.setDynamics(JoinDynamicFragment.this, CollectionsKt.arrayListOf(new MeDynamicBean[]{new MeDynamicBean(0, "德国", 0, 22, true, "陕西省西安市 | 2分钟前", "在两个人约会吃饭的时候，如果女人感受到男人总是密切关注着自己，那么一方面她... "), new MeDynamicBean(0, "美国", 0, 22, true, "陕西省西安市 | 2分钟前", "在两个人约会吃饭的时候，如果女人感受到男人总是密切关注着自己，那么一方面她... "), new MeDynamicBean(0, "法国", 0, 22, true, "陕西省西安市 | 2分钟前", "在两个人约会吃饭的时候，如果女人感受到男人总是密切关注着自己，那么一方面她... "), new MeDynamicBean(0, "英国", 0, 22, true, "陕西省西安市 | 2分钟前", "在两个人约会吃饭的时候，如果女人感受到男人总是密切关注着自己，那么一方面她... "), new MeDynamicBean(0, "中国", 0, 22, true, "陕西省西安市 | 2分钟前", "在两个人约会吃饭的时候，如果女人感受到男人总是密切关注着自己，那么一方面她... ")}));
        // loadedCount becomes the new list's size, 5 here, so later refreshes skip reloading.
        JoinDynamicFragment.setLoadedCount(JoinDynamicFragment.this, JoinDynamicFragment.getDynamics(JoinDynamicFragment.this).size());
        JoinDynamicRecyclerAdapter listAdapter = JoinDynamicFragment.getDynamicAdapter(JoinDynamicFragment.this);
        listAdapter.appendItems(JoinDynamicFragment.getDynamics(JoinDynamicFragment.this));
        LRecyclerView view = JoinDynamicFragment.getRecyclerView(JoinDynamicFragment.this);
        if (view != null) {
          // Ends the refresh with the loaded count, then the wrapper adapter is notified of the
          // changed items.
          view.refreshComplete(JoinDynamicFragment.getLoadedCount(JoinDynamicFragment.this));
        }

        LRecyclerViewAdapter wrapper = JoinDynamicFragment.getWrapperAdapter(JoinDynamicFragment.this);
        wrapper.notifyDataSetChanged();
      }
    }), 3000L);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.fragment_me_join_dynamic;
  }

  // Looks views up by id once and keeps them until the view is destroyed.
  @Override
  public View findCachedView(int id) {
    if (null == this.viewCache) {
      this.viewCache = new HashMap();
    }

    View cachedView = (View) this.viewCache.get(Integer.valueOf(id));
    if (cachedView == null) {
      View rootView = this.getView();
      if (rootView == null) {
        return null;
      }

      cachedView = rootView.findViewById(id);
      // A null result is stored too but reads back as null, so that id is searched again on the
      // next call.
      this.viewCache.put(Integer.valueOf(id), cachedView);
    }

    return cachedView;
  }

  @Override
  public void clearViewCache() {
    if (this.viewCache != null) {
      this.viewCache.clear();
    }

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Cleared after the base teardown so a recreated view hierarchy starts with an empty cache.
    this.clearViewCache();
  }
}
