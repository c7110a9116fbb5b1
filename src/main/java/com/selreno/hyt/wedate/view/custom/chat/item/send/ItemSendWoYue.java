/*
 * Renders an outgoing share-card bubble and fills its five text views from the JSON in the
 * message's md field. bindViews wires the views and forwards taps and long taps on the bubble to
 * the item listeners. showShareInfo reads both the views and chatContent, so it must run after
 * bindViews and after chatContent is set.
 */
package com.selreno.hyt.wedate.view.custom.chat.item.send;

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

public class ItemSendWoYue extends ItemSendView {
    private TextView themeView;
    private TextView dateView;
    private TextView weekView;
    private TextView hourView;
    private TextView cityView;

    public ItemSendWoYue(Context context) {
        super(context);
    }

    public ItemSendWoYue(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemSendWoYue(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_send_woyue, this);
    }

    @Override
    protected void bindViews(){
        super.bindViews();
        themeView=findViewById(R.id.tv_theme);
        dateView=findViewById(R.id.tv_date);
        weekView=findViewById(R.id.tv_week);
        hourView=findViewById(R.id.tv_hour);
        cityView=findViewById(R.id.tv_city);
        setBubbleStyle(1);

        // Long clicks are always consumed, so no tap fires after one.
        bubbleLayout.setOnLongClickListener(v -> {
            if(itemLongClickListener!=null){
                itemLongClickListener.onLongClick(v);
            }
            return true;
        });

        bubbleLayout.setOnClickListener(v -> {
            if(itemClickListener!=null){
                itemClickListener.onClick(v);
            }
        });
    }

    /**
     * Unlike the voice item, no upload is done here; only the base class check runs.
     */
    @Override
    public void checkNeedSend(){
        super.checkNeedSend();
    }

    /**
     * Empty md or a null parse returns early, and a JSON error is logged; in each case the views
     * keep their previous text. The time value is turned into a string and split by DateHelper
     * into day, week and hour labels.
     */
    public void showShareInfo(){
        String digest=chatContent.getContent().getMd();
        if(TextUtils.isEmpty(digest))return;
        try {
            WYShareBean bean = JSON.parseObject(digest, WYShareBean.class);
            if(bean==null)return;
            themeView.setText(bean.getSubtitle());
            cityView.setText(bean.getCity());
            DayWeekHour dayWeekHour= DateHelper.Companion.toDayWeekHour(String.valueOf(bean.getTime()));
            dateView.setText(dayWeekHour.getDay());
            weekView.setText(dayWeekHour.getWeek());
            hourView.setText(dayWeekHour.getHour());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
