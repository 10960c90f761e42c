/*
 * Lists either interview invitations or job entry notices from a JSONArray, choosing between them
 * by the flag fixed at construction. Each row shows the job title, company and contact, plus a
 * "new" badge while "IsView" is false. With flag 0 a row also shows the interview time, the HR
 * mobile number (or the HR phone if the mobile is empty) and an accepted icon for status "已同意".
 * With any other flag it shows the entry date and "LinkTel" instead.
 */
package com.quavalor.offer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.base.util.CommonUtil;
import com.quavalor.offer.R;

import org.json.JSONArray;
import org.json.JSONException;

public class InterviewAdapter extends BaseAdapter {
    
    private Context context;
    private JSONArray jsonArray = new JSONArray();
    /**
     * 0 selects interview rows; any other value selects entry rows.
     */
    private int flag;
    
    public InterviewAdapter(Context context, int flag) {
        this.context = context;
        this.flag = flag;
    }
    
    /**
     * Replaces the array by reference without redrawing; the list updates only after
     * notifyDataSetChanged.
     */
    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }
    
    @Override
    public int getCount() {
        return jsonArray.length();
    }
    
    /**
     * Rows bind straight from jsonArray by position, so item and id lookups return null and 0.
     */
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_interview, null);
            holder = new ViewHolder();
            holder.tvJobName = (TextView) convertView
                    .findViewById(R.id.tv_job_name);
            holder.tvComName = (TextView) convertView
                    .findViewById(R.id.tv_com_name);
            holder.tvTime = (TextView) convertView
                    .findViewById(R.id.tv_interview_time);
            holder.tvContact = (TextView) convertView
                    .findViewById(R.id.tv_contact);
            holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.ivNew = (ImageView) convertView.findViewById(R.id.iv_new);
            holder.ivAccept = (ImageView) convertView
                    .findViewById(R.id.iv_accept);
            holder.lableTime = (TextView) convertView
                    .findViewById(R.id.lable_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        try {
            holder.tvJobName.setText(jsonArray.getJSONObject(position)
                    .getString("JobTitle"));
            holder.tvComName.setText(jsonArray.getJSONObject(position)
                    .getString("CompanyName"));
            holder.tvContact.setText(jsonArray.getJSONObject(position)
                    .getString("Linker"));
            // The badge is hidden once the record is marked as viewed; both branches run because
            // rows are recycled.
            if (jsonArray.getJSONObject(position).getBoolean("IsView")) {
                holder.ivNew.setVisibility(View.INVISIBLE);
            } else {
                holder.ivNew.setVisibility(View.VISIBLE);
            }
            if (flag == 0) {
                holder.lableTime.setText("面试时间：");
                // Keeps the first 16 characters, so a "yyyy-MM-dd HH:mm:ss" value shows as
                // "yyyy-MM-dd HH:mm". A shorter string throws StringIndexOutOfBoundsException,
                // which the JSONException handler below does not catch.
                holder.tvTime.setText(jsonArray.getJSONObject(position)
                        .getString("InterviewTime").substring(0, 16));
                // Prefers the HR mobile number and falls back to "HrTel" when the mobile is empty.
                if (!CommonUtil.isEmpty(jsonArray.getJSONObject(position)
                        .getString("HrMobileNumber"))) {
                    holder.tvPhone.setText(jsonArray.getJSONObject(position)
                            .getString("HrMobileNumber"));
                } else {
                    holder.tvPhone.setText(jsonArray.getJSONObject(position)
                            .getString("HrTel"));
                }
                // A status of "已同意" (agreed) shows the accepted icon; any other value hides it.
                if ("已同意".equals(jsonArray.getJSONObject(position).getString(
                        "Status"))) {
                    holder.ivAccept.setVisibility(View.VISIBLE);
                } else {
                    holder.ivAccept.setVisibility(View.INVISIBLE);
                }
            } else {
                // Entry rows use the entry-time label and fill the time and phone fields from
                // "EntryDate" and "LinkTel", applying the same 16-character cut to the date.
                holder.lableTime.setText("入职时间：");
                holder.tvTime.setText(jsonArray.getJSONObject(position)
                        .getString("EntryDate").substring(0, 16));
                holder.tvPhone.setText(jsonArray.getJSONObject(position)
                        .getString("LinkTel"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return convertView;
    }
    
    private static class ViewHolder {
        private TextView tvJobName;
        private TextView tvComName;
        private TextView tvTime;
        private TextView tvContact;
        private TextView tvPhone;
        private ImageView ivNew;
        private ImageView ivAccept;
        private TextView lableTime;
    }
    
}
