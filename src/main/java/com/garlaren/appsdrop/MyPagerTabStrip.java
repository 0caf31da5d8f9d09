/*
 * Tab strip that reads its indicator color from the MyPagerTabStrip styled attributes once, in the
 * constructor.
 */
package com.garlaren.appsdrop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.view.PagerTabStrip;
import android.util.AttributeSet;

public class MyPagerTabStrip extends PagerTabStrip {

    public MyPagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.MyPagerTabStrip);
        // defaults to yellow
        setTabIndicatorColor(ta.getColor(
                R.styleable.MyPagerTabStrip_indicatorColor,
                Color.YELLOW));
        // The TypedArray comes from a shared pool and must be released once its value has been
        // read.
        ta.recycle();

    }
}
