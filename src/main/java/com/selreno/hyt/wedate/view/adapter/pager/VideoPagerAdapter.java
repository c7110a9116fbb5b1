/*
 * Turns a list of preview videos into fragment pages, passing each video to its own VideoFragment
 * through arguments.
 */
package com.selreno.hyt.wedate.view.adapter.pager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selreno.hyt.wedate.bean.PreviewVideo;
import com.selreno.hyt.wedate.view.fragment.chat.VideoFragment;

import java.util.List;

/** One VideoFragment page per PreviewVideo; no list (null) gives no pages. */
public class VideoPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Null until setPreviewVideos is called.
     */
    private List<PreviewVideo> previewVideos;

    public VideoPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setPreviewVideos(List<PreviewVideo> previewVideos) {
        this.previewVideos = previewVideos;
        // Makes the pager ask getCount again after the list is replaced.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment on each call, and the video travels as a serializable argument
        // under the preview key.
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_to_preview_fragment_videos", previewVideos.get(position));
        VideoFragment fragment = new VideoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        // Gives zero pages while no list is set.
        return previewVideos == null ? 0 : previewVideos.size();
    }
}
