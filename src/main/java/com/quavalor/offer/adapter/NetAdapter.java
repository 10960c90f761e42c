/*
 * Shows job fair rows from a JSONArray: name, address, job count, a date range or end marker, and
 * a preview image. Each bind sets every text color again, choosing black for ended fairs and an
 * orange count for others, with the title switched to color_black when IsClick is true. setArray
 * swaps the data and refreshes; before it runs the list is empty. setOnClickColor lets a caller
 * recolor a tapped text view at once, without waiting for a rebind.
 */
package com.quavalor.offer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.base.util.CommonUtil;
import com.quavalor.base.util.ImageLoaderUtil;
import com.quavalor.offer.R;

import org.json.JSONArray;
import org.json.JSONException;

public class NetAdapter extends BaseAdapter {
    
    /**
     * Fetched once in the constructor from the activity's system service and reused for every
     * inflation.
     */
    private LayoutInflater inflater=null;
    private Activity activity;

    private JSONArray array;
    public NetAdapter(Activity a) {
    	activity = a;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setArray(JSONArray array) {

    	this.array = array;
    	notifyDataSetChanged();
	}
    
    @Override
    public int getCount() {
        // A null array counts as no rows, so the list can be attached before setArray runs.
        return array == null ? 0 : array.length();
    }

    @Override
    public Object getItem(int position) {
        // Both the item and its id are just the position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    @SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;
        if(convertView==null){
            vi = inflater.inflate(R.layout.item_net, null);
            holder=new ViewHolder();
            holder.tv_title = (TextView) vi.findViewById(R.id.tv_title);
            holder.tv_location = (TextView) vi.findViewById(R.id.tv_location);
            holder.tv_num = (TextView) vi.findViewById(R.id.tv_num);
            holder.tv_time = (TextView) vi.findViewById(R.id.tv_time);
            holder.image = (ImageView) vi.findViewById(R.id.iv_net);
            holder.tv_time_label=(TextView) vi.findViewById(R.id.tv_time_label);
            
            // Placeholder drawable set once at inflation; it shows until displayImage loads the
            // row's preview.
            holder.image.setImageResource(R.drawable.offer_logo_bg);
            holder.tv_job_lable=(TextView) vi.findViewById(R.id.tv_label);
          
            vi.setTag(holder);
               
        }else{
        	holder=(ViewHolder)vi.getTag();
        
        }
        array.length();
		try {
			holder.tv_title.setText(array.getJSONObject(position).getString("JobFairName"));
			
			holder.tv_location.setText(array.getJSONObject(position).getString("FairAddress"));
			
			holder.tv_num.setText(array.getJSONObject(position).getString("JobCount"));
			String start =CommonUtil.Date.toYMR(array.getJSONObject(position).getString("StartDate"));
			String end=CommonUtil.Date.toYMR(array.getJSONObject(position).getString("EndDate"));
			
			System.out.println("状态："+array.getJSONObject(position).getString("State"));
			
			// State is matched exactly against this literal; a match shows the literal in place of
			// dates and turns all six texts black.
			if (array.getJSONObject(position).getString("State").equals("已结束")) {
				holder.tv_time.setText("已结束");
				holder.tv_title.setTextColor(activity.getResources().getColor(R.color.color_black));
				holder.tv_location.setTextColor(activity.getResources().getColor(R.color.color_black));
				holder.tv_time_label.setTextColor(activity.getResources().getColor(R.color.color_black));
				holder.tv_time.setTextColor(activity.getResources().getColor(R.color.color_black));
				holder.tv_job_lable.setTextColor(activity.getResources().getColor(R.color.color_black));
				holder.tv_num.setTextColor(activity.getResources().getColor(R.color.color_black));
			} else {
				// Joins the two toYMR results with a tilde, e.g. start text A and end text B show
				// as "A~B".
				holder.tv_time.setText(start + "~" + end);
				
				// Colors are set in both branches because a recycled view keeps those of the row
				// it last showed.
				holder.tv_title.setTextColor(activity.getResources().getColor(R.color.text_color_black));
				holder.tv_location.setTextColor(activity.getResources().getColor(R.color.color_black));
				holder.tv_time_label.setTextColor(activity.getResources().getColor(R.color.color_black));
				holder.tv_time.setTextColor(activity.getResources().getColor(R.color.color_black));
				holder.tv_job_lable.setTextColor(activity.getResources().getColor(R.color.color_black));
				holder.tv_num.setTextColor(activity.getResources().getColor(R.color.color_orange));
				// isNull is true for both a missing key and a JSON null, so getBoolean only runs
				// on a present value; when this check fails the title keeps text_color_black.
				if (!array.getJSONObject(position).isNull("IsClick") && array.getJSONObject(position).getBoolean("IsClick")) {
					holder.tv_title.setTextColor(activity.getResources().getColor(R.color.color_black));
				} else {
					holder.tv_title.setTextColor(activity.getResources().getColor(R.color.text_color_black));
				}
			   
			}

			ImageLoaderUtil.displayImage(array.getJSONObject(position).getString("CompanyPreview2"), holder.image);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        return vi;
    }
	
	/**
	 * The view must be a TextView or the cast throws; it is turned black directly, and the array's
	 * IsClick is not changed, so the next bind colors it by that flag again.
	 */
	public void setOnClickColor(View view) {

		
		TextView tmp=(TextView)view;
		tmp.setTextColor(activity.getResources().getColor(R.color.color_black));
	}
    
    /**
     * Public and static so it holds no adapter reference; each inflated row keeps one in its tag.
     */
    public static class ViewHolder{

        public TextView tv_title ;
        public TextView tv_location ;
         public TextView tv_time ;
        public TextView tv_num;

        public ImageView image;
        public TextView tv_time_label;
        public TextView tv_job_lable;
       
       
    }
}
