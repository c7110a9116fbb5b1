package com.selreno.hyt.wedate.view.custom.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Long-press menu over a chat row or a chat list row: one text button per item, in a row shown
 * above the anchor view. A click reports the row, the button, its index and the index as id.
 */
public class ChatPopMenu {

    public interface OnItemClickListener {
        void onItemClick(View tabView, View v, int index, long id);
    }

    private final Context context;
    private PopupWindow popupWindow;
    private View anchorView;
    private OnItemClickListener itemClickListener;
    private boolean cancelable = true;

    public ChatPopMenu(Context context) {
        this.context = context;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void showMenu(String[] items) {
        hideMenu();
        final LinearLayout tabView = new LinearLayout(context);
        tabView.setOrientation(LinearLayout.HORIZONTAL);
        tabView.setBackgroundColor(Color.parseColor("#4C4C4C"));
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.length; i++) {
            final int index = i;
            TextView item = new TextView(context);
            item.setText(items[i]);
            item.setTextColor(Color.WHITE);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(tabView, v, index, index);
                }
            });
            tabView.addView(item);
        }
        popupWindow = new PopupWindow(tabView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(cancelable);
        popupWindow.setFocusable(cancelable);
        if (anchorView != null) {
            tabView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            popupWindow.showAsDropDown(anchorView, (anchorView.getWidth() - tabView.getMeasuredWidth()) / 2,
                    -anchorView.getHeight() - tabView.getMeasuredHeight(), Gravity.START);
        }
    }

    public void hideMenu() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
