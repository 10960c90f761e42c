/*
 * Backs a PinnedSectionListView with a flat Category list that mixes two kinds of row. Type 1
 * section headers show ParentType, are pinned and cannot be clicked; type 0 industry rows show
 * CodeValue and a checkbox. A row's box is ticked when CommonUtil.containsObj finds its CodeID in
 * selectedList, a list the caller holds and may change between redraws. The type value is used as
 * the view type, so getView inflates, tags and rebinds a separate layout and holder for each kind.
 */
package com.quavalor.offer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quavalor.base.util.CommonUtil;
import com.quavalor.offer.R;
import com.quavalor.offer.industry.data.Category;
import com.sky.widget.listview.PinnedSectionListView;

import java.util.List;

public class IndustryAdapter extends BaseAdapter implements
        PinnedSectionListView.PinnedSectionListAdapter {
    
    private Context context;
    private List<Category> list;
    private List<Category> selectedList;
    
    /**
     * The int argument is not stored, and selectedList stays null with this constructor.
     */
    public IndustryAdapter(Context context, List<Category> list, int type) {
        this.context = context;
        this.list = list;
    }
    
    /**
     * Both lists are kept by reference, not copied, so changes the caller makes to the selection
     * show on the next redraw.
     */
    public IndustryAdapter(Context context, List<Category> list,
            List<Category> selectedList) {
        this.context = context;
        this.list = list;
        this.selectedList = selectedList;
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
        // Must cover every Category.type in the list: with two types, getItemViewType may only
        // return 0 or 1.
        return 2;
    }
    
    @Override
    public int getItemViewType(int position) {
        return ((Category) getItem(position)).type;
    }
    
    @Override
    public boolean isEnabled(int position) {
        // Only type 0 rows accept clicks; headers are disabled.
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
                            R.layout.item_industry, parent, false);
                    holder1 = new ViewHolder1();
                    holder1.tvCodeValue = (TextView) convertView
                            .findViewById(R.id.tv_industry);
                    holder1.cbSelect = (CheckBox) convertView
                            .findViewById(R.id.cb_select);
                    convertView.setTag(holder1);
                    break;
                case 1:
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.item_industry_section, parent, false);
                    holder2 = new ViewHolder2();
                    holder2.tvSection = (TextView) convertView
                            .findViewById(R.id.tv_section);
                    convertView.setTag(holder2);
                    break;
                default:
                    break;
            }
            
        } else {
            
            // Recycled views come only from the same view type, so the tag holds the matching
            // holder.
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
                // The checked state is set both ways because a recycled row keeps the previous
                // position's tick; an item whose CodeID is in selectedList shows checked
                // regardless of what the view showed before.
                if (CommonUtil.containsObj(selectedList, item.CodeID)) {
                    holder1.cbSelect.setChecked(true);
                } else {
                    holder1.cbSelect.setChecked(false);
                }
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
        // Headers (type 1) stay pinned at the top while their section scrolls.
        return viewType == 1;
    }
    
    private static class ViewHolder1 {
        private TextView tvCodeValue;
        private CheckBox cbSelect;
    }
    
    private static class ViewHolder2 {
        private TextView tvSection;
    }
    
}
