package com.selreno.hyt.wedate.callback2;

import annotation.Keep;

@Keep
public interface ItemSelectListener {
    void onItemSelected(int position);
}
