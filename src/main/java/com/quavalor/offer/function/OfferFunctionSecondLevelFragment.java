/*
 * Shows the items of one category chosen on the first-level screen. It reads the category id, the
 * title and the current selection from the intent, then fetches that category's items. Tapping an
 * item toggles it in selectedList, with at most five selected. The confirm button returns the list
 * under "selected", which is the key OfferFunctionFragment reads in onActivityResult.
 */
package com.quavalor.offer.function;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.util.CommonUtil;
import com.quavalor.base.util.ViewInit;
import com.quavalor.offer.R;
import com.quavalor.offer.adapter.FunctionSecondAdapter;
import com.quavalor.offer.adapter.SelectExplandableAdapter;
import com.quavalor.offer.industry.data.Category;
import com.next.intf.ITaskListener;
import com.next.net.SHCacheType;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.sky.widget.SHDialog;
import com.sky.widget.SHToast;
import com.sky.widget.sweetdialog.SweetDialog;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class OfferFunctionSecondLevelFragment extends BaseFragment implements
		ITaskListener, SelectExplandableAdapter.OnSelectedItemDelete {

	@ViewInit(id = R.id.lv_function)
	private ListView mLvFunction;
	@ViewInit(id = R.id.elv_function)
	private ExpandableListView mElvSelected;

	private List<Category> selectedList;
	private SHPostTaskM functionTask;
	private FunctionSecondAdapter functionAdapter;
	private SelectExplandableAdapter selectAdapter;

	private int flag;

	/**
	 * Raw result of the request; the adapter and the click handler both index into it by row
	 * position, so list rows and array entries line up one to one.
	 */
	private JSONArray jsonArray;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_function_level2, container,
				false);
		return v;
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		flag = getActivity().getIntent().getIntExtra("flag", -1);
		mDetailTitlebar.setTitle(getActivity().getIntent().getStringExtra(
				"title"));
		mDetailTitlebar.setRightButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Must stay "selected" to match the key the first-level fragment reads.
				intent.putExtra("selected", (Serializable) selectedList);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
				getActivity().overridePendingTransition(0,
						R.anim.base_slide_right_out);
			}
		});

		selectedList = (List<Category>) getActivity().getIntent()
				.getSerializableExtra("selected");
		requestFunction();

		mElvSelected.setGroupIndicator(null);

		setListeners();
	}

	private void requestFunction() {
		SHDialog.ShowProgressDiaolg(getActivity(), null);
		functionTask = new SHPostTaskM();
		functionTask.setChacheType(SHCacheType.PERSISTENT);
		functionTask.setUrl("https://mobile.jobs.example/getcodeitembycate");
		// The "id" extra carries the CodeID of the row tapped on the first-level screen.
		functionTask.getTaskArgs().put("cate",
				getActivity().getIntent().getStringExtra("id"));
		functionTask.setListener(this);
		functionTask.start();
	}

	private void setAdapter() {

		functionAdapter = new FunctionSecondAdapter(getActivity(), jsonArray,
				selectedList);
		mLvFunction.setAdapter(functionAdapter);
		selectAdapter = new SelectExplandableAdapter(getActivity(), 1,
				selectedList, this);
		mElvSelected.setAdapter(selectAdapter);
	}

	private void setListeners() {
		mLvFunction.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				try {
					// Toggle: a CodeID already selected is removed, otherwise it is added if room
					// remains. With five selected, tapping a new item only shows a toast, but
					// tapping a selected one still removes it and leaves four.
					if (CommonUtil.containsObj(selectedList, jsonArray
							.getJSONObject(position).getString("CodeID"))) {
						CommonUtil.removeFromList(selectedList,
								jsonArray.getJSONObject(position).getString(
										"CodeID"));
						functionAdapter.notifyDataSetChanged();
						selectAdapter.notifyDataSetChanged();
					} else {

						/**
						 * 多选数量上限判断
						 */
						if (selectedList.size() == 5) {
							SHToast.showToast(getActivity(), "最多选择5项", 1000);
						} else {
							Category c = new Category();

							// Only CodeID and CodeValue are copied into the new Category.
							c.CodeID = jsonArray.getJSONObject(position)
									.getString("CodeID");
							c.CodeValue = jsonArray.getJSONObject(position)
									.getString("CodeValue");

							selectedList.add(c);

							// Both adapters read selectedList, so both are refreshed after each
							// change.
							functionAdapter.notifyDataSetChanged();
							selectAdapter.notifyDataSetChanged();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onTaskUpdateProgress(SHTask arg0, int arg1, int arg2) {

	}

	@Override
	public void onTaskTry(SHTask arg0) {

	}

	@Override
	public void onTaskFinished(SHTask task) throws Exception {
		SHDialog.dismissProgressDiaolg();
		// Stored in the field before setAdapter because both the adapter and the click handler
		// read it from there.
		jsonArray = (JSONArray) task.getResult();
		setAdapter();
	}

	@Override
	public void onTaskFailed(SHTask arg0) {
		SHDialog.dismissProgressDiaolg();
		new SweetDialog(getActivity(), 1)
				.setTitleText("提示")
				.setContentText(arg0.getRespInfo().getMessage()).show();
	}

	@Override
	public void onDelete(String code) {
		/**
		 * 当selectAdapter删除数据时，同时通知function
		 */

		CommonUtil.removeFromList(selectedList, code);
		functionAdapter.notifyDataSetChanged();
		selectAdapter.notifyDataSetChanged();
	}
}
