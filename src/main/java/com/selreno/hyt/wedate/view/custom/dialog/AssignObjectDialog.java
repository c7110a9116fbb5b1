/*
 * Bottom-anchored, full-width choice sheet that offers four options and forwards the tapped one to
 * an AssignListener. The dialog is itself the click listener for the four option views. onClick
 * maps each view id to one listener method and then cancels the dialog. A separate cancel row
 * closes the dialog without notifying the listener.
 */
package com.selreno.hyt.wedate.view.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selreno.hyt.wedate.R;


/**
 * @description: 指定对象
 */
public final class AssignObjectDialog extends Dialog implements View.OnClickListener {

    public interface AssignListener{
        void onAssignObject();
        void onAllObject();
        void onAll();
        void onStranger();
    }

    /**
     * Must be set before any option is tapped, because onClick throws NullPointerException on a
     * null listener and the dialog then stays open.
     */
    private AssignListener listener;

    public AssignObjectDialog(Context context,int themeResId) {
        super(context,themeResId);
    }

    public final void setListener(AssignObjectDialog.AssignListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_assign_object);

        final Window window = getWindow();
        if(window == null)throw new NullPointerException();
        window.setGravity(Gravity.BOTTOM);

        final WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        ((ConstraintLayout)findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AssignObjectDialog.this.cancel();
            }
        });
        ((TextView)findViewById(R.id.assgin_object)).setOnClickListener(this);
        ((TextView)findViewById(R.id.all_object)).setOnClickListener(this);
        ((TextView)findViewById(R.id.all)).setOnClickListener(this);
        ((TextView)findViewById(R.id.stranger)).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // A null view gives a null id, which matches no branch, so the click is ignored, and any
        // id not listed falls through the same way.
        Integer id = view != null ? view.getId() : null;
        if(id != null && id == R.id.assgin_object){
            AssignListener listener = this.listener;
            if(listener == null){
                throw new NullPointerException();
            }
            // The listener runs before cancel, so it is notified while the dialog is still
            // showing.
            listener.onAssignObject();
            this.cancel();
        }
        else if(id != null && id == R.id.all_object){
            AssignListener listener = this.listener;
            if(listener == null){
                throw new NullPointerException();
            }
            listener.onAllObject();
            this.cancel();
        }
        else if(id != null && id == R.id.all){
            AssignListener listener = this.listener;
            if(listener == null){
                throw new NullPointerException();
            }
            listener.onAll();
            this.cancel();
        }
        else if(id != null && id == R.id.stranger){
            AssignListener listener = this.listener;
            if(listener == null){
                throw new NullPointerException();
            }
            listener.onStranger();
            this.cancel();
        }
    }
}
