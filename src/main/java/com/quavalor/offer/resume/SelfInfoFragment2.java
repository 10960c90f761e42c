/*
 * Edits the industry and function of a resume's job target. The fields are prefilled from the
 * ResumeDetail JSON passed at launch. Each row opens a picker in SHContainerActivity for a result
 * and passes the current selection. A non-empty choice that comes back is shown and saved at once
 * through request, which sends only the changed half and blanks the other. The confirm button
 * checks that both labels are filled, then opens OfferExperienceFragment with the resume ID and
 * closes this screen. The task callbacks only dismiss the progress dialog or show a failure
 * message.
 */
package com.quavalor.offer.resume;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.CommonUtil;
import com.quavalor.base.util.ViewInit;
import com.quavalor.offer.R;
import com.quavalor.offer.function.OfferFunctionFragment;
import com.quavalor.offer.industry.OfferIndustryFragment;
import com.quavalor.offer.industry.data.Category;
import com.next.intf.ITaskListener;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.sky.widget.SHDialog;
import com.sky.widget.SHToast;
import com.sky.widget.sweetdialog.SweetDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改简历
 */
public class SelfInfoFragment2 extends BaseFragment implements
        ITaskListener {
    /**
     * These constants serve both as request codes for startActivityForResult and as the flag given
     * to request. Any value other than SEARCH_INDUSTRY is treated as a function update there.
     */
    public static final int SEARCH_INDUSTRY = 0;

    public static final int SEARCH_FUNCTION = 1;

    /**
     * Stays an empty object unless the ResumeDetail extra parses.
     */
    private JSONObject mJsonResult = new JSONObject();

    @ViewInit(id = R.id.tv_industry)
    private TextView mTvIndustry;

    @ViewInit(id = R.id.rl_industry, onClick = "onClick")
    private RelativeLayout mRlIndustry;

    @ViewInit(id = R.id.tv_function)
    private TextView mTvFunction;

    @ViewInit(id = R.id.rl_function, onClick = "onClick")
    private RelativeLayout mRlFunction;

    @ViewInit(id = R.id.btn_confirm, onClick = "onClick")
    private Button mbtnSubmit;

    /**
     * The current selections. They start empty, are rebuilt from the JSON, are replaced by picker
     * results, and are sent to the pickers as "selected".
     */
    private List<Category> industryList = new ArrayList<Category>();
    private List<Category> functionList = new ArrayList<Category>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mDetailTitlebar.setTitle("完善信息");
        // All the reads share one try block. The first missing key throws, and the later steps are
        // skipped. For example, if JobPost is absent, the industry label is set but both lists
        // stay empty.
        try {
            if (getActivity().getIntent().getStringExtra("ResumeDetail") != null) {
                mJsonResult = new JSONObject(getActivity().getIntent()
                        .getStringExtra("ResumeDetail"));
                mTvIndustry.setText(mJsonResult.getString("JobIndustry"));
                mTvFunction.setText(mJsonResult.getString("JobPost"));
                // Built from the stored code and name strings, so the pickers receive the saved
                // choice as their starting selection.
                industryList = CommonUtil.getSelectedCategory(
                        mJsonResult.getString("JobIndustryCode"),
                        mJsonResult.getString("JobIndustry"));
                functionList = CommonUtil.getSelectedCategory(
                        mJsonResult.getString("JobPostCode"),
                        mJsonResult.getString("JobPost"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info2, container, false);

        return view;
    }

    /**
     * Bound by the ViewInit onClick attribute on the two rows and the button. One Intent serves
     * every case, and its "class" extra chooses the fragment the container shows.
     */
    private void onClick(View v) {
        Intent intent = new Intent(getActivity(), SHContainerActivity.class);
        switch (v.getId()) {
            case R.id.rl_industry:
                intent.putExtra("class",
                        OfferIndustryFragment.class.getName());
                // Only the industry picker gets a "flag" extra. The function picker is told only
                // the current selection.
                intent.putExtra("flag", SelfInfoFragment2.SEARCH_INDUSTRY);
                intent.putExtra("selected", (Serializable) industryList);
                startActivityForResult(intent, SelfInfoFragment2.SEARCH_INDUSTRY);
                getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
                break;
            case R.id.rl_function:
                intent.putExtra("class",
                        OfferFunctionFragment.class.getName());
                intent.putExtra("selected", (Serializable) functionList);
                startActivityForResult(intent, SelfInfoFragment2.SEARCH_FUNCTION);
                getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
                break;
            case R.id.btn_confirm:
                // The check reads the displayed labels, not the lists. A label kept from the JSON
                // passes even if its list is empty.
                if (CommonUtil.isEmpty(mTvIndustry.getText().toString())) {
                    SHToast.showToast(getActivity(), "行业必须要选哦～", 1000);
                    return;
                }
                if (CommonUtil.isEmpty(mTvFunction.getText().toString())) {
                    SHToast.showToast(getActivity(), "职能必须要选哦～", 1000);
                    return;
                }
                intent.putExtra("class",
                        OfferExperienceFragment.class.getName());
                // Here a missing ResumeID becomes 0, while request uses -1.
                intent.putExtra("ResumeID",
                        getActivity().getIntent().getIntExtra("ResumeID", 0));
                getActivity().startActivity(intent);
                getActivity().finish();
                break;
            default:
                break;
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
        // A cancel or a missing intent is ignored, so the previous list and label stay.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case SelfInfoFragment2.SEARCH_INDUSTRY:
                    // The list is replaced before the size check. An empty pick clears the list
                    // but leaves the old label, and nothing is sent.
                    industryList = (List<Category>) data.getSerializableExtra("data");
                    if (industryList.size() == 0) {
                        new SweetDialog(getActivity(), 3)
                                .setTitleText("提示").setContentText("行业是必选项哦～")
                                .show();
                        return;
                    }
                    mTvIndustry.setText(CommonUtil.listGetValue(industryList));
                    request(SelfInfoFragment2.SEARCH_INDUSTRY);
                    break;
                case SelfInfoFragment2.SEARCH_FUNCTION:
                    functionList = (List<Category>) data.getSerializableExtra("data");
                    if (functionList.size() == 0) {
                        new SweetDialog(getActivity(), 3)
                                .setTitleText("提示").setContentText("职能是必选项哦～")
                                .show();
                        return;
                    }
                    mTvFunction.setText(CommonUtil.listGetValue(functionList));
                    request(SelfInfoFragment2.SEARCH_FUNCTION);
                    break;
                default:
                    break;
            }
        }
	}

    /**
     * Shows a progress dialog that only onTaskFinished or onTaskFailed dismisses. Both code/name
     * pairs are always sent. For example, after an industry pick, jobindustrycode is built from
     * industryList and jobpostcode and jobpost are empty strings.
     */
    private void request(int flag) {
        SHDialog.ShowProgressDiaolg(getActivity(), null);
        SHPostTaskM task = new SHPostTaskM();
        task.setListener(this);
        task.setUrl("https://mobile.recruit.example/updateresumejobtarget");
        task.getTaskArgs().put(
                "resumeid",
                getActivity().getIntent().getIntExtra("ResumeID", -1));
        if (flag == SEARCH_INDUSTRY) {
            task.getTaskArgs().put("jobindustrycode",
                    CommonUtil.listGetCode(industryList));
            task.getTaskArgs().put("jobindustry", mTvIndustry.getText().toString());
            task.getTaskArgs().put("jobpostcode", "");
            task.getTaskArgs().put("jobpost", "");
        } else {
            task.getTaskArgs().put("jobindustrycode", "");
            task.getTaskArgs().put("jobindustry", "");
            task.getTaskArgs().put("jobpostcode", CommonUtil.listGetCode(functionList));
            task.getTaskArgs().put("jobpost", mTvFunction.getText().toString());
        }

        task.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTaskUpdateProgress(SHTask task, int progress, int max) {

    }

    /**
     * The response body is not read. The label was already updated before the request started.
     */
    @Override
    public void onTaskFinished(SHTask task) throws Exception {
        SHDialog.dismissProgressDiaolg();

    }

    @Override
    public void onTaskTry(SHTask task) {

    }

    /**
     * The label keeps the new choice even though the save failed.
     */
    @Override
    public void onTaskFailed(SHTask task) {
        SHDialog.dismissProgressDiaolg();
        new SweetDialog(getActivity(), 1).setTitleText("提示")
                .setContentText(task.getRespInfo().getMessage()).show();
    }

}
