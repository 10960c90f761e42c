/*
 * Shows a paged list of comments on the user's video shows as two-level groups, and lets the user
 * reply to any of them. Pages are requested twenty at a time, and each result is appended to
 * commentArray, which feeds the adapter. Every group is expanded so its replies are visible.
 * Tapping a comment or a reply stores its reply target in ParentId, ToUserId, ToNickName and
 * showId, which the send button later packs into the create request. Both kinds of request report
 * back here, and onTaskFinished tells them apart by comparing the task with sendTask.
 */
package com.quavalor.offer.more.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.CommonUtil;
import com.quavalor.base.util.ViewInit;
import com.quavalor.offer.R;
import com.quavalor.offer.adapter.CommentAdapter;
import com.quavalor.offer.home.OfferLoginFragment;
import com.quavalor.offer.widget.SHExpandListView;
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

public class OfferMyDynamic extends BaseFragment implements ITaskListener,
		SHExpandListView.OnLoadMoreListener {
	@ViewInit(id = R.id.lv_dynamic)
	private SHExpandListView mElvComment;
	@ViewInit(id = R.id.et_sendmessage)
	private EditText mEtMsg;
	@ViewInit(id = R.id.btn_send, onClick = "onClick")
	private Button mBtnSend;
	@ViewInit(id = R.id.ll_bottom)
	private LinearLayout mLlBottom;
	private CommentAdapter commentAdapter;

	/**
	 * Page number sent with the next list request; onLoadMore increments it and refresh sets it
	 * back to 1.
	 */
	private int PageNum = 1;
	/**
	 * Every comment loaded so far across pages, each with a ChildComments array; the click
	 * handlers index into it with the list positions.
	 */
	private JSONArray commentArray;
	/**
	 * Reply target set by the last tapped row; -1 here and null in the two strings below mean no
	 * target, and those keys are then left out of the sent entity.
	 */
	private int ParentId = -1;
	private String ToUserId = null;
	private String ToNickName = null;
	/**
	 * Kept so onTaskFinished can tell the send result apart from list pages, which each come from
	 * a new local task.
	 */
	private SHPostTaskM sendTask;
	private int showId;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		requestDynamic();
		// A null indicator hides the default expand arrow.
		mElvComment.setGroupIndicator(null);
		commentAdapter = new CommentAdapter(getActivity(),
				new CommentAdapter.OnDeleteFinish() {

					@Override
					public void onDeleteFinish() {
					}
				});
		mElvComment.setOnLoadMoreListener(this);
		mElvComment.setAdapter(commentAdapter);
		mElvComment
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					// Sets the reply hint, shows the input bar and keyboard, then records the
					// tapped top-level comment as the target; its CommentId becomes ParentId so
					// the reply attaches under it.
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						try {
							mEtMsg.setHint("回复@"
									+ commentArray.getJSONObject(groupPosition)
											.getString("NickName") + "：");
							mLlBottom.setVisibility(View.VISIBLE);
							CommonUtil.InputTools.ShowKeyboard(mEtMsg);
							ToNickName = commentArray.getJSONObject(groupPosition)
									.getString("NickName");
							ToUserId = commentArray.getJSONObject(groupPosition)
									.getString("UserId");
							ParentId = commentArray.getJSONObject(groupPosition)
									.getInt("CommentId");
							showId = commentArray.getJSONObject(groupPosition).getInt(
									"ShowId");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Returning true consumes the click, so the tap does not collapse the
						// group.
						return true;
					}
				});
		mElvComment
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						try {
							mEtMsg.setHint("回复@"
									+ commentArray.getJSONObject(groupPosition)
											.getJSONArray("ChildComments")
											.getJSONObject(childPosition)
											.getString("NickName") + "：");
							mLlBottom.setVisibility(View.VISIBLE);
							CommonUtil.InputTools.ShowKeyboard(mEtMsg);
							ToUserId = commentArray.getJSONObject(groupPosition)
									.getJSONArray("ChildComments")
									.getJSONObject(childPosition)
									.getString("UserId");
							// For a reply, its own ParentId is reused, so answering a reply stays
							// in the same thread as its top-level comment.
							ParentId = commentArray.getJSONObject(groupPosition)
									.getJSONArray("ChildComments")
									.getJSONObject(childPosition)
									.getInt("ParentId");
							ToNickName = commentArray.getJSONObject(groupPosition)
									.getJSONArray("ChildComments")
									.getJSONObject(childPosition)
									.getString("NickName");
							showId = commentArray.getJSONObject(groupPosition)
									.getJSONArray("ChildComments")
									.getJSONObject(childPosition)
									.getInt("ShowId");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return false;
					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dynamic, container,
				false);
		return view;
	}

	/**
	 * Posts one page request; the result arrives in onTaskFinished as a JSON object with
	 * VideoShowCommentList and TotalRecordNum.
	 */
	private void requestDynamic() {
		SHPostTaskM task = new SHPostTaskM();
		task.setListener(this);
		task.setUrl("https://mobile.jobapp.example/GetMyVideoShowComments");
		task.getTaskArgs().put("PageNum", PageNum);
		task.getTaskArgs().put("PageSize", 20);
		task.start();
	}

	/**
	 * Clearing commentArray before requesting page 1 keeps the combine step from appending the
	 * fresh page to old rows.
	 */
	private void refresh() {
		PageNum = 1;
		commentArray = new JSONArray();
		requestDynamic();
	}

	/**
	 * Click handler for the send button, named in that button's ViewInit annotation.
	 */
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// Without a session, the login screen is opened inside SHContainerActivity instead of
			// sending.
			if (CommonUtil.isEmpty(SHEnvironment.getInstance().getSession())) {
				Intent intent = new Intent(getActivity(),
						SHContainerActivity.class);
				intent.putExtra("class", OfferLoginFragment.class.getName());
				startActivity(intent);
			} else {
				String contString = mEtMsg.getText().toString();
				if (CommonUtil.isEmpty(contString)) {
					SHToast.showToast(getActivity(), "请输入评论内容", 1000);
				} else {
					SHDialog.ShowProgressDiaolg(getActivity(), "正在发表...");
					sendTask = new SHPostTaskM();
					sendTask.setListener(this);
					sendTask.setUrl("https://mobile.jobapp.example/CreateVideoShowComment");
					JSONObject json = new JSONObject();
					try {
						if (ParentId != -1) {
							json.put("ParentId", ParentId);
						}
						if (ToUserId != null) {
							json.put("ToUserId", ToUserId);
						}
						if (ToNickName != null) {
							json.put("ToNickName", ToNickName);
						}
						// ShowId and Body are always sent; showId stays 0 until a row has been
						// tapped.
						json.put("ShowId", showId);
						json.put("Body", contString);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The whole entity travels as one JSON string under the Entity argument.
					sendTask.getTaskArgs().put("Entity", json.toString());
					sendTask.start();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onTaskFinished(SHTask task) throws Exception {
		SHDialog.dismissProgressDiaolg();
		// Any task other than sendTask is handled as a list page.
		if (task != sendTask) {
			JSONObject json = (JSONObject) task.getResult();
			commentArray = CommonUtil.combineArray(commentArray,
					json.getJSONArray("VideoShowCommentList"));
			commentAdapter.setData(commentArray);
			// The total given to the list adds every loaded reply count to TotalRecordNum; for
			// example, 30 with two loaded comments holding 2 and 1 replies gives 33.
			int all = json.getInt("TotalRecordNum");
			for (int i = 0; i < commentArray.length(); i++) {
				JSONArray childArray = commentArray.getJSONObject(i)
						.getJSONArray("ChildComments");
				all += childArray.length();
			}
			mElvComment.setTotalNum(all);
			commentAdapter.notifyDataSetChanged();
			// Expands each group so its replies show without a tap.
			for (int i = 0; i < commentArray.length(); i++) {
				mElvComment.expandGroup(i);
			}
		} else {
			SHDialog.dismissProgressDiaolg();
			// After a successful send, the list is reloaded from page 1 so the new comment
			// appears, and the input is cleared.
			refresh();
			mEtMsg.setText("");
			SHToast.showToast(getActivity(), "评论成功", 1000);
		}
	}

	@Override
	public void onTaskFailed(SHTask task) {
		SHDialog.dismissProgressDiaolg();
		new SweetDialog(getActivity(), 1)
				.setTitleText("提示")
				.setContentText(task.getRespInfo().getMessage()).show();
	}

	@Override
	public void onTaskUpdateProgress(SHTask task, int count, int total) {
	}

	@Override
	public void onTaskTry(SHTask task) {
	}

	/**
	 * Called by SHExpandListView when it wants the next page; combineArray then appends that page.
	 */
	@Override
	public void onLoadMore() {
		PageNum++;
		requestDynamic();

	}

}
