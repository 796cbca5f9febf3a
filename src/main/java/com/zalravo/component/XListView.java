/*
 * Tracks the finger's raw Y between move events to grow a header strip while the first row is in
 * view, then on release either holds the header at triggerHeight and calls onRefresh or collapses
 * it. refreshing blocks further pulls until stopRefresh. loading is set when the footer is tapped
 * or a finger lifts with the last row showing, and it blocks further onLoadMore calls until
 * stopLoadMore.
 */
package com.zalravo.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull to refresh: pulling the first row down past the header's height calls the
 * listener's onRefresh; stopRefresh ends it. Loading more at the foot is off once
 * setPullLoadEnable(false) is called.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final TextView header;
	private final TextView footer;
	private final int triggerHeight;
	private IXListViewListener listener;
	private boolean pullLoadEnable = true;
	private boolean refreshing;
	private boolean loading;
	private float lastY = -1;
	private int pulled;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Pull needed to refresh is 60 dp, e.g. 120 px at density 2.
		triggerHeight = (int) (60 * density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setHeight(0);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
		footer.setText("…");
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footer.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		setHeader(0, "");
	}

	public void stopLoadMore() {
		loading = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no down seen since the last gesture ended starts measuring here, so its
			// first dy is 0.
			if (lastY < 0) {
				lastY = ev.getRawY();
			}
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (!refreshing && getFirstVisiblePosition() == 0 && (dy > 0 || pulled > 0)) {
				// Only half the finger's travel counts, floored at 0: at density 2 the finger
				// moves 240 px before the arrow flips and a release refreshes. Returning true
				// keeps the list itself from scrolling meanwhile.
				pulled = Math.max(0, pulled + (int) (dy / 2));
				setHeader(pulled, pulled >= triggerHeight ? "↑" : "↓");
				return true;
			}
			break;
		default:
			lastY = -1;
			if (pulled > 0) {
				boolean refresh = pulled >= triggerHeight;
				pulled = 0;
				if (refresh && !refreshing) {
					refreshing = true;
					setHeader(triggerHeight, "…");
					if (listener != null) {
						listener.onRefresh();
					}
				} else if (!refreshing) {
					setHeader(0, "");
				}
				return true;
			}
			// Only a finger lift, not a cancel, loads more; getCount here counts the header and
			// footer rows too.
			if (pullLoadEnable && getLastVisiblePosition() == getCount() - 1
					&& ev.getActionMasked() == MotionEvent.ACTION_UP) {
				startLoadMore();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		if (pullLoadEnable && !loading && listener != null) {
			loading = true;
			listener.onLoadMore();
		}
	}

	private void setHeader(int height, String text) {
		header.setHeight(height);
		header.setText(text);
	}
}
