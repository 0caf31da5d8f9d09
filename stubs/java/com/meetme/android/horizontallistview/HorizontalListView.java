// Stand-in for the MeetMe HorizontalListView: an AdapterView that shows every adapter view
// side by side, left to right, scrolls them with a horizontal drag and turns a tap into an
// item click (and a click, for an OnClickListener set on the list).
package com.meetme.android.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class HorizontalListView extends AdapterView<ListAdapter> {
	private final int touchSlop;
	private ListAdapter adapter;
	private OnClickListener clickListener;
	private int scrollOffset;
	private float downX, lastX;
	private boolean dragging;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			addAdapterViews();
		}

		@Override
		public void onInvalidated() {
			addAdapterViews();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		scrollOffset = 0;
		addAdapterViews();
	}

	/**
	 * No selection is kept in this stub: setSelection does nothing and getSelectedView gives null,
	 * unlike the MeetMe list, which stores the position and returns that child.
	 */
	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		// AdapterView refuses click listeners; the list calls this one on a tap.
		clickListener = listener;
	}

	/**
	 * Makes a view for every adapter item, each with no convertView to reuse, whereas the MeetMe
	 * list adds only the views that fit on screen and recycles those that scroll off.
	 */
	private void addAdapterViews() {
		removeAllViewsInLayout();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View child = adapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		int contentWidth = getPaddingLeft() + getPaddingRight();
		int contentHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					getChildMeasureSpec(heightMeasureSpec, verticalPadding, child.getLayoutParams().height));
			contentWidth += child.getMeasuredWidth();
			contentHeight = Math.max(contentHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(contentWidth, widthMeasureSpec),
				resolveSize(contentHeight + verticalPadding, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		placeChildren();
	}

	private void placeChildren() {
		int contentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			contentWidth += getChildAt(i).getMeasuredWidth();
		}
		int maxOffset = Math.max(0, contentWidth + getPaddingLeft() + getPaddingRight() - getWidth());
		scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset));
		int x = getPaddingLeft() - scrollOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Takes the gesture from a child once it turns into a horizontal drag.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = lastX = event.getX();
			dragging = false;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
				&& Math.abs(event.getX() - downX) > touchSlop) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				scrollOffset += (int) (lastX - event.getX());
				lastX = event.getX();
				placeChildren();
				invalidate();
			}
			break;
		// Lifting the finger ends the scroll at once here, while the MeetMe list goes on with a
		// fling.
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				tap(event.getX(), event.getY());
			}
			dragging = false;
			break;
		}
		return true;
	}

	private void tap(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight()
					&& y >= child.getTop() && y < child.getBottom()) {
				performItemClick(child, i, adapter.getItemId(i));
				break;
			}
		}
		if (clickListener != null) {
			clickListener.onClick(this);
		}
	}
}
