/*
 * Restarts a MediaPlayer when it finishes and turns looping on, so a completed clip keeps
 * replaying; one shared instance is used.
 */
package com.selreno.hyt.wedate.view.activity;

import android.media.MediaPlayer;

final class LoopingCompletionListener implements MediaPlayer.OnCompletionListener {
    public static final LoopingCompletionListener INSTANCE = new LoopingCompletionListener();

    LoopingCompletionListener() {
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
        mediaPlayer.setLooping(true);
    }
}
