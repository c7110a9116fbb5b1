// Stand-in for AMap search SDK's Inputtips (com.amap.api.services is not served here): suggests the places of Places whose name holds the text.
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    /** Answers on the main thread (code 1000, the SDK's success code); the city limits the tips only when asked to, and those
     * nearest the query's location come first. */
    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<>();
        for (PoiItem p : Places.find(query.keyword, "", query.cityLimit ? query.city : "", query.location,
                Integer.MAX_VALUE, true)) {
            tips.add(new Tip(p.getTitle(), p.getProvinceName() + p.getCityName() + p.getAdName(), p.getSnippet(),
                    p.getLatLonPoint()));
        }
        final InputtipsListener l = listener;
        Places.answer(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onGetInputtips(tips, 1000);
                }
            }
        });
    }

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }
}
