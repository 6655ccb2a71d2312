/*
 * Swipe-to-refresh container that stops claiming a gesture once it turns out mostly horizontal, so
 * a horizontally scrolling child keeps it.
 */
package quarovex.hauster.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/*防止VP滑动时下拉刷新冲突*/
public final  class VpSwipeRefreshLayout extends SwipeRefreshLayout {
    public final int touchSlop;

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        this.touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downY = ev.getY();
                this.downX = ev.getX();
                this.beingDragged = false;
                break;
            case MotionEvent.ACTION_UP:
                this.beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture is marked horizontal, the rest of it is never intercepted until
                // the next down, up or cancel resets the flag.
                if (this.beingDragged) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - this.downX);
                float dy = Math.abs(ev.getY() - this.downY);
                // Example: with a slop of 8, moving 20 across and 5 down marks the gesture
                // horizontal, while 20 across and 30 down falls through to the normal refresh
                // check.
                if (dx > this.touchSlop && dx > dy) {
                    this.beingDragged = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                this.beingDragged = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public float downY;
    public float downX;
    public boolean beingDragged;

}
