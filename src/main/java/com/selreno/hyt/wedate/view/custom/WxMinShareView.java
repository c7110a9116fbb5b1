/*
 * Shows an event share card by inflating the same card layout that showShareDialog fills
 * off-screen, and sets its five text fields through setShareInfo. Each constructor calls super
 * directly and then initViews, so the layout is inflated once per instance.
 */
package com.selreno.hyt.wedate.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selreno.hyt.wedate.R;

public class WxMinShareView extends LinearLayout {

    private TextView titleView;//标题
    private TextView dayView;//月日
    private TextView weekView;//星期
    private TextView timeView;//时间
    private TextView locationView;//地点

    public WxMinShareView(Context context) {
        super(context,null);
        initViews();
    }

    public WxMinShareView(Context context, AttributeSet attrs) {
        super(context, attrs,0);
        initViews();
    }

    public WxMinShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_wexin_min_share,this);
        titleView = findViewById(R.id.tv_title);
        dayView = findViewById(R.id.tv_day);
        weekView = findViewById(R.id.tv_week);
        timeView = findViewById(R.id.tv_time);
        locationView = findViewById(R.id.tv_location);
    }

    /**
     * Sets each text exactly as given, with no formatting; day, weekday and time must arrive
     * already formatted, the way showShareDialog builds them.
     */
    public void setShareInfo(String title,String day,String weekDay,String time,String location){
        titleView.setText(title);
        dayView.setText(day);
        weekView.setText(weekDay);
        timeView.setText(time);
        locationView.setText(location);
    }
}
