/*
 * Implements ExpandableGroup over a list of ExpandChildBean, adding a display name and a mark.
 * Child count, child lookup and isExpandable all read the held list, so replacing it through
 * setmList changes what they report.
 */
package com.selreno.hyt.wedate.bean;

import com.selreno.hyt.wedate.view.custom.expandrecyclerview.BaseExpandableRecyclerViewAdapter.ExpandableGroup;

import java.util.List;

public class ExpandGroupBean implements ExpandableGroup<ExpandChildBean> {
    private List<ExpandChildBean> mList;
    private String mName;
    private String mark;
    public ExpandGroupBean(List<ExpandChildBean> list, String name,String mark){
        // Stores the caller's list itself, so later additions or removals by the caller show up in
        // getChildCount.
        mList = list;
        mName = name;
        this.mark = mark;
    }

    @Override
    public int getChildCount() {
        return mList.size();
    }

    @Override
    public ExpandChildBean getChildAt(int index) {
        // An index at or past the end yields null; with 3 children, getChildAt(3) returns null.
        return mList.size()<=index? null: mList.get(index);
    }

    @Override
    public boolean isExpandable() {
        // A group with zero children reports itself as not expandable.
        return getChildCount()>0;
    }
    public List<ExpandChildBean> getmList() {
        return mList;
    }

    public void setmList(List<ExpandChildBean> mList) {
        this.mList = mList;
    }
    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }
    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

}
