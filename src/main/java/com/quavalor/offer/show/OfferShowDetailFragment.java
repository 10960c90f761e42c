/*
 * Shows one video-show entry with its comment thread and controls for liking, sharing and
 * replying. onViewCreated reads the show id from the hosting activity's intent and calls
 * requestShow. onTaskFinished tells finished requests apart: a show result fills the header and
 * chains a comment request, and a sent comment or a deletion reloads both. The reply target
 * (ParentId, ToUserId, ToNickName) is shared state: list clicks set it, and a successful send
 * resets it. The progress dialog opened by requestShow closes only when the comment list arrives
 * or a task fails.
 */
package com.quavalor.offer.show;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.SHApplication;
import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.CommonUtil;
import com.quavalor.base.util.ImageLoaderUtil;
import com.quavalor.base.util.ViewInit;
import com.quavalor.offer.R;
import com.quavalor.offer.adapter.CommentAdapter;
import com.quavalor.offer.home.OfferLoginFragment;
import com.quavalor.offer.video.OfferVideoShowFragment;
import com.quavalor.offer.widget.CustomExpandableListView;
import com.quavalor.offer.widget.RoundImageView;
import com.next.intf.ITaskListener;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.next.util.SHEnvironment;
import com.sky.widget.SHDialog;
import com.sky.widget.SHToast;
import com.sky.widget.sweetdialog.SweetDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferShowDetailFragment extends BaseFragment implements
		ITaskListener {
	@ViewInit(id = R.id.btn_share, onClick = "onClick")
	private Button mBtnShare;
	@ViewInit(id = R.id.img_photo)
	private RoundImageView mIvPhoto;
	@ViewInit(id = R.id.img_video_snap)
	private ImageView mIvSnap;
	@ViewInit(id = R.id.btn_start, onClick = "onClick")
	private Button mBtnVideoStart;
	@ViewInit(id = R.id.elv_comment)
	private CustomExpandableListView mElvComment;
	@ViewInit(id = R.id.et_sendmessage)
	private EditText mEtMsg;
	@ViewInit(id = R.id.btn_send, onClick = "onClick")
	private Button mBtnSend;
	@ViewInit(id = R.id.rl_video_bg)
	private RelativeLayout mRlVideo;
	@ViewInit(id = R.id.tv_zan, onClick = "onClick")
	private TextView mTvZan;
	@ViewInit(id = R.id.btn_comment)
	private Button mBtnComment;
	private TextView mTvName;
	private TextView mTvTime;
	private TextView mTvIntent;
	private TextView mTvIntro;
	/**
	 * Null until the first show request finishes; the like handler writes CanEnjoy back into it.
	 */
	private JSONObject showJson;
	/**
	 * Set to -1 when the intent has no "id" extra, and that value is still sent as ShowId.
	 */
	private int showID;
	/**
	 * Each task field holds the latest started instance, so onTaskFinished can match results by
	 * reference.
	 */
	private SHPostTaskM showtask;
	private SHPostTaskM zanTask;
	private JSONArray commentArray;
	private SHPostTaskM commentTask;
	private SHPostTaskM sendTask;
	/**
	 * The null checks in onClick and onTaskFinished keep a second player from being added when the
	 * show reloads.
	 */
	private OfferVideoShowFragment videoFragment;
	private CommentAdapter commentAdapter;
	private Dialog shareDialog;
	/**
	 * A ParentId of -1 with null ToUserId and ToNickName means a top-level comment, and send then
	 * leaves those Entity fields out.
	 */
	private int ParentId = -1;
	private String ToUserId = null;
	private String ToNickName = null;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mDetailTitlebar.setTitle("视频秀");
		showID = getActivity().getIntent().getIntExtra("id", -1);
		mTvName = (TextView) view.findViewById(R.id.tv_name);
		mTvTime = (TextView) view.findViewById(R.id.tv_time);
		mTvIntent = (TextView) view.findViewById(R.id.tv_intent_content);
		mTvIntro = (TextView) view.findViewById(R.id.tv_intro);
		// Makes the video area square, with its height equal to the window width.
		mRlVideo.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.Window.getWidth()));
		mElvComment.setGroupIndicator(null);
		commentAdapter = new CommentAdapter(getActivity(),
				new CommentAdapter.OnDeleteFinish() {

					@Override
					public void onDeleteFinish() {
						// Reloading the show after a delete also refetches the comments and the
						// updated comment count.
						requestShow(showID);
					}
				});
		mElvComment.setAdapter(commentAdapter);

		mElvComment.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Tapping a top-level comment makes it the reply target, using its own CommentId
				// as the parent.
				try {
					mEtMsg.setHint("回复@"
							+ commentArray.getJSONObject(groupPosition)
									.getString("NickName") + "：");
					CommonUtil.InputTools.ShowKeyboard(mEtMsg);
					ToNickName = commentArray.getJSONObject(groupPosition)
							.getString("NickName");
					ToUserId = commentArray.getJSONObject(groupPosition)
							.getString("UserId");
					ParentId = commentArray.getJSONObject(groupPosition)
							.getInt("CommentId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Returning true consumes the click, so tapping a group does not collapse its
				// replies.
				return true;
			}
		});
		mElvComment.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Replying to a reply reuses that child's ParentId, so the new comment joins the
				// same top-level thread instead of nesting deeper.
				try {
					mEtMsg.setHint("回复@"
							+ commentArray.getJSONObject(groupPosition)
									.getJSONArray("ChildComments")
									.getJSONObject(childPosition)
									.getString("NickName") + "：");
					CommonUtil.InputTools.ShowKeyboard(mEtMsg);
					ToUserId = commentArray.getJSONObject(groupPosition)
							.getJSONArray("ChildComments")
							.getJSONObject(childPosition).getString("UserId");
					ParentId = commentArray.getJSONObject(groupPosition)
							.getJSONArray("ChildComments")
							.getJSONObject(childPosition).getInt("ParentId");
					ToNickName = commentArray.getJSONObject(groupPosition)
							.getJSONArray("ChildComments")
							.getJSONObject(childPosition).getString("NickName");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return false;
			}
		});
		requestShow(showID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_show_detail, container,
				false);
		return view;
	}

	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start:// 视频简历开始按钮
			try {
				// An empty RVUrl means there is nothing to play, so a toast is shown and no player
				// is added.
				if (showJson.getString("RVUrl").equalsIgnoreCase("")) {
					SHToast.showToast(getActivity(), "抱歉，因为你网络的原因，您的视频没有下载成功，请重新加载页面。", 1000);
					return;
				}
				// Tapping start again once the player exists does nothing.
				if (videoFragment == null) {
					videoFragment = new OfferVideoShowFragment();
					Bundle bundle = new Bundle();
					bundle.putString("url", showJson.getString("RVUrl"));
					videoFragment.setArguments(bundle);

					FragmentTransaction transaction = getChildFragmentManager()
							.beginTransaction();
					transaction.add(R.id.frame, videoFragment);
					transaction.commit();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		case R.id.tv_zan:// 顶
			try {
				// A like is sent only while the server reports CanEnjoy; the success branch sets
				// it to false, so later taps send nothing.
				if (showJson.getBoolean("CanEnjoy")) {
					zanTask = new SHPostTaskM();
					zanTask.setUrl("https://mobile.jobshow.example/EnjoyResumeVideoShow");
					zanTask.setListener(this);
					zanTask.getTaskArgs().put("Mcode",
							SHEnvironment.getIMEI(SHApplication.getContext()));
					zanTask.getTaskArgs().put("ShowId",
							showJson.getInt("ShowId"));
					zanTask.getTaskArgs().put("SessionId",
							SHEnvironment.getInstance().getSession());
					zanTask.start();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		case R.id.btn_share:// 分享
			try {
				CommonUtil.share(false, null, false, getActivity(), "星途视频秀\n"
						+ showJson.getString("ShareUrl"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_send:// 发布
			// Without a session, the user is sent to the login screen instead of posting.
			if (CommonUtil.isEmpty(SHEnvironment.getInstance().getSession())) {
				Intent intent = new Intent(getActivity(),
						SHContainerActivity.class);
				intent.putExtra("class", OfferLoginFragment.class.getName());
				startActivity(intent);
				break;
			}
			String contString = mEtMsg.getText().toString();
			if (CommonUtil.isEmpty(contString)) {
				SHToast.showToast(getActivity(), "请输入评论内容", 1000);
				break;
			}
			SHDialog.ShowProgressDiaolg(getActivity(), "正在发表...");
			sendTask = new SHPostTaskM();
			sendTask.setListener(this);
			sendTask.setUrl("https://mobile.jobshow.example/CreateVideoShowComment");

			// The Entity is sent as a JSON string; a top-level comment carries only ShowId and
			// Body.
			JSONObject json = new JSONObject();
			try {
				json.put("ShowId", showJson.getInt("ShowId"));
				if (ParentId != -1)
					json.put("ParentId", ParentId);
				if (ToUserId != null)
					json.put("ToUserId", ToUserId);
				if (ToNickName != null)
					json.put("ToNickName", ToNickName);
				json.put("Body", contString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendTask.getTaskArgs().put("Entity", json.toString());
			sendTask.start();
			break;
		}

	}

	/**
	 * Opens the progress dialog and fetches the show, sending the session and device IMEI along
	 * with the id; the dialog stays open through the chained comment request.
	 */
	private void requestShow(int id) {
		SHDialog.ShowProgressDiaolg(getActivity(), null);
		showtask = new SHPostTaskM();
		showtask.getTaskArgs().put("sessionId",
				SHEnvironment.getInstance().getSession());
		showtask.setUrl("https://mobile.jobshow.example/GetResumeVideoShowInfo");
		showtask.setListener(this);
		showtask.getTaskArgs().put("ShowId", id);
		showtask.getTaskArgs().put("Mcode",
				SHEnvironment.getIMEI(SHApplication.getContext()));
		showtask.start();
	}

	/**
	 * Fetches comments as page 1 with a page size of 1000, so one request returns up to 1000
	 * comments. It reads ShowId from showJson, so it runs only after a show result has arrived.
	 */
	private void requestComment() {
		commentTask = new SHPostTaskM();
		commentTask.setListener(this);
		commentTask.setUrl("https://mobile.jobshow.example/GetVideoShowCommentsByShowId");
		commentTask.getTaskArgs().put("sessionId",
				SHEnvironment.getInstance().getSession());
		try {
			commentTask.getTaskArgs().put("ShowId", showJson.getInt("ShowId"));
			commentTask.getTaskArgs().put("PageNum", 1);
			commentTask.getTaskArgs().put("PageSize", 1000);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		commentTask.start();
	}

	@SuppressWarnings("deprecation")
	private void setShowData() {
		try {
			ImageLoaderUtil.displayImage(showJson.getString("ShowPhoto"),
					mIvPhoto);
			ImageLoaderUtil.displayImage(showJson.getString("VideoSnap"),
					mIvSnap);
			mTvName.setText(showJson.getString("NickName"));
			mTvTime.setText(CommonUtil.Date.toYMR(showJson
					.getString("LastUpdatedTime")));
			mTvIntent.setText(showJson.getString("JobPost"));
			mTvIntro.setText(showJson.getString("ShowDes"));
			mBtnComment.setText(showJson.getInt("CommNum") + "");
			mTvZan.setText(showJson.getInt("EnjoyNum") + "");
			// Once the viewer can no longer like, the filled like icon appears to the left of the
			// count.
			if (!showJson.getBoolean("CanEnjoy")) {
				Drawable dr = getResources().getDrawable(
						R.drawable.ic_zan_true);
				// /这一步必须要做,否则不会显示.
				dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
				mTvZan.setCompoundDrawables(dr, null, null, null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onTaskFinished(SHTask task) throws Exception {
		// Results are matched by reference against the stored task fields, so only the most recent
		// request of each kind is recognised.
		if (task == showtask) {
			showJson = (JSONObject) task.getResult();
			if (showJson.getBoolean("IsMe")) {
				// Tells the adapter the viewer owns this show.
				commentAdapter.setMe(true);
			}
			setShowData();
			requestComment();
			// Auto start happens only when there is a video and no player yet; isAutoStart
			// defaults to true when the extra is absent.
			if (!(showJson.getString("RVUrl").isEmpty()) && videoFragment == null) {
				if (getActivity().getIntent().getBooleanExtra("isAutoStart",
						true)) {
					videoFragment = new OfferVideoShowFragment();
					Bundle bundle = new Bundle();
					bundle.putString("url", showJson.getString("RVUrl"));
					videoFragment.setArguments(bundle);
					FragmentTransaction transaction = getChildFragmentManager()
							.beginTransaction();
					transaction.add(R.id.frame, videoFragment);
					transaction.commit();
				}
			}

		} else if (task == commentTask) {
			// Closes the dialog opened by requestShow, which ends the show-then-comments chain.
			SHDialog.dismissProgressDiaolg();
			commentArray = ((JSONObject) task.getResult())
					.getJSONArray("VideoShowCommentList");
			commentAdapter.setData(commentArray);
			commentAdapter.notifyDataSetChanged();
			// Expands every group so replies are visible without tapping.
			for (int i = 0; i < commentArray.length(); i++)
				mElvComment.expandGroup(i);
		} else if (task == sendTask) {
			SHDialog.dismissProgressDiaolg();
			requestComment();
			mEtMsg.setText("");
			mEtMsg.setHint("说点什么吧");
			// Resets the reply target so the next message is top-level unless a comment is tapped
			// again.
			ParentId = -1;
			ToUserId = null;
			ToNickName = null;

			requestShow(showID);// 每发布一个就多一个评论
			SHToast.showToast(getActivity(), "评论成功", 1000);
		} else if (task == zanTask) {// 顶
			// Increments the count from the displayed text without reloading, so "12" becomes
			// "13".
			mTvZan.setText("" + (Integer.valueOf(mTvZan.getText().toString()) + 1));
			// Marking CanEnjoy false stops the tv_zan handler from sending further likes.
			showJson.put("CanEnjoy", false);
			Drawable dr = getActivity().getResources().getDrawable(
					R.drawable.ic_zan_true);
			// /这一步必须要做,否则不会显示.
			dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
			mTvZan.setCompoundDrawables(dr, null, null, null);
		}

	}

	@Override
	public void onTaskFailed(SHTask task) {
		// A failure of any task closes the progress dialog and shows the message from the task's
		// response info.
		SHDialog.dismissProgressDiaolg();
		new SweetDialog(getActivity(), 0)
				.setTitleText("提示")
				.setContentText(task.getRespInfo().getMessage()).show();

	}

	@Override
	public void onTaskTry(SHTask task) {
	}

	@Override
	public void onTaskUpdateProgress(SHTask task, int offset, int total) {
	}

}
