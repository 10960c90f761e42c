/*
 * Shows a JSONArray of category objects as rows with a name and a checkbox. Each getView call
 * reads the object at its position, binds "CodeValue", then sets the checkbox from whether
 * CommonUtil.containsObj finds the row's "CodeID" in selectedList. As a result, every redraw
 * reflects the caller's current selections.
 */
package com.quavalor.offer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.base.util.CommonUtil;
import com.quavalor.offer.R;
import com.quavalor.offer.industry.data.Category;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FunctionSecondAdapter extends BaseAdapter {
    
    private Context context;
    private JSONArray jsonArray;
    private List<Category> selectedList;
    
    /**
     * The int argument is not stored, and selectedList stays null with this constructor.
     */
    public FunctionSecondAdapter(Context context, JSONArray jsonArray, int type) {
        this.context = context;
        this.jsonArray = jsonArray;
    }
    
    public FunctionSecondAdapter(Context context, JSONArray jsonArray,
            List<Category> selectedList) {
        this.context = context;
        this.jsonArray = jsonArray;
        // Kept by reference, not copied, so selections the caller changes show after the next
        // notifyDataSetChanged.
        this.selectedList = selectedList;
    }
    
    @Override
    public int getCount() {
        return jsonArray.length();
    }
    
    @Override
    public Object getItem(int position) {
        return null;
    }
    
    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder1 holder1 = null;
        JSONObject json = null;
        try {
            json = jsonArray.getJSONObject(position);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        
        if (convertView == null) {
            
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_industry, parent, false);
            holder1 = new ViewHolder1();
            holder1.tvCodeValue = (TextView) convertView
                    .findViewById(R.id.tv_industry);
            holder1.cbSelect = (CheckBox) convertView
                    .findViewById(R.id.cb_select);
            convertView.setTag(holder1);
            
        } else {
            
            // Only one layout is inflated, so any recycled view's tag is a ViewHolder1.
            holder1 = (ViewHolder1) convertView.getTag();
            
        }
        
        try {
            holder1.tvCodeValue.setText(json.getString("CodeValue"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // Sets the checkbox both ways, because a recycled row keeps whatever state its previous
        // position left.
        try {
            if (CommonUtil.containsObj(selectedList, json.getString("CodeID"))) {
                holder1.cbSelect.setChecked(true);
            } else {
                holder1.cbSelect.setChecked(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return convertView;
    }
    
    private static class ViewHolder1 {
        private TextView tvCodeValue;
        private ImageView ivArrow;
        private CheckBox cbSelect;
    }
    
}
