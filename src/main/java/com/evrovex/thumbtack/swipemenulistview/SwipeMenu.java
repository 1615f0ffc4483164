package com.evrovex.thumbtack.swipemenulistview;

/**
 * The swipe actions of one list row; a SwipeMenuCreator fills it before it is shown.
 */
public class SwipeMenu {
}
