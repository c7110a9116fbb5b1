/*
 * Key listener that swallows the back key for a dialog by consuming back events whose repeat count
 * is zero, and lets every other key through. It holds no state, so one shared instance can serve
 * any number of dialogs.
 */
package com.selreno.hyt.wedate.view.custom.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyBlocker implements android.content.DialogInterface.OnKeyListener{
    public static final BackKeyBlocker instance = new BackKeyBlocker();
    public static final BackKeyBlocker INSTANCE = instance;

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event == null) {
                throw new NullPointerException();
            }
            // Returning true consumes the event. The repeats of a held back key have a count above
            // zero, so they return false and pass on.
            if (event.getRepeatCount() == 0) {
                return true;
            }
        }
        return false;
    }
}
