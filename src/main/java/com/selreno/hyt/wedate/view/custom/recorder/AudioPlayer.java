/*
 * Plays one audio clip at a time through a single static MediaPlayer that every caller shares.
 * Each play call resets the existing player, or creates one with an error handler on first use,
 * then prepares synchronously and starts. playSource records the source and completion listener,
 * so switchAudioOutput can restart the same clip on the speaker or earpiece stream. stop reports
 * completion before releasing the player, so the next play call builds a fresh one.
 */
package com.selreno.hyt.wedate.view.custom.recorder;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public class AudioPlayer {
    private static MediaPlayer player;
    private static MediaPlayer.OnCompletionListener completionListener;
    /**
     * Only playSource sets this; playUri leaves it unchanged, so switchAudioOutput replays the
     * last playSource clip.
     */
    private static String currentSource = "";

    public static void playSource(String source, MediaPlayer.OnCompletionListener completionListener) {
        AudioPlayer.completionListener = completionListener;
        currentSource = source;
        if (player != null) {
            player.reset();
        } else {
            player = new MediaPlayer();
            // Returning false marks the error as unhandled, which under MediaPlayer's contract
            // also triggers the completion listener.
            player.setOnErrorListener((mp, what, extra) -> {
                player.reset();
                return false;
            });
        }
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnCompletionListener(completionListener);
            player.setDataSource(source);
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();;
            // A source that cannot be opened is reported as finished, so a caller waiting for
            // completion still hears back.
            if (completionListener != null) {
                completionListener.onCompletion(player);
            }
        }
    }

    public static void playUri(Context context, Uri uri) {
        if (player != null) {
            player.reset();
        } else {
            player = new MediaPlayer();
            player.setOnErrorListener((mp, what, extra) -> {
                player.reset();
                return false;
            });
        }
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(context, uri);
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();;
        }
    }

    public static String getCurrentSource() {
        return currentSource;
    }

    public static boolean isPlaying() {
        if (player == null) {
            return false;
        }
        return player.isPlaying();
    }

    public static void switchAudioOutput(boolean useSpeaker) {
        // Acts only while something is playing; the clip is then reset and started again from the
        // beginning on the chosen stream, so the playback position is not kept.
        if (player != null && player.isPlaying()) {
            player.pause();
        } else {
            return;
        }
        if (player != null) {
            player.reset();
        } else {
            player = new MediaPlayer();
            player.setOnErrorListener((mp, what, extra) -> {
                player.reset();
                return false;
            });
        }
        try {
            if (useSpeaker) {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else {
                player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            }
            player.setOnCompletionListener(completionListener);
            player.setDataSource(currentSource);
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void stop() {
        if (player != null) {
            if (player.isPlaying()) {
                // The listener gets null instead of the player, and only when playback was still
                // running.
                if (completionListener != null) {
                    completionListener.onCompletion(null);
                }
                player.stop();
            }
            player.release();
            player = null;
        }
    }
}
