/*
 * A bottom-anchored dialog for reporting a user, with the dialog itself acting as the single click
 * handler for every button. Pressing btn_report expands the reason list and hides btn_report.
 * Tapping a reason row sends that row's label text to the listener and collapses the list again,
 * leaving the dialog open. btn_cancel dismisses the dialog. onClick matches the clicked view's id
 * against each row id in turn, and each reason row reads a label with its own textView id.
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

import kotlin.jvm.internal.Intrinsics;
import com.selreno.hyt.wedate.R;


/**
 * 举报用户Dialog
 */
public final class ReportUserDialog extends Dialog implements View.OnClickListener {
    public interface OnReasonSelectedListener {
        void onReasonSelected(String reason);
    }

    /**
     * Must be set before any reason row is tapped; expanding or cancelling does not use it.
     */
    private OnReasonSelectedListener listener;
    private String reason = "";

    public final void setListener(OnReasonSelectedListener listener) {
        this.listener = listener;
    }

    public ReportUserDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /***
     * 设置layout
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_report_user);

        Window dialogWindow = getWindow();
        if (dialogWindow == null) {
            Intrinsics.throwNpe();
        }
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialogWindow.setAttributes(lp);

        // Each of these views must exist in dialog_report_user, or findViewById returns null and
        // the chained call throws while onCreate is still running.
        findViewById(R.id.item_sex).setOnClickListener(this);
        findViewById(R.id.item_violence).setOnClickListener(this);
        findViewById(R.id.item_abuse).setOnClickListener(this);
        findViewById(R.id.item_rubbish).setOnClickListener(this);
        findViewById(R.id.item_cheat).setOnClickListener(this);
        findViewById(R.id.item_theft).setOnClickListener(this);
        findViewById(R.id.item_other).setOnClickListener(this);

        findViewById(R.id.btn_report).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // id stays null when v is null, so every branch below is skipped and the click does
        // nothing.
        Integer id = null;
        if (v != null) {
            id = v.getId();
        }

        // Clicks are matched against R.id values while views are found through
        // R.id. Both must resolve to the same ids, or no branch fires.
        if ((id != null) && (id == R.id.item_sex)) {
            // A missing listener throws before the label is read or the list is collapsed.
            if (listener == null) {
                Intrinsics.throwNpe();
            }
            TextView textView_sex = findViewById(R.id.textView_sex);
            // The reported reason is the label text as displayed, so changing the layout text
            // changes what the listener receives.
            listener.onReasonSelected(textView_sex.getText().toString());
            // The list collapses after reporting, but the dialog stays open for the caller to
            // close.
            setExpanded(false);
        } else if ((id != null) && (id == R.id.item_violence)) {
            if (listener == null) {
                Intrinsics.throwNpe();
            }
            TextView textView = findViewById(R.id.textView_violence);
            listener.onReasonSelected(textView.getText().toString());
            setExpanded(false);
        } else if ((id != null) && (id == R.id.item_abuse)) {
            if (listener == null) {
                Intrinsics.throwNpe();
            }
            TextView textView = findViewById(R.id.textView_abuse);
            listener.onReasonSelected(textView.getText().toString());
            setExpanded(false);
        } else if ((id != null) && (id == R.id.item_rubbish)) {
            if (listener == null) {
                Intrinsics.throwNpe();
            }
            TextView textView_rubbish = findViewById(R.id.textView_rubbish);
            listener.onReasonSelected(textView_rubbish.getText().toString());
            setExpanded(false);
        } else if ((id != null) && (id == R.id.item_cheat)) {
            if (listener == null) {
                Intrinsics.throwNpe();
            }
            TextView textView = findViewById(R.id.textView_cheat);
            listener.onReasonSelected(textView.getText().toString());
            setExpanded(false);
        } else if ((id != null) && (id == R.id.item_theft)) {
            if (listener == null) {
                Intrinsics.throwNpe();
            }
            TextView textView = findViewById(R.id.textView_theft);
            listener.onReasonSelected(textView.getText().toString());
            setExpanded(false);
        } else if ((id != null) && (id == R.id.item_other)) {
            if (listener == null) {
                Intrinsics.throwNpe();
            }
            TextView textView_other = findViewById(R.id.textView_other);
            listener.onReasonSelected(textView_other.getText().toString());
            setExpanded(false);
        } else if ((id != null) && (id == R.id.btn_report)) {
            // The report button itself becomes hidden once the list is shown, so it cannot be
            // pressed twice in a row.
            setExpanded(true);
        } else if ((id != null) && (id == R.id.btn_cancel)) {
            // Dismisses without calling the listener.
            cancel();
        }
    }

    /**
     * The two states are exact inverses: true shows item_container and hides btn_report, and false
     * does the opposite. btn_report is cast to ConstraintLayout here, so the layout must declare
     * it as one.
     */
    private void setExpanded(boolean expanded) {
        if (expanded) {
            ConstraintLayout item_container = findViewById(R.id.item_container);
            item_container.setVisibility(View.VISIBLE);
            ConstraintLayout btn_report = findViewById(R.id.btn_report);
            btn_report.setVisibility(View.GONE);
        } else {
            ConstraintLayout item_container = findViewById(R.id.item_container);
            item_container.setVisibility(View.GONE);
            ConstraintLayout btn_report = findViewById(R.id.btn_report);
            btn_report.setVisibility(View.VISIBLE);
        }
    }
}
