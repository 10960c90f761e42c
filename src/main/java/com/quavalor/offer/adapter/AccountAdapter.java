/*
 * Adapts two parallel arrays for a list: position i shows items[i] as its label with images[i] as
 * the left drawable.
 */
package com.quavalor.offer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavalor.offer.R;

/**
 * Fixed rows, each an icon and a label, taken by index from two arrays.
 */
public class AccountAdapter extends BaseAdapter {
	private final Context context;
	private final int[] images;
	private final String[] items;

	public AccountAdapter(Context context, int[] images, String[] items) {
		this.context = context;
		this.images = images;
		this.items = items;
	}

	@Override
	public int getCount() {
		// The count comes from items alone, so images must have at least as many entries.
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when the list offers no recycled view; a recycled row is
			// fully rebound below.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_account, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_account_item);
		tv.setText(items[position]);
		// images holds drawable resource ids; the zeros leave the top, right and bottom drawables
		// empty.
		tv.setCompoundDrawablesWithIntrinsicBounds(images[position], 0, 0, 0);
		return convertView;
	}
}
