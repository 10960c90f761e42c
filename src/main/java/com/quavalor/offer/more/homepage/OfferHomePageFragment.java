/*
 * Runs the user's home page: it loads the profile photo and nickname, lets the user replace the
 * photo from the camera or the gallery and edit the nickname, and switches a child area between a
 * video list and a dynamic list through a radio group. Child fragments are created lazily by tag
 * and remembered in a list, so every switch hides all known children and then shows or adds the
 * chosen one. Photo picking goes through startActivityForResult. onActivityResult decodes the
 * chosen image, shows a smaller copy and uploads the decoded bitmap as Base64. The nickname is
 * sent to the server from onDestroy. Leaving through the title-bar back button or the back key is
 * blocked while the nickname is empty. The three request tasks are told apart by identity in the
 * callbacks.
 */
package com.quavalor.offer.more.homepage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.SHApplication;
import com.quavalor.base.util.CommonUtil;
import com.quavalor.base.util.ImageLoaderUtil;
import com.quavalor.base.util.ImageTools;
import com.quavalor.base.util.UserInfoManager;
import com.quavalor.base.util.Utils;
import com.quavalor.base.util.ViewInit;
import com.quavalor.offer.R;
import com.quavalor.offer.home.OfferMainActivity;
import com.next.intf.ITaskListener;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.sky.widget.SHDialog;
import com.sky.widget.SHToast;
import com.sky.widget.sweetdialog.SweetDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OfferHomePageFragment extends BaseFragment implements ITaskListener {
    @ViewInit(id = R.id.rg)
    private RadioGroup rg;
    @ViewInit(id = R.id.iv_new)
    private ImageView mIvNew;
    @ViewInit(id = R.id.iv_head, onClick = "onClick")
    private ImageView mIvHead;
    @ViewInit(id = R.id.tv_nickname, onClick = "onClick")
    private EditText mTvNickName;
    @ViewInit(id = R.id.tv_update_nickname, onClick = "onClick")
    private TextView mTvUpdate;

    /**
     * Last decoded picture, set in onActivityResult and read by uploadPhoto, which encodes
     * whatever this holds at the time of the call.
     */
    private Bitmap bitmap;
    /**
     * Every child fragment created by changeFragment, in creation order; hideFragment hides each
     * of them before a switch.
     */
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();

    /**
     * These fields let onTaskFinished and onTaskFailed tell requests apart by comparing
     * references.
     */
    private SHPostTaskM infoTask;
    private SHPostTaskM uploadTask;
    private SHPostTaskM updateTask;
    // 切换Fragment
    public void changeFragment(String tag) {
        // Hiding runs in its own committed transaction before the show/add one. Trace: start with
        // "video" (added); switch to "dynamic" (video hidden, dynamic added); back to "video"
        // (both hidden, video found by tag and shown).
        hideFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            transaction.show(fragment);
        } else {
            if (tag.equals("video")) {
                fragment = new OfferMyVideo();
            } else if (tag.equals("dynamic")) {
                fragment = new OfferMyDynamic();
            }
            // Only newly created fragments are added to the list, so a tag that is switched to
            // again is not listed twice.
            mFragmentList.add(fragment);
            transaction.add(R.id.frame, fragment, tag);
        }
        transaction.commit();
    }

    private void hideFragment() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (Fragment f : mFragmentList) {
            ft.hide(f);
        }
        ft.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homepage, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        mDetailTitlebar.setTitle("我的主页");
        // The video tab is shown first, and the profile request starts right away with a progress
        // dialog.
        changeFragment("video");
        requestInfo();
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                switch (arg1) {
                    case R.id.rb_0:
                        changeFragment("video");
                        break;
                    case R.id.rb_1:
                        changeFragment("dynamic");
                        // Opening the dynamic tab clears the new-item marker for this screen.
                        mIvNew.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        });

        // The marker depends on the static count in OfferMainActivity as it stands when the view
        // is created; later changes are not picked up here.
        if (OfferMainActivity.msgDynamic > 0) {
            mIvNew.setVisibility(View.VISIBLE);
        }
        
        mDetailTitlebar.setLeftButton(R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty nickname keeps the user on the page; otherwise the keyboard is hidden
                // and the activity closes with a slide-out animation.
                if (CommonUtil.isEmpty(mTvNickName.getText().toString().trim())) {
                    SHToast.showToast(getActivity(), "昵称不能为空", 1000);
                } else {
                    CommonUtil.InputTools.HideKeyboard(mTvNickName);
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, R.anim.base_slide_right_out);
                }
            }
        });

        
        // Moves the initial focus to the hidden view so the nickname field does not take focus
        // when the page opens.
        rootView.findViewById(R.id.config_hidden).requestFocus();
    }

    private void requestInfo() {
        // Dismissed in both task callbacks.
        SHDialog.ShowProgressDiaolg(getActivity(), null);
        infoTask = new SHPostTaskM();
        infoTask.setListener(this);
        infoTask.setUrl("https://mobile.jobapp.example/GetMyResumeBaseInfo");
        infoTask.start();
    }

    @SuppressLint("InlinedApi")
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head:
                final String[] items = new String[]{"拍照", "相册"};
                SHDialog.showActionSheet(getActivity(), "上传头像", items, new SHDialog.DialogItemClickListener() {
                    @Override
                    public void onSelected(String result) {
                        // Any choice other than the first item opens the gallery.
                        if (result.equals(items[0])) {
                            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes the full image to a fixed file in the external
                            // storage root; the TAKE_PICTURE branch decodes that same path.
                            Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "quavalor_temp.png"));
                            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(openCameraIntent, TAKE_PICTURE);
                        } else {
                            // Before KitKat the gallery is opened with ACTION_GET_CONTENT (code
                            // 1), from KitKat on with ACTION_OPEN_DOCUMENT (code 5); the two
                            // results are turned into file paths in different ways.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(intent, CHOOSE_PICTURE_LESS);
                            } else {
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                                startActivityForResult(intent, CHOOSE_PICTURE_ABOVE);
                            }
                        }
                    }
                });
                break;
            case R.id.tv_update_nickname:
                // Makes the nickname editable, puts the cursor at its end, hides the edit label
                // and shows the keyboard.
                mTvNickName.setEnabled(true);
                mTvNickName.requestFocus();
                mTvNickName.setSelection(mTvNickName.getText().toString().length());
                mTvUpdate.setVisibility(View.GONE);
                CommonUtil.InputTools.ShowKeyboard(mTvNickName);
                break;
        }
    }

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private final int TAKE_PICTURE = 0, CHOOSE_PICTURE_LESS = 1, CHOOSE_PICTURE_ABOVE = 5;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled pick, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // A sample size of 4 decodes at a quarter of the width and height. For example, a
            // 4000x3000 photo decodes to 1000x750, which is uploaded, while the copy shown is
            // 1000/6 by 750/6, i.e. 166x125.
            bitmapOptions.inSampleSize = 4;
            switch (requestCode) {
                case TAKE_PICTURE:
                    Bitmap bitmap_tack = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/quavalor_temp.png", bitmapOptions);
                    bitmap = bitmap_tack;
                    Bitmap newBitmap = ImageTools.zoomBitmap(bitmap_tack, bitmap_tack.getWidth() / 6, bitmap_tack.getHeight() / 6);
                    mIvHead.setImageBitmap(newBitmap);
                    uploadPhoto();
                    break;
                case CHOOSE_PICTURE_LESS:
                    Uri originalUri = data.getData();
                    String[] filePathColumns = {MediaStore.Images.Media.DATA};
                    // Looks up the file path of the picked image through the MediaStore DATA
                    // column.
                    Cursor c = getActivity().getContentResolver().query(originalUri, filePathColumns, null, null, null);
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePathColumns[0]);
                    String picturePath = c.getString(columnIndex);
                    c.close();
                    try {
                        Bitmap bitmap_choose = BitmapFactory.decodeFile(picturePath, bitmapOptions);
                        bitmap = bitmap_choose;
                        Bitmap smallBitmap = ImageTools.zoomBitmap(bitmap_choose, bitmap_choose.getWidth() / 6, bitmap_choose.getHeight() / 6);
                        mIvHead.setImageBitmap(smallBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Nothing is uploaded when the picture cannot be decoded.
                        break;
                    }
                    uploadPhoto();
                    break;
                case CHOOSE_PICTURE_ABOVE:
                    Uri uri = data.getData();
                    getActivity().getContentResolver();
                    // Turns the document URI into a file path so it can be decoded the same way as
                    // the other two cases.
                    String thePath = Utils.getInstance().getPath(getActivity(), uri);
                    try {
                        Bitmap bitmap_choose = BitmapFactory.decodeFile(thePath, bitmapOptions);
                        bitmap = bitmap_choose;
                        Bitmap smallBitmap = ImageTools.zoomBitmap(bitmap_choose, bitmap_choose.getWidth() / 6, bitmap_choose.getHeight() / 6);
                        mIvHead.setImageBitmap(smallBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                    uploadPhoto();
                    break;
            }
        }
    }

    private void uploadPhoto() {
        // Sends the whole decoded bitmap, not the scaled copy shown in the view.
        SHDialog.ShowProgressDiaolg(getActivity(), "正在上传...");
        uploadTask = new SHPostTaskM();
        uploadTask.setUrl("https://mobile.jobapp.example/SetShowPhotoByUserId");
        uploadTask.getTaskArgs().put("type", "image");
        uploadTask.getTaskArgs().put("data", CommonUtil.bitmap2Base64(bitmap));
        uploadTask.setListener(this);
        uploadTask.start();
    }

    @Override
    public void onTaskFinished(SHTask task) throws Exception {
        SHDialog.dismissProgressDiaolg();
        if (task == infoTask) {
            // The profile result is expected to be a JSONObject with ShowPhoto and NickName; a
            // missing key throws a JSONException out of this method.
            JSONObject json = (JSONObject) task.getResult();
            ImageLoaderUtil.displayImage(json.getString("ShowPhoto"), mIvHead);
            mTvNickName.setText(json.getString("NickName"));
        } else if (task == uploadTask) {
            SHToast.showToast(getActivity(), "上传成功", 1000);
        }else if(task == updateTask){
            // This request is started in onDestroy, so the stored nickname is synced with the
            // application context rather than the fragment's activity.
            UserInfoManager.getInstance().setNickName(mTvNickName.getText().toString().trim());
            UserInfoManager.getInstance().sync(SHApplication.getContext(), true);
        }
    }

    @Override
    public void onTaskFailed(SHTask task) {
        SHDialog.dismissProgressDiaolg();
        // Failures of the nickname update are not shown; other failures show the server message on
        // the application's current activity.
        if (task != updateTask) {
            new SweetDialog(SHApplication.getInstance().getCurrentActivity(), 1).setTitleText("提示").setContentText(task.getRespInfo().getMessage()).show();
        }
    }

    @Override
    public void onTaskUpdateProgress(SHTask task, int pos, int total) {

    }

    @Override
    public void onTaskTry(SHTask task) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every destroy sends the current trimmed nickname, whether or not it was edited.
        updateTask = new SHPostTaskM();
        updateTask.setUrl("https://mobile.jobapp.example/SetNickNameByUserId");
        updateTask.setListener(this);
        updateTask.getTaskArgs().put("NickName", mTvNickName.getText().toString().trim());
        updateTask.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true to consume the back key while the nickname is empty; otherwise it leaves
        // the decision to the base class.
        boolean consumed = false;
        // 按返回键时昵称为空则拦截
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (CommonUtil.isEmpty(mTvNickName.getText().toString().trim())) {
                SHToast.showToast(getActivity(), "昵称不能为空", 1000);
                consumed = true;
            }
        }
        if (!consumed) {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

}
