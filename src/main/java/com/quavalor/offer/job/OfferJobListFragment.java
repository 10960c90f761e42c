/*
 * Shows a paged list of jobs loaded from a remote service. A mode number decides the endpoint, the
 * request parameters, which bars are visible and the adapter layout; it comes from the fragment
 * arguments ("flag") and is overridden by the intent's "type" extra when that is present.
 * onViewCreated fixes the mode, wires the JobAdapter to the shared jsonArray and sends the first
 * requestJob. Every later reload (load more, filter confirm, popup choice, clearing the search)
 * goes back through requestJob, which reads pagenum, bundle, map and map_filter from fields. All
 * tasks report to onTaskFinished, which tells them apart by reference against the stored task
 * fields.
 */
package com.quavalor.offer.job;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.SHApplication;
import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.CommonUtil;
import com.quavalor.base.util.ViewInit;
import com.quavalor.base.util.location.Location;
import com.quavalor.offer.R;
import com.quavalor.offer.adapter.JobAdapter;
import com.quavalor.offer.adapter.OptionAdapter;
import com.quavalor.offer.home.OfferLoginFragment;
import com.quavalor.offer.job.date.OfferDateFragment;
import com.quavalor.offer.widget.SHListView;
import com.next.intf.ITaskListener;
import com.next.net.SHCacheType;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.next.util.SHEnvironment;
import com.sky.widget.SHDialog;
import com.sky.widget.SHToast;
import com.sky.widget.sweetdialog.SweetDialog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 职位列表界面
 */
public class OfferJobListFragment extends BaseFragment implements ITaskListener, OfferJobFragment.MenuChangedListener, OfferJobFilterFragment.IConfirm, SHListView.OnLoadMoreListener {

	/**
	 * ViewInit names the view id each field is bound to and, where given, the method that receives
	 * its clicks; here that is always the private onClick below.
	 */
	@ViewInit(id = R.id.tv_block, onClick = "onClick")
	private TextView mTvBlock;
	@ViewInit(id = R.id.tv_property, onClick = "onClick")
	private TextView mTvProperty;
	@ViewInit(id = R.id.tv_more, onClick = "onClick")
	private TextView mTvMore;
	@ViewInit(id = R.id.lv_job)
	private SHListView mLvJob;
	@ViewInit(id = R.id.ll_apply, onClick = "onClick")
	private LinearLayout mLlApply;
	@ViewInit(id = R.id.rl_top)
	private RelativeLayout mRlTop;
	@ViewInit(id = R.id.tv_content)
	private TextView mTvContent;
	@ViewInit(id = R.id.iv_clear, onClick = "onClick")
	private ImageView ivClear;

	@ViewInit(id = R.id.ll_bottom)
	private LinearLayout mLlBottom;
	@ViewInit(id = R.id.tv_record_top)
	private TextView mTvRecordTop;
	@ViewInit(id = R.id.tv_num)
	private TextView mTvNum;

	/**
	 * Intent extras carrying the search criteria, such as title, keyword, industry and cityCode.
	 * onClick sets this to null when the search header is cleared, so later requests fall back to
	 * the located city and send no keyword fields.
	 */
	private Bundle bundle;

	/**
	 * Page number of the next job request, starting at 1. refresh and onConfirm reset it to 1, and
	 * onLoadMore increments it before requesting.
	 */
	private int pagenum = 1;
	/**
	 * All job rows loaded so far, across pages. Item click positions index straight into this
	 * array, so it must stay in step with the adapter's data.
	 */
	private JSONArray jsonArray = new JSONArray();
	private JobAdapter adapter;
	/**
	 * The task fields are kept so that onTaskFinished can match a result to its request by
	 * identity.
	 */
	private SHPostTaskM jobTask;
	private SHPostTaskM propertyTask;
	private SHPostTaskM cityTask;
	private OptionAdapter adapterProperty;
	private OptionAdapter adapterCity;
	private JSONArray propertyJsonArray;
	private JSONArray cityJsonArray;
	private String title;
	/**
	 * Mode 0 uses the search parameters and filters, 1 sends coordinates, 2 a CompanyId and 3 a
	 * JobFairId; 4 and 5 send only the common arguments. It stays -1 when neither the arguments
	 * nor the intent supply a value.
	 */
	private int flag;
	/**
	 * Popup selections keyed by TYPE_BLOCK or TYPE_PROPERTY, each holding the chosen CodeID; a
	 * missing key means no choice. The same map is passed to both OptionAdapters so they can
	 * render the current selection.
	 */
	private HashMap<Integer, String> map = new HashMap<Integer, String>();
	private PopupWindow popWindowProperty;
	private PopupWindow popWindowCity;
	private SHPostTaskM applyTask;
	private int type;
	/**
	 * Latest selected job ids reported by the adapter callback; applyMultiJob iterates it, and it
	 * stays null until the adapter first reports.
	 */
	private List<Integer> list_select;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setGuideLayout(R.layout.mask_job);
		// Extras are read without a null check, so the launching intent must carry them, including
		// "title".
		bundle = getActivity().getIntent().getExtras();
		title = bundle.getString("title");
		mTvContent.setText(title);
		Bundle args = getArguments();
		// Mode 0 shows the filter bar and header and registers this fragment in static listener
		// fields of OfferJobFragment and OfferJobFilterFragment. It also starts the city and
		// job-nature option requests that feed the two popups.
		if (args != null) {
			flag = args.getInt("flag", -1);
			switch (flag) {
			case 0:
				mLlBottom.setVisibility(View.VISIBLE);
				mRlTop.setVisibility(View.VISIBLE);
				OfferJobFragment.menuChangedListener = this;
				OfferJobFilterFragment.iConfirm = this;
				requestCity();
				requestProperty();
				break;
			case 1:
				mLlBottom.setVisibility(View.GONE);
				mRlTop.setVisibility(View.GONE);
				break;
			}
		}
		// A "type" extra replaces the argument flag, but the switch above has already run on the
		// argument value, so its visibility changes and listener registrations stay in place.
		type = getActivity().getIntent().getIntExtra("type", -1);
		if (type != -1) {
			flag = type;
		}
		// Modes 2 to 5 hide both filter bars and show the detail title bar; only mode 5 also shows
		// the record header.
		switch (flag) {
		case 2:
			mLlBottom.setVisibility(View.GONE);
			mRlTop.setVisibility(View.GONE);
			mDetailTitlebar.setVisibility(View.VISIBLE);
			mDetailTitlebar.setTitle("该公司所有的职位");
			break;
		case 3:
			mLlBottom.setVisibility(View.GONE);
			mRlTop.setVisibility(View.GONE);
			mDetailTitlebar.setVisibility(View.VISIBLE);
			mDetailTitlebar.setTitle("该网聘会所有的职位");
			break;
		case 4:
			mLlBottom.setVisibility(View.GONE);
			mRlTop.setVisibility(View.GONE);
			mDetailTitlebar.setVisibility(View.VISIBLE);
			mDetailTitlebar.setTitle("职位收藏");
			break;
		case 5:
			mLlBottom.setVisibility(View.GONE);
			mRlTop.setVisibility(View.GONE);
			mDetailTitlebar.setVisibility(View.VISIBLE);
			mDetailTitlebar.setTitle("求职记录");
			mTvRecordTop.setVisibility(View.VISIBLE);
			break;
		}
		// Maps the mode to the adapter layout: flag 1 gives 2, flags 4 and 5 pass through
		// unchanged, and anything else (0, 2, 3, -1) gives 0.
		int adapterType;
		if (flag == 1) {
			adapterType = 2;
		} else if (flag == 4 || flag == 5) {
			adapterType = flag;
		} else {
			adapterType = 0;
		}

		// A non-empty selection shows the apply bar with the count, for example three ids give
		// "（共3个）". An empty one makes the bar INVISIBLE, which keeps its layout space.
		adapter = new JobAdapter(getActivity(), new JobAdapter.IOnMultiSelected() {

			@Override
			public void onSelected(List<Integer> list) {
				list_select = list;
				if (list.size() > 0) {
					mLlApply.setVisibility(View.VISIBLE);
					mTvNum.setText("（共" + list.size() + "个）");
				} else {
					mLlApply.setVisibility(View.INVISIBLE);
				}
			}
		}, adapterType);
		// The adapter starts on the empty array; onTaskFinished hands it each merged array after a
		// page arrives.
		adapter.setJsonArray(jsonArray);
		mLvJob.setAdapter(adapter);
		mLvJob.setOnLoadMoreListener(this);
		requestJob();
		setListeners();
	}

	/**
	 * These constants serve both as keys into map and as the selector passed to showPopupWindow
	 * and the OptionAdapters.
	 */
	public static final int TYPE_BLOCK = 0;
	public static final int TYPE_PROPERTY = 1;
	/**
	 * Raw filter map from OfferJobFilterFragment. requestJob matches its keys against groupcode
	 * entries and parses each value's text as JSON holding a "code".
	 */
	private HashMap map_filter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_job_list, container, false);
		return view;
	}

	/**
	 * A new task is built on every call. CityCode is chosen in layers: the bundle's cityCode, else
	 * the located selected code; then a district choice in map overrides both, and mode 1
	 * overrides again with the final city code. For example, a bundle code plus a district pick
	 * sends the district code.
	 */
	private void requestJob() {
		jobTask = new SHPostTaskM();
		if (bundle != null && bundle.containsKey("cityCode")) {
			jobTask.getTaskArgs().put("CityCode", bundle.getString("cityCode"));
		} else {
			jobTask.getTaskArgs().put("CityCode", Location.getInstance().getSelectedCode());
		}
		if (map.containsKey(TYPE_BLOCK)) {
			jobTask.getTaskArgs().put("CityCode", map.get(TYPE_BLOCK));
		}
		jobTask.setListener(this);
		jobTask.getTaskArgs().put("pagenum", pagenum);
		jobTask.getTaskArgs().put("pagesize", 20);
		jobTask.getTaskArgs().put("SessionId", SHEnvironment.getInstance().getSession());
		// The mode picks the endpoint and adds its own arguments on top of the common paging and
		// session ones.
		switch (flag) {
		case 0:
			jobTask.setUrl("https://mobile.jobs-portal.example/searchjob");
			// After the search is cleared, bundle is null, so keyword, industry, function and date
			// are all omitted.
			if (bundle != null) {
				jobTask.getTaskArgs().put("KeyWord", URLEncoder.encode(bundle.getString("keyword")));
				jobTask.getTaskArgs().put("VocationCode", bundle.getString("industry"));
				jobTask.getTaskArgs().put("JobTypeCode", bundle.getString("function"));
				jobTask.getTaskArgs().put("CreatedTime", bundle.getString("dateCode"));
			}
			jobTask.getTaskArgs().put("NeedVideo", -1);
			// The progress dialog is shown only when filters exist. onTaskFinished or onTaskFailed
			// dismisses it.
			if (map_filter != null) {
				SHDialog.ShowProgressDiaolg(getActivity(), null);
				// Keys matching groupcode indices 0 to 4 become the experience, education, salary,
				// company-scale and company-nature codes. Other keys are ignored, and a value that
				// fails to parse skips just that entry.
				for (Iterator iterator = map_filter.keySet().iterator(); iterator.hasNext();) {
					String key = (String) iterator.next();
					try {
						JSONObject tempJson = new JSONObject(map_filter.get(key).toString());
						if (key.equals(OfferJobFilterFragment.groupcode[0])) {
							jobTask.getTaskArgs().put("WorkExperenceCode", tempJson.getString("code"));
						} else if (key.equals(OfferJobFilterFragment.groupcode[1])) {
							jobTask.getTaskArgs().put("EducationCode", tempJson.getString("code"));
						} else if (key.equals(OfferJobFilterFragment.groupcode[2])) {
							jobTask.getTaskArgs().put("SalaryCode", tempJson.getString("code"));
						} else if (key.equals(OfferJobFilterFragment.groupcode[3])) {
							jobTask.getTaskArgs().put("CompanyScaleCode", tempJson.getString("code"));
						} else if (key.equals(OfferJobFilterFragment.groupcode[4])) {
							jobTask.getTaskArgs().put("CompanyNatureCode", tempJson.getString("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
			// The job-nature popup choice is applied only in mode 0.
			if (map.containsKey(TYPE_PROPERTY)) {
				jobTask.getTaskArgs().put("PositionTypeCode", map.get(TYPE_PROPERTY));
			}
			break;
		case 1:
			jobTask.setUrl("https://mobile.jobs-portal.example/GetNearJob");
			jobTask.getTaskArgs().put("CityCode", Location.getInstance().getFinalCityCode());
			jobTask.getTaskArgs().put("PosLng", Location.getInstance().getLng());
			jobTask.getTaskArgs().put("PosLat", Location.getInstance().getLat());
			break;
		case 2:
			jobTask.setUrl("https://mobile.jobs-portal.example/getalljobsbycompanyid");
			// Missing comID or fairId extras are sent as -1.
			jobTask.getTaskArgs().put("CompanyId", getActivity().getIntent().getIntExtra("comID", -1));
			jobTask.getTaskArgs().put("JobFaire", -1);
			jobTask.getTaskArgs().put("NeedVideo", -1);
			break;
		case 3:
			jobTask.setUrl("https://mobile.jobs-portal.example/getalljobforfairs");
			jobTask.getTaskArgs().put("JobFairId", getActivity().getIntent().getIntExtra("fairId", -1));
			break;
		case 4:
			jobTask.setUrl("https://mobile.jobs-portal.example/getfavoritejoblist");
			break;
		case 5:
			jobTask.setUrl("https://mobile.jobs-portal.example/getapplyjoblist");
			break;
		}
		// Because the field is replaced on every call, a result arriving from an older job task no
		// longer equals jobTask and is ignored by onTaskFinished.
		jobTask.start();
	}

	/**
	 * Uses persistent caching. The area list is requested for the bundle's city when it has a
	 * non-empty "city", and otherwise for the located city. bundle is dereferenced directly, which
	 * holds because this runs only from onViewCreated's mode 0 branch.
	 */
	private void requestCity() {
		SHDialog.ShowProgressDiaolg(getActivity(), null);
		cityTask = new SHPostTaskM();
		cityTask.setUrl("https://mobile.jobs-portal.example/getarealistbytype");
		cityTask.setChacheType(SHCacheType.PERSISTENT);
		if (!CommonUtil.isEmpty(bundle.getString("city"))) {
			cityTask.getTaskArgs().put("TypeName", bundle.getString("city"));
			cityTask.getTaskArgs().put("TypeCode", bundle.getString("cityCode"));
		} else {
			cityTask.getTaskArgs().put("TypeCode", Location.getInstance().getCityCode());
			cityTask.getTaskArgs().put("TypeName", Location.getInstance().getCity());
		}

		cityTask.setListener(this);
		cityTask.start();
	}

	/**
	 * Requests the fixed "JobNatureCategory" code list with persistent caching; the result fills
	 * the job-nature popup.
	 */
	private void requestProperty() {
		SHDialog.ShowProgressDiaolg(getActivity(), null);
		propertyTask = new SHPostTaskM();
		propertyTask.setUrl("https://mobile.jobs-portal.example/getcodeitembycate");
		propertyTask.setChacheType(SHCacheType.PERSISTENT);
		propertyTask.getTaskArgs().put("cate", "JobNatureCategory");
		propertyTask.setListener(this);
		propertyTask.start();
	}

	/**
	 * 
	 * 申请多个职位
	 * 
	 * @param resumeID
	 */
	public void applyMultiJob(int resumeID) {
		// Each selected id is wrapped as an object, so ids 12 and 7 become
		// [{"CompanyInterviewJobID":12},{"CompanyInterviewJobID":7}]. That array is sent as a
		// string along with the resume id and session.
		SHDialog.ShowProgressDiaolg(getActivity(), "正在申请...");
		applyTask = new SHPostTaskM();
		applyTask.setUrl("https://mobile.jobs-portal.example/MultiApplyJob");
		applyTask.setListener(this);
		applyTask.getTaskArgs().put("SessionId", SHEnvironment.getInstance().getSession());
		JSONArray jobArray = new JSONArray();
		for (int id : list_select) {
			JSONObject job = new JSONObject();
			try {
				job.put("CompanyInterviewJobID", id);
				jobArray.put(job);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		applyTask.getTaskArgs().put("JobIds", jobArray.toString());
		applyTask.getTaskArgs().put("ResumeId", resumeID);
		applyTask.start();
	}

	private void onClick(View v) {
		switch (v.getId()) {
		// Hides the search header and drops the bundle, then reloads from page 1 with only
		// location-based and popup parameters.
		case R.id.iv_clear:
			mRlTop.setVisibility(View.GONE);
			bundle = null;
			refresh();
			break;
		case R.id.tv_block:
			showPopupWindow(mLlBottom, TYPE_BLOCK);
			break;
		case R.id.tv_property:
			showPopupWindow(mLlBottom, TYPE_PROPERTY);
			break;
		// Opens the right-hand filter menu through a static call. onMenuStatusChanged later sets
		// the colour back when the menu closes.
		case R.id.tv_more:
			OfferJobFragment.OpenRightMenu();
			mTvMore.setTextColor(getActivity().getResources().getColor(R.color.color_green));
			break;
		case R.id.ll_apply:
			// 如果没登陆
			if (CommonUtil.isEmpty(SHEnvironment.getInstance().getSession())) {
				Intent intent = new Intent(getActivity(), SHContainerActivity.class);
				intent.putExtra("class", OfferLoginFragment.class.getName());
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), SHContainerActivity.class);
				intent.putExtra("class", OfferDateFragment.class.getName());
				intent.putExtra("flag", OfferDateFragment.FLAG_RESUME);
				getParentFragment().startActivityForResult(intent, 0);
				getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			}

			break;
		}
	}

	private void setListeners() {
		// Rows flagged IsDeleted show a dialog and stop there. Other rows open the detail screen
		// with the job id, company id and position; if reading those ids fails, the screen still
		// opens without them.
		mLvJob.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				try {
					if (jsonArray.getJSONObject(arg2).optBoolean("IsDeleted")) {
						new SweetDialog(SHApplication.getInstance().getCurrentActivity(), 3).setTitleText("提示").setContentText("职位已失效").show();
						return;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				Intent intent = new Intent(getActivity(), SHContainerActivity.class);
				intent.putExtra("class", OfferDetailFragment.class.getName());
				try {
					intent.putExtra("id", jsonArray.getJSONObject(arg2).getInt("CompanyInterviewJobID"));
					intent.putExtra("comID", jsonArray.getJSONObject(arg2).getInt("CompanyID"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.putExtra("position", arg2);
				startActivityForResult(intent, 0);
				getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			}

		});
	}

	/**
	 * 
	 * 显示PopupWindow
	 * 
	 * @param parent
	 * @param type
	 */
	private void showPopupWindow(View parent, int type) {
		// While a popup is open, its tab shows a green up arrow and green text. Each popup's
		// dismiss listener puts back the right arrow and black text.
		Drawable drawable = getActivity().getResources().getDrawable(R.drawable.ic_arrow_solid_up_green);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		switch (type) {
		case TYPE_BLOCK:
			showCityPopupWindow(parent);
			mTvBlock.setCompoundDrawables(null, null, drawable, null);
			mTvBlock.setTextColor(getActivity().getResources().getColor(R.color.color_green));
			break;
		case TYPE_PROPERTY:
			showPropertyPopupWindow(parent);
			mTvProperty.setCompoundDrawables(null, null, drawable, null);
			mTvProperty.setTextColor(getActivity().getResources().getColor(R.color.color_green));
			break;
		}
	}

	/**
	 * 
	 * 展示职位性质筛选框
	 * 
	 */
	private void showPropertyPopupWindow(View parent) {
		// The window is built lazily and reused. onTaskFinished clears it when the option list
		// arrives, so the next open rebuilds it around the new array.
		if (popWindowProperty == null) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.pop_option, null);
			ListView lv = (ListView) view.findViewById(R.id.lv_option);
			lv.setVerticalScrollBarEnabled(false);
			adapterProperty = new OptionAdapter(getActivity(), propertyJsonArray, map, TYPE_PROPERTY);
			lv.setAdapter(adapterProperty);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					try {
						// Tapping the option that is already chosen removes the choice, and any
						// other option replaces it. Either way the popup closes and the list
						// reloads from page 1.
						if (map.containsKey(TYPE_PROPERTY) && (map.get(TYPE_PROPERTY)).equals(propertyJsonArray.getJSONObject(arg2).getString("CodeID"))) {
							map.remove(TYPE_PROPERTY);
						} else {
							map.put(TYPE_PROPERTY, propertyJsonArray.getJSONObject(arg2).getString("CodeID"));
						}
						adapterProperty.notifyDataSetChanged();
						popWindowProperty.dismiss();
						refresh();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			popWindowProperty = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		}
		if (propertyJsonArray != null) {
			// Height is one 48dp row per option, so five options give 240dp. If the list has not
			// arrived yet, the WRAP_CONTENT height from construction is kept.
			popWindowProperty.setHeight(propertyJsonArray.length() * CommonUtil.dp2px(getActivity(), 48));
		}
		popWindowProperty.setBackgroundDrawable(this.getResources().getDrawable(R.color.color_full_transparent));
		popWindowProperty.setFocusable(true);
		popWindowProperty.setOutsideTouchable(true);
		// The drop-down is offset 17 pixels to the right of the bottom bar.
		popWindowProperty.showAsDropDown(parent, 17, 0);
		// The dismiss listener is set again on every show, replacing the previous one.
		popWindowProperty.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				Drawable drawable = getActivity().getResources().getDrawable(R.drawable.ic_arrow_soild_right);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mTvProperty.setCompoundDrawables(null, null, drawable, null);
				mTvProperty.setTextColor(getActivity().getResources().getColor(R.color.color_black));
			}

		});

	}

	/**
	 * 
	 * 展示城市列表
	 * 
	 * @param parent
	 */
	private void showCityPopupWindow(View parent) {
		// Same lazy build and reuse as the job-nature popup, cleared when new city data arrives.
		if (popWindowCity == null) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.pop_option, null);
			ListView lv = (ListView) view.findViewById(R.id.lv_option);
			adapterCity = new OptionAdapter(getActivity(), cityJsonArray, map, TYPE_BLOCK);
			lv.setAdapter(adapterCity);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					try {
						System.out.println(cityJsonArray.getJSONObject(arg2).getString("CodeID"));
						// Unlike the job-nature popup, picking the current district again does not
						// clear it; the code is always stored.
						map.put(TYPE_BLOCK, cityJsonArray.getJSONObject(arg2).getString("CodeID"));
						adapterCity.notifyDataSetChanged();
						popWindowCity.dismiss();
						refresh();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			popWindowCity = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		}
		if (cityJsonArray != null) {
			// Height is capped at six rows: four districts give 192dp, ten give 288dp, and the
			// list scrolls inside.
			if (cityJsonArray.length() <= 6) {
				popWindowCity.setHeight(cityJsonArray.length() * CommonUtil.dp2px(getActivity(), 48));
			} else {
				popWindowCity.setHeight(CommonUtil.dp2px(getActivity(), 48) * 6);
			}
		}
		popWindowCity.setBackgroundDrawable(this.getResources().getDrawable(R.color.color_full_transparent));
		popWindowCity.setFocusable(true);
		popWindowCity.setOutsideTouchable(true);
		popWindowCity.showAsDropDown(parent, 17, 0);
		popWindowCity.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				Drawable drawable = getActivity().getResources().getDrawable(R.drawable.ic_arrow_soild_right);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mTvBlock.setCompoundDrawables(null, null, drawable, null);
				mTvBlock.setTextColor(getActivity().getResources().getColor(R.color.color_black));
			}

		});

	}

	/**
	 * 
	 * 刷新列表
	 * 
	 */
	private void refresh() {
		// Resets paging and replaces the array, so the next page result is merged into an empty
		// list and not appended to old rows.
		SHDialog.ShowProgressDiaolg(getActivity(), null);
		pagenum = 1;
		jsonArray = new JSONArray();
		requestJob();
	}

	@Override
	public void onTaskFinished(SHTask task) throws Exception {
		// The dialog is dismissed for every task type, including ones that did not show it.
		SHDialog.dismissProgressDiaolg();
		if (task == jobTask) {
			JSONObject json = (JSONObject) task.getResult();
			// Appends the new page to the rows held so far. TotalRecordNum is passed to the list
			// view, which uses it for its load-more handling.
			jsonArray = CommonUtil.combineArray(jsonArray, json.getJSONArray("JobList"));
			mLvJob.setTotalNum(json.getInt("TotalRecordNum"));
			adapter.setJsonArray(jsonArray);
			adapter.notifyDataSetChanged();
		} else if (task == propertyTask) {
			propertyJsonArray = (JSONArray) task.getResult();
			popWindowProperty = null; // built again with the list
		} else if (task == cityTask) {
			cityJsonArray = (JSONArray) task.getResult();
			popWindowCity = null; // built again with the list
			// The district tab is disabled when the area list has zero or one entry, or when its
			// second entry reports a non-zero ChildNum.
			if (cityJsonArray.length() == 0 || cityJsonArray.length() == 1) {
				mTvBlock.setEnabled(false);
				mTvBlock.setTextColor(getActivity().getResources().getColor(R.color.color_gray_dark));
			} else {
				if (cityJsonArray.optJSONObject(1).optInt("ChildNum") != 0) {
					mTvBlock.setEnabled(false);
					mTvBlock.setTextColor(getActivity().getResources().getColor(R.color.color_gray_dark));
				}
			}
		} else if (task == applyTask) {
			// The only feedback for a multi-apply is this toast, shown for 1000 ms.
			SHToast.showToast(getActivity(), "职位申请成功", 1000);
		}

	}

	@Override
	public void onTaskUpdateProgress(SHTask task, int curSize, int totalSize) {

	}

	@Override
	public void onTaskTry(SHTask task) {

	}

	@Override
	public void onTaskFailed(SHTask task) {
		SHDialog.dismissProgressDiaolg();
		// The failure message from the task's response info is shown in a dialog on the
		// application's current activity.
		new SweetDialog(SHApplication.getInstance().getCurrentActivity(), 1).setTitleText("提示").setContentText(task.getRespInfo().getMessage()).show();
	}

	@Override
	public void onMenuStatusChanged(boolean isOpen) {
		// Keeps the "more" tab green while the right menu is open and black once it closes.
		if (isOpen) {
			mTvMore.setTextColor(getActivity().getResources().getColor(R.color.color_green));
		} else {
			mTvMore.setTextColor(getActivity().getResources().getColor(R.color.color_black));
		}
	}

	@Override
	public void onConfirm(HashMap map) {
		// Stores the new filters and restarts from page 1. requestJob shows the progress dialog
		// itself here, since map_filter is now set.
		map_filter = map;
		pagenum = 1;
		jsonArray = new JSONArray();
		requestJob();
	}

	@Override
	public void onLoadMore() {
		// Asks for the next page. onTaskFinished appends the result to jsonArray rather than
		// replacing it.
		pagenum++;
		requestJob();
	}

}
