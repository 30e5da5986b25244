/*
 * Vertical LinearLayout holding a hidden text header above a view made by the subclass.
 * Interception decides for each gesture whether a downward drag becomes a pull: ACTION_DOWN
 * records the start, and each ACTION_MOVE re-checks the mode, isReadyForPull and the touch slop.
 * Once the gesture is intercepted, onTouchEvent waits for ACTION_UP to enter the refreshing state,
 * show the header and call the listener. The two handlers share the refreshing and pulling flags,
 * and onRefreshComplete clears the refreshing state.
 */
package com.neusoft.gopayly.core.ui.view.pull2fresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A refreshable view under a header. Pulling down while the view is at its top, in mode
 * PULL_FROM_START, shows the header and calls the OnRefreshListener until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private T refreshableView;
    private TextView headerView;
    /**
     * Null until setMode is called; while it is null no pull ever starts.
     */
    private Mode mode;
    private OnRefreshListener<T> onRefreshListener;
    private boolean scrollingWhileRefreshingEnabled;
    private boolean refreshing;
    private boolean pulling;
    private float downY;
    private int touchSlop;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Distance a finger must travel before the move counts as a drag, scaled to the screen
        // density.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = new TextView(context);
        headerView.setText("正在刷新…");
        headerView.setVisibility(GONE);
        addView(headerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Runs inside the superclass constructor, so a subclass's own field initialisers have not
        // yet run when createRefreshableView is called.
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * @return whether the refreshable view shows its top, so that a pull down starts a refresh
     */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setScrollingWhileRefreshingEnabled(boolean enabled) {
        scrollingWhileRefreshingEnabled = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    /**
     * The listener's owner must call this when loading ends; until then touches follow the
     * refreshing rules in the handlers.
     */
    public void onRefreshComplete() {
        refreshing = false;
        headerView.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // No new pull is tracked while a refresh is running.
        if (refreshing) {
            // the refreshable view keeps its touches only when scrolling is allowed while refreshing
            return !scrollingWhileRefreshingEnabled;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Re-evaluated on every move until it turns true. For example, with a slop of 16
                // px, a move 20 px below the down point while the view is at its top starts a
                // pull.
                pulling = mode == Mode.PULL_FROM_START && isReadyForPull()
                        && event.getY() - downY > touchSlop;
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a pull, touches are consumed only during a refresh, which covers the case where
        // interception has blocked the child.
        if (!pulling) {
            return refreshing;
        }
        // The refresh starts on release, not when the finger crosses the slop.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            pulling = false;
            refreshing = true;
            headerView.setVisibility(VISIBLE);
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh(this);
            }
        }
        return true;
    }
}
