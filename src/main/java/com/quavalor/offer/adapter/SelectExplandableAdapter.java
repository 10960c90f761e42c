/*
 * Shows a list of selected categories as one expandable group whose children are the selected
 * entries. Either constructor fills selectedList: one copies each map's CodeID and CodeValue into
 * a new Category, the other keeps the caller's list as it is. The group header shows the selected
 * count against max, a label picked by witch, and an arrow that follows the expanded state.
 * Tapping a child reports that entry's CodeID through OnSelectedItemDelete.
 */
package com.quavalor.offer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.offer.R;
import com.quavalor.offer.industry.data.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectExplandableAdapter extends BaseExpandableListAdapter {
	public static final int INDUSTRY = 0;
	public static final int FUNCTION = 1;
	private List<Category> selectedList;
	/**
	 * Picks the header label in getGroupView; values other than INDUSTRY and FUNCTION set no
	 * label, so the view keeps its previous text.
	 */
	private int witch;
	private Context context;
	/**
	 * Used only as the denominator of the header's progress text; nothing in this adapter limits
	 * how many entries selectedList holds.
	 */
	private int max = 5;

	public void setMax(int max) {
		this.max = max;
	}

	/**
	 * Takes each map's CodeID and CodeValue as a selected entry.
	 */
	public SelectExplandableAdapter(Context context, List<HashMap<String, String>> select, int witch, OnSelectedItemDelete onSelectedItemDelete) {
		this.context = context;
		this.selectedList = new ArrayList<Category>();
		// A map without a "CodeID" or "CodeValue" key gives a Category with a null field, because
		// HashMap.get returns null for absent keys.
		for (HashMap<String, String> item : select) {
			Category category = new Category();
			category.CodeID = item.get("CodeID");
			category.CodeValue = item.get("CodeValue");
			selectedList.add(category);
		}
		this.onSelectedItemDelete = onSelectedItemDelete;
		this.witch = witch;
	}
	public SelectExplandableAdapter(Context context, int witch, List<Category> selectList, OnSelectedItemDelete onSelectedItemDelete) {
		this.context = context;
		// The list is kept by reference, so the caller's later edits show up once the list view
		// rebinds.
		this.selectedList = selectList;
		this.onSelectedItemDelete = onSelectedItemDelete;
		this.witch = witch;
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {

		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childHolder = null;
		if (convertView == null) {
			childHolder = new ChildViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_selected_child, null);
			childHolder.name = (TextView) convertView.findViewById(R.id.tv_selected_child);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildViewHolder) convertView.getTag();
		}

		// There is only one group, so childPosition indexes selectedList directly and
		// groupPosition is ignored.
		childHolder.name.setText(selectedList.get(childPosition).CodeValue);
		// The listener is set again on every bind, so a recycled view reports the CodeID at its
		// current position. The list is read at click time.
		childHolder.name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSelectedItemDelete.onDelete(selectedList.get(childPosition).CodeID);
			}

		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// All entries belong to the single group, so its child count is the full list size.
		return selectedList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		// Fixed at one group; the header is the only group view.
		return 1;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupView groupView = null;
		if (convertView == null) {
			groupView = new GroupView();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_select_group, null);
			groupView.name = (TextView) convertView.findViewById(R.id.tvName_label);
			groupView.progress = (TextView) convertView.findViewById(R.id.tv_progress);
			groupView.img = (ImageView) convertView.findViewById(R.id.iv_arrow);
			convertView.setTag(groupView);
		} else {
			groupView = (GroupView) convertView.getTag();
		}

		// With 3 entries and max 5, for example, this shows "3/5".
		groupView.progress.setText(selectedList.size() + "/" + max);
		switch (witch) {
			case INDUSTRY :
				groupView.name.setText("已选行业");
				break;
			case FUNCTION :
				groupView.name.setText("已选职能");
				break;
		}
		if (isExpanded) {
			groupView.img.setBackgroundResource(R.drawable.ic_arrow_soild_down);
		} else {
			groupView.img.setBackgroundResource(R.drawable.ic_arrow_soild_right);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Returns false because every group and child id is 0.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private static class GroupView {
		private TextView name;
		private TextView progress;
		private ImageView img;
	}

	private static class ChildViewHolder {
		private TextView name;
	}

	private OnSelectedItemDelete onSelectedItemDelete;

	/**
	 * Receives the CodeID of the tapped entry. Whatever removal follows is left to the
	 * implementer; the adapter does not change selectedList itself.
	 */
	public interface OnSelectedItemDelete {
		public void onDelete(String codeID);
	}
}
