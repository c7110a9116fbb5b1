/*
 * Reports a selected position; @Keep stops code shrinking from removing this interface.
 */
package com.selreno.hyt.wedate.callback2;

import android.support.annotation.Keep;

@Keep
public interface ItemSelectListener {
    void onItemSelected(int position);
}
