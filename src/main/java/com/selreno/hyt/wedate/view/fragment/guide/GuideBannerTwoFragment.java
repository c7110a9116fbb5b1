/*
 * Supplies the second guide page's banner image, title and body text resource ids, which
 * GuideFragment binds into its shared layout.
 */
package com.selreno.hyt.wedate.view.fragment.guide;

import com.selreno.hyt.wedate.R;

public final class GuideBannerTwoFragment extends GuideFragment {

    @Override
    public int getImageRes() {
        return R.mipmap.img_start_banner2;
    }

    @Override
    public int getTitleRes() {
        return R.string.guide_banner_title_two;
    }

    @Override
    public int getContentRes() {
        return R.string.guide_banner_content_two;
    }

}
