/*
 * Draws the adapter's items in five rows around currentItem, each shifted by scrollingOffset, over
 * a tinted band marking the middle row. A GestureDetector turns drags into doScroll calls and
 * flings into a Scroller that flingStep steps every 16 ms; doScroll folds whole item heights of
 * offset into currentItem. finishScrolling snaps to the nearest item, and isScrollingPerformed
 * pairs each onScrollingStarted with one onScrollingFinished.
 */
package com.zalravo.component.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.zalravo.component.wheelview.adapter.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * A wheel that shows its adapter's items around the current one. Dragging or flinging turns it
 * (around the ends when cyclic) and tells the scroll listeners when the turn starts and ends;
 * setCurrentItem moves it without telling them.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private static final int DEFAULT_ITEM_HEIGHT_DP = 36;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	/**
	 * After each doScroll its size stays below one item height, since whole items are moved into
	 * currentItem.
	 */
	private int scrollingOffset;
	private boolean isScrollingPerformed;
	/**
	 * Scroller position at the previous fling step; each step scrolls by the difference.
	 */
	private int lastScrollY;

	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final Paint centerPaint = new Paint();
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidate();
		}

		@Override
		public void onInvalidated() {
			invalidate();
		}
	};

	private final Runnable flingStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				// The fling starts at 0 with the negated velocity, so a downward fling makes y
				// fall and lastScrollY - y positive, turning the wheel the same way as a downward
				// drag.
				doScroll(lastScrollY - y);
				lastScrollY = y;
				postDelayed(this, 16);
			} else {
				finishScrolling();
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		centerPaint.setColor(Color.argb(40, 0, 0, 0));
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				removeCallbacks(flingStep);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the old position minus the new one, so its negation is the finger's
				// downward travel.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				post(flingStep);
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves to the item at once. An index past the ends wraps round on a cyclic wheel and stops at
	 * the end otherwise. The scroll listeners are not told.
	 */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		// On a cyclic wheel the double modulo wraps negatives, e.g. count 12 and index -1 give 11;
		// otherwise an index of 15 clamps to 11.
		index = isCyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
		if (index != currentItem) {
			currentItem = index;
			invalidate();
		}
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return true;
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// A release after a drag snaps at once; while a fling runs, flingStep calls
		// finishScrolling when the fling ends.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			finishScrolling();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 36 dp per row times five rows, e.g. 360 px at density 2, which resolveSize may cut to
		// the parent's limit.
		int height = (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density) * VISIBLE_ITEMS;
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		int center = getHeight() / 2;
		canvas.drawRect(0, center - itemHeight / 2, getWidth(), center + itemHeight / 2, centerPaint);
		if (viewAdapter == null || itemsCount() == 0) {
			return;
		}
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = wrap(currentItem + i);
			// Past the ends of a non-cyclic wheel getEmptyItem is used; AbstractWheelAdapter
			// returns null there, so those rows stay blank.
			View item = index >= 0 ? viewAdapter.getItem(index, null, null) : viewAdapter.getEmptyItem(null, null);
			if (item == null) {
				continue;
			}
			// The adapter gets a null convertView, so AbstractWheelTextAdapter builds a fresh view
			// on each draw, which must be measured and laid out before drawing.
			item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			item.layout(0, 0, getWidth(), itemHeight);
			canvas.save();
			// Row top, e.g. height 360, item 72, i = 1, offset 10: 180 - 36 + 72 + 10 = 226.
			canvas.translate(0, center - itemHeight / 2 + i * itemHeight + scrollingOffset);
			item.draw(canvas);
			canvas.restore();
		}
	}

	/** index on the wheel for a position, or -1 past the ends of a wheel that is not cyclic */
	private int wrap(int index) {
		int count = itemsCount();
		if (isCyclic) {
			return ((index % count) + count) % count;
		}
		return index >= 0 && index < count ? index : -1;
	}

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int getItemHeight() {
		int height = getHeight() > 0 ? getHeight() / VISIBLE_ITEMS : 0;
		return height > 0 ? height : (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
	}

	/** Turns the wheel by delta pixels (down is positive, which brings earlier items to the middle). */
	private void doScroll(int delta) {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
		scrollingOffset += delta;
		int itemHeight = getItemHeight();
		// Division truncates toward zero: item 72 and offset 150 give steps 2, target currentItem
		// - 2 and 6 px left over.
		int steps = scrollingOffset / itemHeight;
		int target = currentItem - steps;
		int count = itemsCount();
		// A non-cyclic wheel stops at its first or last item and drops the offset, so it cannot be
		// dragged past its ends.
		if (!isCyclic && (target < 0 || target >= count)) {
			target = Math.max(0, Math.min(count - 1, target));
			scrollingOffset = 0;
		} else {
			scrollingOffset -= steps * itemHeight;
		}
		setCurrentItem(target);
		invalidate();
	}

	private void finishScrolling() {
		// More than half an item off moves one item further in the offset's direction: with item
		// 72, an offset of 40 steps to currentItem - 1, while an offset of 30 stays.
		if (Math.abs(scrollingOffset) > getItemHeight() / 2) {
			setCurrentItem(currentItem - Integer.signum(scrollingOffset));
		}
		scrollingOffset = 0;
		invalidate();
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}
}
