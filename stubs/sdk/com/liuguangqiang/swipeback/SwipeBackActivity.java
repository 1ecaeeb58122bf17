// Stand-in for the swipe-back library: a drag that starts at the chosen edge and passes a third
// of the screen closes the activity; the content follows the finger while dragging.
package com.liuguangqiang.swipeback;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class SwipeBackActivity extends AppCompatActivity {
    private static final int EDGE_SIZE_DP = 24;

    private SwipeBackLayout.DragEdge dragEdge = SwipeBackLayout.DragEdge.LEFT;
    private boolean tracking, dragging;
    private float downX, downY;

    public void setDragEdge(SwipeBackLayout.DragEdge dragEdge) {
        this.dragEdge = dragEdge;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View decor = getWindow().getDecorView();
        boolean horizontal = dragEdge == SwipeBackLayout.DragEdge.LEFT || dragEdge == SwipeBackLayout.DragEdge.RIGHT;
        int size = horizontal ? decor.getWidth() : decor.getHeight();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                tracking = size > 0 && startsAtEdge(decor.getWidth(), decor.getHeight());
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    break;
                }
                float distance = distance(ev);
                if (!dragging && distance > ViewConfiguration.get(this).getScaledTouchSlop()) {
                    dragging = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    moveContent(Math.max(0, distance), horizontal);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = dragging;
                tracking = false;
                dragging = false;
                if (wasDragging) {
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && distance(ev) >= size / 3f) {
                        finish();
                    } else {
                        moveContent(0, horizontal);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean startsAtEdge(int width, int height) {
        float edge = EDGE_SIZE_DP * getResources().getDisplayMetrics().density;
        switch (dragEdge) {
            case LEFT:
                return downX <= edge;
            case RIGHT:
                return downX >= width - edge;
            case TOP:
                return downY <= edge;
            default:
                return downY >= height - edge;
        }
    }

    private float distance(MotionEvent ev) {
        switch (dragEdge) {
            case LEFT:
                return ev.getX() - downX;
            case RIGHT:
                return downX - ev.getX();
            case TOP:
                return ev.getY() - downY;
            default:
                return downY - ev.getY();
        }
    }

    private void moveContent(float distance, boolean horizontal) {
        View content = findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        boolean forward = dragEdge == SwipeBackLayout.DragEdge.LEFT || dragEdge == SwipeBackLayout.DragEdge.TOP;
        float offset = forward ? distance : -distance;
        if (horizontal) {
            content.setTranslationX(offset);
        } else {
            content.setTranslationY(offset);
        }
    }
}
