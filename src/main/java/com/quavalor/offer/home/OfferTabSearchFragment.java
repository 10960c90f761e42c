/*
 * Runs the job search screen. The user picks an industry, a function and a date, each on its own
 * screen opened for a result; those choices are kept in fields and shown in the text views. The
 * search button needs a selected city. It saves a history row to JobHistoryDB unless one with the
 * same title exists, then opens the job list with the criteria in a bundle. onResume reloads the
 * history list and its "clear" footer each time. A receiver registered in onViewCreated and
 * removed in onDestroy reacts to location, city and login broadcasts. A location fix starts an
 * area lookup, and onTaskFinished writes the result into the Location singleton and the title bar.
 */
package com.quavalor.offer.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.CommonUtil;
import com.quavalor.base.util.UserInfoManager;
import com.quavalor.base.util.ViewInit;
import com.quavalor.base.util.location.Location;
import com.quavalor.offer.R;
import com.quavalor.offer.adapter.HistoryAdapter;
import com.quavalor.offer.function.OfferFunctionFragment;
import com.quavalor.offer.industry.OfferIndustryFragment;
import com.quavalor.offer.industry.data.Category;
import com.quavalor.offer.job.OfferJobFragment;
import com.quavalor.offer.job.data.JobHistoryDB;
import com.quavalor.offer.job.date.OfferDateFragment;
import com.quavalor.offer.widget.ListViewForScrollView;
import com.next.intf.ITaskListener;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.next.util.SHEnvironment;
import com.sky.widget.SHDialog;
import com.sky.widget.material.edittext.MaterialEditText;
import com.sky.widget.sweetdialog.SweetDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc:职位搜索fragment
 */
public class OfferTabSearchFragment extends BaseFragment implements ITaskListener {


    //搜索关键字
    @ViewInit(id = R.id.et_search_content)
    private MaterialEditText mEtContent;

    //行业、职能、日期选择layout
    @ViewInit(id = R.id.rl_industry, onClick = "onClick")
    private RelativeLayout mRlIndustry;

    @ViewInit(id = R.id.rl_function, onClick = "onClick")
    private RelativeLayout mRlFunction;

    @ViewInit(id = R.id.rl_date, onClick = "onClick")
    private RelativeLayout mRlDate;

    @ViewInit(id = R.id.tv_industry)
    private TextView mTvIndustry;

    @ViewInit(id = R.id.tv_function)
    private TextView mTvFunction;

    @ViewInit(id = R.id.tv_date)
    private TextView mTvDate;

    @ViewInit(id = R.id.lv_history)
    private ListViewForScrollView mLvHistory;

    @ViewInit(id = R.id.btn_search, onClick = "onClick")
    private Button mBtnSearch;

    /**
     * Rows loaded from historyDB in onResume and again after clearing. Item clicks index into it
     * by position, and the clear footer sits at index length(), so it must hold the same rows the
     * adapter shows.
     */
    private JSONArray historyArray;

    //日期
    private String dateValue = "";
    /**
     * Set together with dateValue from the date picker result. The code goes into the search
     * bundle and the stored select JSON, while the value is shown in mTvDate and so becomes part
     * of the title. Both stay empty until a date is picked.
     */
    private String dateCode = "";


    //搜索类型（行业，职能，时间）
    public final static int SEARCH_INDUSTRY = 0;
    /**
     * These values match the literal request codes 0, 1 and 2 that onClick passes to
     * startActivityForResult and onActivityResult switches on.
     */
    public final static int SEARCH_FUNCTION = 1;
    public final static int SEARCH_DATE = 2;

    /**
     * Replaced whole by each picker result. Each list is sent back to its picker as the "selected"
     * extra when that picker is reopened, and CommonUtil.listGetCode turns it into the code string
     * used for searching.
     */
    private List<Category> industryList = new ArrayList<Category>();
    private List<Category> functionList = new ArrayList<Category>();


    /**
     * The latest area lookup. onTaskFinished compares tasks by identity, so only this instance's
     * result updates the location; a new one replaces it on every location broadcast.
     */
    private SHPostTaskM cityTask;

    private BroadcastReceiver rec = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A location fix sends the province name without its last character, e.g. a
            // 3-character province name becomes its first 2 characters. The province is only added
            // when it is non-empty, so substring never runs on an empty string here.
            if (intent.getAction().equals("com.sky.location")) {
                cityTask = new SHPostTaskM();
                cityTask.setUrl("https://mobile.jobsearch.example/getareainfo");
                cityTask.setListener(OfferTabSearchFragment.this);
                if (!CommonUtil.isEmpty(Location.getInstance().getPro()))
                    cityTask.getTaskArgs().put("provincename", Location.getInstance().getPro().substring(0, Location.getInstance().getPro().length() - 1));
                cityTask.getTaskArgs().put("cityname", Location.getInstance().getCity());
                cityTask.start();
            } else if (intent.getAction().equals("intent_city_selected")) {
                // A city chosen elsewhere relabels the left button and closes the side menu. The
                // cast assumes this fragment is hosted by OfferMainActivity.
                mDetailTitlebar.setLeftButton(Location.getInstance().getCity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((OfferMainActivity) getActivity()).openLeftMenu();
                    }
                });
                ((OfferMainActivity) getActivity()).closeLeftMenu();
            } else if (intent.getAction().equals("intent_login_status_changed")) {
                // Status 1 turns the right button into logout and status 0 turns it into login. A
                // missing extra reads as -1 and leaves the button unchanged.
                if (intent.getIntExtra("status", -1) == 1) {
                    mDetailTitlebar.setRightButton("注销", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Logging out turns off auto-login, syncs the user info and clears the
                            // session. It then broadcasts status 0, which reaches this same
                            // receiver and sets the button back to login, and finally opens the
                            // login screen.
                            UserInfoManager.getInstance().setAutoLogin(false);
                            UserInfoManager.getInstance().sync(getActivity(), true);
                            SHEnvironment.getInstance().setSession("");

                            Intent intent = new Intent();
                            intent.setAction("intent_login_status_changed");
                            intent.putExtra("status", 0);
                            getActivity().sendBroadcast(intent);

                            Intent loginIntent = new Intent(getActivity(), SHContainerActivity.class);
                            loginIntent.putExtra("class", OfferLoginFragment.class.getName());
                            startActivity(loginIntent);
                        }
                    });
                } else if (intent.getIntExtra("status", -1) == 0) {
                    mDetailTitlebar.setRightButton("登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), SHContainerActivity.class);
                            intent.putExtra("class", OfferLoginFragment.class.getName());
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    };

    private JobHistoryDB historyDB;
    private HistoryAdapter historyAdapter;
    private TextView tv;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The left button shows a placeholder until an area lookup completes, and the right button
        // starts as login until a login broadcast says otherwise.
        mDetailTitlebar.setTitle("职位搜索");
        mDetailTitlebar.setLeftButton("定位中..", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((OfferMainActivity) getActivity()).openLeftMenu();
            }
        });

        mDetailTitlebar.setRightButton("登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SHContainerActivity.class);
                intent.putExtra("class", OfferLoginFragment.class.getName());
                startActivity(intent);
            }
        });

        registerBroadcast();

        // If a block is already known, the lookup starts at once; otherwise the screen waits for
        // the location broadcast. Unlike the receiver path, this one adds provincename without
        // checking that the province is non-empty.
        if (!CommonUtil.isEmpty(Location.getInstance().getBlock())) {
            cityTask = new SHPostTaskM();
            cityTask.setUrl("https://mobile.jobsearch.example/getareainfo");
            cityTask.setListener(this);
            cityTask.getTaskArgs().put("provincename", Location.getInstance().getPro().substring(0, Location.getInstance().getPro().length() - 1));
            cityTask.getTaskArgs().put("cityname", Location.getInstance().getCity());
            cityTask.start();
        }

        // Both are created here, before onResume first reads from them.
        historyDB = new JobHistoryDB(getActivity());
        historyAdapter = new HistoryAdapter(getActivity());


        // One footer view, built once and reused. removeFooterView matches it by reference, so
        // this same instance must be passed each time.
        tv = new TextView(getActivity());
        tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 20, 0, 20);
        tv.setText("清除历史记录");

        mLvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the footer sits right after the last history entry
                if (position == historyArray.length()) {
                    // Clearing deletes every row, reloads the now-empty array and refreshes the
                    // adapter. It then drops the footer and resets hasFootView so that onResume
                    // can add the footer again later.
                    new SweetDialog(getActivity(), 3)
                            .setTitleText("提示").showCancelButton(true).setContentText("确定清空搜索历史记录？")
                            .setConfirmClickListener(new SweetDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetDialog sweetAlertDialog) {
                                    historyDB.delete();
                                    historyArray = historyDB.getJobHistory();
                                    historyAdapter.setJsonArray(historyArray);
                                    historyAdapter.notifyDataSetChanged();
                                    mLvHistory.removeFooterView(tv);
                                    hasFootView = false;
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    // Rebuilds a search from the stored row. select_array is the JSON string saved
                    // by the search button, holding industry, function and dateCode. Unlike a
                    // button search, this bundle also carries city and cityCode from the row.
                    Intent intent = new Intent(getActivity(), SHContainerActivity.class);
                    intent.putExtra("class", OfferJobFragment.class.getName());

                    Bundle b = new Bundle();

                    try {
                        b.putString("keyword", historyArray.getJSONObject(position).getString("keyWord"));
                        b.putString("city", historyArray.getJSONObject(position).getString("city"));
                        b.putString("cityCode", historyArray.getJSONObject(position).getString("cityCode"));

                        JSONObject json = new JSONObject(historyArray.getJSONObject(position).getString("select_array"));
                        b.putString("industry", json.getString("industry"));
                        b.putString("function", json.getString("function"));
                        b.putString("dateCode", json.getString("dateCode"));

                        b.putString("title", historyArray.getJSONObject(position).getString("title"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    intent.putExtras(b);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to container here; the fragment manager attaches it.
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        return view;
    }

    /**
     * Records whether tv is currently a footer, so onResume never adds it twice.
     */
    private boolean hasFootView;

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume shows rows saved by a search made just before leaving this
        // screen.
        historyArray = historyDB.getJobHistory();
        historyAdapter.setJsonArray(historyArray);

        // For example, 3 rows and no footer adds it, while 0 rows removes it. setAdapter runs last
        // so the list is set up with the current footer state.
        if (historyArray.length() > 0 && !hasFootView) {
            mLvHistory.addFooterView(tv, null, true);
            hasFootView = true;
        }
        if (historyArray.length() == 0) {
            mLvHistory.removeFooterView(tv);
            hasFootView = false;
        }
        mLvHistory.setAdapter(historyAdapter);
    }

    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sky.location");
        intentFilter.addAction("intent_city_selected");
        intentFilter.addAction("intent_login_status_changed");
        // The receiver is registered on the activity, so it must be unregistered from that same
        // activity in onDestroy.
        getActivity().registerReceiver(rec, intentFilter);
    }

    private void onClick(View v) {
        Intent intent = new Intent(getActivity(), SHContainerActivity.class);

        switch (v.getId()) {
            case R.id.rl_industry:
                intent.putExtra("class", OfferIndustryFragment.class.getName());
                intent.putExtra("flag", 0);
                intent.putExtra("selected", (Serializable) industryList);
                startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
                break;
            case R.id.rl_function:
                intent.putExtra("class", OfferFunctionFragment.class.getName());
                intent.putExtra("selected", (Serializable) functionList);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
                break;
            case R.id.rl_date:
                intent.putExtra("class", OfferDateFragment.class.getName());
                intent.putExtra("flag", 0);
                startActivityForResult(intent, 2);
                getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
                break;

            case R.id.btn_search:
                // Without a selected city code, the dialog is shown and the method returns before
                // any history is saved or a search is opened.
                if (CommonUtil.isEmpty(Location.getInstance().getSelectedCode())) {
                    new SweetDialog(getActivity(), 1)
                            .setTitleText("提示")
                            .setConfirmClickListener(new SweetDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .setContentText("请先选择一个城市").show();
                    return;
                }


                // Holds the codes behind the chosen labels; it is stored as a string and parsed
                // back when a history row is clicked.
                JSONObject select = new JSONObject();
                try {
                    select.put("industry", CommonUtil.listGetCode(industryList));
                    select.put("function", CommonUtil.listGetCode(functionList));
                    select.put("dateCode", dateCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A row is added only when no existing row has the same title. The title is built
                // from the visible labels, so two searches with equal labels count as one entry.
                if (!CommonUtil.containsJSONArray(historyArray, "title", getTitle())) {
                    historyDB.addJobHistory(getTitle(), mEtContent.getText().toString(), Location.getInstance().getSelectedArea(), Location.getInstance().getSelectedCode(), mTvFunction.getText().toString(), mTvIndustry.getText().toString(), mTvDate.getText().toString(), select.toString());
                }

                // The bundle carries codes plus the trimmed keyword; the city is not put here and
                // comes from elsewhere.
                intent.putExtra("class", OfferJobFragment.class.getName());
                Bundle b = new Bundle();
                b.putString("keyword", mEtContent.getText().toString().trim());
                b.putString("industry", CommonUtil.listGetCode(industryList));
                b.putString("function", CommonUtil.listGetCode(functionList));
                b.putString("dateCode", dateCode);
                b.putString("title", getTitle());
                intent.putExtras(b);
                startActivity(intent);
                break;
        }
    }

    /**
     * Joins the non-empty parts with "+": area, keyword, industry, function, date. For example,
     * area "A", keyword "java" and date "week" with the others empty gives "A+java+week". With no
     * area, the result starts with "+".
     */
    private String getTitle() {
        StringBuilder sb = new StringBuilder();
        if (!CommonUtil.isEmpty(Location.getInstance().getSelectedArea()))
            sb.append(Location.getInstance().getSelectedArea());

        if (!CommonUtil.isEmpty(mEtContent.getText().toString().trim()))
            sb.append("+").append(mEtContent.getText().toString().trim());

        if (!CommonUtil.isEmpty(mTvIndustry.getText().toString().trim()))
            sb.append("+").append(mTvIndustry.getText().toString().trim());

        if (!CommonUtil.isEmpty(mTvFunction.getText().toString().trim()))
            sb.append("+").append(mTvFunction.getText().toString().trim());

        if (!CommonUtil.isEmpty(mTvDate.getText().toString().trim()))
            sb.append("+").append(mTvDate.getText().toString().trim());
        return sb.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a missing result leaves the earlier choice and label unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 0:
                    // The picker returns the full new selection; its joined display value becomes
                    // the label text.
                    industryList = (List<Category>) data.getSerializableExtra("data");
                    mTvIndustry.setText(CommonUtil.listGetValue(industryList));
                    break;
                case 1:
                    functionList = (List<Category>) data.getSerializableExtra("data");
                    mTvFunction.setText(CommonUtil.listGetValue(functionList));
                    break;
                case 2:
                    // The label shows the value while the code is kept for searching.
                    dateValue = data.getStringExtra("value");
                    dateCode = data.getStringExtra("code");
                    mTvDate.setText(dateValue);
                    break;

            }
        }
    }

    @Override
    public void onTaskFinished(SHTask task) throws Exception {
        // The progress dialog is dismissed for every finished task, but only cityTask's result is
        // used.
        SHDialog.dismissProgressDiaolg();
        if (task == cityTask) {
            JSONObject json = (JSONObject) task.getResult();
            // AreaId becomes both the city code and the final city code, and AreaName becomes the
            // city. A missing key throws JSONException out of this method, which declares throws
            // Exception.
            Location.getInstance().setCityCode(json.getString("AreaId"));
            Location.getInstance().setFinalCityCode(json.getString("AreaId"));
            Location.getInstance().setCity(json.getString("AreaName"));

            // The left button swaps its placeholder or old city for the resolved area name and
            // still opens the side menu.
            mDetailTitlebar.setLeftButton(json.getString("AreaName"), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((OfferMainActivity) getActivity()).openLeftMenu();
                }
            });
        }
    }

    @Override
    public void onTaskFailed(SHTask task) {
        SHDialog.dismissProgressDiaolg();
        // Any failed task, including the area lookup, shows its response message in a dialog.
        new SweetDialog(getActivity(), 1).setTitleText(
                "提示").setContentText(task.getRespInfo().getMessage()).show();
    }

    /**
     * Progress updates and retries need no handling on this screen.
     */
    @Override
    public void onTaskUpdateProgress(SHTask task, int count, int total) {
    }

    @Override
    public void onTaskTry(SHTask task) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerBroadcast; without it the activity would keep delivering broadcasts
        // to this fragment after it is gone.
        getActivity().unregisterReceiver(rec);
    }
}
