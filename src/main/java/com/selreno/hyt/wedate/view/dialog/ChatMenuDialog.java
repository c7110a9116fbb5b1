/*
 * Bottom menu with four entries and a cancel view. showMenu records the selection listener and
 * shows the dialog. Each entry's click reports its MenuItem value to that listener and then
 * dismisses. The listener is read at click time, so a later showMenu call with another listener
 * redirects later taps.
 */
package com.selreno.hyt.wedate.view.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import com.selreno.hyt.wedate.R;

public class ChatMenuDialog extends BaseBottomDialog {

    public ChatMenuDialog(@NonNull Context context) {
        super(context);
    }

    private TextView cancelView;

    private ConstraintLayout yueLayout;
    private ConstraintLayout scanLayout;
    private ConstraintLayout addFriendLayout;
    private ConstraintLayout createGroupLayout;

    /**
     * May stay null; each entry handler checks it and still dismisses.
     */
    private MenuSelectListener listener;

    @Override
    public void initViews(View v) {
        cancelView = v.findViewById(R.id.tv_cancel);

        yueLayout = v.findViewById(R.id.cl_yue);
        scanLayout = v.findViewById(R.id.cl_scan);
        addFriendLayout = v.findViewById(R.id.cl_add);
        createGroupLayout = v.findViewById(R.id.cl_create);

        // Runs once, when the content is first created, and only after all five views are looked
        // up, since the handlers dereference them.
        bindClicks();
    }

    private void bindClicks(){
        cancelView.setOnClickListener(v -> dismiss());
        yueLayout.setOnClickListener(v -> {
            if(listener != null){
                listener.onSelect(MenuItem.YUEJU);
            }
            dismiss();
        });
        scanLayout.setOnClickListener(v -> {
            if(listener != null){
                listener.onSelect(MenuItem.SCAN);
            }
            dismiss();
        });
        addFriendLayout.setOnClickListener(v -> {
            if(listener != null){
                listener.onSelect(MenuItem.ADDFRIEND);
            }
            dismiss();
        });
        createGroupLayout.setOnClickListener(v -> {
            if(listener != null){
                listener.onSelect(MenuItem.CREATEGROUP);
            }
            dismiss();
        });
    }

    /**
     * Replaces the listener only when a different instance is passed; passing null clears it,
     * after which entries just dismiss.
     */
    public void showMenu(MenuSelectListener listener){
        if(this.listener != listener){
            this.listener = listener;
        }
        show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_main_chat_menu;
    }

    /**
     * Values passed to MenuSelectListener.onSelect, one per menu entry.
     */
    public enum MenuItem {
        YUEJU,
        SCAN,
        ADDFRIEND,
        CREATEGROUP
    }

    public interface MenuSelectListener{
        void onSelect(MenuItem item);
    }
}
