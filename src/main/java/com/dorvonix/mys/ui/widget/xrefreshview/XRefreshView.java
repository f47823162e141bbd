/*
 * A vertical layout that holds a zero-height text header as child 0 and the scrolling content as
 * child 1. A touch is intercepted only for a downward drag past the touch slop while child 1
 * cannot scroll further up. onTouchEvent then sets the header to half the drag. A release past
 * threshold holds the header at threshold height and calls the listener. The refreshing flag
 * blocks new pulls until stopRefresh.
 */
package com.dorvonix.mys.ui.widget.xrefreshview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新：内容在顶部时下拉过阈值松手即刷新，stopRefresh() 后头部在 pinnedTime 毫秒后收起。没有上拉加载。
 */
public class XRefreshView extends LinearLayout {

    /**
     * Listener base with empty bodies, so users override only what they need; this class calls
     * only onRefresh, and always with true.
     */
    public static class SimpleXRefreshListener {
        public void onRefresh(boolean isPullDown) {
        }

        public void onLoadMore(boolean isSilence) {
        }
    }

    private final TextView header;
    /**
     * 60 dp in pixels, for example 120 px at density 2.0. It is both the header height while
     * refreshing and the half-drag needed to trigger a refresh.
     */
    private final int threshold;
    private final int touchSlop;
    private SimpleXRefreshListener listener;
    /**
     * True from startRefresh until stopRefresh; while it is set no new pull starts and the delayed
     * collapse is skipped.
     */
    private boolean refreshing;
    private boolean autoRefresh;
    private boolean moveForHorizontal;
    /**
     * Delay in milliseconds before the finished header collapses; it is 0 unless set, so the
     * collapse runs on the next pass of the message queue.
     */
    private long pinnedTime;
    /**
     * Coordinates of the last ACTION_DOWN, the origin for every drag distance.
     */
    private float downX;
    private float downY;

    // 上拉加载的设置，只保存
    private boolean pullLoadEnable;
    private boolean autoLoadMore;
    private boolean releaseToLoadMore;
    private boolean recyclerViewPullUp;
    private boolean pullUpWhenLoadCompleted;

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        this.listener = listener;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void setPinnedTime(long pinnedTime) {
        this.pinnedTime = pinnedTime;
    }

    public void setMoveForHorizontal(boolean moveForHorizontal) {
        this.moveForHorizontal = moveForHorizontal;
    }

    public void setPullLoadEnable(boolean pullLoadEnable) {
        this.pullLoadEnable = pullLoadEnable;
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    public void enableReleaseToLoadMore(boolean releaseToLoadMore) {
        this.releaseToLoadMore = releaseToLoadMore;
    }

    public void enableRecyclerViewPullUp(boolean recyclerViewPullUp) {
        this.recyclerViewPullUp = recyclerViewPullUp;
    }

    public void enablePullUpWhenLoadCompleted(boolean pullUpWhenLoadCompleted) {
        this.pullUpWhenLoadCompleted = pullUpWhenLoadCompleted;
    }

    /**
     * Reaches only direct RecyclerView children that exist at call time, so call it after the
     * layout's children are added.
     */
    public void setOnRecyclerViewScrollListener(RecyclerView.OnScrollListener scrollListener) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RecyclerView) {
                ((RecyclerView) getChildAt(i)).addOnScrollListener(scrollListener);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag is cleared first so a later reattach does not refresh again; post runs
        // startRefresh only after onAttachedToWindow returns.
        if (autoRefresh) {
            autoRefresh = false;
            post(new Runnable() {
                @Override
                public void run() {
                    startRefresh();
                }
            });
        }
    }

    public void stopRefresh() {
        refreshing = false;
        header.setText("刷新完成");
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // A refresh started during the delay keeps its header.
                if (!refreshing) {
                    setHeader(0, "");
                }
            }
        }, pinnedTime);
    }

    private void startRefresh() {
        refreshing = true;
        setHeader(threshold, "正在刷新...");
        if (listener != null) {
            listener.onRefresh(true);
        }
    }

    /**
     * Changing the layout params alone does not resize the header; requestLayout makes the new
     * height take effect.
     */
    private void setHeader(int height, String text) {
        header.getLayoutParams().height = height;
        header.setText(text);
        header.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ACTION_DOWN is never taken here, so children see the tap first and only a later MOVE can
        // be intercepted.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        // For example, a down at y 10 and a move to y 200 gives a dy of 190, which is compared
        // with touchSlop. With moveForHorizontal set, a drag with more sideways than downward
        // travel is left to the children.
        float dy = ev.getY() - downY;
        return ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing && dy > touchSlop
                && !(moveForHorizontal && Math.abs(ev.getX() - downX) > dy)
                && !getChildAt(1).canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The header follows half the finger travel. A down at y 10 and an up at y 400 gives 195,
        // which is past a threshold of 60 at density 1, so the release refreshes.
        float pulled = (ev.getY() - downY) / 2;
        // Returning true on DOWN keeps the rest of the gesture here when no child took it; during
        // a refresh, events are swallowed without moving the header.
        if (refreshing || ev.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            setHeader((int) Math.max(0, pulled), pulled > threshold ? "松开刷新" : "下拉刷新");
        } else if (pulled > threshold && ev.getAction() == MotionEvent.ACTION_UP) {
            startRefresh();
        } else {
            // A release or cancel short of the threshold collapses the header.
            setHeader(0, "");
        }
        return true;
    }
}
