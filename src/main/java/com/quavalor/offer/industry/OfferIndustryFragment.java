/*
 * Lets the user choose industries from a category list that is fetched once and kept in a
 * persistent cache. The list is shown next to an expandable panel of the current choices. The
 * chosen items arrive in the launching intent as `selected`, and the same list object is shared
 * with both adapters. Taps and deletes change that list in place, so calling
 * `notifyDataSetChanged` on both adapters is enough to refresh the screen. Confirming returns the
 * list as the serializable `data` extra with `RESULT_OK`.
 */
package com.quavalor.offer.industry;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.util.CommonUtil;
import com.quavalor.base.util.ViewInit;
import com.quavalor.offer.R;
import com.quavalor.offer.adapter.IndustryAdapter;
import com.quavalor.offer.adapter.SelectExplandableAdapter;
import com.quavalor.offer.industry.data.Category;
import com.next.intf.ITaskListener;
import com.next.net.SHCacheType;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.sky.widget.SHDialog;
import com.sky.widget.SHToast;
import com.sky.widget.listview.PinnedSectionListView;
import com.sky.widget.sweetdialog.SweetDialog;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;

public class OfferIndustryFragment extends BaseFragment implements ITaskListener, SelectExplandableAdapter.OnSelectedItemDelete {

	@ViewInit(id = R.id.lv_industry)
	private PinnedSectionListView mLvIndustry;
	@ViewInit(id = R.id.elv_industry)
	private ExpandableListView mElvSelected;
	@ViewInit(id = R.id.tv_industry)
	private TextView mTvIndustry;

	private IndustryAdapter industryAdapter;

	private SelectExplandableAdapter selectAdapter;

	private SHPostTaskM industryTask;

	private List<Category> list;

	private List<Category> selectedList;

	// maximum number of industries that can be selected
	private int NUM_ALL = 5;

	/**
	 * Read from the launching intent. It is -1 when the intent carries no flag.
	 */
	private int flag;

	public static final int FLAG_SEARCH = 0;

	public static final int FLAG_EXPERIENCE = 2;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mDetailTitlebar.setTitle("行业选择");
		flag = getActivity().getIntent().getIntExtra("flag", -1);
		mDetailTitlebar.setRightButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The list is returned as it stands after all in-place edits, including the items
				// that came in with the intent.
				intent.putExtra("data", (Serializable) selectedList);
				getActivity().setResult(getActivity().RESULT_OK, intent);
				getActivity().finish();
				getActivity().overridePendingTransition(0,
        	            R.anim.base_slide_right_out);
			}
		});
		if(flag == FLAG_SEARCH) {
			NUM_ALL = 5;
		}
		if(flag == FLAG_EXPERIENCE) {
			NUM_ALL = 1;
		}
		selectedList = (List<Category>) getActivity().getIntent()
				.getSerializableExtra("selected");
		// Both adapters and `list` are created only when the request finishes. Until then, taps
		// and deletes have nothing to work on.
		requestIndustry();
		setListeners();
		mElvSelected.setGroupIndicator(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_industry, container,
				false);
		return view;
	}

	private void requestIndustry() {
		SHDialog.ShowProgressDiaolg(getActivity(), null);
		industryTask = new SHPostTaskM();
		industryTask.setListener(this);
		// With a persistent cache, the category list can be served again without another round
		// trip.
		industryTask.setChacheType(SHCacheType.PERSISTENT);
		industryTask.setUrl("https://mobile.jobs.example/getcodeitemandtypebytypecate");
		industryTask.getTaskArgs().put("typecate", "vocationcategory");
		industryTask.start();
	}

	private void setListeners() {
		mLvIndustry.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// toggle the clicked industry, up to NUM_ALL selections
						if (CommonUtil
								.containsObj(selectedList, list.get(position).CodeID)) {
							CommonUtil.removeFromList(selectedList,list
											.get(position).CodeID);
							industryAdapter.notifyDataSetChanged();
							selectAdapter.notifyDataSetChanged();
						} else if (selectedList.size() == NUM_ALL) {
							SHToast.showToast(getActivity(), "最多选择" + NUM_ALL
									+ "项", 1000);
						} else {
							selectedList.add(list.get(position));
							industryAdapter.notifyDataSetChanged();
							selectAdapter.notifyDataSetChanged();
						}
					}

				});
	}

	private void setAdapter(List<Category> list) {
		// Both adapters receive the same `selectedList`, so one change is reflected in both the
		// main list and the selection panel.
		industryAdapter = new IndustryAdapter(getActivity(), list, selectedList);
		mLvIndustry.setAdapter(industryAdapter);
		selectAdapter = new SelectExplandableAdapter(getActivity(), 0, selectedList, this);
		// The selection panel is told the same limit that the tap handler enforces.
		selectAdapter.setMax(NUM_ALL);
		mElvSelected.setAdapter(selectAdapter);
	}

	@Override
	public void onTaskFinished(SHTask task) throws Exception {
		SHDialog.dismissProgressDiaolg();
		// The result is expected to already be a `JSONArray`. It is converted to `Category`
		// objects and kept in `list`, so tap positions index into that list.
		JSONArray jsonArray = (JSONArray) task.getResult();

		list = CommonUtil.jsonArray2list(jsonArray);
		setAdapter(list);
	}

	@Override
	public void onTaskFailed(SHTask task) {
		SHDialog.dismissProgressDiaolg();
		new SweetDialog(getActivity(), 1)
				.setTitleText("提示").setContentText(
						task.getRespInfo().getMessage()).show();
	}

	@Override
	public void onTaskUpdateProgress(SHTask task, int count, int total) {
		
	}

	@Override
	public void onTaskTry(SHTask task) {
		
	}

	@Override
	public void onDelete(String code) {
		// Called by the selection panel when an item is removed there. It removes the matching
		// code and refreshes both views, just as deselecting a row in the main list does.
		CommonUtil.removeFromList(selectedList, code);
		industryAdapter.notifyDataSetChanged();
		selectAdapter.notifyDataSetChanged();
	}

}
