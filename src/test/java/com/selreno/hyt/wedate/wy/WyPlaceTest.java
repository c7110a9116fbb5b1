/*
 * Drives the place picker from the publish screen, using AMap place data and a device fix set by
 * the test before any screen opens. Clicking the publish screen's location opens the map screen,
 * whose first fragment selects the fix's own spot. A search screen then filters the places by the
 * typed text, and tapping its single tip sends the result back to the map, which selects that
 * place. Confirming on the map writes the place's title into the publish screen. The @After method
 * resets the static place list and fix so that later tests start without them.
 */
package com.selreno.hyt.wedate.wy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;
import com.selreno.hyt.wedate.AppTestRule;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.view.activity.CreateWoYueActivity;
import com.selreno.hyt.wedate.view.activity.LocationActivity;
import com.selreno.hyt.wedate.view.activity.LocationSearchActivity;
import com.selreno.hyt.wedate.view.fragment.location.LocationFragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WyPlaceTest {
    @Rule
    public AppTestRule app = new AppTestRule();

    private static PoiItem place(String title, double lat, double lng, String district, String adCode, String type) {
        // The title is passed for both text arguments, and the address is the district followed by
        // a fixed suffix.
        PoiItem p = new PoiItem(title, new LatLonPoint(lat, lng), title, district + "1号");
        p.setProvinceName("四川省");
        p.setCityName("成都市");
        p.setAdName(district);
        p.setAdCode(adCode);
        p.setTypeCode(type);
        return p;
    }

    @After
    public void clearPlaces() {
        // Places and the device fix are static, so they would outlive this test without this
        // reset.
        Places.set(new ArrayList<>());
        AMapLocationClient.setDeviceFix(null);
    }

    private static String selected(LocationActivity map) {
        // Treats the map screen's first fragment as a LocationFragment. It returns null while
        // nothing is selected, which keeps waitFor polling.
        Fragment first = map.getSupportFragmentManager().getFragments().get(0);
        return ((LocationFragment) first).getSelectedItem() == null ? null
                : ((LocationFragment) first).getSelectedItem().getTitle();
    }

    @Test
    public void placeFoundBySearchFillsThePublishScreen() {
        // The two places differ in title, district, area code and type code; only the second one's
        // title contains the search text typed below.
        Places.set(Arrays.asList(place("宽窄巷子火锅", 30.6700, 104.0530, "青羊区", "510105", "050100"),
                place("春熙路商场", 30.6570, 104.0800, "锦江区", "510104", "060100")));
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(30.669);
        fix.setLongitude(104.053);
        fix.setAoiName("宽窄巷子");
        fix.setAddress("宽窄巷子");
        fix.setProvince("四川省");
        fix.setCity("成都市");
        fix.setDistrict("青羊区");
        fix.setAdCode("510105");
        // From here on, a started AMapLocationClient hands this fix to its listener on the main
        // thread.
        AMapLocationClient.setDeviceFix(fix);
        // the map's tiles come from AMap's servers: none is fetched here
        MapsInitializer.setNetworkEnable(false);
        // The location, storage and phone-state permissions are granted before any screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        app.addUser("13800000001", "Ann");
        app.signIn("13800000001");
        // Kept as a controller so that the publish screen can be torn down at the end.
        ActivityController<CreateWoYueActivity> creating = Robolectric.buildActivity(CreateWoYueActivity.class,
                new Intent().putExtra("intent_to_create_wy_post_theme", "饭")).setup();
        CreateWoYueActivity create = creating.get();

        create.findViewById(R.id.location).performClick();
        // The click only records the intent, so the map screen is built from it.
        ActivityController<LocationActivity> mapping = Robolectric.buildActivity(LocationActivity.class,
                shadowOf(create).getNextStartedActivity()).setup();
        LocationActivity map = mapping.get();
        // the fix lists the device's own spot first, then the places near it
        AppTestRule.waitFor(() -> "宽窄巷子".equals(selected(map)));

        map.findViewById(R.id.search).performClick();
        // The search is started for a result, and its recorded intent is needed again below to
        // route the result back to the map.
        ShadowActivity.IntentForResult toSearch = shadowOf(map).getNextStartedActivityForResult();
        LocationSearchActivity search = Robolectric.buildActivity(LocationSearchActivity.class, toSearch.intent)
                .setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("春熙");
        RecyclerView tips = search.findViewById(R.id.recyclerView);
        // The typed text is contained in the mall's title only, so exactly one tip is expected.
        AppTestRule.waitFor(() -> tips.getAdapter().getItemCount() == 1);
        // Lays the list out with 2000 as the size, so that findViewHolderForAdapterPosition(0) has
        // a view holder to return.
        AppTestRule.layOut(tips, 2000);
        tips.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Delivers the search screen's result code and data to the map, as if the search had
        // finished.
        shadowOf(map).receiveResult(toSearch.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        AppTestRule.waitFor(() -> "春熙路商场".equals(selected(map)));

        // Confirming on the map hands the selected place back to the still-open publish screen.
        map.findViewById(R.id.btn_handle).performClick();
        TextView place = create.findViewById(R.id.current_location);
        AppTestRule.waitFor(() -> "春熙路商场".equals(place.getText().toString()));
        // Both controllers are destroyed, map first, so neither screen stays alive after the test.
        mapping.pause().stop().destroy();
        creating.pause().stop().destroy();
    }
}
