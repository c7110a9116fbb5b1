// Stand-in for PictureSelector's PictureDialog (com.luck.picture.lib, not served by Maven Central): the loading dialog.
package com.luck.picture.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/** A spinning progress wheel without a title, that the back key does not close. */
public class PictureDialog extends Dialog {
    public PictureDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }
}
