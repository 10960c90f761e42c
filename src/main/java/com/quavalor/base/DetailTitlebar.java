/*
 * Title bar whose child views come from its XML layout: onFinishInflate looks them up by id, and
 * the setters then change their text, background, click listener and visibility. Left-side
 * listeners are attached to the ll_back container rather than the back text, so the whole
 * container area responds to clicks.
 */
package com.quavalor.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavalor.offer.R;

public class DetailTitlebar extends RelativeLayout {
	
	private TextView backButton;
	private TextView titleText;
	private TextView rightButton;
	private LinearLayout ll_back;

	public DetailTitlebar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DetailTitlebar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DetailTitlebar(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Lookups run only after inflation, and a missing id leaves the field null. Only setTitle
		// tolerates null, so the left and right setters require back_button, ll_back and
		// right_button to exist.
		this.backButton = (TextView) findViewById(R.id.back_button);
		ll_back=(LinearLayout)findViewById(R.id.ll_back);

		// Uses the framework id, so the layout must declare the title view as @android:id/title.
		this.titleText = (TextView) findViewById(android.R.id.title);
		this.rightButton = (TextView) findViewById(R.id.right_button);

	}

	/**
	 * 设置 标题
	 * @param title
	 */
	public void setTitle(CharSequence title) {
		if (this.titleText != null) {
			this.titleText.setText(title);
		}
	}

	/**
	 * 设置 右边 显示 文本
	 * @param str
	 * @param listener
	 */
	public void setRightButton(String str, OnClickListener listener) {
		this.rightButton.setText(str);
		this.rightButton.setOnClickListener(listener);
		this.rightButton.setVisibility(VISIBLE);
	}

	/**
	 *  设置 右边 显示 图片
	 * @param id
	 * @param listener
	 */
	public void setRightButton(int id, OnClickListener listener) {
		this.rightButton.setOnClickListener(listener);
		this.rightButton.setVisibility(VISIBLE);
		this.rightButton.setBackgroundResource(id);
	}
	/**
	 * 设置 左边  显示 文本
	 * @param str
	 * @param listener
	 */
	public void setLeftButton(String str,OnClickListener listener){
		// Background 0 removes any image set by the image variant, so the text is not drawn over
		// it.
		this.backButton.setBackgroundResource(0);
		this.backButton.setText(str);
		this.ll_back.setOnClickListener(listener);
		this.backButton.setVisibility(VISIBLE);
	}

	/**
	 *  设置 左边  显示 图片
	 * @param id
	 * @param listener
	 */
	public void setLeftButton(int id,OnClickListener listener){
		this.ll_back.setOnClickListener(listener);
		this.backButton.setBackgroundResource(id);
		this.backButton.setVisibility(VISIBLE);
	}
	public TextView getBackButton() {
		return backButton;
	}

	public TextView getRightButton() {
		return rightButton;
	}
}
