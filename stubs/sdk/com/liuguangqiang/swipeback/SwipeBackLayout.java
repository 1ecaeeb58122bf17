// Stand-in for the swipe-back library: the edge a drag may start from, only the left one here
// (SwipeBackActivity does the drag).
package com.liuguangqiang.swipeback;

public class SwipeBackLayout {

    public enum DragEdge {
        LEFT
    }
}
