/*
 * Manages the user's list of blocked companies: loading the list, suggesting company names as the
 * user types, adding a block and deleting one. Four task fields each hold the latest request of
 * one kind. `onTaskFinished` routes each reply by comparing the finished task's identity with
 * those fields. `listArray` backs the `ShieldAdapter` rows, so a row position from `onDelete`
 * indexes it directly. `comArray` keeps the latest suggestions, so a typed name can be matched to
 * a company id when blocking.
 */
package com.quavalor.offer.more;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.util.CommonUtil;
import com.quavalor.base.util.ViewInit;
import com.quavalor.offer.R;
import com.quavalor.offer.adapter.ShieldAdapter;
import com.next.intf.ITaskListener;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.sky.widget.SHDialog;
import com.sky.widget.SHToast;
import com.sky.widget.sweetdialog.SweetDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferSheildFragment extends BaseFragment implements
		ITaskListener, ShieldAdapter.IDelete {

	@ViewInit(id = R.id.et_content)
	private AutoCompleteTextView mEtContent;
	@ViewInit(id = R.id.btn_confirm, onClick = "onClick")
	private Button mBtnConfirm;
	@ViewInit(id = R.id.lv_shield)
	private ListView mLvShield;

	/**
	 * Each request replaces its field, so a reply from an older request of the same kind no longer
	 * matches any field and falls through `onTaskFinished` unhandled.
	 */
	private SHPostTaskM listTask;
	private SHPostTaskM comTask;
	private SHPostTaskM sheildTask;
	private SHPostTaskM deleteTask;
	/**
	 * Same order as the adapter rows, which lets `deleteCom` read `BlockedId` by row position.
	 */
	private JSONArray listArray;
	/**
	 * Latest suggestion reply; it stays null until the first suggestion request succeeds, which
	 * `onClick` allows for.
	 */
	private JSONArray comArray;
	private ShieldAdapter adapter;
	String[] newArrays;
	ArrayAdapter<String> arrayAdapter;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mDetailTitlebar.setTitle("企业屏蔽");

		requestList();

		mEtContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			// For example, "ab" (2) and "abcd" (4) trigger a request while "abc" (3) does not,
			// which roughly halves the requests made while typing.
			@Override
			public void afterTextChanged(Editable arg0) {
				// 输入长度为偶数且不少于2时请求联想公司列表
				if (mEtContent.getText().toString().trim().length() > 1
						&& mEtContent.getText().toString().trim().length() % 2 == 0) {
					requestCom();
				}
			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_shield, container, false);

		return v;
	}

	private void requestList() {

		listTask = new SHPostTaskM();
		listTask.setUrl("https://mobile.jobsite.example/GetBlockedCompanyByUserId");

		listTask.setListener(this);
		listTask.start();
	}

	/**
	 * Builds a new adapter from `newArrays` on every suggestion reply. A threshold of 2 matches
	 * the minimum length that triggers a request.
	 */
	private void initAuto() {
		arrayAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.item_drop, newArrays);
		mEtContent.setAdapter(arrayAdapter);
		arrayAdapter.notifyDataSetChanged();
		mEtContent.setThreshold(2);

		mEtContent.setDropDownBackgroundDrawable(getActivity()
				.getResources().getDrawable(R.drawable.bg_dropdown));
	}

	private void requestCom() {

		comTask = new SHPostTaskM();
		comTask.setUrl("https://mobile.jobsite.example/GetCompanyByCompanyName");
		comTask.setListener(this);
		comTask.getTaskArgs().put("CompanyName",
				mEtContent.getText().toString().trim());
		comTask.start();
	}

	/**
	 * `pos` must be a valid index into `listArray`. If the entry cannot be read, the exception is
	 * printed and the task still starts without a `BlockedId`.
	 */
	private void deleteCom(int pos) {
		SHDialog.ShowProgressDiaolg(getActivity(), "正在删除...");
		deleteTask = new SHPostTaskM();
		deleteTask.setListener(this);
		deleteTask.setUrl("https://mobile.jobsite.example/DeleteBlockedCompanyById");
		try {
			deleteTask.getTaskArgs().put("BlockedId",
					listArray.getJSONObject(pos).getInt("BlockedId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		deleteTask.start();
	}

	/**
	 * Blocks the typed name. When a suggestion's `CompanyName` equals the trimmed text exactly,
	 * its `CompanyID` is sent too, taken from the first match. Otherwise only `CompanyName` is
	 * sent. For example, typing a name that was never suggested sends the name alone.
	 */
	private void onClick(View v) {
		if (CommonUtil.isEmpty(mEtContent.getText().toString().trim())) {
			SHToast.showToast(getActivity(), "请输入公司名称", 1000);
		} else {
			SHDialog.ShowProgressDiaolg(getActivity(), null);
			sheildTask = new SHPostTaskM();
			sheildTask.setListener(this);
			sheildTask.setUrl("https://mobile.jobsite.example/CreateBlockedCompanyByUserId");
			if (comArray != null) {
				try {
					for (int i = 0; i < comArray.length(); i++) {
						JSONObject json = comArray.getJSONObject(i);
						if (json.getString("CompanyName").equals(
								mEtContent.getText().toString().trim())) {
							sheildTask.getTaskArgs().put("CompanyID",
									json.getInt("CompanyID"));
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			sheildTask.getTaskArgs().put("CompanyName",
					mEtContent.getText().toString().trim());
			sheildTask.start();

		}
	}

	@Override
	public void onTaskFinished(SHTask task) throws Exception {
		if (task == listTask) {
			listArray = (JSONArray) task.getResult();
			// Recreates the adapter on every list reload, including those after a block or delete,
			// so rows always reflect the newest `listArray`.
			adapter = new ShieldAdapter(getActivity(), this);
			adapter.setJsonArray(listArray);
			mLvShield.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else if (task == comTask) {
			// Builds `newArrays` in the same order as `comArray`, one `CompanyName` per entry.
			comArray = (JSONArray) task.getResult();

			newArrays = new String[comArray.length()];

			for (int i = 0; i < comArray.length(); i++) {
				JSONObject json = comArray.getJSONObject(i);
				newArrays[i] = json.getString("CompanyName");
			}
			initAuto();
		} else if (task == sheildTask) {
			// After a successful block the input is cleared and the list is fetched again, so the
			// new entry appears from the server's data.
			SHDialog.dismissProgressDiaolg();
			SHToast.showToast(getActivity(), "屏蔽成功", 1000);
			mEtContent.setText("");
			requestList();
		} else if (task == deleteTask) {
			// Only the delete and block replies dismiss the dialog here, because only those
			// requests opened one.
			SHDialog.dismissProgressDiaolg();
			requestList();
		}
	}

	@Override
	public void onTaskFailed(SHTask task) {
		SHDialog.dismissProgressDiaolg();
		SweetDialog pDialog = new SweetDialog(getActivity(), 1);
		pDialog.setTitleText("提示").setContentText(task.getRespInfo().getMessage()).show();
	}

	@Override
	public void onTaskUpdateProgress(SHTask task, int progress, int total) {
	}

	@Override
	public void onTaskTry(SHTask task) {
	}

	/**
	 * Called by `ShieldAdapter` with the row position of the entry to remove.
	 */
	@Override
	public void onDelete(int pos) {
		deleteCom(pos);
	}

}
