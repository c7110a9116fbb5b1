/*
 * Bottom sheet for reporting a user or a group. Each reason item, when tapped, sends its own
 * displayed text as the report content to ChatPresenter.wyReport, and the server reply decides
 * which toast is shown. setTarget supplies the id and whether it is a group, which reportContent
 * turns into an IdTypes value. The cancel item only dismisses, while a matching reply or a send
 * error shows a toast and dismisses.
 */
package com.selreno.hyt.wedate.view.custom.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.selreno.hyt.wedate.view.dialog.BaseBottomDialog;
import com.google.protobuf.InvalidProtocolBufferException;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbwy;

public final class WyPostReportDialog extends BaseBottomDialog implements View.OnClickListener {

    public WyPostReportDialog(Context context) {
        super(context);
    }

    private TextView sexItem;
    private TextView violenceItem;
    private TextView abuseItem;
    private TextView rubbishItem;
    private TextView cheatItem;
    private TextView theftItem;
    private TextView otherItem;
    /**
     * Report target set by setTarget. It must be set before any item is tapped, since
     * reportContent reads these fields as they are at that moment.
     */
    private long targetId;
    private boolean isGroup;

    @Override
    public void initViews(View view) {
        // With a null view no listeners are attached, so every item stays inert.
        if(view == null) return;
        ((TextView)view.findViewById(R.id.textView_cancel)).setOnClickListener(this);

        sexItem = view.findViewById(R.id.item_sex);
        violenceItem = view.findViewById(R.id.item_violence);
        abuseItem = view.findViewById(R.id.item_abuse);
        rubbishItem = view.findViewById(R.id.item_rubbish);
        cheatItem = view.findViewById(R.id.item_cheat);
        theftItem = view.findViewById(R.id.item_theft);
        otherItem = view.findViewById(R.id.item_other);

        // Each reason item is optional in the layout, and a missing one is simply not wired.
        if(sexItem != null)sexItem.setOnClickListener(this);
        if(violenceItem != null)violenceItem.setOnClickListener(this);
        if(abuseItem != null)abuseItem.setOnClickListener(this);
        if(rubbishItem != null)rubbishItem.setOnClickListener(this);
        if(cheatItem != null)cheatItem.setOnClickListener(this);
        if(theftItem != null)theftItem.setOnClickListener(this);
        if(otherItem != null)otherItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The id is compared against each control in turn, and a null view or an unknown id does
        // nothing.
        Integer id = view != null ? view.getId() : null;
        if(id != null && id == R.id.textView_cancel){
            dismiss();
        }
        else if(id != null && id == R.id.item_sex){
            // The label text on screen becomes the report content, so changing a label's wording
            // changes what is sent.
            reportContent(String.valueOf(sexItem != null ? sexItem.getText() : null));
        }
        else if(id != null && id == R.id.item_violence){
            reportContent(String.valueOf(violenceItem != null ? violenceItem.getText() : null));
        }
        else if(id != null && id == R.id.item_abuse){
            reportContent(String.valueOf(abuseItem != null ? abuseItem.getText() : null));
        }
        else if(id != null && id == R.id.item_rubbish){
            reportContent(String.valueOf(rubbishItem != null ? rubbishItem.getText() : null));
        }
        else if(id != null && id == R.id.item_cheat){
            reportContent(String.valueOf(cheatItem != null ? cheatItem.getText() : null));
        }
        else if(id != null && id == R.id.item_theft){
            reportContent(String.valueOf(theftItem != null ? theftItem.getText() : null));
        }
        else if(id != null && id == R.id.item_other){
            reportContent(String.valueOf(otherItem != null ? otherItem.getText() : null));
        }
    }

    public final void setTarget(long targetId,boolean isGroup) {
        this.targetId = targetId;
        this.isGroup = isGroup;
    }

    private void reportContent(String content) {
        // Group targets are reported as IT_Group and all others as IT_Uid.
        Pbct.IdTypes idType = this.isGroup ? Pbct.IdTypes.IT_Group : Pbct.IdTypes.IT_Uid;
        ChatPresenter.getInstance().wyReport(this.targetId, idType, content, new ProtoSendCallback<Pbwy.WyAccuseResponse>(){

            @Override
            public void onSucceeded(long seq, Pbwy.WyAccuseResponse response) throws InvalidProtocolBufferException {
                super.onSucceeded(seq, response);
                // A reply is acted on only when its sequence equals Constants.sequence. Any other
                // reply, or a null response, shows nothing and leaves the dialog open.
                if(seq == Constants.sequence){
                    if(response != null){
                        Pbct.Errors status = response.getStatus();
                        String toast = "\u60a8\u7684\u4e3e\u62a5\u5df2\u6210\u529f\u63d0\u4ea4\uff0c\u6211\u4eec\u5c06\u572824\u5c0f\u65f6\u5185\u5904\u7406\uff0c\u611f\u8c22\u60a8\u5bf9\u6211\u7ea6\u7684\u652f\u6301!";
                        // Status None and a null status show the same toast, any other status shows
                        // a failure toast, and the dialog then closes.
                        if(status != null){
                            switch (status){
                                case None:
                                    Toast.makeText(WyPostReportDialog.this.getContext(),toast,Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    Toast.makeText(WyPostReportDialog.this.getContext(),"\u4e3e\u62a5\u5931\u8d25",Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                        else{
                            Toast.makeText(WyPostReportDialog.this.getContext(),toast,Toast.LENGTH_SHORT).show();
                        }
                        WyPostReportDialog.this.dismiss();
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Any send error shows an error toast and closes the dialog, so the user must
                // reopen it to report again.
                super.onError(code, msg);
                Toast.makeText(WyPostReportDialog.this.getContext(),"\u7f51\u7edc\u5f02\u5e38\uff0c\u4e3e\u62a5\u5931\u8d25",Toast.LENGTH_SHORT).show();
                WyPostReportDialog.this.dismiss();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_wypost_report;
    }

}
