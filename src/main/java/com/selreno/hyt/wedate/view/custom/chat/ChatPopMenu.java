package com.selreno.hyt.wedate.view.custom.chat;

import android.content.Context;
import android.support.v7.widget.ListPopupWindow;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

/**
 * Long-press menu of a chat list row: the given entries in a popup under the row; a tap reports the
 * entry's index to the item click listener.
 */
public class ChatPopMenu extends ListPopupWindow {

    private final Context context;

    public ChatPopMenu(Context context) {
        super(context);
        this.context = context;
    }

    /** A cancelable menu closes on a touch outside it. */
    public void setCancelable(boolean cancelable) {
        setModal(cancelable);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        setOnItemClickListener(listener);
        if (getListView() != null) { // a menu closed by a touch outside keeps the list it built, and its listener
            getListView().setOnItemClickListener(listener);
        }
    }

    public void showMenu(String[] items) {
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        show();
    }

    public void hideMenu() {
        dismiss();
    }
}
