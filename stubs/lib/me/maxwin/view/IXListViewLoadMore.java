/*
 * Stand-in for the pull-to-refresh list library "XListView" (me.maxwin.view), which no registry
 * serves: only the members the app calls. See stubs/lib/me/maxwin/view/XListView.java.
 */
package me.maxwin.view;

public interface IXListViewLoadMore {
	void onLoadMore();
}
