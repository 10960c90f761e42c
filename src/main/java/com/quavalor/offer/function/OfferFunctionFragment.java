/*
 * Shows the first level of a job-function picker, taking the current selection from the launching
 * intent. It fetches the top-level categories and shows them above an expandable list of the
 * chosen items. Tapping a category opens OfferFunctionSecondLevelFragment in a container activity
 * with the current selection. That screen's result replaces selectedList and rebuilds the
 * selected-items adapter. The confirm button returns the selection with RESULT_OK and finishes,
 * and removals made in the selected list arrive through onDelete.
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
import android.widget.TextView;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.CommonUtil;
import com.quavalor.base.util.ViewInit;
import com.quavalor.offer.R;
import com.quavalor.offer.adapter.FunctionAdapter;
import com.quavalor.offer.adapter.SelectExplandableAdapter;
import com.quavalor.offer.industry.data.Category;
import com.next.intf.ITaskListener;
import com.next.net.SHCacheType;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.sky.widget.SHDialog;
import com.sky.widget.listview.PinnedSectionListView;
import com.sky.widget.sweetdialog.SweetDialog;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;

public class OfferFunctionFragment extends BaseFragment implements
		ITaskListener, SelectExplandableAdapter.OnSelectedItemDelete {

	@ViewInit(id = R.id.lv_industry)
	private PinnedSectionListView mLvIndustry;
	@ViewInit(id = R.id.elv_industry)
	private ExpandableListView mElvSelected;
	@ViewInit(id = R.id.tv_industry)
	private TextView mTvIndustry;

	/**
	 * Top-level categories from the last finished request; the item click handler indexes into it
	 * by position, so it must be the list the adapter shows.
	 */
	private List<Category> list;
	/**
	 * Selection shared with both adapters; it is passed to the second-level screen and replaced by
	 * whatever that screen returns.
	 */
	private List<Category> selectedList;

	private SHPostTaskM functionTask;
	private FunctionAdapter functionAdapter;
	private SelectExplandableAdapter selectAdapter;

	private int flag;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_industry, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		flag = getActivity().getIntent().getIntExtra("flag", 0);
		mDetailTitlebar.setTitle("职能选择");
		// The selection is returned under "data", while the second-level screen returns it to this
		// fragment under "selected".
		mDetailTitlebar.setRightButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("data", (Serializable) selectedList);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
				getActivity().overridePendingTransition(0,
						R.anim.base_slide_right_out);
			}
		});

		// Read before the request starts, so that setAdapter, run when the task finishes, builds
		// the selected-items adapter on this list.
		selectedList = (List<Category>) getActivity().getIntent()
				.getSerializableExtra("selected");
		requestFunction();

		// Passing null hides the default expand arrow on group rows.
		mElvSelected.setGroupIndicator(null);

		setListeners();
	}

	/**
	 * The progress dialog shown here is dismissed by whichever of onTaskFinished or onTaskFailed
	 * runs.
	 */
	private void requestFunction() {
		SHDialog.ShowProgressDiaolg(getActivity(), null);
		functionTask = new SHPostTaskM();
		functionTask.setListener(this);
		functionTask.setChacheType(SHCacheType.PERSISTENT);

		functionTask.setUrl("https://mobile.jobs.example/getcodeitemandtypebytypecate");
		functionTask.getTaskArgs().put("typecate", "positiontypecategory");
		functionTask.start();
	}

	private void setAdapter(List<Category> list) {
		functionAdapter = new FunctionAdapter(getActivity(), list);
		mLvIndustry.setAdapter(functionAdapter);

		selectAdapter = new SelectExplandableAdapter(getActivity(), 1,
				selectedList, this);
		mElvSelected.setAdapter(selectAdapter);
	}

	private void setListeners() {
		mLvIndustry.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent second = new Intent(getActivity(),
						SHContainerActivity.class);
				second.putExtra("class",
						OfferFunctionSecondLevelFragment.class.getName());
				// arg2 is the clicked row position, which maps to the same index in list.
				second.putExtra("id", list.get(arg2).CodeID);
				second.putExtra("title", list.get(arg2).CodeValue);
				second.putExtra("selected", (Serializable) selectedList);

				// onActivityResult checks only resultCode, so request code 0 is not otherwise
				// used.
				startActivityForResult(second, 0);
				getActivity().overridePendingTransition(
						R.anim.base_slide_right_in, R.anim.base_slide_remain);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the child is closed without confirming, resultCode is not OK and the current
		// selection is kept.
		if (resultCode == Activity.RESULT_OK) {
			selectedList = (List<Category>) data
					.getSerializableExtra("selected");
			// The adapter is rebuilt because selectedList now refers to the list read from the
			// result, while the old adapter still holds the previous list.
			selectAdapter = new SelectExplandableAdapter(getActivity(), 1,
					selectedList, this);
			mElvSelected.setAdapter(selectAdapter);
			selectAdapter.notifyDataSetChanged();
		}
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
		JSONArray jsonArray = (JSONArray) task.getResult();
		// The JSON array result is turned into Category objects before both adapters are built.
		list = CommonUtil.jsonArray2list(jsonArray);
		setAdapter(list);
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
