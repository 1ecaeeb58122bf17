// Stand-in for the swipe-back library: holds the edges a drag may start from (SwipeBackActivity does the drag).
package com.liuguangqiang.swipeback;

public class SwipeBackLayout {

    public enum DragEdge {
        LEFT, TOP, RIGHT, BOTTOM
    }
}
