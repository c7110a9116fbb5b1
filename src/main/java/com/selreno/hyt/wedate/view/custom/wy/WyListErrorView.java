/*
 * Overlays a list area with a status message chosen by an int error type. setErrorType stores the
 * type and switches the tip text, its click handling and the overall visibility. The load-failed
 * and no-data states forward tip clicks to the listener set through setBtnOnClickListener.
 */
package com.selreno.hyt.wedate.view.custom.wy;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selreno.hyt.wedate.R;

public class WyListErrorView extends ConstraintLayout {
    private View rootView;
    private ConstraintLayout tipLayout;
    private ImageView tipImage;
    private TextView tipText;
    private int errorType;

    public WyListErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        rootView = LayoutInflater.from(context).inflate(R.layout.custom_wy_list_error_view, this);
        tipLayout = findViewById(R.id.clay_tip);
        tipImage = findViewById(R.id.img_tip);
        tipText = findViewById(R.id.tv_tip);
        // Starts in the loading text, so the view shows that state before setErrorType is first
        // called.
        tipText.setText("正在加载数据中...");
    }

    /**
     * 获取当前的错误类型
     * @return
     */
    public int getErrorType() {
        return errorType;
    }

    /**
     * 设置错误类型
     *
     * @param errorType 错误类型
     */
    public void setErrorType(int errorType) {
        // The type is stored even when no case matches, in which case the view is left exactly as
        // it was.
        this.errorType = errorType;
        switch (errorType){
            //无数据状态
            case 3:
                rootView.setVisibility(View.VISIBLE);
                tipText.setText(Html.fromHtml("暂无任何约局信息，<font color='#007EFA'>发布约局</font>"));
                // The listener is read at click time, so it may be set after this state is
                // applied.
                tipText.setOnClickListener(v -> {
                    if(btnClickListener != null){
                        btnClickListener.onClick(v);
                    }
                });
                break;
            //正在加载数据
            case 2:
                rootView.setVisibility(View.VISIBLE);
                tipText.setText("正在加载数据中...");
                // The click handler is removed so that the tip stops responding after a clickable
                // state.
                tipText.setOnClickListener(null);
                break;
            //有数据的状态
            case 4:
                // rootView is this view itself, because inflate with a root returns that root, so
                // the whole overlay is hidden.
                rootView.setVisibility(View.GONE);
                break;
            //网络错误的状态
            case 1:
                rootView.setVisibility(View.VISIBLE);
                tipText.setText("网络请求错误，请检查网络");
                tipText.setOnClickListener(null);
                break;
            case 7:
                rootView.setVisibility(View.VISIBLE);
                tipText.setText(Html.fromHtml("加载数据失败，<font color='#007EFA'>请点击重试</font>"));
                tipText.setOnClickListener(v -> {
                    if(btnClickListener != null){
                        btnClickListener.onClick(v);
                    }
                });
                break;
        }
    }

    /**
     * 设置按钮的点击事件
     * @param listener
     */
    public void setBtnOnClickListener(OnClickListener listener){
        btnClickListener = listener;
    }
    private OnClickListener btnClickListener;
}
