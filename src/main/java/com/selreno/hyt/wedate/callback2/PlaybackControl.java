/*
 * Contract for driving playback, its timing and its teardown through one reference.
 */
package com.selreno.hyt.wedate.callback2;

public interface PlaybackControl {
    void start();
    void pause();
    void seekTo(long ts);
    void setSpeed(float speed);
    void setDelay(long ts);
    void release();
}
