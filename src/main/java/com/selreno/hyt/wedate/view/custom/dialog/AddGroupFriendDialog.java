/*
 * Centered, full-width input dialog that collects one text entry, filters it as it is typed, and
 * reports it to a GroupListener. The close control clears the field and calls onCancel, and the
 * next button calls onConfirm with the current text. Neither control closes the dialog, so the
 * listener or a call to clearAndCancel decides when it goes away. A listener must be set before
 * either control is tapped, because both throw NullPointerException without one.
 */
package com.selreno.hyt.wedate.view.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selreno.hyt.wedate.R;

import com.selreno.hyt.wedate.tools.DateUtils;

public final class AddGroupFriendDialog extends Dialog{

    private GroupListener listener;

    public final GroupListener getListener() {
        return this.listener;
    }

    public final void setListener(AddGroupFriendDialog.GroupListener listener) {
        this.listener = listener;
    }

    public interface GroupListener{
        void onConfirm(String account);
        void onCancel();
    }

    public AddGroupFriendDialog(Context context,int themeResId) {
        super(context,themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_group_friend_dialog);

        final Window window = getWindow();
        if(window == null)throw new NullPointerException();
        window.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams attributes = window.getAttributes();
        // MATCH_PARENT width with WRAP_CONTENT height stretches the window across the screen but
        // keeps it only as tall as its layout.
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        TextView close = ((TextView)AddGroupFriendDialog.this.findViewById(R.id.close));
        if(close != null){
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    ((EditText)AddGroupFriendDialog.this.findViewById(R.id.group_edit)).setText("");
                    // The field is emptied before the listener runs, so onCancel never sees the
                    // old text, and the empty string is skipped by the watcher's length check
                    // below.
                    GroupListener listener = AddGroupFriendDialog.this.getListener();
                    if(listener == null){
                        throw new NullPointerException();
                    }
                    listener.onCancel();
                }
            });
        }


        ((Button)findViewById(R.id.nextBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                GroupListener listener = AddGroupFriendDialog.this.getListener();
                if(listener == null){
                    throw new NullPointerException();
                }
                // The text is whatever the watcher last left in the field, so it has already been
                // through DateUtils.filter.
                listener.onConfirm(((EditText)findViewById(R.id.group_edit)).getText().toString());
            }
        });
        EditText edit = ((EditText)findViewById(R.id.group_edit));
        if(edit != null){
            edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(s == null) throw new NullPointerException();
                    // Empty input is left alone, including the clears done by the close control
                    // and clearAndCancel.
                    if (s.length() <= 0){
                        return;
                    }
                    String inputStrs = DateUtils.filter(s.toString());
                    // setText calls this watcher again, so the text is compared first and the
                    // field is rewritten only when filtering changed it. The nested call then
                    // finds matching text and stops, and setSelection places the cursor after the
                    // last character of the new text.
                    if(!(((EditText)findViewById(R.id.group_edit)).getText().toString()).equals(inputStrs)){
                        ((EditText)findViewById(R.id.group_edit)).setText(inputStrs);
                        ((EditText)findViewById(R.id.group_edit)).setSelection(inputStrs.length());
                    }
                }
            });
        }
    }

    /**
     * Empties the field and then cancels the dialog, for callers that close it from outside.
     * Cancel also fires any cancel listener registered on the Dialog.
     */
    public final void clearAndCancel(){
        ((EditText)findViewById(R.id.group_edit)).setText("");
        this.cancel();
    }


}
