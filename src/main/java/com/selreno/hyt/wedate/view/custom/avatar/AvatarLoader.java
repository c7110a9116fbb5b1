package com.selreno.hyt.wedate.view.custom.avatar;

import android.content.Context;

import com.selreno.hyt.wedate.view.custom.avatar.builder.AvatarRequestBuilder;

/**
 * Entry point of the group avatar: a grid of the members' avatars drawn into one ImageView.
 */
public final class AvatarLoader {
    private AvatarLoader() {
    }

    public static AvatarRequestBuilder with(Context context) {
        return new AvatarRequestBuilder(context);
    }
}
