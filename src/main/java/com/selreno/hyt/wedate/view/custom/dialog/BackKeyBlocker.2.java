package com.selreno.hyt.wedate.view.custom.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

import a.d.b.f;

/**
 * Consumes back-key events (code 4) with a repeat count of 0, so back cannot close the dialog.
 * Everything else returns false.
 */
final class BackKeyBlocker implements DialogInterface.OnKeyListener {
    public static final BackKeyBlocker INSTANCE = new BackKeyBlocker();

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if ((keyCode == 4)) {
            if (event == null) {
                f.a();
            }
            if (event.getRepeatCount() == 0) {
                return true;
            }
        }
        return false;
    }
}
