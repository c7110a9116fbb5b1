/*
 * Renders a received share card showing a subtitle, a city and a time split into day, week and
 * hour. bindShareContent parses the message's md JSON into a WYShareBean and fills the five text
 * views. It depends on bindViews having found those views and on content being set. Taps and long
 * presses on the bubble go to the item listeners when they are set.
 */
package com.selreno.hyt.wedate.view.custom.chat.item.receive;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSON;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.DayWeekHour;
import com.selreno.hyt.wedate.bean.chatitem.WYShareBean;
import com.selreno.hyt.wedate.tools.DateHelper;

public class ItemReceiveWoYue extends ItemReceiveView {

    private TextView themeView;
    private TextView dateView;
    private TextView weekView;
    private TextView hourView;
    private TextView cityView;

    public ItemReceiveWoYue(Context context) {
        super(context);
    }

    public ItemReceiveWoYue(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemReceiveWoYue(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_receive_woyue, this);
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        themeView = findViewById(R.id.tv_theme);
        dateView = findViewById(R.id.tv_date);
        weekView = findViewById(R.id.tv_week);
        hourView = findViewById(R.id.tv_hour);
        cityView = findViewById(R.id.tv_city);

        setPopupHighlight(true);

        // The long press is consumed even without a listener, so no click follows it.
        popupLayout.setOnLongClickListener(v -> {
            if (itemLongClickListener != null) itemLongClickListener.onLongClick(v);
            return true;
        });
        popupLayout.setOnClickListener(v -> {
            if (itemClickListener != null) itemClickListener.onClick(v);
        });
    }

    public void bindShareContent() {
        String data = content.getContent().getMd();
        // Empty md returns early and leaves the text views as they were.
        if (TextUtils.isEmpty(data)) return;
        try {
            WYShareBean shareBean = JSON.parseObject(data, WYShareBean.class);
            if (shareBean == null) return;
            themeView.setText(shareBean.getSubtitle());
            cityView.setText(shareBean.getCity());
            // The time value is turned into a string and split by DateHelper into the day, week
            // and hour texts shown below.
            DayWeekHour dayWeekHour = DateHelper.helper.toDayWeekHour(String.valueOf(shareBean.getTime()));
            dateView.setText(dayWeekHour.getDay());
            weekView.setText(dayWeekHour.getWeek());
            hourView.setText(dayWeekHour.getHour());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
