/*
 * A plain EditText subclass: its only constructor passes the context and layout attributes to
 * EditText and adds no behaviour.
 */
package com.sky.widget.material.edittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's material-style text field.
 */
public class MaterialEditText extends EditText {
	public MaterialEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
