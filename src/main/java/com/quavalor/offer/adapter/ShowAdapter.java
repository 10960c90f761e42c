/*
 * Binds each JSONObject in a JSONArray to a row that shows a video show: photo, nickname, date,
 * description, job post, video snapshot, comment count and like count. Tapping the snapshot or the
 * play button opens OfferShowDetailFragment inside SHContainerActivity with auto-start on. The
 * comment button opens the same fragment with auto-start off, and the share button passes the
 * row's ShareUrl to CommonUtil.share. Tapping the like count posts a request when CanEnjoy is
 * true. When that request finishes, the row's JSON is updated in place and the list rebinds, so
 * the like icon and count come only from jsonArray. setJsonArray must be called before the list
 * asks for rows.
 */
package com.quavalor.offer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavalor.base.SHApplication;
import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.CommonUtil;
import com.quavalor.base.util.ImageLoaderUtil;
import com.quavalor.offer.R;
import com.quavalor.offer.show.OfferShowDetailFragment;
import com.next.intf.ITaskListener;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.next.util.SHEnvironment;

import org.json.JSONArray;
import org.json.JSONException;

public class ShowAdapter extends BaseAdapter {
	private Activity context;
	/**
	 * Holds the row data. Both the binding code and the like callback read it, and the like
	 * callback writes to it.
	 */
	private JSONArray jsonArray;
	private Dialog shareDialog;

	public void setJsonArray(JSONArray jsonArray) {
		this.jsonArray = jsonArray;
	}

	public ShowAdapter(Activity context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// Throws NullPointerException if setJsonArray has not been called yet.
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(final int pos) {
		return 0;
	}

	private static class ViewHolder {
		private ImageView ivPhoto;
		private ImageView ivVideo;
		private Button btnPlay;
		private TextView tvName;
		private TextView tvTime;
		private TextView tvDes;
		private Button btnComment;

		private TextView tvZan;
		private Button btnShare;
		private RelativeLayout rlVideo;
		private TextView tvIntent;

	}

	@SuppressLint({"InflateParams", "NewApi"})
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_show, null);
			holder = new ViewHolder();
			holder.ivPhoto = (ImageView) convertView.findViewById(R.id.img_photo);
			holder.ivVideo = (ImageView) convertView.findViewById(R.id.img_video_snap);
			holder.btnPlay = (Button) convertView.findViewById(R.id.btn_start);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvIntent = (TextView) convertView.findViewById(R.id.tv_intent_content);
			holder.tvDes = (TextView) convertView.findViewById(R.id.tv_intro);
			holder.btnComment = (Button) convertView.findViewById(R.id.btn_comment);
			holder.tvZan = (TextView) convertView.findViewById(R.id.tv_zan);
			holder.btnShare = (Button) convertView.findViewById(R.id.btn_share);
			holder.rlVideo = (RelativeLayout) convertView.findViewById(R.id.rl_video_bg);
			// Runs only when a row is first inflated; recycled rows keep it. It sets the video
			// area's height to CommonUtil.Window.getWidth(), the same value used as a width
			// elsewhere.
			holder.rlVideo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.Window.getWidth()));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Listeners are rebuilt on every bind, so the pos they capture matches the row the
		// recycled view now shows.
		holder.ivVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				go2Detail(pos, true);
			}
		});
		holder.btnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				go2Detail(pos, true);

			}
		});

		holder.btnComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				go2Detail(pos, false);
			}
		});
		holder.btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// If ShareUrl is missing, the JSONException is only printed and nothing is
					// shared.
					CommonUtil.share(true, null, false, context, "优职视频秀\n" + jsonArray.getJSONObject(pos).getString("ShareUrl"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		holder.tvZan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Requests are sent only while CanEnjoy is true. A successful request sets it
					// to false, so later taps on that row send nothing.
					if (jsonArray.getJSONObject(pos).getBoolean("CanEnjoy")) {
						SHPostTaskM zanTask = new SHPostTaskM();
						zanTask.setListener(new ITaskListener() {

							@Override
							public void onTaskUpdateProgress(SHTask task, int count, int total) {

							}

							@Override
							public void onTaskTry(SHTask task) {

							}

							@Override
							public void onTaskFinished(SHTask task) throws Exception {
									// Updates the local copy instead of fetching it again. For
									// example, EnjoyNum 4 becomes 5 and CanEnjoy becomes false.
									// notifyDataSetChanged then rebinds the row, which swaps the
									// icon and shows the new count.
									jsonArray.getJSONObject(pos).put("EnjoyNum", jsonArray.getJSONObject(pos).getInt("EnjoyNum") + 1);
									jsonArray.getJSONObject(pos).put("CanEnjoy", false);
									notifyDataSetChanged();
							}

							@Override
							public void onTaskFailed(SHTask task) {

							}
						});
						zanTask.setUrl("https://mobile.jobshow.example/EnjoyResumeVideoShow");
						// The request carries the device id from SHEnvironment.getIMEI, the row's
						// ShowId and the current session.
						zanTask.getTaskArgs().put("Mcode", SHEnvironment.getIMEI(SHApplication.getContext()));
						zanTask.getTaskArgs().put("ShowId", jsonArray.getJSONObject(pos).getInt("ShowId"));
						zanTask.getTaskArgs().put("SessionId", SHEnvironment.getInstance().getSession());
						zanTask.start();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// A JSONException on any field stops the remaining assignments. Views not yet set keep the
		// values from the row this view showed before.
		try {
			// If the row can no longer be liked, it gets ic_zan_true; otherwise it gets
			// ic_zan_false.
			if (!jsonArray.getJSONObject(pos).getBoolean("CanEnjoy")) {
				Drawable img = context.getResources().getDrawable(R.drawable.ic_zan_true);
				// setCompoundDrawables draws using the drawable's bounds, so they are set to its
				// minimum size; without bounds the icon would not appear.
				img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				holder.tvZan.setCompoundDrawables(img, null, null, null);
			} else {
				Drawable img = context.getResources().getDrawable(R.drawable.ic_zan_false);
				img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				holder.tvZan.setCompoundDrawables(img, null, null, null);
			}
			ImageLoaderUtil.displayImage(jsonArray.getJSONObject(pos).getString("ShowPhoto"), holder.ivPhoto);
			holder.tvName.setText(jsonArray.getJSONObject(pos).getString("NickName"));
			holder.tvTime.setText(CommonUtil.Date.toYMR(jsonArray.getJSONObject(pos).getString("LastUpdatedTime")));
			holder.tvDes.setText(jsonArray.getJSONObject(pos).getString("ShowDes"));
			holder.tvIntent.setText(jsonArray.getJSONObject(pos).getString("JobPost"));
			ImageLoaderUtil.displayImage(jsonArray.getJSONObject(pos).getString("VideoSnap"), holder.ivVideo);
			// The int is turned into a String first, because TextView.setText(int) would treat it
			// as a string resource id.
			holder.btnComment.setText(jsonArray.getJSONObject(pos).getInt("CommNum") + "");
			holder.tvZan.setText(jsonArray.getJSONObject(pos).getInt("EnjoyNum") + "");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Opens the detail fragment through SHContainerActivity, naming the fragment class in the
	 * "class" extra. The id and isAutoStart extras are both put inside the try block, so a missing
	 * ShowId leaves both out, but the activity still starts.
	 */
	private void go2Detail(int pos, boolean isAutoStart) {
		Intent intent = new Intent(context, SHContainerActivity.class);
		intent.putExtra("class", OfferShowDetailFragment.class.getName());
		try {
			intent.putExtra("id", jsonArray.getJSONObject(pos).getInt("ShowId"));
			intent.putExtra("isAutoStart", isAutoStart);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		context.startActivity(intent);
		// Called right after startActivity so the new screen slides in from the right with the
		// given animations.
		context.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
	}
}
