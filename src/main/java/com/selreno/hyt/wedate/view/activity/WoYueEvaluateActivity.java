/*
 * Builds a share card filled with fixed sample text, adds it to the layout at 235 by 150 dp,
 * renders that card into a bitmap of the same size, and shows the bitmap in an image view.
 */
package com.selreno.hyt.wedate.view.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selreno.hyt.wedate.R;

import com.selreno.hyt.wedate.tools.DisplayUtils;
import com.selreno.hyt.wedate.tools.MediaFileUtils;
import com.selreno.hyt.wedate.view.custom.WxMinShareView;

import java.util.HashMap;

public final class WoYueEvaluateActivity extends BaseActivity {

    private HashMap<Integer, View> viewCache;

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setStatusBarMode();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_woyue_evaluate;
    }

    @Override
    public void initViews() {
        super.initViews();

        WxMinShareView wxMinShareView1 = new WxMinShareView(this);
        wxMinShareView1.setShareInfo("xxxx", "xxx", "今天", "12:00", "成都—高新区");
        WxMinShareView wxMinShareView = wxMinShareView1;
        // The same dp sizes are converted to pixels again for the capture below, so the bitmap has
        // the same size as the card's layout params.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtils.INSTANCE.dipToPx(this, 235F), DisplayUtils.INSTANCE.dipToPx(this, 150F));
        wxMinShareView.setLayoutParams(layoutParams);
        ((RelativeLayout) findViewCached(R.id.relat_ly)).addView(wxMinShareView);

        // Width and height are divided by this value. At 1 the scaled bitmap keeps the captured
        // size, for example 700 pixels wide stays 700; at 2 it would be 350.
        float scale = 1F;
        //按照指定比例放大或者缩小图片
        //首先生成相应大小的图片
        Bitmap bitmap = MediaFileUtils.captureView(wxMinShareView, DisplayUtils.INSTANCE.dipToPx(this, 235F), DisplayUtils.INSTANCE.dipToPx(this, 150F));//生成原始图片
        //然后进行缩放
        Bitmap testBmp = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / scale), (int) (bitmap.getHeight() / scale), true);

        ImageView imageView = (ImageView) findViewCached(R.id.testbmp);
        imageView.setImageBitmap(testBmp);
    }

    @Override
    public void initListeners() {
        super.initListeners();
    }

    @Override
    public View findViewCached(int id) {
        // Same lazy view cache as the other activities: the map is built on first use, and a null
        // lookup result is searched for again on the next call.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
