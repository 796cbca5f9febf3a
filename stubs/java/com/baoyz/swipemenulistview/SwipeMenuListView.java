package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * STAND-IN for the SwipeMenuListView library (not on Maven Central): a ListView whose rows, swiped
 * left, show the menu that the creator builds; swiped right, hide it. A tap on a menu item calls
 * onMenuItemClick(position, menu, index) with the item's index in the menu.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private final int touchSlop;
	private float downX;
	private float downY;
	private int downPosition = INVALID_POSITION;
	private boolean swiping;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (track(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** Follows a horizontal swipe on a row; true while the gesture is a swipe. */
	private boolean track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			swiping = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// In this stub the menu opens or closes in one step once a move passes the touch slop.
			// The library's list instead drags the row with the finger and settles it open or
			// closed on release.
			if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				View row = getChildAt(downPosition - getFirstVisiblePosition());
				if (row instanceof MenuRow) {
					((MenuRow) row).showMenu(dx < 0);
				}
			}
			return swiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean wasSwiping = swiping;
			swiping = false;
			return wasSwiping;
		default:
			return swiping;
		}
	}

	/** A row: the adapter's view with the menu, hidden until swiped, at its right. */
	private class MenuRow extends LinearLayout {
		private final LinearLayout menuView;
		private View content;
		private int position;

		MenuRow(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			menuView = new LinearLayout(context);
			menuView.setOrientation(HORIZONTAL);
			menuView.setVisibility(GONE);
		}

		void bind(View newContent, final int position) {
			this.position = position;
			if (newContent != content) {
				removeAllViews();
				content = newContent;
				addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				addView(menuView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			menuView.removeAllViews();
			menuView.setVisibility(GONE);
			if (menuCreator == null) {
				return;
			}
			// This stub builds a new menu and runs the creator on every bind. The library's
			// adapter builds a row's menu only when it makes a new row and reuses it afterwards.
			final SwipeMenu menu = new SwipeMenu(getContext());
			menuCreator.create(menu);
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = menu.getMenuItems().get(i);
				ImageView button = new ImageView(getContext());
				button.setBackgroundDrawable(item.getBackground());
				button.setImageResource(item.getIcon());
				button.setScaleType(ImageView.ScaleType.CENTER);
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showMenu(false);
						if (onMenuItemClickListener != null) {
							onMenuItemClickListener.onMenuItemClick(MenuRow.this.position, menu, index);
						}
					}
				});
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(item.getWidth(),
						ViewGroup.LayoutParams.MATCH_PARENT);
				params.gravity = Gravity.CENTER_VERTICAL;
				menuView.addView(button, params);
			}
		}

		void showMenu(boolean show) {
			menuView.setVisibility(show ? VISIBLE : GONE);
		}
	}

	/** Wraps the app's adapter so that each row carries its menu; items and ids stay the app's. */
	private class MenuAdapter extends BaseAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
			row.bind(adapter.getView(position, row.content, row), position);
			return row;
		}
	}
}
