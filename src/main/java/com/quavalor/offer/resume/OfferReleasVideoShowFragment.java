/*
 * Lets the user publish a recorded interview video to the video show, under a nickname and with a
 * description. The launch extras decide the path. When IsOnlyReleas is true (the default), the
 * release button posts a create-show request, and onTaskFinished handles the reply. When it is
 * false, the button hands a map of recording details to SHMediaRecorderManager and closes the
 * screen without waiting. In that second mode the title-bar back arrow and the hardware Back key
 * also queue the map before finishing. Both success paths end in uploadsuccess, which may open
 * SelfInfoFragment2 before the activity finishes.
 */
package com.quavalor.offer.resume;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.SHApplication;
import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.UserInfoManager;
import com.quavalor.base.util.ViewInit;
import com.quavalor.offer.R;
import com.quavalor.offer.video.SHMediaRecorderManager;
import com.next.intf.ITaskListener;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.next.util.SHEnvironment;
import com.sky.widget.SHDialog;
import com.sky.widget.SHToast;
import com.sky.widget.sweetdialog.SweetDialog;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class OfferReleasVideoShowFragment extends BaseFragment implements
        View.OnClickListener, ITaskListener {
    @ViewInit(id = R.id.tv_name)
    private EditText etName;
    @ViewInit(id = R.id.et_content)
    private EditText etContent;
    @ViewInit(id = R.id.btn_release, onClick = "onClick")
    private Button btnRelease;

    private SHPostTaskM taskReleaseShow;
    /**
     * Read once from the launch extras, and -1 when absent. It is sent as ResumeId and forwarded
     * to SelfInfoFragment2.
     */
    private int resumeID;
    /**
     * True means the video only needs to be published. False means the recording still has to be
     * queued for upload, which happens on confirm and on every back exit.
     */
    private boolean isOnlyRelease;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_show_release,
                container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDetailTitlebar.setTitle("发布到视频秀");
        resumeID = getActivity().getIntent().getExtras().getInt("ResumeID", -1);
        isOnlyRelease = getActivity().getIntent().getExtras()
                .getBoolean("IsOnlyReleas", true);
        // Prefills the nickname with the stored profile value, so a returning user usually passes
        // the empty-name check.
        etName.setText(UserInfoManager.getInstance().getNickName());
        mDetailTitlebar.setLeftButton(R.drawable.ic_back,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In upload mode, leaving by the back arrow still queues the recording.
                        // Only the description typed so far and the nickname go with it.
                        if (!isOnlyRelease) {
                            uploadVidesZip();
                        }
                        getActivity().finish();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The name is trimmed first, so a whitespace-only entry counts as empty and blocks both
        // paths.
        if (etName.getText().toString().trim().isEmpty()) {
            new SweetDialog(getActivity(), 1)
                    .setTitleText("提示").setContentText("您的昵称还未填写")
                    .show();
        } else {
            // The trimmed nickname is saved to the profile and synced before either path runs, so
            // it is stored even if the later request fails.
            UserInfoManager.getInstance().setNickName(
                    etName.getText().toString().trim());
            UserInfoManager.getInstance().sync(getActivity(), true);

            SHDialog.ShowProgressDiaolg(getActivity(), "");
            if (isOnlyRelease) {
                taskReleaseShow = new SHPostTaskM();
                taskReleaseShow
                        .setUrl("https://mobile.recruit.example/CreateResumeVideoShow");
                taskReleaseShow.getTaskArgs().put("SessionId",
                        SHEnvironment.getInstance().getSession());
                taskReleaseShow.getTaskArgs().put("NickName",
                        etName.getText().toString().trim());
                taskReleaseShow.getTaskArgs().put("ResumeId", resumeID);
                taskReleaseShow.getTaskArgs().put(
                        "ShowDes",
                        URLEncoder.encode(etContent.getText().toString().trim()));
                taskReleaseShow.setListener(this);
                taskReleaseShow.start();
            } else {
                // No server reply is awaited on this path. The calling thread pauses one second
                // with the progress dialog up, then a fixed success message is shown.
                uploadVidesZip();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                SHDialog.dismissProgressDiaolg();
                uploadsuccess("视频正在审核中（您已分享成功，视频审核后即可看到）");
            }
        }
    }

    /**
     * Copies the recording-related launch extras into a map under the keys written here and queues
     * it with the recorder manager. Missing extras default to -1 for the job and resume IDs, 0 for
     * RecordIndex (stored as isRecordAll), false for the booleans, and null for the strings.
     */
    private void uploadVidesZip() {
        Bundle bundleVideo = getActivity().getIntent().getExtras();
        HashMap<String, Object> packge = new HashMap<String, Object>();
        packge.put("companyInterviewJobID",
                bundleVideo.getInt("CompanyInterviewJobID", -1));
        packge.put("resumeID", bundleVideo.getInt("ResumeID", -1));
        packge.put("mListQues", bundleVideo.getString("ListQues"));
        packge.put("isRecordAll", bundleVideo.getInt("RecordIndex"));
        packge.put("FirstRecord", bundleVideo.getBoolean("FirstRecord"));
        packge.put("isFrontCamera", bundleVideo.getBoolean("IsFront"));
        packge.put("interviewLink", bundleVideo.getString("InterviewLink"));
        packge.put("nickName", etName.getText().toString().trim());
        packge.put("showDes",
                URLEncoder.encode(etContent.getText().toString().trim()));

        SHMediaRecorderManager.getInstance().addTask(packge);
    }

    /**
     * Shows the message, then finishes the activity in every case. When the IsComplete extra is
     * true, it first opens SelfInfoFragment2 with the resume ID and the ResumeDetail JSON.
     */
    private void uploadsuccess(String str) {
        SHToast.showToast(getActivity(), str, 1);
        boolean isComplete = getActivity().getIntent().getExtras()
                .getBoolean("IsComplete", false);
        if (isComplete) {
            Intent intent = new Intent(getActivity(), SHContainerActivity.class);
            intent.putExtra("class", SelfInfoFragment2.class.getName());
            intent.putExtra("ResumeID", resumeID);
            intent.putExtra("ResumeDetail", getActivity().getIntent()
                    .getExtras().getString("ResumeDetail"));
            startActivity(intent);
        }
        getActivity().finish();
    }

    /**
     * Returns true for every key code, not only Back. A Back press dismisses any progress dialog
     * and queues the recording in upload mode before sliding out.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SHDialog.dismissProgressDiaolg();
            if (!isOnlyRelease) {
                uploadVidesZip();
            }
            getActivity().finish();
            getActivity().overridePendingTransition(0,
                            R.anim.base_slide_right_out);
        }
        return true;
    }

    @Override
    public void onTaskUpdateProgress(SHTask task, int progress, int max) {

    }

    /**
     * The message is chosen from the VideoCheckStatusCode in the ResumeDetail launch extra, not
     * from the task's response. The match ignores case. If neither ID matches, no toast is shown
     * and the screen stays open, but the refresh broadcast is still sent.
     */
    @Override
    public void onTaskFinished(SHTask task) throws Exception {
        SHDialog.dismissProgressDiaolg();
        JSONObject json = new JSONObject(getActivity().getIntent().getExtras()
                .getString("ResumeDetail"));

        if (json.getString("VideoCheckStatusCode").equalsIgnoreCase(
                "95CDE095-5D2F-413B-A849-16A42CF06C86")) {
            uploadsuccess("视频正在审核，审核后即可在视频秀页看到。");
        } else if (json.getString("VideoCheckStatusCode").equalsIgnoreCase(
                "FB7A67B8-2C1C-46E8-A001-8143FDA92F66")) {
            uploadsuccess("您已视频秀发布成功");
        }
        // Any receiver registered for this action is told the resume changed, whichever status
        // branch ran.
        Intent setAlertIntent = new Intent();
        setAlertIntent.setAction("intent_action_refresh_resume");
        // 发送广播动作
        SHApplication.getContext().sendBroadcast(setAlertIntent);
    }

    @Override
    public void onTaskTry(SHTask task) {

    }

    @Override
    public void onTaskFailed(SHTask task) {
        SHDialog.dismissProgressDiaolg();
        // A failure may arrive after the fragment is detached, when getActivity returns null. The
        // dialog is skipped then.
        if (getActivity() != null) {
            new SweetDialog(getActivity(), 1).setTitleText("提示")
                    .setContentText(task.getRespInfo().getMessage()).show();
        }
    }
}
