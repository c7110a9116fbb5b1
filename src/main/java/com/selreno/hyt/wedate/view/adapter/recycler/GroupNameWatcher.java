/*
 * Filters the text typed into one group's name field and reports it. onTextChanged reports an
 * emptied field and rewrites non-empty text to what DateUtils.filter returns. afterTextChanged
 * reports non-empty text, together with its group, to the adapter's listener. Both act only while
 * the field has focus.
 */
package com.selreno.hyt.wedate.view.adapter.recycler;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;

import com.selreno.hyt.wedate.bean.FriendGroupData;
import com.selreno.hyt.wedate.tools.DateUtils;

public final class GroupNameWatcher
        implements TextWatcher {
    GroupNameWatcher(GroupManagerRecyclerAdapter outerAdapter, RecyclerView.ViewHolder holder, FriendGroupData group) {
        this.outerAdapter = outerAdapter;
        this.holder = holder;
        this.group = group;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text changes made while the field is unfocused are ignored.
        if (((GroupManagerRecyclerAdapter.ItemHolder) this.holder).getGroupNameEdit().hasFocus()) {
            if (s == null || s.length() == 0) {
                ((GroupManagerRecyclerAdapter.ItemHolder) this.holder).getGroupNameEdit().setHint("请输入组名");
                // An emptied field is reported here with empty set to true; afterTextChanged skips
                // that case because the length is zero.
                this.outerAdapter.getListener().onGroupNameInput(true, "", this.group);
            } else {
                // Replace the input with its filtered form when they differ
                String str = DateUtils.filter(String.valueOf(s));
                // setText below re-enters this watcher with the filtered text. The comparison
                // skips the rewrite when the text already equals its filtered form, so the nested
                // call writes again only if filtering changes the text a second time.
                if (!((GroupManagerRecyclerAdapter.ItemHolder) this.holder).getGroupNameEdit().getText().toString().equals(str)) {
                    ((GroupManagerRecyclerAdapter.ItemHolder) this.holder).getGroupNameEdit().setText((CharSequence) str);
                    ((GroupManagerRecyclerAdapter.ItemHolder) this.holder).getGroupNameEdit().setSelection(str.length());
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (((GroupManagerRecyclerAdapter.ItemHolder) this.holder).getGroupNameEdit().hasFocus()) {
            if (s.length() > 0) {
                // Reports the text as it stands after any rewrite done in onTextChanged.
                this.outerAdapter.getListener().onGroupNameInput(false, s.toString(), this.group);
            }
        }

    }

    /**
     * Used only to reach the listener, which is read on each change, so a listener replaced later
     * is still used.
     */
    final GroupManagerRecyclerAdapter outerAdapter;
    final RecyclerView.ViewHolder holder;
    final FriendGroupData group;
}
