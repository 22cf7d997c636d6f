/*
 * A CheckBox with no added behaviour; its only constructor is the two-argument one used by layout
 * inflation.
 */
package com.ixvetro.app.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 冲印类型页的塑封开关
 */
public class CustomSwitch extends CheckBox {

	public CustomSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
