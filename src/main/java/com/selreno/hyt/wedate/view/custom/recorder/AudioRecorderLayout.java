/*
 * Hosts a RecorderButton inside an inflated layout and turns its recording events into on-screen
 * feedback: a scale animation on the background image, haptic feedback when recording starts, a
 * running timer text, and toasts for too-short or cancelled recordings. The idle flag is cleared
 * on start and set again on every ending event, so progress callbacks that arrive after an ending
 * do not overwrite the reset timer text. Finished recordings are passed to the
 * OnRecordFinishListener with their path and duration.
 */
package com.selreno.hyt.wedate.view.custom.recorder;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selreno.hyt.wedate.R;

import java.util.Locale;

public class AudioRecorderLayout extends ConstraintLayout {
    private Context context;
    private RecorderButton recorderButton;
    private ImageView backImage;
    private TextView timeText;

    private Animation shrinkAnimation;
    private Animation largeAnimation;

    private boolean idle = true;

    private OnRecordFinishListener finishListener;

    public AudioRecorderLayout(Context context) {
        super(context);
        init(context, null);
    }

    public AudioRecorderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AudioRecorderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_audio_recorder_container, this);

        recorderButton = findViewById(R.id.btn_recorder);
        backImage = findViewById(R.id.imgBack);
        timeText = findViewById(R.id.tv_seconds);
        recorderButton.setOnRecorderListener(recorderListener);

        // Both animations are loaded once and reused: the large one when recording starts, the
        // shrink one on every ending path.
        shrinkAnimation = AnimationUtils.loadAnimation(context, R.anim.recorder_scale_shrink);
        largeAnimation = AnimationUtils.loadAnimation(context, R.anim.recorder_scale_large);
    }

    private void showToast(String toast) {
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }

    private void showToastById(@StringRes int resId) {
        String toast = context.getString(resId);
        showToast(toast);
    }

    private RecorderButton.RecorderListener recorderListener = new RecorderButton.RecorderListener() {

        @Override
        public void onRecordStart() {
            idle = false;
            backImage.startAnimation(largeAnimation);
            // FLAG_IGNORE_GLOBAL_SETTING makes the feedback happen even when haptic feedback is
            // turned off in the system settings.
            recorderButton.performHapticFeedback(
                    HapticFeedbackConstants.LONG_PRESS,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }

        @Override
        public void onProgress(float seconds) {
            if (idle) {
                return;
            }
            // RecorderButton passes its raw tick count here; it is scaled by ten and split into
            // hundreds and remainder, so 25 gives p = 250 and the text 02:50.
            int p = (int) (seconds * 10);
            String text = String.format(Locale.getDefault(), "%02d:%02d", p / 100, p % 100);
            timeText.setText(text);
        }

        @Override
        public void onTooShort() {
            idle = true;
            showToastById(R.string.recorder_time_too_short);
            timeText.setText(R.string.string_second_empty);
            backImage.startAnimation(shrinkAnimation);
        }

        @Override
        public void onCancel() {
            idle = true;
            showToastById(R.string.recorder_cancel_send);
            timeText.setText(R.string.string_second_empty);
            backImage.startAnimation(shrinkAnimation);
        }

        @Override
        public void onRecordFinish(String outputPath, float seconds) {
            // Only this ending forwards a result; too-short and cancelled recordings are discarded
            // by the button and reach no listener.
            idle = true;
            backImage.startAnimation(shrinkAnimation);
            timeText.setText(R.string.string_second_empty);
            if (finishListener != null) {
                finishListener.onRecorded(outputPath, seconds);
            }
        }
    };

    /**
     * Releasing the button stops the shared recorder and leaves the button without its handler or
     * recorder; any running background animation is cleared too.
     */
    public void reset() {
        recorderButton.release();
        backImage.clearAnimation();
    }

    /**
     * Only one listener is held; setting another replaces it, and null stops result delivery.
     */
    public void setFinishListener(OnRecordFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public interface OnRecordFinishListener {
        void onRecorded(String outputFile, float duration);
    }
}
