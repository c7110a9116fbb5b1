// Stand-in only (AMap's servers can't be had here): the places the stand-in searches answer from, as a test gives them.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The place list that PoiSearch and Inputtips search, and the filters they share. */
public final class Places {
    private static final List<PoiItem> places = new ArrayList<>();

    private Places() {
    }

    /** Replaces the list (an empty list: no place is found). */
    public static synchronized void set(List<PoiItem> items) {
        places.clear();
        places.addAll(items);
    }

    /**
     * The places whose title holds the keyword (any when empty), of one of the type codes ("050000|120100": a
     * code matches its own types and those under it; any when empty), in the city (name or area code; any when
     * empty), within radius metres of center (any when center is null), nearest first when sorted.
     */
    public static synchronized ArrayList<PoiItem> find(String keyword, String types, String city,
                                                       final LatLonPoint center, int radius, boolean sorted) {
        ArrayList<PoiItem> found = new ArrayList<>();
        for (PoiItem p : places) {
            if (keyword != null && !keyword.isEmpty() && !p.getTitle().contains(keyword)) {
                continue;
            }
            if (types != null && !types.isEmpty() && !ofType(p.getTypeCode(), types)) {
                continue;
            }
            if (city != null && !city.isEmpty() && !city.equals(p.getCityName()) && !city.equals(p.getAdCode())) {
                continue;
            }
            if (center != null && center.distanceTo(p.getLatLonPoint()) > radius) {
                continue;
            }
            found.add(p);
        }
        if (center != null && sorted) {
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return Double.compare(center.distanceTo(a.getLatLonPoint()), center.distanceTo(b.getLatLonPoint()));
                }
            });
        }
        return found;
    }

    private static boolean ofType(String typeCode, String types) {
        if (typeCode == null) {
            return false;
        }
        for (String code : types.split("\\|")) {
            String prefix = code;
            while (prefix.endsWith("00")) {
                prefix = prefix.substring(0, prefix.length() - 2);
            }
            if (!prefix.isEmpty() && typeCode.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** The SDK answers its asynchronous searches on the main thread. */
    public static void answer(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
