/*
 * Single-method callback: implementers fill in the SwipeMenu they are handed in create.
 */
package com.evrovex.thumbtack.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);

}
