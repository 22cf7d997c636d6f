/*
 * Stand-in for the pull-to-refresh list library "XListView" (me.maxwin.view), which no registry
 * serves. A plain ListView with a refresh listener that startRefresh() calls and a footer the
 * member taps to load more. Only the members the app calls.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

	private static final String FOOTER_NORMAL = "查看更多";
	private static final String FOOTER_LOADING = "正在加载...";

	private IXListViewRefreshListener refreshListener;
	private IXListViewLoadMore loadMoreListener;
	private TextView footer;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPullRefreshEnable(IXListViewRefreshListener listener) {
		refreshListener = listener;
	}

	public void setPullLoadEnable(IXListViewLoadMore listener) {
		loadMoreListener = listener;
		if (footer == null) {
			footer = new TextView(getContext());
			footer.setGravity(Gravity.CENTER);
			footer.setPadding(0, 30, 0, 30);
			footer.setText(FOOTER_NORMAL);
			footer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					footer.setText(FOOTER_LOADING);
					loadMoreListener.onLoadMore();
				}
			});
			addFooterView(footer);
		}
	}

	public void startRefresh() {
		refreshListener.onRefresh();
	}

	/** The stand-in shows no pull header, so there is nothing to hide. */
	public void stopRefresh() {
	}

	public void stopLoadMore() {
		footer.setText(FOOTER_NORMAL);
	}
}
