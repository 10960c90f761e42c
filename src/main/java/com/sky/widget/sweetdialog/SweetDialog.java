/*
 * A dialog whose builder-style setters only store values in fields. onCreate, which runs on first
 * show, copies them into the alert_dialog layout, so a setter called after that no longer changes
 * what is shown. The type indexes TITLE_COLORS for the title colour, and one click handler serves
 * both buttons.
 */
package com.sky.widget.sweetdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavalor.offer.R;

/**
 * An alert with a title, a text, a confirm and an optional cancel button. Its type (0 normal,
 * 1 error, 3 warning) colours the title.
 */
public class SweetDialog extends Dialog implements View.OnClickListener {
	/**
	 * Indexed by type; entry 2 has the same colour as entry 0.
	 */
	private static final int[] TITLE_COLORS = { R.color.black, R.color.red, R.color.black, R.color.color_orange };
	private final int type;
	private String titleText, contentText;
	private boolean showCancel;
	private OnSweetClickListener confirmListener;

	public interface OnSweetClickListener {
		void onClick(SweetDialog dialog);
	}

	public SweetDialog(Context context) {
		this(context, 0);
	}

	public SweetDialog(Context context, int type) {
		super(context, R.style.alert_dialog);
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(titleText);
		title.setTextColor(getContext().getResources().getColor(TITLE_COLORS[type]));
		((TextView) findViewById(R.id.content_text)).setText(contentText);
		Button cancel = (Button) findViewById(R.id.cancel_button);
		// GONE rather than INVISIBLE, so the hidden cancel button takes no space in the layout.
		cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
		cancel.setOnClickListener(this);
		findViewById(R.id.confirm_button).setOnClickListener(this);
	}

	public SweetDialog setTitleText(String text) {
		titleText = text;
		return this;
	}

	public SweetDialog setContentText(String text) {
		contentText = text;
		return this;
	}

	public SweetDialog showCancelButton(boolean show) {
		showCancel = show;
		return this;
	}

	public SweetDialog setConfirmClickListener(OnSweetClickListener listener) {
		confirmListener = listener;
		return this;
	}

	@Override
	public void onClick(View v) {
		// A confirm with a listener leaves closing the dialog to that listener; cancel, or a
		// confirm with no listener set, dismisses it.
		if (v.getId() == R.id.confirm_button && confirmListener != null) {
			confirmListener.onClick(this);
		} else {
			dismiss();
		}
	}
}
