/*
 * Fills a withdrawal screen with fixed sample text: an account name, contact, redeemable amount,
 * bean balance and instructions. The back control closes the screen and the exchange button only
 * shows a short toast. Every view is fetched through the per-activity id cache at the bottom of
 * the file.
 */
package com.selreno.hyt.wedate.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selreno.hyt.wedate.R;


import java.util.HashMap;

public final class TiXianActivity extends BaseActivity {

    private HashMap viewCache;

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        setStatusBarMode();
    }

    @Override
    public void initViews() {
        super.initViews();
        // Every label below gets a fixed literal. None of them is computed or read from the
        // intent.
        TextView textView = (TextView) _$_findCachedViewById(R.id.exchange_name);
        textView.setText("德国");
        TextView textView2 = (TextView) _$_findCachedViewById(R.id.exchange_weixin);
        textView2.setText("user@mail.example");
        TextView textView3 = (TextView) _$_findCachedViewById(R.id.exchange_money);
        textView3.setText("当前可兑换金额:300元");
        TextView textView4 = (TextView) _$_findCachedViewById(R.id.exchange_bean);
        textView4.setText("可提约豆:6000");
        TextView textView5 = (TextView) _$_findCachedViewById(R.id.exchange_desp);
        // The embedded "\n" breaks split the instructions into separate lines inside one TextView.
        textView5.setText("关注官网微信公众号“示例社区”提现,\n 微信号: sampleapp\n 单笔提现金额不低于100元\n 每次提现均需消耗对应得魅力值额度\n（如:提现100元相应魅力值-100）");
        EditText editText = (EditText) _$_findCachedViewById(R.id.input_money);
        editText.getText();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        ((TextView) _$_findCachedViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TiXianActivity.this.finish();
            }
        });
        ((Button) _$_findCachedViewById(R.id.exchange_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Nothing is read from the amount field or sent anywhere; the click only pops a
                // short toast.
                Toast.makeText(TiXianActivity.this, "提交", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // The view ids used above must exist in this layout, or the lookups return null and the
        // casts that follow fail when dereferenced.
        return R.layout.activity_tixian;
    }

    // Looks up views by id once and caches them.
    public View _$_findCachedViewById(int i) {
        // The map is created lazily on the first lookup and then kept for the activity's lifetime
        // with no invalidation.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        // A null result is stored too, so an id missing from the layout is searched again on every
        // call rather than being cached.
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
