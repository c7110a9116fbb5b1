// Stand-in for PictureSelector's CustomDialog (com.luck.picture.lib, not served by Maven Central): a dialog of a given layout and size.
package com.luck.picture.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/** Shows the layout in a centred window of the given width and height (pixels), in the given theme. */
public class CustomDialog extends Dialog {
    public CustomDialog(Context context, int width, int height, int layout, int style) {
        super(context, style);
        setContentView(layout);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        params.height = height;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }
}
