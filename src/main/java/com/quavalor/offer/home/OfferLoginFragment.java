/*
 * Login screen that checks username and password, posts a login request and, on success, stores
 * the session and credentials, starts a follow-up user information request, broadcasts a login
 * status change and finishes the host activity. It also offers password recovery through an action
 * sheet leading to one of two recovery screens, registration through the title bar, and three
 * third-party login helpers. A receiver registered in onViewCreated and unregistered in onDestroy
 * closes the activity when the login status changes or a password flow ends. Both requests use
 * this fragment as listener, and onTaskFinished tells them apart by reference.
 */
package com.quavalor.offer.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.CommonUtil;
import com.quavalor.base.util.UserInfoManager;
import com.quavalor.base.util.ViewInit;
import com.quavalor.base.util.location.Location;
import com.quavalor.offer.R;
import com.quavalor.offer.more.account.OfferFindByMailFragment;
import com.quavalor.offer.more.account.OfferFindByPhone;
import com.quavalor.offer.resume.SelfInfoFragment;
import com.quavalor.offer.sina.SinaLogin;
import com.quavalor.offer.sina.WeiXinLogin;
import com.quavalor.offer.tencent.TencentLogin;
import com.quavalor.offer.video.SHMediaRecorderManager;
import com.next.intf.ITaskListener;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.next.util.SHEnvironment;
import com.sky.widget.SHDialog;
import com.sky.widget.SHToast;
import com.sky.widget.material.edittext.MaterialEditText;
import com.sky.widget.sweetdialog.SweetDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.json.JSONObject;

public class OfferLoginFragment extends BaseFragment implements ITaskListener {
    @ViewInit(id = R.id.et_username)
    private MaterialEditText mEtUsername;

    @ViewInit(id = R.id.et_password)
    private MaterialEditText mEtPassword;

    /**
     * The onClick value names the private onClick(View) method below, which switches on the view
     * id for all five clickable views.
     */
    @ViewInit(id = R.id.tv_forget, onClick = "onClick")
    private TextView mTvForget;

    @ViewInit(id = R.id.btn_login, onClick = "onClick")
    private Button mBtnLogin;

    @ViewInit(id = R.id.ib_sina, onClick = "onClick")
    private ImageButton mIbSina;

    @ViewInit(id = R.id.ib_qq, onClick = "onClick")
    private ImageButton mIbQQ;

    @ViewInit(id = R.id.ib_weixin, onClick = "onClick")
    private ImageButton mIbWeixin;

    private SHPostTaskM loginTask;
    private SHPostTaskM userInfoTask;

    /**
     * Labels for the recovery action sheet; onSelected compares the chosen title against these
     * exact strings, so the two must stay identical.
     */
    private String[] items = new String[]{"邮箱找回密码", "手机找回密码"};


    IWXAPI api;
    /**
     * Closes the host activity on either action; the isFinishing check avoids finishing an
     * activity that is already closing.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Comparison ignores case; an intent with a null action would throw here.
            if (intent.getAction().equalsIgnoreCase("intent_login_status_changed") || intent.getAction().equalsIgnoreCase("intent_action_finish_password")) {
                if(!getActivity().isFinishing()) {
                    getActivity().finish();
                }
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent_login_status_changed");
        intentFilter.addAction("intent_action_finish_password");
        // Registered on the activity rather than the fragment, and paired with unregisterReceiver
        // in onDestroy.
        getActivity().registerReceiver(mReceiver, intentFilter);

        // mDetailTitlebar is not declared here, so it comes from BaseFragment; the right button
        // opens the register fragment inside SHContainerActivity.
        mDetailTitlebar.setRightButton("注册", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SHContainerActivity is given the fragment to show through the "class" extra
                // holding its class name; the recovery screens use the same pattern.
                Intent intent = new Intent(getActivity(), SHContainerActivity.class);
                intent.putExtra("class", OfferRegisterFragment.class.getName());
                startActivity(intent);
            }
        });

        // Pre-fills the fields with the credentials stored after the last successful login.
        mEtUsername.setText(UserInfoManager.getInstance().getName());
        mEtPassword.setText(UserInfoManager.getInstance().getPassword());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        return view;
    }

    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_forget:
                SHDialog.showActionSheet(getActivity(), "选择找回密码方式", items, new SHDialog.DialogItemClickListener() {

                    @Override
                    public void onSelected(String title) {
                        if (title.equals("邮箱找回密码")) {
                            Intent intent = new Intent(getActivity(), SHContainerActivity.class);
                            intent.putExtra("class", OfferFindByMailFragment.class.getName());
                            startActivity(intent);
                        } else if (title.equals("手机找回密码")) {
                            Intent intent = new Intent(getActivity(), SHContainerActivity.class);
                            intent.putExtra("class", OfferFindByPhone.class.getName());
                            startActivity(intent);
                        }
                    }
                }).show();
                break;
            case R.id.btn_login:
                // Both values are trimmed before the empty check, so input of only spaces counts
                // as empty and no request is sent.
                String username = mEtUsername.getText().toString().trim();
                String password = mEtPassword.getText().toString().trim();

                if (CommonUtil.isEmpty(username) || CommonUtil.isEmpty(password)) {
                    SHToast.showToast(getActivity(), "用户名或密码不能为空", 1000);
                } else {
                    requestLogin(username, password);
                }
                break;
            case R.id.ib_sina:
                new SinaLogin(getActivity(), false).sinaLogin();
                break;
            case R.id.ib_qq:
                new TencentLogin(getActivity()).login();
                break;
            case R.id.ib_weixin:
                new WeiXinLogin(getActivity(), false).weixinLogin();
                break;
        }
    }

    /**
     * Sets the login identity in SHEnvironment before sending; the session is cleared here and
     * only set again from the response in onTaskFinished.
     */
    private void requestLogin(String username, String passwrod) {
        SHDialog.ShowProgressDiaolg(getActivity(), null);
        loginTask = new SHPostTaskM();
        loginTask.setUrl("https://api.example/login");

        SHEnvironment.getInstance().setSession("");
        SHEnvironment.getInstance().setLoginId(username);
        SHEnvironment.getInstance().setPassword(passwrod);

        // Fixed request values; UserSpread is sent as the integer 0 and UserInformationId as an
        // empty string.
        loginTask.getTaskArgs().put("UserNameType", "mobile");
        loginTask.getTaskArgs().put("RoleID", "jobhunter");
        loginTask.getTaskArgs().put("RegisterFrom", "安卓");
        loginTask.getTaskArgs().put("UserSpread", 0);
        loginTask.getTaskArgs().put("UserInformationId", "");
        loginTask.getTaskArgs().put("RegisterIp", SHEnvironment.getPhoneIp());
        loginTask.getTaskArgs().put("Lng", Location.getInstance().getLng());
        loginTask.getTaskArgs().put("Lat", Location.getInstance().getLat());
        // Province and city from Location joined with a hyphen, for example a province P and city
        // C give "P-C".
        loginTask.getTaskArgs().put("RegisterCity", Location.getInstance().getPro() + "-" + Location.getInstance().getCity());

        loginTask.setListener(this);
        loginTask.start();
    }

    @Override
    public void onTaskFinished(SHTask task) throws Exception {
        SHDialog.dismissProgressDiaolg();
        if (task == loginTask) {
            // The result is turned to a string and parsed again, so getResult only has to print as
            // JSON text.
            JSONObject jsonObject = new JSONObject(task.getResult().toString());
            SHEnvironment.getInstance().setSession(jsonObject.getString("SessionId"));
            // Name and password are taken from the current field text, trimmed as in the click
            // handler, and saved together with the new session details.
            UserInfoManager.getInstance().setName(mEtUsername.getText().toString().trim());
            UserInfoManager.getInstance().setPassword(mEtPassword.getText().toString().trim());
            UserInfoManager.getInstance().setNewId(jsonObject.getString("UserId"));
            UserInfoManager.getInstance().setPersonInfoState(jsonObject.getBoolean("PersonInfoState"));
            UserInfoManager.getInstance().setAutoLogin(true);
            // sync is called once after all fields are set, so they are saved as one batch.
            UserInfoManager.getInstance().sync(getActivity(), true);
            SHMediaRecorderManager.getInstance();

            // The follow-up request starts before the activity finishes; its reply still comes to
            // this fragment through onTaskFinished.
            userInfoTask = new SHPostTaskM();
            userInfoTask.setUrl("https://api.example/getuserinformationbysession");
            userInfoTask.setListener(this);
            userInfoTask.start();

            // Status 1 tells other screens the user is now logged in; this fragment's own receiver
            // also matches this action and will find the activity already finishing.
            Intent intent = new Intent();
            intent.setAction("intent_login_status_changed");
            intent.putExtra("status", 1);
            getActivity().sendBroadcast(intent);
            getActivity().finish();
            getActivity().overridePendingTransition(0, R.anim.base_slide_right_out);
            // Only when the launching intent carries "complete" set to true and the server reports
            // PersonInfoState as false is the personal info screen opened, with "isFirst" false.
            if (getActivity().getIntent().getBooleanExtra("complete", false)) {
                if (!jsonObject.getBoolean("PersonInfoState")) {
                    Intent selfInfoIntent = new Intent(getActivity(), SHContainerActivity.class);
                    selfInfoIntent.putExtra("class", SelfInfoFragment.class.getName());
                    selfInfoIntent.putExtra("isFirst", false);
                    startActivity(selfInfoIntent);
                }
            }
        } else if (task == userInfoTask) {
            // Second reply fills the profile fields; UserInformationID is read as an int and
            // turned into a String by concatenation before storing.
            JSONObject jsonObject = new JSONObject(task.getResult().toString());
            UserInfoManager.getInstance().setMoblie(jsonObject.getString("MobileNumber"));
            UserInfoManager.getInstance().setEmail(jsonObject.getString("EmailAddress"));
            UserInfoManager.getInstance().setDisplayName(jsonObject.getString("DisplayName"));
            UserInfoManager.getInstance().setUserId(jsonObject.getInt("UserInformationID")+"");
            UserInfoManager.getInstance().setNickName(jsonObject.getString("NickName"));
            // Saves the profile fields added by this reply in the same way as after login.
            UserInfoManager.getInstance().sync(getActivity(), true);
        }
    }

    @Override
    public void onTaskFailed(SHTask task) {
        SHDialog.dismissProgressDiaolg();
        // By the time a request fails the activity may already be gone, for example when the user
        // info request fails after a successful login finished it; then no dialog is shown.
        if (getActivity() == null) {
            return;
        }
        SweetDialog mSweetDialog = new SweetDialog(getActivity(), 1);
        mSweetDialog.setTitleText("提示")
                .setContentText(task.getRespInfo().getMessage())
                .show();
    }

    @Override
    public void onTaskUpdateProgress(SHTask task, int cur, int total) {

    }

    @Override
    public void onTaskTry(SHTask task) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is set at declaration and never cleared, so this unregisters the one
        // registered in onViewCreated.
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Does nothing beyond the base class handling.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
