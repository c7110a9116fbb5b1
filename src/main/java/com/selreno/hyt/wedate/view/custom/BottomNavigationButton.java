package com.selreno.hyt.wedate.view.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

/**
 * A tab of BottomNavigationGroup: a radio button whose top drawable is the tab's icon, sized by
 * setIconWidth/Height and faded by setIconAlpha while the pager scrolls.
 */
public class BottomNavigationButton extends AppCompatRadioButton {
    private int iconWidth;
    private int iconHeight;

    public BottomNavigationButton(Context context) {
        this(context, null);
    }

    public BottomNavigationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Drawable icon() {
        return getCompoundDrawables()[1];
    }

    private void applyIconBounds() {
        Drawable icon = icon();
        if (icon != null && iconWidth > 0 && iconHeight > 0) {
            icon.setBounds(0, 0, iconWidth, iconHeight);
            setCompoundDrawables(null, icon, null, null);
        }
    }

    public void setIconWidth(int width) {
        iconWidth = width;
        applyIconBounds();
    }

    public void setIconHeight(int height) {
        iconHeight = height;
        applyIconBounds();
    }

    public void setIconAlpha(float alpha) {
        Drawable icon = icon();
        if (icon != null) {
            icon.mutate().setAlpha((int) Math.max(0, Math.min(255, alpha)));
            invalidate();
        }
    }

    public void setRadioButtonChecked(boolean checked) {
        setChecked(checked);
        setIconAlpha(255);
    }
}
