/*
 * Records a voice clip while the user long-presses the button, using the shared AudioRecorder. A
 * long click starts the recorder. Its start callback posts message 4 through RecorderHandler,
 * which sets holding and starts a ticker that runs every 100 ms, counts ticks and reports them as
 * progress. Releasing inside the button finishes through message 7 on the next tick. Dragging
 * outside first, or releasing before 20 ticks, discards the file and resets through message 6.
 * Reaching 600 ticks finishes on its own.
 */
package com.selreno.hyt.wedate.view.custom.recorder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selreno.hyt.wedate.tools.MediaFileUtils;

import java.lang.ref.WeakReference;

/**
 * The audio recorder button
 */
public class RecorderButton extends AppCompatButton {
    // record listener
    private RecorderListener recordListener;
    private LongClickListener longClickListener;

    /**
     * The recording status definition
     */
    // idle
    private final int stateIdle = 0x01;
    // pressed
    private final int statePressed = 0x02;
    // release > cancel recording
    private final int stateCancel = 0x03;
    // recording has started and is held
    private boolean holding = false;
    // current state
    private int state = stateIdle;
    // if requested to finish recording
    private boolean finishRequested = false;

    // has user completed the recording operation
    private boolean released = false;

    // max size of outside space
    private final int touchSlop = 50;
    // min tick count for valid audio record
    private final int minTicks = 2 * 10;
    // recording finishes after 1 min
    private final int maxTicks = 60 * 10;

    // ticker count
    private int tickCount;

    /**
     * AudioRecorder is a singleton, so every button shares this instance, only the first caller's
     * directory is used, and each button's start listener replaces the previous one.
     */
    private AudioRecorder audioRecorder;

    /**
     * Only the long-click listener sets this; ACTION_UP treats a release without it as a plain tap
     * and just resets.
     */
    private boolean longPressed;

    /**
     * The handler keeps only a weak reference to this button, so queued messages do not keep a
     * detached view alive.
     */
    private Handler handler = new RecorderHandler(this);
    /**
     * AudioRecorder calls this after recording has started; posting message 4 moves the follow-up
     * work onto the handler's queue.
     */
    private AudioRecorder.RecordStartListener startCallback = ()
            -> handler.sendEmptyMessage(4);

    public RecorderButton(Context context) {
        this(context, null);
    }

    public RecorderButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecorderButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRecorder();
        setupListeners();
    }

    private void initRecorder() {
        audioRecorder = AudioRecorder.getInstance(MediaFileUtils.getVoiceDir(getContext()));
    }

    private void setupListeners() {
        audioRecorder.setStartListener(startCallback);
        this.setOnLongClickListener(v -> {
            longPressed = true;
            // Recording starts here, while holding is still false; ticks begin only once the
            // recorder's start callback has been handled.
            audioRecorder.start();
            if (recordListener != null) {
                recordListener.onRecordStart();
            }
            if (longClickListener != null) {
                longClickListener.onLongClick(v);
            }
            return false;
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setState(statePressed);
                break;
            case MotionEvent.ACTION_MOVE:
                // Drag tracking matters only once recording is live; moving back inside turns a
                // pending cancel back into pressed.
                if (!holding) {
                    break;
                }
                if (isOutside(x, y)) {
                    setState(stateCancel);
                } else {
                    setState(statePressed);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!longPressed) {
                    resetState();
                    break;
                }
                // minTicks is 20 ticks of 100 ms, so a clip under two seconds, or a release before
                // the start callback arrived, is dropped.
                if (!holding || tickCount < minTicks) {
                    if (recordListener != null) {
                        recordListener.onTooShort();
                    }
                    tickCount = 0;
                    audioRecorder.discard();
                    released = true; // reset
                    // released stops the ticker from rescheduling, and message 6 then clears
                    // holding and the remaining state.
                    handler.sendEmptyMessage(6);
                    break;
                }
                if (statePressed == state) {
                    // Finishing is deferred: the next tick sees this flag and sends message 7
                    // instead of rescheduling.
                    finishRequested = true;
                } else if (stateCancel == state) {
                    if (recordListener != null) {
                        recordListener.onCancel();
                    }
                    audioRecorder.discard();
                    released = true;
                    tickCount = 0;
                    handler.sendEmptyMessage(6);
                }
                break;
            default:
                break;
        }
        // Passing every event to the superclass keeps the View's own long-press detection, which
        // fires the long-click listener above.
        return super.onTouchEvent(event);
    }

    private void resetState() {
        tickCount = 0;
        longPressed = false;
        tickRunnable = null;
        holding = false;
        setState(stateIdle);
    }

    // judge if the point if outside of the button
    private boolean isOutside(float x, float y) {
        // Horizontally the finger must stay within the button's width, while vertically touchSlop
        // allows 50 px above or below; for a 100 px high button, y from -50 to 150 counts as
        // inside.
        return x < 0 || x > getWidth() || y < -touchSlop || y > getHeight() + touchSlop;
    }

    // set state
    private void setState(int state) {
        // A call with the current state is ignored, so released is cleared only on an actual
        // change to idle or pressed.
        if (state == this.state) {
            return;
        }
        this.state = state;
        switch (state) {
            case stateIdle:
                released = false;
                break;
            case statePressed:
                released = false;
                break;
            default:
                break;
        }
    }

    public void setOnRecorderListener(RecorderListener listener) {
        this.recordListener = listener;
    }

    public void setOnRecorderLongClickListener(LongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void release() {
        // Pending ticks and messages are removed first, so none of them run against the fields
        // nulled below.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        audioRecorder.stop();
        audioRecorder.clearStartListener();
        audioRecorder = null;
        startCallback = null;
    }

    static class RecorderHandler extends Handler {
        WeakReference<RecorderButton> ownerRef = null;

        private RecorderHandler(RecorderButton owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            RecorderButton button = ownerRef.get();
            if (button == null) {
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                case 4: {
                    // recording started
                    button.holding = true;
                    button.createTicker();
                    postDelayed(button.tickRunnable, 100);
                    break;
                }
                case 6: {
                    // hold released before a valid record
                    button.holding = false;
                    button.resetState();
                    break;
                }
                case 7: {
                    // recording finished
                    if (button.tickCount == 0) {
                        return;
                    }
                    button.finishRequested = false;
                    // The path is read before stop, which releases the recorder but leaves
                    // outputPath as it is.
                    String output = button.audioRecorder.getOutputPath();
                    button.audioRecorder.stop();
                    if (button.recordListener != null) {
                        // Integer division truncates to whole seconds: 157 ticks gives 1570 / 100
                        // = 15, so 15.0 is reported.
                        float second = (float) (button.tickCount * 10 / 100);
                        button.recordListener.onRecordFinish(output, second);
                    }
                    // finished
                    button.state = button.statePressed;
                    button.resetState();
                    button.holding = false;
                    break;
                }
                default:
                    break;
            }
        }
    }

    // ticker
    private Runnable tickRunnable = null;

    private class TickRunnable implements Runnable {
        @Override
        public void run() {
            // The count rises and is reported before the checks, so one more progress event can
            // follow a release or a cancel.
            tickCount++;
            if (recordListener != null) {
                recordListener.onProgress(tickCount);
            }
            if (!holding) {
                return;
            }
            if (released) { // reset by user
                return;
            }
            // At 600 ticks, about 60 seconds, or once a finish has been requested, the ticker
            // stops rescheduling and message 7 completes the recording.
            if (maxTicks > tickCount && !finishRequested) {
                handler.postDelayed(tickRunnable, 100);
            } else {
                handler.sendEmptyMessage(7);
            }
        }
    }

    private void createTicker() {
        if (tickRunnable == null) {
            tickRunnable = new TickRunnable();
        }
    }

    public interface RecorderListener {
        void onRecordStart();
        /**
         * Receives the raw tick count, one per 100 ms, not seconds.
         */
        void onProgress(float tick);
        void onRecordFinish(String outputFile, float second);
        void onTooShort();
        void onCancel();
    }

    public interface LongClickListener {
        void onLongClick(View view);
    }
}
