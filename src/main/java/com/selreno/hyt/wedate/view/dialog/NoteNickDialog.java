/*
 * Lets the user edit a nickname. showDialog shows the dialog, stores the current nick and
 * listener, fills the input with the cursor at the end, and binds clicks. Confirm passes the
 * edited text to the listener, then clears the listener and dismisses.
 */
package com.selreno.hyt.wedate.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.selreno.hyt.wedate.R;

public class NoteNickDialog extends AppCompatDialog {

    private EditText nickInput;
    private TextView cancelView;
    private TextView confirmView;

    private String nick;

    private NickConfirmListener listener;

    public NoteNickDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_modify_nick);
        nickInput = findViewById(R.id.et_modify);
        cancelView = findViewById(R.id.cancel);
        confirmView = findViewById(R.id.confirm);
    }

    private void fillNick(){
        nickInput.setText(nick);
        // Places the cursor after the last character; this relies on nick being non-null, since
        // length() is called on it.
        nickInput.setSelection(nick.length());
    }

    private void bindClicks(){
        cancelView.setOnClickListener(v -> dismiss());
        confirmView.setOnClickListener(v -> {
            String inputNick = nickInput.getText().toString();
            if(listener != null){
                listener.onConfirm(inputNick);
            }
            nickInput.clearComposingText();
            // Clearing the listener means each showDialog call delivers at most one confirm; the
            // next show must pass a listener again.
            listener = null;
            dismiss();
        });
    }

    public void showDialog(String nick, NickConfirmListener l){
        // super.show() runs first so that onCreate has looked up the views used by fillNick and
        // bindClicks.
        super.show();
        this.nick = nick;
        if(this.listener != l){
            this.listener = l;
        }

        fillNick();
        bindClicks();
    }

    public interface NickConfirmListener{
        void onConfirm(String newNick);
    }
}
