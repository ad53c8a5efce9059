/*
 * Callback that fills in the SwipeMenu passed to create.
 */
package com.pelvario.dingguang.base.view.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
