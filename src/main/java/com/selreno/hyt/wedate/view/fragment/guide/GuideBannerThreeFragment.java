/*
 * Supplies the third guide page's banner image, title and body text resource ids, which
 * GuideFragment binds into its shared layout.
 */
package com.selreno.hyt.wedate.view.fragment.guide;

import com.selreno.hyt.wedate.R;

public final class GuideBannerThreeFragment extends GuideFragment {

    @Override
    public int getImageRes() {
        return R.mipmap.img_start_banner3;
    }

    @Override
    public int getTitleRes() {
        return R.string.guide_banner_title_three;
    }

    @Override
    public int getContentRes() {
        return R.string.guide_banner_content_three;
    }

}
