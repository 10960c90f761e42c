/*
 * An EditText subclass that adds nothing; its constructor passes the context and layout attributes
 * straight to EditText.
 */
package com.sky.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's text field.
 */
public class SHEditText extends EditText {
	public SHEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
