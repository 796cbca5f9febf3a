package com.baoyz.swipemenulistview;

/**
 * STAND-IN for the SwipeMenuListView library (not on Maven Central): builds a row's menu.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
