/*
 * Base for guide pages that share one layout: initView looks up the image, title and content views
 * and fills each one from the resource id its subclass returns. A view missing from the layout is
 * skipped rather than failing. Subclasses supply only the three ids, while the layout and binding
 * stay here.
 */
package com.selreno.hyt.wedate.view.fragment.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.view.fragment.BaseFragment;

public abstract class GuideFragment extends BaseFragment {

    private ImageView imageIcon;
    private TextView titleView;
    private TextView contentView;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        imageIcon = (ImageView) view.findViewById(R.id.img_icon);
        titleView = (TextView) view.findViewById(R.id.title);
        contentView = (TextView) view.findViewById(R.id.content);

        if (imageIcon != null) imageIcon.setImageResource(getImageRes());
        if (titleView != null) titleView.setText(getString(getTitleRes()));
        if (contentView != null) contentView.setText(getString(getContentRes()));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_guide;
    }

    /**
     * Each id must name a resource of the matching kind, a drawable for the image and strings for
     * title and content, since they go to setImageResource and getString.
     */
    public abstract int getImageRes();
    public abstract int getTitleRes();
    public abstract int getContentRes();

}
