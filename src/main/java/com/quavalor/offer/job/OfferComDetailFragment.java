/*
 * Shows one company's details: when the view is created, it posts the company id from the host
 * activity's intent to the server behind a progress dialog. When that task finishes, the JSON
 * result is stored in mResult and bound to the text views and to up to three benefit rows. Tapping
 * the address opens a map screen with coordinates and name taken from mResult. Tapping all jobs
 * opens a job list for the same company inside a container activity. A failed request shows a
 * dialog with the server's message.
 */
package com.quavalor.offer.job;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.ViewInit;
import com.quavalor.offer.R;
import com.quavalor.offer.map.OfferCompanyMapActivity;
import com.next.intf.ITaskListener;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.sky.widget.SHDialog;
import com.sky.widget.sweetdialog.SweetDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferComDetailFragment extends BaseFragment implements ITaskListener  {
	// 公司展示
	@ViewInit(id = R.id.tv_com_name)
	private TextView mTvComName;
	@ViewInit(id = R.id.tv_xingzhi_com)
	private TextView mTvComXingzhi;
	@ViewInit(id = R.id.tv_guimo)
	private TextView mTvGuimo;
	@ViewInit(id = R.id.tv_industry)
	private TextView mTvIndustry;
	@ViewInit(id = R.id.tv_com_des)
	private TextView mTvDes;
	@ViewInit(id = R.id.tv_address, onClick = "onClick")
	private TextView mTvAddress;
	@ViewInit(id = R.id.tv_all_job, onClick = "onClick")
	private TextView mTvAllJob;
	// 公司福利列表
	@ViewInit(id = R.id.ll_benefit1)
	private LinearLayout mLlBenefit1;
	@ViewInit(id = R.id.ll_benefit2)
	private LinearLayout mLlBenefit2;
	@ViewInit(id = R.id.ll_benefit3)
	private LinearLayout mLlBenefit3;
	@ViewInit(id = R.id.tv_benefit1)
	private TextView mTvBenefit1;
	@ViewInit(id = R.id.tv_benefit2)
	private TextView mTvBenefit2;
	@ViewInit(id = R.id.tv_benefit3)
	private TextView mTvBenefit3;

	/**
	 * Company JSON returned by the server; it stays null until onTaskFinished sets it, and the
	 * address click checks for that.
	 */
	private JSONObject mResult;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A missing "type" extra reads as -1, so the title bar is only shown when the caller
		// passes exactly 1.
		int from = getActivity().getIntent().getIntExtra("type", -1);
		// type为1时显示titlebar
		if (from == 1) {
			mDetailTitlebar.setVisibility(View.VISIBLE);
			mDetailTitlebar.setTitle("公司详情");
		}
		requestData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_com_detail, container, false);
	}
	
	private void requestData() {
		SHDialog.ShowProgressDiaolg(getActivity(), null);
		SHPostTaskM task = new SHPostTaskM();
		task.setUrl("https://mobile.jobs.example/getcompanyinforbycompanyid");
		// If the intent has no "comID" extra, -1 is sent as the company id.
		task.getTaskArgs().put("companyid",
				getActivity().getIntent().getIntExtra("comID", -1));
		task.setListener(this);
		task.start();
	}

	private void initData() {
		try {
			mTvComName.setText(mResult.getString("CompanyName"));
			mTvAddress.setText(mResult.getString("JobAddressDetails"));
			mTvComXingzhi.setText(mResult.getString("CompanyNature"));
			mTvDes.setText(Html.fromHtml(mResult.getString("Comments")));
			mTvGuimo.setText(mResult.getString("CompanyScale"));
			mTvIndustry.setText(mResult.getString("Vocation"));

			// getJSONArray throws if any of the three keys is absent, which skips all benefit rows
			// through the catch; fields already set above stay filled.
			JSONArray b1 = mResult.getJSONArray("Benefit1");
			JSONArray b2 = mResult.getJSONArray("Benefit2");
			JSONArray b3 = mResult.getJSONArray("Benefit3");
			StringBuilder builder = null;

			// A benefit row is made visible only when its array has entries, and the entries'
			// "Benefit" strings are joined with two spaces, e.g. [{Benefit:"A"},{Benefit:"B"}]
			// gives "A  B"; rows two and three repeat the same steps with a fresh builder.
			if (b1.length() != 0) {
				builder = new StringBuilder();
				mLlBenefit1.setVisibility(View.VISIBLE);
				for (int i = 0; i < b1.length(); i++) {
					JSONObject benefit = b1.getJSONObject(i);
					if (i != 0) {
						builder.append("  ");
					}
					builder.append(benefit.getString("Benefit"));
				}
				mTvBenefit1.setText(builder.toString());
			}

			if (b2.length() != 0) {
				builder = new StringBuilder();
				mLlBenefit2.setVisibility(View.VISIBLE);

				for (int i = 0; i < b2.length(); i++) {
					JSONObject benefit = b2.getJSONObject(i);
					if (i != 0) {
						builder.append("  ");
					}
					builder.append(benefit.getString("Benefit"));
				}
				mTvBenefit2.setText(builder.toString());
			}

			if (b3.length() != 0) {
				builder = new StringBuilder();
				mLlBenefit3.setVisibility(View.VISIBLE);

				for (int i = 0; i < b3.length(); i++) {
					JSONObject benefit = b3.getJSONObject(i);
					if (i != 0) {
						builder.append("  ");
					}
					builder.append(benefit.getString("Benefit"));
				}
				mTvBenefit3.setText(builder.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_address:
			if (mResult == null) {
				break;
			}
			Intent addressIntent = new Intent(getActivity(),
					OfferCompanyMapActivity.class);
			// If any of Lat, Lng or CompanyName is missing, the break leaves the switch without
			// starting the map screen.
			try {
				addressIntent.putExtra("Lat", mResult.getDouble("Lat"));
				addressIntent.putExtra("Lng", mResult.getDouble("Lng"));
				addressIntent.putExtra("comName", mResult.getString("CompanyName"));
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
			startActivity(addressIntent);
			break;
		case R.id.tv_all_job:
			Intent intent = new Intent(getActivity(),
					SHContainerActivity.class);
			intent.putExtra("class", OfferJobListFragment.class.getName());
			// Forwards the same company id, with type 2, so the job list shows this company's
			// jobs.
			intent.putExtra("comID", getActivity().getIntent().getIntExtra("comID", -1));
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onTaskFinished(SHTask task) throws Exception {
		SHDialog.dismissProgressDiaolg();
		// The dialog is dismissed first; when the fragment is no longer attached, getActivity is
		// null and the views are left untouched.
		if (getActivity() == null) {
			return;
		}
		mResult = (JSONObject) task.getResult();
		initData();
	}

	@Override
	public void onTaskFailed(SHTask task) {
		SHDialog.dismissProgressDiaolg();
		if (getActivity() == null) {
			return;
		}
		// Shows the failure message from the task's response info in an alert dialog titled "提示".
		new SweetDialog(getActivity(), 1).setTitleText("提示")
		.setContentText(task.getRespInfo().getMessage()).show();
	}

	@Override
	public void onTaskTry(SHTask task) {
	}

	@Override
	public void onTaskUpdateProgress(SHTask task, int curSize, int totalSize) {
	}

}
