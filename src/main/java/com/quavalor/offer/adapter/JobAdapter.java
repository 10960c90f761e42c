/*
 * Binds a JSONArray of job rows into list items showing title, company, a location or distance
 * line, date, salary and flag icons, with the third line's form chosen by the type given at
 * construction. Each row carries two controls. Tapping the row toggles the job's
 * CompanyInterviewJobID in list_select and reports the whole list through IOnMultiSelected. The
 * favorite box posts a mark request through store(). Replies reach onTaskFinished, which finds the
 * row by job id, writes the new IsStore into the shared jsonArray and, for type 4, drops a row
 * whose favorite was cleared.
 */
package com.quavalor.offer.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.CommonUtil;
import com.quavalor.offer.R;
import com.quavalor.offer.home.OfferLoginFragment;
import com.next.intf.ITaskListener;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.next.util.SHEnvironment;
import com.sky.widget.sweetdialog.SweetDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobAdapter extends BaseAdapter implements ITaskListener {

	/**
	 * Starts empty so getCount returns 0 until setJsonArray supplies rows; onTaskFinished edits
	 * this array and may replace it.
	 */
	private JSONArray jsonArray = new JSONArray();
	private Context context;

	/**
	 * Row variant: 2 shows distance in place of work address, 1, 4 and 5 hide the selection box,
	 * and 4 also removes a row once its favorite is cleared.
	 */
	private int type;

	private IOnMultiSelected iOnMultiSelected;
	/**
	 * Selected CompanyInterviewJobID values in tap order; this same list object, not a copy, is
	 * handed to IOnMultiSelected after each change.
	 */
	private List<Integer> list_select = new ArrayList<Integer>();

	// 没有多选
	public JobAdapter(Context context, int type) {

		this.context = context;
		this.type = type;
	}

	// 多选
	public JobAdapter(Context context, IOnMultiSelected selected, int type) {

		this.context = context;
		this.iOnMultiSelected = selected;
		this.type = type;
	}

	/**
	 * Swaps the rows without calling notifyDataSetChanged, so the caller must refresh; list_select
	 * is kept, so ids selected before stay selected if they reappear.
	 */
	public void setJsonArray(JSONArray jsonArray) {

		this.jsonArray = jsonArray;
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
	public View getView(final int pos, View view, ViewGroup parent) {

		ViewHolder holder;

		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_job, null);
			holder = new ViewHolder();

			holder.tvCom = (TextView) view.findViewById(R.id.tv_com);
			holder.tvJob = (TextView) view.findViewById(R.id.tv_job);
			holder.tvCity = (TextView) view.findViewById(R.id.tv_city_and_degree);
			holder.tvDate = (TextView) view.findViewById(R.id.tv_date);
			holder.tvSalary = (TextView) view.findViewById(R.id.tv_salary);
			holder.ivDeliver = (ImageView) view.findViewById(R.id.iv_deliver);
			holder.llCheck = (LinearLayout) view.findViewById(R.id.ll_checkbox);
			holder.cbSelect = (CheckBox) view.findViewById(R.id.cb_select);
			holder.ivNet = (ImageView) view.findViewById(R.id.iv_net);
			holder.ivJianzhi = (ImageView) view.findViewById(R.id.iv_jianzhi);
			holder.ivShixi = (ImageView) view.findViewById(R.id.iv_shixi);
			holder.cbCollect = (CheckBox) view.findViewById(R.id.cb_collect);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.llCheck.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The id is removed as a boxed Integer so remove drops that value rather than
					// the element at that index; e.g. selected ids [5, 12] and a tap on id 12
					// leave [5].
					if (list_select.contains(jsonArray.getJSONObject(pos).getInt("CompanyInterviewJobID"))) {
						list_select.remove(Integer.valueOf((jsonArray.getJSONObject(pos)
								.getInt("CompanyInterviewJobID"))));
					} else {
						list_select.add(Integer.valueOf((jsonArray.getJSONObject(pos).getInt("CompanyInterviewJobID"))));
					}

					// Redraws so each cbSelect, set from list_select during binding, follows the
					// change.
					notifyDataSetChanged();
					// Only the multi-select constructor sets this listener.
					if (iOnMultiSelected != null) {
						iOnMultiSelected.onSelected(list_select);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// The box takes the row's IsStore before the listener is attached, so binding sends no request.
		holder.cbCollect.setOnCheckedChangeListener(null);
		holder.cbCollect.setChecked(jsonArray.optJSONObject(pos).optBoolean("IsStore"));
		holder.cbCollect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// With no session the tap opens the login screen in SHContainerActivity and flips
				// the box back, and returns before any request is sent.
				if (CommonUtil.isEmpty(SHEnvironment.getInstance().getSession())) {
					Intent in = new Intent(context, SHContainerActivity.class);
					in.putExtra("class", OfferLoginFragment.class.getName());
					context.startActivity(in);
					buttonView.setChecked(isChecked ? false : true);
					return;
				}
				// Checked sends mark 1, unchecked mark 0, each with the row's
				// CompanyInterviewJobID; the row's IsStore only changes once the reply arrives.
				if (isChecked) {
					try {
						store(1, jsonArray.getJSONObject(pos).getInt("CompanyInterviewJobID"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						store(0, jsonArray.getJSONObject(pos).getInt("CompanyInterviewJobID"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		});

		try {
			JSONObject json = jsonArray.getJSONObject(pos);

			holder.tvJob.setText(json.getString("JobTitle"));
			holder.tvCom.setText(json.getString("CompanyName"));

			switch (type) {
			case 0:
				holder.tvCity.setText(json.getString("WorkAddress") + " | " + json.getString("Education"));
				break;
			case 1:
				holder.tvCity.setText(json.getString("WorkAddress") + " | " + json.getString("Education"));

				holder.cbSelect.setVisibility(View.GONE);

				break;
			case 2:

				SpannableString ss = new SpannableString(json.getString("Distance") + " | " + json.getString("Education"));
				// Colors from the start up to the bar; e.g. "1.2km | X" has the bar at index 6, so
				// indexes 0 to 5, the distance and its trailing space, turn orange.
				ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_orange)), 0, ss.toString()
						.indexOf("|"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.tvCity.setText(ss);
				break;
			case 4:
				holder.tvCity.setText(json.getString("WorkAddress") + " | " + json.getString("Education"));
				holder.cbSelect.setVisibility(View.GONE);
				break;
			case 5:
				holder.tvCity.setText(json.getString("WorkAddress") + " | " + json.getString("Education"));
				holder.cbSelect.setVisibility(View.GONE);

				break;
			default:
				break;
			}

			// Needs at least ten characters and keeps indexes 5 to 9, so a value shaped
			// yyyy-MM-dd... shows as MM-dd.
			holder.tvDate.setText(json.getString("CreatedTime").substring(5, 10));
			holder.tvSalary.setText(json.getString("Salary"));

			if (json.getBoolean("IsApply")) {
				holder.ivDeliver.setVisibility(View.VISIBLE);
			} else {
				holder.ivDeliver.setVisibility(View.INVISIBLE);
			}

			// The box already holds this IsStore value from before its listener was attached, so
			// this call changes nothing and the listener does not fire.
			if (json.getBoolean("IsStore")) {
				holder.cbCollect.setChecked(true);
			} else {
				holder.cbCollect.setChecked(false);
			}

			// Set on every bind because a recycled view may still show another row's selection.
			if (list_select.contains(jsonArray.getJSONObject(pos).getInt("CompanyInterviewJobID"))) {
				holder.cbSelect.setChecked(true);
			} else {
				holder.cbSelect.setChecked(false);
			}

			if (jsonArray.getJSONObject(pos).getBoolean("IsJobFaire")) {
				holder.ivNet.setVisibility(View.VISIBLE);
			} else {
				holder.ivNet.setVisibility(View.GONE);
			}
			if (jsonArray.getJSONObject(pos).getBoolean("IsPartTime")) {
				holder.ivJianzhi.setVisibility(View.VISIBLE);
			} else {
				holder.ivJianzhi.setVisibility(View.GONE);
			}
			if (jsonArray.getJSONObject(pos).getBoolean("IsPractice")) {
				holder.ivShixi.setVisibility(View.VISIBLE);
			} else {
				holder.ivShixi.setVisibility(View.GONE);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return view;
	}

	/**
	 * Child views found once per inflated view and kept in its tag, so reuse skips findViewById.
	 */
	private static class ViewHolder {
		public TextView tvCom;
		public TextView tvJob;
		public TextView tvCity;
		public TextView tvDate;
		public TextView tvSalary;
		private ImageView ivDeliver;

		private LinearLayout llCheck;
		private CheckBox cbSelect;
		private ImageView ivNet;

		private ImageView ivJianzhi;
		private ImageView ivShixi;
		private CheckBox cbCollect;
	}

	/**
	 * 
	 * @category 收藏/取消收藏
	 * @param mark
	 *            1-收藏 0-取消收藏
	 */
	private void store(int mark, int jobId) {

		// The mark and jobid args are read back in onTaskFinished to tell which toggle a reply
		// belongs to.
		SHPostTaskM task = new SHPostTaskM();
		task.setUrl("https://api.jobs.example/markfavoritejob");
		task.setListener(this);
		task.getTaskArgs().put("mark", mark);
		task.getTaskArgs().put("jobid", jobId);
		task.start();
	}

	@Override
	public void onTaskFinished(SHTask task) throws Exception {
		// The mark and the row come from the request this reply answers (its job id), as rows may
		// have moved and other toggles been sent since.
		int flag = (Integer) ((SHPostTaskM) task).getTaskArgs().get("mark");
		int jobId = (Integer) ((SHPostTaskM) task).getTaskArgs().get("jobid");
		int position;
		// Linear search by job id; e.g. rows with ids [7, 9, 12] and a reply for 9 stop at
		// position 1.
		for (position = 0; position < jsonArray.length()
				&& jsonArray.getJSONObject(position).getInt("CompanyInterviewJobID") != jobId; position++) {
		}
		// No row has that id any more, e.g. after setJsonArray swapped the data, so the reply is
		// dropped.
		if (position == jsonArray.length()) {
			return;
		}
		switch (flag) {
		case 0:
			jsonArray.getJSONObject(position).put("IsStore", false);
			// In type 4 an unfavorited job leaves the list: jsonArray is replaced by
			// CommonUtil.removeJSONArray's result for that position, then the list redraws.
			if (type == 4) {
				jsonArray = CommonUtil.removeJSONArray(jsonArray, position);
				notifyDataSetChanged();
			}
			break;
		case 1:
			jsonArray.getJSONObject(position).put("IsStore", true);
			break;
		default:
			break;
		}

	}

	@Override
	public void onTaskFailed(SHTask task) {

		// Shows the failed reply's message in a dialog; the row data is left as it was.
		new SweetDialog(context, 1).setTitleText("提示").setContentText(task.getRespInfo().getMessage())
				.show();
	}

	@Override
	public void onTaskUpdateProgress(SHTask task, int progress, int max) {

	}

	@Override
	public void onTaskTry(SHTask task) {

	}

	/**
	 * Receives list_select itself after each selection tap.
	 */
	public interface IOnMultiSelected {
		void onSelected(List<Integer> idList);

	}

}
