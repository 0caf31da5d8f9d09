package com.garlaren.appsdrop.constant;

import android.content.Context;
import android.graphics.text.LineBreaker;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that shows an article's body justified.
 */
public class TextViewEx extends TextView {

	public TextViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
	}
}
