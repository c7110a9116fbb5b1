package com.selreno.hyt.wedate.wy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selreno.hyt.wedate.AppTestRule;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.tools.FileUtils;
import com.selreno.hyt.wedate.tools.MediaFileUtils;
import com.selreno.hyt.wedate.view.activity.WyChangeCityActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WyChangeCityTest {
    @Rule
    public AppTestRule app = new AppTestRule();

    @Test
    public void pickerListsServerCitiesAndSavesThePick() {
        app.server.store().setCity(510100, "成都");
        app.server.store().setCity(110100, "北京");
        app.addUser("13800000001", "Ann");
        app.signIn("13800000001");

        // a city code "0" (no city chosen yet) opens the picker
        WyChangeCityActivity activity = Robolectric.buildActivity(WyChangeCityActivity.class, new Intent()
                .putExtra("intent_to_change_amp_city", "").putExtra("intent_to_change_amp_city_id", "0")).setup().get();
        RecyclerView list = activity.findViewById(R.id.recy);
        AppTestRule.waitFor(() -> list.getAdapter().getItemCount() == 5);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        View first = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("北京", ((TextView) first.findViewById(R.id.tv_city)).getText().toString());
        assertEquals("成都", ((TextView) list.findViewHolderForAdapterPosition(4).itemView
                .findViewById(R.id.tv_city)).getText().toString());

        first.findViewById(R.id.cy_item).performClick();
        assertTrue(activity.isFinishing());
        String history = FileUtils.readFile(MediaFileUtils.getCityDir(activity) + File.separator + "history_city.t");
        assertTrue(history, history.contains("110100") && history.contains("北京"));
    }
}
