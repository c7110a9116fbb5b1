/*
 * Offers navigation to a stored destination through installed map apps. showAt records latitude,
 * longitude and address and shows the dialog. initViews hides the entry for each of three map
 * packages that is not installed. onClick builds an app-specific route URI from the stored values
 * and starts a VIEW intent, rechecking installation first and showing a toast when the app is
 * missing. hasMapApp separately scans the installed packages for any of the three names.
 */
package com.selreno.hyt.wedate.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.tools.CommonUtils;

import java.util.Iterator;
import java.util.List;

public final class MapSelectDialog extends BaseBottomDialog implements View.OnClickListener {
    /**
     * Destination set by showAt; onClick reads these fields at tap time, so they hold whatever the
     * latest showAt stored.
     */
    private double latitude;

    private double longitude;

    private String address;

    @Override
    public void initViews(View v) {
        TextView cancelView = (TextView)v.findViewById(R.id.tv_cancel);
        TextView tencentView = (TextView)v.findViewById(R.id.tv_tencent);
        TextView baiduView = (TextView)v.findViewById(R.id.tv_baidu);
        TextView gaodeView = (TextView)v.findViewById(R.id.tv_gaode);
        // The dialog itself handles all four clicks and branches on the view id in onClick.
        cancelView.setOnClickListener((View.OnClickListener) this);
        tencentView.setOnClickListener((View.OnClickListener) this);
        baiduView.setOnClickListener((View.OnClickListener) this);
        gaodeView.setOnClickListener((View.OnClickListener) this);
        // Installation is checked only when the content is created, once per instance, so an entry
        // hidden here stays hidden on later shows of the same dialog.
        boolean tencentReady = CommonUtils.Companion.isPackageInstalled(getContext(), "com.tencent.map");
        if(!tencentReady){
            tencentView.setVisibility(View.GONE);
        }

        boolean baiduReady = CommonUtils.Companion.isPackageInstalled(getContext(), "com.baidu.BaiduMap");
        if(!baiduReady){
            baiduView.setVisibility(View.GONE);
        }

        boolean gaodeReady = CommonUtils.Companion.isPackageInstalled(getContext(), "com.autonavi.minimap");
        if(!gaodeReady){
            gaodeView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.tv_baidu:
                // Rechecked at tap time, since the app may have been removed after the dialog was
                // built.
                if(CommonUtils.Companion.isPackageInstalled(getContext(), "com.baidu.BaiduMap")) {
                    // position[0] and position[1] are the converted latitude and longitude, used
                    // as the route destination.
                    double[] position = CommonUtils.Companion.transformCoordinate(this.latitude, this.longitude);
                    // Uses the converted coordinates as "lat,lng", then the URI-encoded address
                    // and driving mode.
                    String uri = "baidumap://map/direction?destination=latlng:" + position[0] + ',' + position[1] + "|name:" + Uri.encode(this.address) + "&mode=driving";
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
                    this.getContext().startActivity(intent);
                } else {
                    CommonUtils.Companion.showToast(this.getContext(), "您未安装百度地图", Toast.LENGTH_SHORT);
                }

                this.dismiss();
                break;
            case R.id.tv_cancel: {
                // This branch builds a geo: URI with the raw coordinates, the encoded address as
                // the query and zoom 14.5, and offers it through a system chooser.
                String encodedAddress = Uri.encode(this.address);
                Uri uri = Uri.parse("geo:" + this.latitude + ',' + this.longitude + "?q=" + encodedAddress + "&z=14.5");
                Intent intent = new Intent("android.intent.action.VIEW");
                Intent chooseIntent = Intent.createChooser(intent, "请选择地图软件");
                intent.setData(uri);

                // Starting only when some activity resolves the intent avoids
                // ActivityNotFoundException when nothing handles geo URIs; the dialog is dismissed
                // either way.
                if(intent.resolveActivity(this.getContext().getPackageManager()) != null) {
                    this.getContext().startActivity(chooseIntent);
                }

                this.dismiss();
                break;
            }
            // Taps on any other id do nothing and leave the dialog open.
            default:
                break;
            case R.id.tv_gaode:
                if(CommonUtils.Companion.isPackageInstalled(getContext(), "com.autonavi.minimap")) {
                    // Coordinates are sent unconverted as dlat and dlon, and setPackage restricts
                    // the intent to that single app.
                    String uri = "amapuri://route/plan/?sid=BGVIS1&dlat=" + this.latitude + "&dlon=" + this.longitude + "&dname=" + Uri.encode(this.address) + "&dev=0&t=0";
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
                    intent.setPackage("com.autonavi.minimap");
                    this.getContext().startActivity(intent);
                } else {
                    CommonUtils.Companion.showToast(this.getContext(), "您未安装高德地图", Toast.LENGTH_SHORT);
                }

                this.dismiss();
                break;
            case R.id.tv_tencent:
                if(CommonUtils.Companion.isPackageInstalled(getContext(), "com.tencent.map")) {
                    // The destination is given both as the encoded address and as raw "lat,lng"
                    // coordinates, with the start fields left empty.
                    String uri = "qqmap://map/routeplan?type=drive&from=&fromcoord=&to=" + Uri.encode(this.address) + "&tocoord=" + this.latitude + ',' + this.longitude + "&policy=0&referer=appName";
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
                    this.getContext().startActivity(intent);
                } else {
                    CommonUtils.Companion.showToast(this.getContext(), "您未安装腾讯地图", Toast.LENGTH_SHORT);
                }

                // Last case of the switch, so no break follows.
                this.dismiss();
        }

    }

    /**
     * Values are stored before show() so that any tap during this showing sees them.
     */
    public final void showAt(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.show();
    }

    /**
     * The do-while loop advances until a package name matches one of the three, returning true at
     * once. It returns false when the iterator runs out or the list is null or empty. For example,
     * a list whose third entry matches returns true after three iterations.
     */
    public final boolean hasMapApp(Context context) {
        // Flag 0 requests no extra package details; only packageName is read.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if(packages != null && !packages.isEmpty()) {
            Iterator<PackageInfo> iterator = packages.iterator();

            PackageInfo item;
            do {
                if(!iterator.hasNext()) {
                    return false;
                }

                item = iterator.next();
            } while(!"com.tencent.map".equals(item.packageName) && !"com.baidu.BaiduMap".equals(item.packageName) && !"com.autonavi.minimap".equals(item.packageName));

            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_map_select;
    }

    public MapSelectDialog(@NonNull Context context) {
        super(context);
    }
}
