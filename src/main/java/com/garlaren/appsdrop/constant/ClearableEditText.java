/*
 * Adds a clear icon as the right compound drawable whenever the field holds text, keeping the
 * other three drawables as they are. When a touch is released over that icon, the field is
 * emptied.
 */
package com.garlaren.appsdrop.constant;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear control at its right end, shown while it holds text; a tap on it empties
 * the field.
 */
public class ClearableEditText extends EditText {

	private Drawable clear;

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clear = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// Bounds must be set because setCompoundDrawables, unlike its WithIntrinsicBounds variant,
		// draws with whatever bounds the drawable already has.
		clear.setBounds(0, 0, clear.getIntrinsicWidth(), clear.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showClear(s.length() > 0);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Covers text set from XML attributes by the super constructor, before the watcher
		// existed.
		showClear(length() > 0);
	}

	private void showClear(boolean show) {
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], show ? clear : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit area is a strip one icon wide, just inside the right padding; e.g. width 500,
		// padding 10 and icon 48 give x above 442.
		if (getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() > getWidth() - getPaddingRight() - clear.getIntrinsicWidth()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
