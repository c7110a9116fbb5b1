/*
 * Shows the user's located city and lets them pick it or locate again with the AMap location SDK.
 * setDataContent builds the location client, shows the given city or a placeholder, and wires two
 * clicks: the city text reports currentCity to the listener, and the relocate button asks for
 * missing runtime permissions and then starts location. The first non-null result stops updates.
 * On success it also stores coordinates per user, shows the city, and replaces currentCity with
 * one whose code comes from the district code. The client is destroyed when the view leaves the
 * window and rebuilt when it returns, and the locating flag restarts a request that was cut off.
 */
package com.selreno.hyt.wedate.view.custom.wy;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.CityItemData;
import com.selreno.hyt.wedate.tools.AppPrefs;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

import www.dittor.chat.Pbct;

public class CurrentPositionItemView extends ConstraintLayout {

    private TextView cityText;
    private TextView relocateButton;

    /**
     * Set only together with cityCode, when a fix carries a district code of at least four
     * characters.
     */
    private String city;
    /**
     * What a tap on the city text reports. It stays null until setDataContent gets a city or a fix
     * arrives, and until then a tap shows a toast instead.
     */
    private CityItemData currentCity;
    /**
     * Zero when no user info is available; the coordinate prefs are then not written.
     */
    private long userId;
    private int cityCode;

    private OnAMapLocationClickListener clickListener;

    /**
     * 高德定位
     */
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    /**
     * Set when onDetachedFromWindow destroys the client, so onAttachedToWindow knows to build a
     * new one.
     */
    private boolean locationClientReleased;
    // true from a relocate until its fix arrives, so a client rebuilt on attach asks again
    private boolean locating;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a client released by detach is rebuilt, so attaching before setDataContent creates
        // none.
        if (locationClientReleased) {
            locationClientReleased = false;
            initLocationClient();
            // Resumes a relocate whose result had not arrived before detach.
            if (locating) {
                startLocation();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (locationClient != null) {
            // The field is nulled so startLocation skips the client until the view is attached
            // again.
            locationClient.onDestroy();
            locationClient = null;
            locationClientReleased = true;
        }
    }

    public CurrentPositionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_wy_change_city_current, this);

        cityText = findViewById(R.id.tv_city);
        relocateButton = findViewById(R.id.btn_re_locate);
    }

    public void setAMapLocationClickListener(OnAMapLocationClickListener listener) {
        this.clickListener = listener;
    }

    public void setDataContent(CityItemData location) {
        // Builds a client on every call; initLocationClient destroys the previous one first.
        initLocationClient();

        if (location != null) {
            currentCity = location;
            setCity(currentCity.getCity());

        } else {
            // Placeholder prompt; with a null location, currentCity keeps its previous value.
            setCity("请点击重新点位");
        }

        cityText.setOnClickListener(v -> {
            if (currentCity != null) {
                // A new CityItemData is built from the current name and id rather than passing
                // currentCity itself.
                notifyCityClick(currentCity.getCity(), currentCity.getId());
            } else {
                Toast.makeText(getContext(), "请重新定位", Toast.LENGTH_SHORT).show();
            }
        });
        relocateButton.setOnClickListener(v -> requestPermissions());

        Pbct.UserInfo user = APP.Companion.getUserInfo();
        if (user != null) {
            userId = user.getUid();
        }
    }

    private void setCity(String city) {
        // Null or empty names are ignored, keeping the text already shown.
        if (!TextUtils.isEmpty(city)) {
            this.cityText.setText(city);
        }
    }

    private void requestPermissions() {
        // Before Android 6.0, permissions are granted at install time, so location starts
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();

            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }

            // Only the missing permissions are requested; if all are already granted, location
            // starts at once.
            if (permissions.size() > 0) {
                // The denied callback does nothing, so no location request starts and the shown
                // city is unchanged.
                AndPermission.with(getContext()).runtime()
                        .permission(permissions.toArray(new String[]{}))
                        .onGranted(granted -> startLocation())
                        .onDenied(denied -> {}).start();
            } else {
                startLocation();
            }

        } else {
            startLocation();
        }
    }

    /**
     * 定位初始化
     */
    private void initLocationClient() {
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        locationClient = new AMapLocationClient(getContext());
        locationClient.setLocationListener(location -> {
            if (null != location) {
                // Any non-null result, success or error, ends the request: the flag clears and the
                // client stops, even though the option asks for repeated updates.
                locating = false;
                // 停止定位
                locationClient.stopLocation();

                if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    // 获取城市
                    String city = location.getCity();
                    String adCode = location.getAdCode();

                    // 保存定位信息
                    if (userId != 0) {
                        // Keys embed the user id; for example, id 42 gives "amp_latitude_42" and
                        // "amp_longitude_42".
                        AppPrefs.INSTANCE.put("amp_latitude_" + String.valueOf(userId), location.getLatitude());
                        AppPrefs.INSTANCE.put("amp_longitude_" + String.valueOf(userId), location.getLongitude());
                    }

                    setCity(city);

                    // Keeps the first four digits and zeroes the last two, e.g. "440305" becomes
                    // "440300", which parses to 440300. Codes shorter than four characters are skipped.
                    if (adCode != null && adCode.length() >= 4) {
                        String code = adCode.substring(0, 4) + "00";
                        this.city = city;
                        this.cityCode = Integer.parseInt(code);
                        this.currentCity = new CityItemData(cityCode, this.city);
                    }

                } else {
                    // On an error code, the shown city, city, cityCode and currentCity all keep
                    // their previous values.
                    Toast.makeText(getContext(), "定位失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        // Set before the null check below, so that if the view is detached, onAttachedToWindow
        // starts location once it is attached again.
        locating = true;
        // Each call builds a fresh option: high accuracy, an address lookup that supplies city and
        // district code, a 2000 ms interval, a 30 s HTTP timeout, and mock locations allowed.
        locationOption = new AMapLocationClientOption();

        locationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Transport);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setGpsFirst(false);
        locationOption.setHttpTimeOut(30000);
        locationOption.setInterval(2000);
        locationOption.setNeedAddress(true);
        locationOption.setOnceLocation(false);
        locationOption.setOnceLocationLatest(false);
        // This is a static setter on the option class, not a property of locationOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        locationOption.setSensorEnable(false);
        locationOption.setWifiScan(true);
        locationOption.setMockEnable(true);

        if (locationClient != null) {
            locationClient.setLocationOption(locationOption);
            // Stopping before starting restarts a request already in progress with the new option.
            locationClient.stopLocation();
            locationClient.startLocation();
        }
    }

    /**
     * 通知城市点击
     *
     * @param city   名称
     * @param cityId ID
     */
    private void notifyCityClick(String city, int cityId) {
        if (clickListener != null) {
            clickListener.onLocationClick(new CityItemData(cityId, city));
        }
    }

    public interface OnAMapLocationClickListener {
        void onLocationClick(CityItemData city);
    }
}
