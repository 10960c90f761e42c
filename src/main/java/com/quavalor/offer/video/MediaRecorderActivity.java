/*
 * Records one timed video answer per screen for a questionnaire handed in through the launching
 * Intent, previewing the camera on a SurfaceView and driving a native recorder. onCreate reads the
 * question, time limit and index, and onResume creates or re-prepares the recorder. The record
 * button runs a three-second countdown on countDownHandler before startRecord, and mHandler then
 * repaints progress and remaining time and stops the take at the limit. The right button either
 * relaunches this activity for the next index or, on the last question, swaps in a release/cancel
 * bar. Cancel queues an upload task, and static helpers save and reload a MediaObject as Gson
 * JSON.
 */
package com.quavalor.offer.video;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.quavalor.base.BaseActivity;
import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.FileUtil;
import com.quavalor.offer.R;
import com.quavalor.offer.resume.OfferReleasVideoShowFragment;
import com.quavalor.offer.resume.SelfInfoFragment2;
import com.google.gson.Gson;
import com.sky.widget.sweetdialog.SweetDialog;
import com.yixia.camera.MediaRecorderBase;
import com.yixia.camera.MediaRecorderNative;
import com.yixia.camera.MediaRecorderSystem;
import com.yixia.camera.VCamera;
import com.yixia.camera.demo.log.Logger;
import com.yixia.camera.demo.ui.record.views.ProgressView;
import com.yixia.camera.demo.utils.ConvertToUtils;
import com.yixia.camera.model.MediaObject;
import com.yixia.camera.util.DeviceUtils;
import com.yixia.camera.util.FileUtils;
import com.yixia.camera.util.Log;
import com.yixia.camera.util.StringUtils;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍摄视频界面
 */
public class MediaRecorderActivity extends BaseActivity implements MediaRecorderBase.OnErrorListener, View.OnClickListener, MediaRecorderBase.OnPreparedListener, MediaRecorderBase.OnEncodeListener {

    // 录制最小时间
    public static final int RECORD_TIME_MIN = 3000;
    /**
     * Per-instance limit in milliseconds, defaulting to 10000; loadQuestions replaces it with the
     * question's TimeValue seconds times 1000, so TimeValue 60 gives 60000, which feeds the
     * progress bar, the countdown display and the automatic stop delay.
     */
    public int RECORD_TIME_MAX = 10000;

    // 更新进度条
    private static final int HANDLE_INVALIDATE_PROGRESS = 0;
    // 停止录制
    private static final int HANDLE_STOP_RECORD = 1;
    // 隐藏对焦
    private static final int HANDLE_HIDE_RECORD_FOCUS = 2;
    // 倒计时
    private static final int HANDLE_COUNTDOWN = 1000;

    private CheckBox mRecordLed;
    private Button mRecordController;
    private Button mBtnRight;
    private Button mBtnLeft;
    private ProgressView mProgressView;
    // 对焦框
    private ImageView mFocusImage;
    private ImageView mImageViewFace;
    private Animation mFocusAnimation;
    private TextView tvTimeMin, tvTimeDot;
    private TextView tvTimeSec;
    private TextView tvQueName;
    private CheckBox mCameraSwitch;
    // 最底部的layout，包括前置摄像头和闪光灯
    private RelativeLayout mBottomLayout;
    private Button btnReleas;
    private Button btnCancle;
    /**
     * Side of the focus square in pixels (64dp), used to centre the square on a touch and keep it
     * on screen.
     */
    private int mFocusWidth;
    /**
     * Screen width in pixels; checkCameraFocus uses it as the clamp limit both horizontally and
     * vertically.
     */
    private int mWindowWidth;
    /**
     * True when the questions are recorded one after another from index 1; false when a single
     * question is recorded on its own.
     */
    private boolean isRecordAll;
    // 用于显示model
    private MediaObject mMediaObject;
    /**
     * Defaults to -1 when the extra is absent and is used as the per-resume folder name for the
     * video cache and the DCIM folder.
     */
    private int resumeID;
    private int companyInterviewJobID;
    /**
     * Starts as an empty string and is only replaced by a non-null extra, so it is never null when
     * forwarded.
     */
    private String interviewLink = "";
    private LinearLayout mLLRecordTips;

    private int mBackgroundColorPress;
    private int mBackgroundColorNormal;

    /**
     * Question list parsed from the QuestionnaireList extra; each item supplies TimeValue and
     * Details, and its length marks the last question.
     */
    private JSONArray mListQues;
    /**
     * One-based position in mListQues of the question being recorded.
     */
    private int mRecordIndex;

    private TextView tvCountdown;

    private RelativeLayout buttom2;

    /**
     * Name handed to setOutputDirectory, equal to the question index, so each question's take
     * lands under its own number; the preview path on the left button relies on the same index.
     */
    private String key = "";
    SurfaceHolder surfaceHolder;

    /**
     * Read by the surface touch listener so taps are ignored until onCreate has loaded every view.
     */
    private boolean mCreated = false;
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle icicle) {
        // Cleared before super.onCreate so touch focus stays off until the end of this method sets
        // it true.
        mCreated = false;
        super.onCreate(icicle);
        // Screen is kept on for the whole session, and portrait is locked to match the
        // width-by-4/3 preview sizing in initSurfaceView.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        loadIntent();
        loadViews();
        mCreated = true;
    }

    private SurfaceView mSurfaceView;

    /**
     * 读取题目信息并设置录制时长
     */
    private void loadQuestions() {
        // JSON errors only print a stack trace, leaving RECORD_TIME_MAX at its default and the
        // label untouched.
        try {
            resumeID = getIntent().getIntExtra("ResumeID", -1);
            companyInterviewJobID = getIntent().getIntExtra("CompanyInterviewJobID", -1);
            if (getIntent().getStringExtra("InterviewLink")!=null)
                interviewLink = getIntent().getStringExtra("InterviewLink");
            mListQues = new JSONArray(getIntent().getStringExtra("QuestionnaireList"));
            mRecordIndex = getIntent().getIntExtra("RecordIndex", 1);
            isRecordAll = getIntent().getBooleanExtra("AllQues", true);
            // RecordIndex is one-based, so the default of 1 reads item 0.
            JSONObject item = mListQues.getJSONObject(mRecordIndex - 1);
            RECORD_TIME_MAX = item.getInt("TimeValue") * 1000;
            // The label numbers the question with its index during a full run but always with 1
            // when one question is recorded alone; index 3 in a full run shows 3、 before the
            // details text.
            tvQueName.setText((isRecordAll ? mRecordIndex : 1) + "、" + item.getString("Details"));
            // The button reads 提交 for a single question or the last one; otherwise it keeps its
            // layout text, which nextVideo compares against 下一题.
            if (!isRecordAll || mRecordIndex == mListQues.length())
                mBtnRight.setText("提交");
            // Shows the full allowance before recording starts; 60000 displays minutes 1 and
            // seconds 00.
            showTime(RECORD_TIME_MAX);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reduces to a single-question recording or the first question of a run; only then is this
        // resume's DCIM folder deleted, so later questions in a run keep the earlier ones' output.
        if (!isRecordAll || (isRecordAll && mRecordIndex == 1)) {
            VCamera.setVideoCachePath(FileUtil.getVideoCachePath(String.valueOf(resumeID)));
            FileUtil.DeleteFolder(FileUtil.getDICMOfferPath(String.valueOf(resumeID)));
        }
    }

    private void loadIntent() {
        // Focus metrics serve checkCameraFocus; the two colours paint the bottom bar while
        // recording and while idle.
        mWindowWidth = DeviceUtils.getScreenWidth(this);
        mFocusWidth = ConvertToUtils.dipToPX(this, 64);
        mBackgroundColorNormal = getResources().getColor(R.color.black);
        mBackgroundColorPress = getResources().getColor(R.color.camera_bottom_press_bg);
    }

    private void loadViews() {
        setContentView(R.layout.activity_media_recorder);
        mSurfaceView = (SurfaceView) findViewById(R.id.record_preview);
        mCameraSwitch = (CheckBox) findViewById(R.id.record_camera_switcher);
        mFocusImage = (ImageView) findViewById(R.id.record_focusing);
        mProgressView = (ProgressView) findViewById(R.id.record_progress);
        mBtnLeft = (Button) findViewById(R.id.btn_record_left);
        mBtnRight = (Button) findViewById(R.id.btn_record_right);
        mRecordController = (Button) findViewById(R.id.record_controller);
        mRecordLed = (CheckBox) findViewById(R.id.record_camera_led);
        mImageViewFace = (ImageView) findViewById(R.id.img_record_face);
        mBottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        mLLRecordTips = (LinearLayout) findViewById(R.id.ll_tips);
        tvCountdown = (TextView) findViewById(R.id.tv_countdown);
        tvQueName = (TextView) findViewById(R.id.tv_ques);
        tvTimeMin = (TextView) findViewById(R.id.tv_time_min);
        tvTimeDot = (TextView) findViewById(R.id.tv_time_dot);
        tvTimeSec = (TextView) findViewById(R.id.tv_time_sec);
        buttom2 = (RelativeLayout) findViewById(R.id.bottom_layout2);
        btnReleas = (Button) findViewById(R.id.btn_release);
        btnCancle = (Button) findViewById(R.id.btn_canacle);
        videoView = (VideoView) findViewById(R.id.video_view);
        // One animation instance drives both the face image and the time dot, so they blink
        // together.
        Animation alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_spot);
        mImageViewFace.startAnimation(alphaAnimation);
        tvTimeDot.startAnimation(alphaAnimation);

        // 触屏对焦
        if (DeviceUtils.hasICS()) {
            // Touch focus is wired only from ICS on, since checkCameraFocus relies on Camera.Area
            // and touch-size data.
            mSurfaceView.setOnTouchListener(mOnSurfaveViewTouchListener);
        }
        mBtnLeft.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);
        mRecordController.setOnClickListener(this);
        btnReleas.setOnClickListener(this);
        btnCancle.setOnClickListener(this);
        // Must run after the findViewById calls because it writes tvQueName, mBtnRight and the
        // time labels, and before setMaxDuration so the progress bar uses the question's limit.
        loadQuestions();
        VCamera.setVideoCachePath(FileUtil.getVideoCachePath(String.valueOf(resumeID)));

        // 前置摄像头支持
        if (MediaRecorderBase.isSupportFrontCamera()) {
            mCameraSwitch.setOnClickListener(this);
        } else {
            mCameraSwitch.setVisibility(View.GONE);
        }

        // 闪光灯支持
        if (DeviceUtils.isSupportCameraLedFlash(getPackageManager())) {
            mRecordLed.setOnClickListener(this);
        } else {
            mRecordLed.setVisibility(View.GONE);
        }

        // An OutOfMemoryError while decoding the focus drawable is only logged; the screen still
        // loads.
        try {
            mFocusImage.setImageResource(R.drawable.video_focus);
        } catch (OutOfMemoryError e) {
            Logger.e(e);
        }

        // 设置进度View的最大时间
        mProgressView.setMaxDuration(RECORD_TIME_MAX);

        // 设置预览区域尺寸
        initSurfaceView();
    }

    /**
     * Sizes the preview to the screen width by 4/3 of it, so a 1080px wide screen gives a
     * 1080×1440 surface, and sets the bottom bar's top margin to the screen width.
     */
    private void initSurfaceView() {
        int width, height;
        int screenWidth = DeviceUtils.getScreenWidth(this);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBottomLayout.getLayoutParams();
        layoutParams.topMargin = screenWidth;
        width = screenWidth;
        height = screenWidth * 4 / 3;
        RelativeLayout.LayoutParams surfaceLayoutParams = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
        surfaceLayoutParams.width = width;
        surfaceLayoutParams.height = height;
        mSurfaceView.setLayoutParams(surfaceLayoutParams);
    }

    private MediaRecorderBase mMediaRecorder;

    /**
     * Creates the native recorder, registers this activity for error and encode callbacks, and
     * binds it to the preview holder. setOutputDirectory returns the MediaObject that the progress
     * view, duration checks and back handling read, and prepare runs last, after the holder is
     * set.
     */
    private void initMediaRecorder() {
        mMediaRecorder = new MediaRecorderNative();
        mMediaRecorder.setOnErrorListener(this);
        mMediaRecorder.setOnEncodeListener(this);

        // 设置视频录制输出路径
        File f = new File(VCamera.getVideoCachePath());
        // The cache directory is created when the check on it fails, before the recorder writes
        // into it.
        if (!FileUtils.checkFile(f))
            f.mkdirs();

        // 设置默认前置摄像头
        mMediaRecorder.switchCamera();
        // The key must be set before setOutputDirectory, which names this question's output after
        // it.
        key = Integer.toString(mRecordIndex);
        mMediaObject = mMediaRecorder.setOutputDirectory(key, VCamera.getVideoCachePath());
        mMediaRecorder.setSurfaceHolder(mSurfaceView.getHolder());
        mMediaRecorder.prepare();

        surfaceHolder = mSurfaceView.getHolder();
    }

    /**
     * 视频录制结束上传视频
     */
    private void uploadVidesZip() {
        // Packs the identifiers, the question JSON and the camera facing into a map queued on
        // SHMediaRecorderManager; isRecordAll holds 0 for a full run or the question index for a
        // single one, the same convention as RecordIndex in the release bundle.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("companyInterviewJobID", companyInterviewJobID);
        map.put("resumeID", resumeID);
        map.put("mListQues", mListQues.toString());
        map.put("isRecordAll", isRecordAll ? 0 : mRecordIndex);
        map.put("FirstRecord", getIntent().getBooleanExtra("FirstRecord", true));
        map.put("isFrontCamera", mMediaRecorder.isFrontCamera());
        map.put("interviewLink", interviewLink);
        SHMediaRecorderManager.getInstance().addTask(map);
    }

    @Override
    public void onResume() {
        // The filter parser is freed and re-initialised on every resume; onPause frees it again.
        super.onResume();
        UtilityAdapter.freeFilterParser();
        UtilityAdapter.initFilterParser();
        if (mMediaRecorder == null) {
            initMediaRecorder();
        } else {
            // Later resumes reuse the recorder that onPause released: they re-prepare it, uncheck
            // the LED box and rebind the existing MediaObject so earlier parts stay drawn.
            mRecordLed.setChecked(false);
            mMediaRecorder.prepare();
            mProgressView.setData(mMediaObject);
        }
        // Cleared here so the next onPause releases the recorder again.
        mReleased = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Recording is stopped before the recorder is released further down.
        stopRecord();
        UtilityAdapter.freeFilterParser();
        // mReleased keeps release to once per pause. onResume clears it. A pending countdown is
        // dropped with the recorder, so it cannot start recording on it in the background.
        countDownHandler.removeMessages(HANDLE_COUNTDOWN);
        if (!mReleased) {
            if (mMediaRecorder != null)
                mMediaRecorder.release();
        }
        mReleased = true;
    }

    /**
     * 对焦
     *
     * @param event 触屏事件
     * @return 是否发起了对焦
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private boolean checkCameraFocus(MotionEvent event) {
        // Hides any focus square still showing from an earlier tap before handling the new one.
        mFocusImage.setVisibility(View.GONE);

        // The touch rectangle comes from the touch ellipse axes; x=500, y=400, major 40, minor 20
        // gives left 480, top 390, right 520, bottom 410.
        float x = event.getX();
        float y = event.getY();
        float touchMajor = event.getTouchMajor();
        float touchMinor = event.getTouchMinor();

        Rect touchRect = new Rect((int) (x - touchMajor / 2), (int) (y - touchMinor / 2),
                (int) (x + touchMajor / 2), (int) (y + touchMinor / 2));

        // 限制对焦区域的坐标范围
        if (touchRect.right > 1000)
            touchRect.right = 1000;
        // Right and bottom are capped at 1000 and left and right are floored at 0; a rect that
        // ends up empty skips focusing and returns false.
        if (touchRect.bottom > 1000)
            touchRect.bottom = 1000;
        if (touchRect.left < 0)
            touchRect.left = 0;
        if (touchRect.right < 0)
            touchRect.right = 0;

        boolean isFocus = false;
        if (touchRect.left < touchRect.right && touchRect.top < touchRect.bottom) {
            ArrayList<Camera.Area> areas = new ArrayList<Camera.Area>();
            // Weight 1000 is the top of the Camera.Area weight range, and the single area is the
            // only one passed.
            areas.add(new Camera.Area(touchRect, 1000));

            // The square is hidden when the autofocus callback fires, or at once if manualFocus
            // returns false.
            if (!mMediaRecorder.manualFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    mFocusImage.setVisibility(View.GONE);
                }
            }, areas))
                mFocusImage.setVisibility(View.GONE);

            android.widget.RelativeLayout.LayoutParams layout = (android.widget.RelativeLayout.LayoutParams) mFocusImage
                    .getLayoutParams();
            // The square is centred on the rect's top-left corner and clamped. With a 1080px width
            // and a 192px square, a left of 1050 gives 954, which overflows and becomes 888;
            // vertically only the lower edge is checked, against the width.
            int left = touchRect.left - (mFocusWidth / 2);
            int top = touchRect.top - (mFocusWidth / 2);
            if (left < 0) {
                left = 0;
            } else if (left + mFocusWidth > mWindowWidth) {
                left = mWindowWidth - mFocusWidth;
            }
            if (top + mFocusWidth > mWindowWidth) {
                top = mWindowWidth - mFocusWidth;
            }

            layout.leftMargin = left;
            layout.topMargin = top;

            mFocusImage.setLayoutParams(layout);
            mFocusImage.setVisibility(View.VISIBLE);
            // The focus animation is loaded once and reused on later taps.
            if (mFocusAnimation == null)
                mFocusAnimation = AnimationUtils.loadAnimation(MediaRecorderActivity.this, R.anim.record_focus);

            mFocusImage.startAnimation(mFocusAnimation);
            // The square is hidden after 3.5 seconds whether or not the autofocus callback has
            // arrived.
            mHandler.sendEmptyMessageDelayed(HANDLE_HIDE_RECORD_FOCUS, 3500);
            isFocus = true;
        }

        return isFocus;
    }

    /**
     * 启动倒计时并录制
     */
    private void startCountDownAndRecord() {
        // The countdown's state lives in tvCountdown's text, which countDownHandler parses and
        // decrements.
        mLLRecordTips.setVisibility(View.INVISIBLE);
        tvCountdown.setVisibility(View.VISIBLE);
        tvCountdown.setText("3");
        // Dropping any pending tick first means a repeated tap restarts the count instead of
        // running two countdowns.
        countDownHandler.removeMessages(HANDLE_COUNTDOWN);
        countDownHandler.sendEmptyMessageDelayed(HANDLE_COUNTDOWN, 1000);
    }

    /**
     * 开始录制
     */
    private void startRecord() {
        // If the recorder has not been created, only the UI switches to the recording state.
        if (mMediaRecorder != null) {
            MediaObject.MediaPart part = mMediaRecorder.startRecord();
            // A null part returns before any UI change, so no progress loop or automatic stop is
            // scheduled.
            if (part == null) {
                System.out.println("录制失败======>xxxx");
                return;
            }

            // The camera switcher is hidden for the system recorder once recording has begun.
            if (mMediaRecorder instanceof MediaRecorderSystem) {
                mCameraSwitch.setVisibility(View.GONE);
            }

            mProgressView.setData(mMediaObject);
        }

        // mPressedStatus keeps mHandler's progress loop rescheduling itself.
        mPressedStatus = true;
        mRecordController.setText("重录");
        tvCountdown.setVisibility(View.INVISIBLE);
        mLLRecordTips.setVisibility(View.INVISIBLE);
        mBottomLayout.setBackgroundColor(this.mBackgroundColorPress);
        if (mHandler != null) {
            mHandler.removeMessages(HANDLE_INVALIDATE_PROGRESS);
            mHandler.sendEmptyMessage(HANDLE_INVALIDATE_PROGRESS);
            mHandler.removeMessages(HANDLE_STOP_RECORD);
            // The automatic stop fires after the time still left, so a 60000 limit with 0 recorded
            // stops after 60 seconds.
            mHandler.sendEmptyMessageDelayed(HANDLE_STOP_RECORD, RECORD_TIME_MAX - mMediaObject.getDuration());
        }
        // Camera switching and flash are locked while recording; stopRecord unlocks them.
        mCameraSwitch.setEnabled(false);
        mRecordLed.setEnabled(false);
    }

    @Override
    public void onBackPressed() {
        // A confirmation dialog appears only when more than 1 ms has been recorded; confirming
        // deletes the MediaObject and finishes, and cancelling keeps the take.
        if (mMediaObject != null && mMediaObject.getDuration() > 1) {
            SweetDialog sweetAlertDialog = new SweetDialog(MediaRecorderActivity.this, 0);
            sweetAlertDialog.setCancelable(false);
            sweetAlertDialog.setTitleText("提示").showCancelButton(true).
                    setContentText("是否放弃这段视频？").setConfirmClickListener(new SweetDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetDialog sweetAlertDialog) {
                    mMediaObject.delete();
                    finish();
                }
            }).showCancelButton(true).show();
        } else {
            if (mMediaObject != null)
                mMediaObject.delete();
            finish();
        }
    }

    /**
     * 放开结束
     */
    private void stopRecord() {
        // Sets the controller text to 重录, which sends the next controller tap into the re-record
        // branch of onClick.
        mPressedStatus = false;
        mRecordController.setText("重录");
        mBottomLayout.setBackgroundColor(mBackgroundColorNormal);

        // Safe to reach from onPause even when nothing is recording; checkStatus then refreshes
        // the buttons from the recorded duration.
        if (mMediaRecorder != null) {
            mMediaRecorder.stopRecord();
        }

        mBtnLeft.setVisibility(View.VISIBLE);
        mCameraSwitch.setEnabled(true);
        mRecordLed.setEnabled(true);
        // Drops the automatic stop so it cannot fire after a manual stop.
        mHandler.removeMessages(HANDLE_STOP_RECORD);
        checkStatus();
    }

    @Override
    public void onClick(View v) {
        // Every click first drops any pending automatic stop, before the switch on the view id.
        int id = v.getId();
        if (mHandler.hasMessages(HANDLE_STOP_RECORD)) {
            mHandler.removeMessages(HANDLE_STOP_RECORD);
        }
        switch (id) {
            case R.id.record_camera_switcher:
                // A lit flash is toggled off before switching cameras, and the LED box stays
                // disabled on the front camera, matching the LED case, which ignores the front
                // camera.
                if (mRecordLed.isChecked()) {
                    if (mMediaRecorder != null)
                        mMediaRecorder.toggleFlashMode();
                    mRecordLed.setChecked(false);
                }
                if (mMediaRecorder!= null)
                    mMediaRecorder.switchCamera();
                if (mMediaRecorder.isFrontCamera()) {
                    mRecordLed.setEnabled(false);
                } else {
                    mRecordLed.setEnabled(true);
                }
                break;
            case R.id.record_camera_led:
                if (mMediaRecorder != null && !mMediaRecorder.isFrontCamera())
                    mMediaRecorder.toggleFlashMode();
                break;
            // Stops recording and plays this question's mp4 from the cache; setZOrderOnTop places
            // the video above the camera surface.
            case R.id.btn_record_left:
                stopRecord();
                if (videoView.isPlaying())
                    videoView.pause();
                videoView.setZOrderOnTop(true);
                videoView.setVisibility(View.VISIBLE);
                videoView.setVideoPath(VCamera.getVideoCachePath() + mRecordIndex + ".mp4");
                videoView.start();
                break;
            // Hides playback first. An empty label, before any take, tries to undo a pending
            // delete and counts down only if there was none; after a take the current part is
            // removed and the countdown restarts.
            case R.id.record_controller:
                if (mMediaRecorder != null) {
                    if (videoView.isPlaying())
                        videoView.pause();
                    videoView.setVisibility(View.GONE);
                    if (mRecordController.getText().equals("")) {
                        if (!cancelDelete()) {
                            startCountDownAndRecord();
                        }
                    } else {
                        if (mMediaObject != null) {
                            MediaObject.MediaPart part = mMediaObject.getCurrentPart();
                            if (part != null)
                                mMediaObject.removePart(part, true);
                            if (mProgressView != null)
                                mProgressView.invalidate();
                            checkStatus();
                        }
                        startCountDownAndRecord();
                    }
                }
                break;
            case R.id.btn_record_right:
                stopRecord();
                nextVideo();
                break;
            case R.id.btn_release:
                Intent intent = new Intent(this, SHContainerActivity.class);
                intent.putExtra("class", OfferReleasVideoShowFragment.class.getName());
                Bundle bundle = new Bundle();
                bundle.putInt("CompanyInterviewJobID", companyInterviewJobID);
                bundle.putInt("ResumeID", resumeID);
                bundle.putString("ListQues", mListQues.toString());
                // RecordIndex is 0 for a full run or the question index for a single recording, as
                // in uploadVidesZip.
                bundle.putInt("RecordIndex", isRecordAll ? 0 : mRecordIndex);
                bundle.putBoolean("FirstRecord", getIntent().getBooleanExtra("FirstRecord", true));
                bundle.putBoolean("IsComplete", getIntent().getBooleanExtra("IsComplete", false));
                bundle.putBoolean("IsFront", mMediaRecorder.isFrontCamera());
                bundle.putString("InterviewLink", interviewLink);
                bundle.putString("ResumeDetail", getIntent().getStringExtra("ResumeDetail"));
                bundle.putBoolean("IsOnlyReleas", false);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                break;
            // When IsComplete is set, the self-info screen is opened first; in every case the
            // upload is queued and this screen finishes.
            case R.id.btn_canacle:
                if (getIntent().getBooleanExtra("IsComplete", false)) {
                    Intent selfInfoIntent = new Intent(this, SHContainerActivity.class);
                    selfInfoIntent.putExtra("class", SelfInfoFragment2.class.getName());
                    selfInfoIntent.putExtra("ResumeID", resumeID);
                    selfInfoIntent.putExtra("ResumeDetail", getIntent().getStringExtra("ResumeDetail"));
                    startActivity(selfInfoIntent);
                }
                uploadVidesZip();
                finish();
                break;
        }
    }

    /**
     * 取消上一次的删除
     *
     * @return 是否撤销了删除
     */
    private boolean cancelDelete() {
        // If the current part is flagged for removal, the flag is cleared and the progress
        // redrawn, and true tells the controller branch to skip the countdown.
        if (mMediaObject != null) {
            MediaObject.MediaPart part = mMediaObject.getCurrentPart();
            if (part != null) {
                if (part.remove) {
                    part.remove = false;
                    if (mProgressView != null)
                        mProgressView.invalidate();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检测当前按钮的状态
     */
    private int checkStatus() {
        // Returns recorded milliseconds, or 0 when finishing or without a MediaObject. Below 3000
        // the left and right buttons are hidden, so 2500 hides them and 3200 shows them; at
        // exactly 0 the camera switcher is shown again.
        int duration = 0;
        if (isFinishing() || mMediaObject == null)
            return duration;
        duration = mMediaObject.getDuration();
        if (duration < RECORD_TIME_MIN) {
            if (duration == 0)
                mCameraSwitch.setVisibility(View.VISIBLE);
            // The visibility checks avoid repeated setVisibility calls on each progress tick.
            if (mBtnRight.getVisibility() != View.INVISIBLE || mBtnLeft.getVisibility() != View.INVISIBLE) {
                mBtnRight.setVisibility(View.INVISIBLE);
                mBtnLeft.setVisibility(View.INVISIBLE);
            }
        } else if (mBtnRight.getVisibility() != View.VISIBLE) {
            mBtnRight.setVisibility(View.VISIBLE);
            mBtnLeft.setVisibility(View.VISIBLE);
        }
        return duration;
    }

    /**
     * 显示时间（分:秒），10秒以内显示为红色
     *
     * @param dura 毫秒
     */
    private void showTime(int dura) {
        // Works in whole seconds truncated from milliseconds, and at 10 seconds or fewer the
        // labels turn red; this method sets no other colour.
        int duration = dura / 1000;
        if (duration <= 10) {
            tvTimeMin.setTextColor(getResources().getColor(R.color.color_red_text));
            tvTimeSec.setTextColor(getResources().getColor(R.color.color_red_text));
            tvTimeDot.setTextColor(getResources().getColor(R.color.color_red_text));
        }
        // 65400 ms gives 65 s, shown as minutes 1 and seconds 05.
        String min = String.valueOf(duration / 60);
        duration %= 60;
        String sec = duration < 10 ? "0" + duration : String.valueOf(duration);
        tvTimeMin.setText(min);
        tvTimeSec.setText(sec);
    }

    /**
     * Each tick lowers the shown number by one, and recording starts on the tick that reads 1: 3
     * at 0s, 2 at 1s, 1 at 2s, then 0 and startRecord at 3s.
     */
    private Handler countDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_COUNTDOWN:
                    int count = Integer.parseInt(tvCountdown.getText().toString());
                    tvCountdown.setText(count - 1 + "");
                    if (count == 1) {
                        startRecord();
                        removeMessages(HANDLE_COUNTDOWN);
                    } else
                        sendEmptyMessageDelayed(HANDLE_COUNTDOWN, 1000);
                    break;
            }
        }
    };

    /**
     * True only between startRecord and stopRecord.
     */
    private volatile boolean mPressedStatus;

    private volatile boolean mReleased;

    /**
     * 触屏事件监听 (ICS)
     */
    private View.OnTouchListener mOnSurfaveViewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Input is ignored until the recorder exists and onCreate has finished.
            if (mMediaRecorder == null || !mCreated)
                return false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (checkCameraFocus(event))
                        return true;
                    break;
            }
            // Once the screen is ready, every event is consumed whether or not a focus was
            // started.
            return true;
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Refreshes the bar and remaining time; a 60000 limit with 12500 recorded shows
                // 47500, displayed as 0 and 47.
                case HANDLE_INVALIDATE_PROGRESS:
                    if (mMediaRecorder != null) {
                        if (isFinishing())
                            return;
                        if (mProgressView != null)
                            mProgressView.invalidate();
                        // 改成剩余时间
                        showTime(RECORD_TIME_MAX - mMediaObject.getDuration());
                        // At the limit the right button is clicked in code, and its onClick also
                        // drops the pending HANDLE_STOP_RECORD, so only one of the two stop paths
                        // runs.
                        if (mMediaObject.getDuration() >= RECORD_TIME_MAX) {
                            mBtnRight.performClick();
                            return;
                        }

                        // checkStatus runs during recording so the buttons appear as soon as 3000
                        // ms is passed.
                        if (mMediaObject.getDuration() >= RECORD_TIME_MIN) {
                            checkStatus();
                        }
                        if (mPressedStatus) {
                            // This gives roughly 33 refreshes a second while recording.
                            sendEmptyMessageDelayed(HANDLE_INVALIDATE_PROGRESS, 30L);
                        }
                    }
                    break;
                // Posted by checkCameraFocus 3.5 seconds after a tap.
                case HANDLE_HIDE_RECORD_FOCUS:
                    mFocusImage.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Recorder error and prepared callbacks are received but ignored.
     */
    @Override
    public void onVideoError(int what, int extra) {

    }

    @Override
    public void onAudioError(int what, String message) {

    }

    @Override
    public void onPrepared() {

    }

    /**
     * Reached from the right button and from onEncodeComplete, and dismisses the transcoding
     * dialog first.
     */
    private void nextVideo() {
        hideProgress();
        // For 下一题, a fresh instance is launched for the next index with the same extras, and this
        // one finishes.
        if (mBtnRight.getText().toString().equalsIgnoreCase("下一题")) {
            Intent intent = new Intent(this, MediaRecorderActivity.class);
            intent.putExtra("QuestionnaireList", mListQues.toString());
            intent.putExtra("RecordIndex", mRecordIndex + 1);
            intent.putExtra("ResumeID", resumeID);
            intent.putExtra("CompanyInterviewJobID", companyInterviewJobID);
            intent.putExtra("InterviewLink", interviewLink);
            intent.putExtra("FirstRecord", getIntent().getBooleanExtra("FirstRecord", true));
            intent.putExtra("IsComplete", getIntent().getBooleanExtra("IsComplete", false));
            intent.putExtra("AllQues", isRecordAll);
            intent.putExtra("ResumeDetail", getIntent().getStringExtra("ResumeDetail"));
            startActivity(intent);
            finish();
        } else {
            // On the last question the bottom bar is swapped for the release/cancel bar; otherwise
            // the upload is queued and the screen finishes.
            if (mRecordIndex == mListQues.length()){
                mBottomLayout.setVisibility(View.GONE);
                buttom2.setVisibility(View.VISIBLE);
            }else {
                uploadVidesZip();
                finish();
            }
        }
    }

    @Override
    public void onEncodeStart() {
        // Shows a transcoding dialog that nextVideo or onEncodeError dismisses.
        showProgress("", "正在转码…");
    }

    @Override
    public void onEncodeProgress(int progress) {
        // Encoding progress is only logged.
        Logger.e("[MediaRecorderActivity]onEncodeProgress..." + progress);
    }

    @Override
    public void onEncodeComplete() {
        // Finished encoding continues the same path as the right button.
        nextVideo();
    }

    @Override
    public void onEncodeError() {
        // On failure the dialog closes and a toast shows, leaving the user on this screen.
        hideProgress();
        Toast.makeText(this, "视频转码失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the JSON at path into a MediaObject and recomputes its part times; any exception, such
     * as a missing file or bad JSON, is logged and null is returned.
     */
    protected static MediaObject restoneMediaObject(String path) {
        MediaObject mediaObject = null;
        try {
            String json = FileUtils.readFile(new File(path));
            Gson gson = new Gson();
            mediaObject = gson.fromJson(json.toString(), MediaObject.class);
            mediaObject.getCurrentPart();
            preparedMediaObject(mediaObject);
        } catch (Exception e) {
            if (e != null)
                Log.e("VCamera", "readFile", e);
            mediaObject = null;
        }
        return mediaObject;
    }

    /***
     * 该帮助类加载主要是把时间重新计算
     *
     * @param mMediaObject
     */
    public static void preparedMediaObject(MediaObject mMediaObject) {
        // Returns without change for a null object or a null part list.
        if (mMediaObject == null || mMediaObject.getMedaParts() == null)
            return;

        // Lays the parts end to end, so durations 1200 and 800 give spans 0–1200 and 1200–2000.
        int time = 0;
        for (MediaObject.MediaPart part : mMediaObject.getMedaParts()) {
            part.startTime = time;
            part.endTime = part.startTime + part.duration;
            time += part.duration;
        }
    }

    /**
     * Writes the object as Gson JSON to its own object file path.
     */
    public static boolean saveMediaObject(MediaObject mMediaObject) {
        try {
            // False for a null object or an empty path; any write failure is logged and also
            // yields false.
            if (mMediaObject == null || !StringUtils.isNotEmpty(mMediaObject.getObjectFilePath()))
                return false;

            // 如果存在需要保存
            try (FileOutputStream fos = new FileOutputStream(mMediaObject.getObjectFilePath())) {
                // The stream is closed by try-with-resources even when the write throws.
                Gson gson = new Gson();
                fos.write(gson.toJson(mMediaObject).getBytes());
                fos.flush();
            }
            // Returns true only after the write and flush finished.
            return true;
        } catch (Exception e) {
            Logger.e(e);
        }
        return false;
    }

}
