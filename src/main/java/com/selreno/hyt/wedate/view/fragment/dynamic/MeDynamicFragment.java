/*
 * Shows a pull-to-refresh list of dynamic entries and fills it, three seconds after the first
 * refresh, with five fixed sample beans. initView sets ready and styles the header and footer, and
 * setUserVisibleHint sets visible. Both initData and a visibility change call setupRecyclerView,
 * which builds the adapters and listeners only when both flags are true. The first refresh calls
 * loadData because page is still zero; once page holds the loaded count, later pulls just end the
 * refresh. Load-more always reports that nothing more exists.
 */
package com.selreno.hyt.wedate.view.fragment.dynamic;

import kotlin.collections.CollectionsKt;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Toast;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.MeDynamicBean;
import com.selreno.hyt.wedate.view.adapter.recycler.DynamicRecyclerAdapter;
import com.selreno.hyt.wedate.view.fragment.BaseFragment;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;

public final class MeDynamicFragment extends BaseFragment {

    private LRecyclerView recyclerView;
    /**
     * Set by initView and by the fragment becoming visible; setupRecyclerView needs both true and
     * clears both afterwards.
     */
    private boolean ready;
    private boolean visible;

    private ArrayList<MeDynamicBean> dynamicList = new ArrayList<>();
    private DynamicRecyclerAdapter dynamicAdapter;
    private LRecyclerViewAdapter wrapperAdapter;

    /**
     * Zero until the delayed task in loadData finishes, then the loaded count (5); onRefresh uses
     * it to decide whether to load again.
     */
    private int page;
    /**
     * Count passed to refreshComplete on refreshes after the first load.
     */
    private final int pageSize = 4;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        ready = true;

        recyclerView = view.findViewById(R.id.dynamic_recy);
        if (recyclerView != null)
            recyclerView.setHeaderViewColor(R.color.color_007EFA, R.color.color_8396ee, android.R.color.white);
        if (recyclerView != null)
            recyclerView.setFooterViewColor(R.color.color_007EFA, R.color.color_8396ee, android.R.color.white);

        if (recyclerView != null) recyclerView.setFooterViewHint("拼命加载中", "我是有底线的", "网络不给力啊，点击再试一次吧");
    }

    @Override
    public void initData() {
        super.initData();
        setupRecyclerView();
    }

    /*
     * Fragment对用户可见时,若视图已准备完毕则初始化列表
     * */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            visible = true;
            setupRecyclerView();
        } else visible = false;
    }

    /*
     * 设置RecyclerView的布局和适配器,及其他属性
     */
    private void setupRecyclerView() {
        // Guards against running before the view exists or while hidden. Because both flags are
        // cleared at the end, a second visibility change does nothing unless initView runs again.
        if (ready && visible) {
            //此处只需要设置一次,开始初始化RecyclerView,并设置所需的属性
            dynamicAdapter = new DynamicRecyclerAdapter(dynamicList);
            wrapperAdapter = new LRecyclerViewAdapter(dynamicAdapter);
            if (wrapperAdapter != null) {
                wrapperAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Shows the tapped position as a toast.
                        Toast.makeText(getActivity(), String.valueOf(position), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            if (recyclerView != null)
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            if (recyclerView != null) recyclerView.setAdapter(wrapperAdapter);
            if (recyclerView != null)
                recyclerView.setOnRefreshListener(new OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // Example: the first forced refresh sees page 0 and calls loadData. A pull
                        // after the data has arrived sees page 5 and only stops the spinner, so
                        // the list is never reloaded.
                        if (page > 0) {
                            if (recyclerView != null) recyclerView.refreshComplete(pageSize);
                            wrapperAdapter.notifyDataSetChanged();
                        } else loadData();
                    }
                });
            if (recyclerView != null)
                recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {

                        // No paging source exists, so every load-more request puts the footer in
                        // its no-more state.
                        if (recyclerView != null) recyclerView.setNoMore(true);
                    }
                });
            // Called after the listeners are attached so the refresh it starts reaches onRefresh
            // and loads the first data.
            if (recyclerView != null) recyclerView.forceToRefresh();

            //确认Fragment的显示和准备完毕后,便将此字段置为false!!!
            ready = false;
            visible = false;
        }
    }


    /*
     * 加载数据
     * */
    private void loadData() {

        // Empties the shown list before the delayed add, so rows from an earlier load are not
        // duplicated.
        dynamicAdapter.clear();

        // The Handler binds to the current thread's Looper, so the runnable runs on the thread
        // that triggered the refresh, 3000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dynamicList = CollectionsKt.arrayListOf(new MeDynamicBean[]{
                        new MeDynamicBean(0, "JoinTome", 0, 22, true,
                                "陕西省西安市 | 2分钟前",
                                "在两个人约会吃饭的时候，如果女人感受到男人总是密切关注着自己，那么一方面她... "),
                        new MeDynamicBean(0, "JoinTome", 0, 22, true,
                                "陕西省西安市 | 2分钟前",
                                "在两个人约会吃饭的时候，如果女人感受到男人总是密切关注着自己，那么一方面她... "),
                        new MeDynamicBean(0, "JoinTome", 0, 22, true,
                                "陕西省西安市 | 2分钟前",
                                "在两个人约会吃饭的时候，如果女人感受到男人总是密切关注着自己，那么一方面她... "),
                        new MeDynamicBean(0, "JoinTome", 0, 22, true,
                                "陕西省西安市 | 2分钟前",
                                "在两个人约会吃饭的时候，如果女人感受到男人总是密切关注着自己，那么一方面她... "),
                        new MeDynamicBean(0, "JoinTome", 0, 22, true,
                                "陕西省西安市 | 2分钟前",
                                "在两个人约会吃饭的时候，如果女人感受到男人总是密切关注着自己，那么一方面她... ")
                });

                // Records the loaded count (5 here), which also marks the first load as done for
                // onRefresh.
                page = dynamicList.size();

                dynamicAdapter.addDynamics(dynamicList);
                // Passes the count just added so the header can finish its refresh for this batch.
                if (recyclerView != null) recyclerView.refreshComplete(page);
                wrapperAdapter.notifyDataSetChanged();

            }
        }, 3000);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_me_dynamic;
    }

}
