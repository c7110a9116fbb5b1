/*
 * Base for the app's fragments: a subclass supplies a layout id, and the fragment inflates it and
 * then runs the three init hooks in a fixed order once the view exists. It also offers toast
 * helpers that skip a null context, and a mapping from numeric error codes to toast text. It keeps
 * a per-fragment cache of child views looked up by id, which is emptied when the view is
 * destroyed.
 */
package com.selreno.hyt.wedate.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.selreno.hyt.wedate.tools.CommonUtils;

import java.util.HashMap;

/**
 * @ClassName BaseFragment
 * @Description 加载 getLayoutResId() 的布局，视图创建后依次调用 initView、initData、initListeners。
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment manager adds the returned view to the container itself, so the view must
        // not be attached to it here.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs first, so fields it assigns are ready when initData and initListeners use
        // them.
        initView(view, savedInstanceState);
        initData();
        initListeners();
    }

    public final void showToast(Context context, String message) {
        if(context != null) {
            CommonUtils.Companion.showToast(context, message, Toast.LENGTH_SHORT);
        }
    }

    public final void showToastRes(Context context, @StringRes int stringRes) {
        if (context !=null ) {
            CommonUtils.Companion.showToastRes(context, stringRes, Toast.LENGTH_SHORT);
        }
    }

    @LayoutRes
    protected abstract int getLayoutResId();

    protected final void showErrorCode(Context context, int errorCode) {

        // With no context there is nothing to show a toast in, so every code is dropped.
        if (context == null) return;

        // Codes outside the listed cases show no toast.
        switch (errorCode) {
            case 4001:
                showToast(context, "网络断开连接，请检查网络后再试。");
                break;
            case 4003:
                showToast(context, "解析错误，请重新操作。");
                break;
            case 4004:
                showToast(context, "连接超时，请重新操作。");
                break;
            case 4005:
                showToast(context, "未知错误。");
                break;
            case 4002:
                showToast(context, "没有数据，请重新操作。");
                break;
        }
    }

    /**
     * Raw map from boxed Integer view id to View. It is created on the first lookup and emptied in
     * onDestroyView.
     */
    private HashMap viewCache;

    public View findCachedView(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        // A stored null reads the same as a miss, so an id with no matching view is searched for
        // again on each call.
        View view = (View) this.viewCache.get(i);
        if (view != null) {
            return view;
        }
        // Before onCreateView, or after onDestroyView, getView() returns null, so nothing is
        // cached and null is returned.
        View view2 = getView();
        if (view2 != null) {
            view = view2.findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }

    public void initView(View view, Bundle savedInstanceState){

    }

    public void initData(){

    }

    public void initListeners(){

    }


    public void clearViewCache()
    {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Cached views belong to the destroyed hierarchy, and clearing them keeps a later view
        // from being served stale entries.
        clearViewCache();
    }


}
