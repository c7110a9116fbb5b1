/*
 * Shows or hides a group-name row's editing aids as its text field gains or loses focus. On gain
 * it attaches the row's GroupNameWatcher, moves the cursor to the end, shows the clean control and
 * wires it to clear the field. On loss it detaches the watcher and hides that control, so only the
 * focused row reacts to typing.
 */
package com.selreno.hyt.wedate.view.adapter.recycler;

import android.support.v7.widget.RecyclerView;
import android.text.TextWatcher;
import android.view.View;

final class FocusChangeListener implements View.OnFocusChangeListener {
    /**
     * The holder must be a GroupManagerRecyclerAdapter.ItemHolder, because every focus change
     * casts it to that type.
     */
    FocusChangeListener(RecyclerView.ViewHolder holder, GroupNameWatcher nameWatcher) {
        this.holder = holder;
        this.nameWatcher = nameWatcher;
    }

    // The name watcher is only attached while the field has focus
    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // The watcher is added on each gain and removed on each loss, so text set while the field
        // is unfocused, such as by onBindViewHolder, never reaches it.
        if (hasFocus) {
            ((GroupManagerRecyclerAdapter.ItemHolder) this.holder).getGroupNameEdit().addTextChangedListener((TextWatcher) this.nameWatcher);
            ((GroupManagerRecyclerAdapter.ItemHolder) this.holder).getGroupNameEdit().setSelection(((GroupManagerRecyclerAdapter.ItemHolder) this.holder).getGroupNameEdit().getText().toString().length());
            ((GroupManagerRecyclerAdapter.ItemHolder) this.holder).getCleanView().setVisibility(View.VISIBLE);
            ((GroupManagerRecyclerAdapter.ItemHolder) this.holder).getCleanView().setOnClickListener(new View.OnClickListener() {
                // The hint is set before the text is cleared, so the emptied field shows the
                // prompt.
                @Override
                public final void onClick(View it) {
                    ((GroupManagerRecyclerAdapter.ItemHolder) holder).getGroupNameEdit().setHint("请输入组名");
                    ((GroupManagerRecyclerAdapter.ItemHolder) holder).getGroupNameEdit().setText("");
                }
            });
        } else {
            ((GroupManagerRecyclerAdapter.ItemHolder) this.holder).getGroupNameEdit().removeTextChangedListener((TextWatcher) this.nameWatcher);
            ((GroupManagerRecyclerAdapter.ItemHolder) this.holder).getCleanView().setVisibility(View.GONE);
        }
    }

    final RecyclerView.ViewHolder holder;
    final GroupNameWatcher nameWatcher;
}
