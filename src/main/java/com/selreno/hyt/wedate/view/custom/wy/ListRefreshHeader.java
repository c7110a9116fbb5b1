/*
 * Pull-down refresh header that implements the list's IRefreshHeader interface. The pulled
 * distance is the height of an inner content layout, which the list drives through onMove and
 * onRelease. Pulling past refreshHeight moves from the normal state to the release state, and
 * releasing there starts refreshing and settles the header at refreshHeight. onComplete shows the
 * done icon, collapses the header to zero, and then returns to the normal state. Heights change
 * either directly from drag offsets or through 300 ms animations.
 */
package com.selreno.hyt.wedate.view.custom.wy;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selreno.hyt.wedate.R;
import com.github.jdsjlzx.interfaces.IRefreshHeader;
import com.github.jdsjlzx.util.WeakHandler;

public class ListRefreshHeader extends LinearLayout implements IRefreshHeader{

    /**
     * States are ordered, so state <= STATE_RELEASE_TO_REFRESH means the user is still dragging
     * and state < STATE_REFRESHING means no refresh is running.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_RELEASE_TO_REFRESH = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_DONE = 3;

    private LinearLayout contentLayout;

    /**
     * Serves as both the threshold for starting a refresh and the height held while refreshing; it
     * is measured once in initView.
     */
    public int refreshHeight;

    private int state = 0;

    /**
     * Runs the delayed steps in onComplete and refreshComplete.
     */
    private WeakHandler handler = new WeakHandler();

    private ImageView normalIcon;
    private ImageView refreshingIcon;
    private ImageView okIcon;

    public ListRefreshHeader(Context context) {
        super(context);
        initView();
    }

    public ListRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        this.setLayoutParams(lp);
        this.setPadding(0, 0, 0, 0);

        contentLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.custom_refresh_header_view, null);

        // The content starts at zero height, so the header is hidden until it is pulled.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        addView(contentLayout, params);
        // Keeps the content pinned to the bottom as it grows, so it is revealed from above the
        // list.
        setGravity(Gravity.BOTTOM);

        normalIcon = findViewById(R.id.img_load_normal);
        refreshingIcon = findViewById(R.id.img_load_refresh);
        okIcon = findViewById(R.id.img_load_ok);

        measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        refreshHeight = getMeasuredHeight();
    }

    public void setState(int state) {
        // Repeated calls with the same state are ignored, so icon changes and the refresh
        // animation run only on transitions.
        if (state == this.state) return;

        if (state == STATE_REFRESHING) {
            normalIcon.setVisibility(INVISIBLE);
            refreshingIcon.setVisibility(VISIBLE);
            okIcon.setVisibility(INVISIBLE);
            // Entering the refreshing state animates from whatever height the drag left to
            // refreshHeight.
            animateHeight(refreshHeight);

        } else if (state == STATE_DONE) {
            normalIcon.setVisibility(INVISIBLE);
            refreshingIcon.setVisibility(INVISIBLE);
            okIcon.setVisibility(VISIBLE);

        } else {
            // The normal and release-to-refresh states share the normal icon.
            normalIcon.setVisibility(VISIBLE);
            refreshingIcon.setVisibility(INVISIBLE);
            okIcon.setVisibility(INVISIBLE);
        }

        switch (state) {
            case STATE_NORMAL:
                if (this.state != STATE_NORMAL) {

                }
                if (this.state == STATE_RELEASE_TO_REFRESH) {

                }

                break;
            case STATE_RELEASE_TO_REFRESH:
                if (this.state != STATE_RELEASE_TO_REFRESH) {

                }
                break;

            case STATE_REFRESHING:
                break;

            case STATE_DONE:
                break;

            default:
                break;
        }

        // Stored last, so the checks above compare against the previous state.
        this.state = state;
    }

    public int getState() {
        return state;
    }

    @Override
    public void onComplete() {
        setState(STATE_DONE);
        // Keeps the done icon visible for 200 ms before the header collapses.
        handler.postDelayed(this::refreshComplete, 200);
    }

    @Override
    public View getHeaderView() {
        return this;
    }

    @Override
    public int getType() {
        return 0;
    }

    public int getVisibleWidth() {
        return 0;
    }

    @Override
    public int getVisibleHeight() {
        LayoutParams lp = (LayoutParams) contentLayout.getLayoutParams();
        // The visible height is the content's height parameter, not its measured height, so it
        // follows setVisibleHeight immediately.
        return lp.height;
    }

    public void setVisibleHeight(int height) {
        // Clamped at zero, so a long upward drag cannot produce a negative height.
        if (height < 0) height = 0;
        LayoutParams lp = (LayoutParams) contentLayout.getLayoutParams();
        lp.height = height;
        contentLayout.setLayoutParams(lp);
    }

    public void reset() {
        setState(STATE_NORMAL);
    }

    public void setPullingState() {
        setState(STATE_RELEASE_TO_REFRESH);
    }

    @Override
    public void onRefreshing() {
        setState(STATE_REFRESHING);
    }

    @Override
    public void onMove(float offset, float sumOffset) {
        int top = getTop();
        // A downward drag grows the header only while it sits at the top; for example, height 40
        // with offset 12 gives 52.
        if (offset > 0 && top == 0) {
            setVisibleHeight((int) offset + getVisibleHeight());

        } else if (offset < 0 && getVisibleHeight() > 0) {
            layout(getLeft(), 0, getRight(), getHeight());
            // A negative offset shrinks the header, stopping at zero through the clamp in
            // setVisibleHeight.
            setVisibleHeight((int) offset + getVisibleHeight());
        }

        // The threshold changes state only while dragging. With refreshHeight 150, a height of 160
        // gives release-to-refresh and 140 goes back to normal; while refreshing or done, the
        // state is left alone.
        if (state <= STATE_RELEASE_TO_REFRESH) {
            if (getVisibleHeight() > refreshHeight) {
                setPullingState();
            } else {
                reset();
            }
        }
    }

    // Returns true when the release starts a refresh.
    @Override
    public boolean onRelease() {
        int measuredHeight = getVisibleHeight();
        boolean hasRefresh = false;

        // A refresh starts only from the normal or release state, and only past the threshold.
        if (getVisibleHeight() > refreshHeight && state < STATE_REFRESHING) {
            setState(STATE_REFRESHING);
            hasRefresh = true;
        }

        if (state == STATE_REFRESHING && measuredHeight > refreshHeight) {
            animateHeight(refreshHeight);
        }

        if (state != STATE_REFRESHING) {
            // When no refresh is running, the header collapses back to zero.
            animateHeight(0);
        }
        if (state == STATE_REFRESHING) {
            // While refreshing, the header settles at refreshHeight.
            animateHeight(refreshHeight);
        }
        return hasRefresh;
    }

    public void refreshComplete() {
        animateHeight(0);
        // The 500 ms wait outlasts the 300 ms collapse, so the icons reset after the header is
        // hidden.
        handler.postDelayed(() -> setState(STATE_NORMAL), 500);
    }

    private void animateHeight(int toHeight) {
        // Animates from the current visible height to the target over 300 ms, writing each frame
        // through setVisibleHeight.
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), toHeight);
        animator.setDuration(300).start();
        animator.addUpdateListener(animation -> setVisibleHeight((int) animation.getAnimatedValue()));
        animator.start();
    }
}
