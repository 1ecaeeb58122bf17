// Stand-in for the swipe-back library: a drag that starts at the left edge and passes a third
// of the screen's width closes the activity (LEFT is the only edge there is).
package com.liuguangqiang.swipeback;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class SwipeBackActivity extends AppCompatActivity {
    private static final int EDGE_SIZE_DP = 24;

    private boolean tracking, dragging;
    private float downX;

    /**
     * The edge argument is ignored in this stub, which always tracks drags from the left edge,
     * unlike the library, which passes the edge on to its SwipeBackLayout.
     */
    public void setDragEdge(SwipeBackLayout.DragEdge dragEdge) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                tracking = downX <= EDGE_SIZE_DP * getResources().getDisplayMetrics().density;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking && !dragging && ev.getX() - downX > ViewConfiguration.get(this).getScaledTouchSlop()) {
                    dragging = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = dragging;
                tracking = false;
                dragging = false;
                if (wasDragging) {
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && ev.getX() - downX >= getWindow().getDecorView().getWidth() / 3f) {
                        finish();
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
