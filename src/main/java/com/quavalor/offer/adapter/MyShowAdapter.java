/*
 * Lists the user's video shows from a JSONArray, each with a snapshot image, update time, like and
 * comment counts, and two actions. Tapping the snapshot opens a detail screen for the row's
 * ShowId. Tapping delete asks for confirmation, posts the ShowId, and on success removes that row
 * from jsonArray and redraws. setJsonArray must run before the list asks for its count, since
 * jsonArray starts null.
 */
package com.quavalor.offer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.CommonUtil;
import com.quavalor.base.util.ImageLoaderUtil;
import com.quavalor.offer.R;
import com.quavalor.offer.show.OfferShowDetailFragment;
import com.next.intf.ITaskListener;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.sky.widget.SHDialog;
import com.sky.widget.sweetdialog.SweetDialog;

import org.json.JSONArray;
import org.json.JSONException;

public class MyShowAdapter extends BaseAdapter {

	private JSONArray jsonArray;
	/**
	 * Kept as an Activity because go2Detail calls overridePendingTransition, which only an
	 * Activity offers.
	 */
	private Activity context;

	public void setJsonArray(JSONArray jsonArray) {

		this.jsonArray = jsonArray;
	}

	public MyShowAdapter(Activity context) {

		this.context = context;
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
			view = LayoutInflater.from(context).inflate(R.layout.item_my_show, null);
			holder = new ViewHolder();

			holder.ivVideo = (ImageView) view.findViewById(R.id.img_video_snap);
			holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
			holder.tvZan = (TextView) view.findViewById(R.id.tv_zan);
			holder.tvComment = (TextView) view.findViewById(R.id.tv_comment);
			holder.tvDelete = (TextView) view.findViewById(R.id.tv_delete);
			holder.rlVideo = (RelativeLayout) view.findViewById(R.id.rl_video_bg);
			

			// Applied once per inflated view, so recycled views keep it: full width, with the
			// height taken from CommonUtil.Window.getWidth().
			holder.rlVideo.setLayoutParams(
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, CommonUtil.Window.getWidth()));

			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Rebound on each bind so the captured pos matches the row this view now shows.
		holder.tvDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new SweetDialog(context, 3).setTitleText("提示").setContentText("确定删除该视频秀？")
						.showCancelButton(true).setConfirmClickListener(new SweetDialog.OnSweetClickListener() {

							@Override
							public void onClick(SweetDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
								// The progress dialog stays up until the reply; both the finish
								// and fail callbacks dismiss it.
								SHDialog.ShowProgressDiaolg(context, null);
								SHPostTaskM deleteTask = new SHPostTaskM();
								deleteTask.setUrl("https://api.jobs.example/DeleteResumeVideoShow");
								try {
									deleteTask.getTaskArgs().put("ShowId", jsonArray.getJSONObject(pos).getInt("ShowId"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								deleteTask.setListener(new ITaskListener() {

									@Override
									public void onTaskUpdateProgress(SHTask task, int progress, int max) {

									}

									@Override
									public void onTaskTry(SHTask task) {

									}

									@Override
									public void onTaskFinished(SHTask task) throws Exception {
										SHDialog.dismissProgressDiaolg();

										// Removes the row at the pos captured when this view was
										// bound, then redraws; a failed delete only closes the
										// progress dialog and keeps the row.
										jsonArray = CommonUtil.removeJSONArray(jsonArray, pos);
										notifyDataSetChanged();

									}

									@Override
									public void onTaskFailed(SHTask task) {
										SHDialog.dismissProgressDiaolg();
									}
								});
								deleteTask.start();

							}
						}).show();
			}
		});

		holder.ivVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				go2Detail(pos);

			}
		});

		try {
			holder.tvTime.setText(CommonUtil.Date.toYMR(jsonArray.getJSONObject(pos).getString("LastUpdatedTime")));

			ImageLoaderUtil.displayImage(jsonArray.getJSONObject(pos).getString("VideoSnap"), holder.ivVideo);

			// Appending "" passes setText a String; a bare int would be read as a string resource
			// id.
			holder.tvZan.setText(jsonArray.getJSONObject(pos).getInt("EnjoyNum") + "");
			holder.tvComment.setText(jsonArray.getJSONObject(pos).getInt("CommNum") + "");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return view;
	}

	private static class ViewHolder {
		public ImageView ivVideo;
		public TextView tvTime;
		public TextView tvZan;
		public TextView tvComment;
		public TextView tvDelete;
		private RelativeLayout rlVideo;
	}

	/**
	 * Opens SHContainerActivity hosting OfferShowDetailFragment with the row's ShowId as the "id"
	 * extra, then applies the slide-in transition to the new screen.
	 */
	private void go2Detail(int pos) {

		Intent in = new Intent(context, SHContainerActivity.class);
		in.putExtra("class", OfferShowDetailFragment.class.getName());
		try {
			in.putExtra("id", jsonArray.getJSONObject(pos).getInt("ShowId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		context.startActivity(in);
		context.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
	}

}
