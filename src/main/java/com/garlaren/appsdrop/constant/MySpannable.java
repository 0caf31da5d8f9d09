package com.garlaren.appsdrop.constant;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable span for the "view more" / "view less" labels; isUnderline sets the underline.
 */
public class MySpannable extends ClickableSpan {

	private boolean isUnderline;

	public MySpannable(boolean isUnderline) {
		this.isUnderline = isUnderline;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setUnderlineText(isUnderline);
	}

	@Override
	public void onClick(View widget) {
	}
}
