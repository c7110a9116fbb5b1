// Stand-in for AMap search SDK's GeocodeSearch (com.amap.api.services is not served here): only the listener type the app implements.
package com.amap.api.services.geocoder;

public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
