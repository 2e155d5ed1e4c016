package com.baoyz.swipemenulistview;

/**
 * Stand-in for baoyz's SwipeMenuListView library (not served by the registries the build
 * uses): builds the menu of a row; called once for each row view the list makes.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
