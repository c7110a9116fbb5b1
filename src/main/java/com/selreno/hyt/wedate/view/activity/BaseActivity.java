/*
 * Common base for the app's screens: onCreate fixes portrait orientation, sets the layout from
 * getLayoutId and runs the hook methods in a fixed order, and the activity stays registered with
 * ActivityStack from onCreate until onDestroy. It also offers toast helpers that stay quiet once
 * the activity is finishing, a status-bar helper and a cached view lookup.
 */
package com.selreno.hyt.wedate.view.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.tools.ActivityStack;
import com.selreno.hyt.wedate.tools.CommonUtils;
import com.selreno.hyt.wedate.tools.ui.StatusBarUtil;

import java.util.HashMap;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Colour resource applied to the navigation bar in onCreate; setNavigationColor only has an
     * effect if called before that point, e.g. from preInit or initData.
     */
    private int themeColor = R.color.color_007efa;
    private HashMap viewCache;

    protected final void setNavigationColor(@ColorRes int color) {
        if(this.themeColor != color) {
            this.themeColor = color;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Orientation 1 is portrait.
        this.setRequestedOrientation(1);
        // preInit runs before setContentView, which is where window features such as the ones
        // setFullScreen requests must be set.
        this.preInit();
        this.setContentView(this.getLayoutId());
        ActivityStack.Companion.getInstance().addActivity(this);
        // initData runs after the layout is set, so subclasses can look up views; the navigation
        // colour is applied afterwards, picking up any change made in initData, and only on API 21
        // and above.
        this.initData(savedInstanceState);
        if(Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.setNavigationBarColor(ContextCompat.getColor((Context)this, this.themeColor));
        }

        this.initViews();
        this.initListeners();

    }

    protected final void setFullScreen() {
        // Feature 1 removes the title bar and flag 1024 is fullscreen; call this from preInit,
        // since setContentView has already run by the time initData is called.
        this.requestWindowFeature(1);
        this.getWindow().setFlags(1024, 1024);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.Companion.getInstance().removeActivity(this);
    }

    @LayoutRes
    protected abstract int getLayoutId();

    public void preInit() {
    }

    public void initData(Bundle savedInstanceState) {
    }

    public void initViews() {
    }

    public void initListeners() {
    }

    public final void setStatusBarMode() {
        StatusBarUtil.setStatusBarDark((Activity) this, true);
    }

    public final void showToast(Context context, String text) {
        if(!this.isFinishing()) {
            CommonUtils.Companion.showToast(context, text, Toast.LENGTH_SHORT);
        }

    }

    public final void showToast(Context context, @StringRes int strId) {
        if(!this.isFinishing()) {
            CommonUtils.Companion.showToastRes(context, strId, 0);
        }

    }

    public final void showErrorMessage(Context context, int errorId) {
        // Codes 4001 to 4005 each map to a fixed toast; any other code shows nothing.
        switch(errorId) {
            case 4001:
                this.showToast(context, "网络断开连接，请检查网络后再试。");
                return;
            case 4002:
                this.showToast(context, "没有数据，请重新操作。");
                return;
            case 4003:
                this.showToast(context, "解析错误，请重新操作。");
                return;
            case 4004:
                this.showToast(context, "连接超时，请重新操作。");
                return;
            case 4005:
                this.showToast(context, "未知错误。");
                return;
            default:
        }
    }

    /**
     * Results are kept per id in viewCache; the subclasses in this package override this method
     * with their own map.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
