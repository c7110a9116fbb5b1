// Stand-in for AMap search SDK's InputtipsQuery (com.amap.api.services is not served here): a keyword and a city.
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class InputtipsQuery {
    final String keyword;
    final String city;
    boolean cityLimit;
    LatLonPoint location;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }

    public void setCityLimit(boolean cityLimit) {
        this.cityLimit = cityLimit;
    }

    /** Tips near this point come first. */
    public void setLocation(LatLonPoint location) {
        this.location = location;
    }
}
