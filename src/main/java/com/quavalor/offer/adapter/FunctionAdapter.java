/*
 * Backs a PinnedSectionListView with a flat list of Category entries. Type 1 rows are section
 * headers showing ParentType, and type 0 rows are clickable items showing CodeValue. The type
 * value doubles as the view type, so getView inflates, tags and rebinds a separate layout and
 * holder for each kind. Only headers are pinned and disabled.
 */
package com.quavalor.offer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.offer.R;
import com.quavalor.offer.industry.data.Category;
import com.sky.widget.listview.PinnedSectionListView;

import java.util.List;

public class FunctionAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
	
	private Context context;
	private List<Category> list;
	
	public FunctionAdapter(Context context, List<Category> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		// Two view types cover the only Category.type values handled, 0 and 1; getItemViewType
		// must stay within 0..1 for the list to recycle views correctly.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		return ((Category) getItem(position)).type;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Headers return false, so they ignore clicks.
		return (((Category) getItem(position)).type == 0 ? true : false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		Category item = (Category) getItem(position);
		
		if (convertView == null) {
		    
			switch (item.type) {
			case 0:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_function, parent, false);
				holder1 = new ViewHolder1();
				holder1.tvCodeValue = (TextView) convertView.findViewById(R.id.tv_function);
				convertView.setTag(holder1);
				break;
			case 1:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_industry_section, parent, false);
				holder2 = new ViewHolder2();
				holder2.tvSection = (TextView) convertView.findViewById(R.id.tv_section);
				convertView.setTag(holder2);
				break;
			default:
				break;
			}
			
		} else {
			
			// The list hands back only a recycled view of the same view type, so the tag holds the
			// holder class that matches item.type.
			switch (item.type) {
			case 0:
				holder1 = (ViewHolder1) convertView.getTag();
				break;
			case 1:
				holder2 = (ViewHolder2) convertView.getTag();
				break;
			default:
				break;
			}
			
		}
		
		switch (item.type) {
		case 0:
			holder1.tvCodeValue.setText(item.CodeValue);
			break;
		case 1:
			holder2.tvSection.setText(item.ParentType);
			break;
		default:
			break;
		}
		
		return convertView;
	}
	
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == 1;
	}
	
	private static class ViewHolder1 {
		private TextView tvCodeValue;
		private ImageView ivArrow;
	}
	
	private static class ViewHolder2 {
		private TextView tvSection;
	}

}
