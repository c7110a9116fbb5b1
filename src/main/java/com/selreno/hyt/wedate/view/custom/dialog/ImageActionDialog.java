/*
 * A bottom action sheet offering take photo, album, save and cancel. One click handler routes the
 * four text views by id to the matching ImageActionListener callback and then closes the sheet.
 */
package com.selreno.hyt.wedate.view.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import com.selreno.hyt.wedate.R;


public final class ImageActionDialog extends Dialog implements View.OnClickListener {

    public interface ImageActionListener {

        void onTakePhoto();

        void onAlbum();

        void onSave();

    }

    /**
     * Must be set before any of the three action items is tapped, or throwNpe raises a
     * NullPointerException before the sheet can close.
     */
    private ImageActionListener listener;

    public final void setListener(ImageActionListener imageActionListener) {
        this.listener = imageActionListener;
    }

    public ImageActionDialog(Context context, int i) {
        super(context, i);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_matrix_image);
        Window window = getWindow();
        if (window == null) {
            Intrinsics.throwNpe();
        }
        // Gravity 80 is Gravity.BOTTOM; the sheet spans the width (-1) and wraps its content
        // height (-2).
        window.setGravity(80);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = -1;
        attributes.height = -2;
        window.setAttributes(attributes);
        ((TextView) findViewById(R.id.take_phone)).setOnClickListener(this);
        ((TextView) findViewById(R.id.album)).setOnClickListener(this);
        ((TextView) findViewById(R.id.save)).setOnClickListener(this);
        ((TextView) findViewById(R.id.cancel)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A null view gives a null id, which matches none of the branches, so the click is
        // ignored.
        Integer num;
        if (view != null) {
            num = Integer.valueOf(view.getId());
        } else {
            num = null;
        }
        if (num == null || num.intValue() != R.id.take_phone) {
            if (num == null || num.intValue() != R.id.album) {
                if (num == null || num.intValue() != R.id.save) {
                    if (num != null && num.intValue() == R.id.cancel) {
                        closeDialog();
                        return;
                    }
                    return;
                }
                // The callback runs before closeDialog, so the listener acts while the sheet is
                // still showing.
                ImageActionListener imageActionListener = this.listener;
                if (imageActionListener == null) {
                    Intrinsics.throwNpe();
                }
                imageActionListener.onSave();
                closeDialog();
                return;
            }
            ImageActionListener imageActionListener2 = this.listener;
            if (imageActionListener2 == null) {
                Intrinsics.throwNpe();
            }
            imageActionListener2.onAlbum();
            closeDialog();
            return;
        }
        ImageActionListener imageActionListener3 = this.listener;
        if (imageActionListener3 == null) {
            Intrinsics.throwNpe();
        }
        imageActionListener3.onTakePhoto();
        closeDialog();
    }

    /**
     * Closes through cancel, so an OnCancelListener set on the dialog also runs after each action,
     * not only after the cancel item.
     */
    private final void closeDialog() {
        cancel();
    }
}
