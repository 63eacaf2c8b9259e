/*
 * Shows and edits the signed-in user's profile held by mLogin (real name, sex, a "single" option
 * and avatar) and sends only the changed fields to the server. For the avatar, pickAvatar opens a
 * chooser dialog; onClick starts the camera (request 20) or gallery (19); onActivityResult passes
 * either image to the system crop (21), which writes into a file named by uriForCroppedImage, then
 * previews and uploads it. editDone validates the name, collects changed fields, and either
 * finishes at once or sends an UpdateProfileReq whose success writes the values back to mLogin.
 * ProfileViewHolder switches the screen between read-only and edit mode.
 */
package com.zenlebex.youjia.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qiniu.auth.JSONObjectRet;
import com.zenlebex.timetable.util.DialogMaster;
import com.zenlebex.timetable.util.FileUtils;
import com.zenlebex.timetable.util.Str;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.requests.uapi.UpdateProfileReq;
import com.zenlebex.youjia.requests.uapi.UpdateProfileReqResult;
import com.zenlebex.youjia.ui.base.BaseActivity;
import com.zenlebex.youjia.util.ActivityUtils;
import com.zenlebex.youjia.util.VersionUtils;
import com.zenlebex.youjia.util.YoujiaLog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import zenlebex.G;
import zenlebex.ui.Anims;
import zenlebex.ui.ImageResizer;
import zenlebex.ui.Toasts;

public class YoujiaProfileEditorActivity extends BaseActivity implements
        OnSingleSelectedListener {
    /**
     * Static and reloaded from resources in each onCreate; setSexValue and updateSingleValue index
     * into these, so both must run after they are filled.
     */
    private static String[] sSingleArray = null;

    private static String[] sSexArray = null;

    /**
     * Maps stored sex values 1, 2 and 3 to radio button ids; a value with no entry, such as 0,
     * maps to nothing.
     */
    private static final SparseIntArray sSexIdMap = new SparseIntArray(3);

    static {
        sSexIdMap.append(1, R.id.profile_sex_radio_boy);
        sSexIdMap.append(2, R.id.profile_sex_radio_girl);
        sSexIdMap.append(3, R.id.profile_sex_radio_other);
    }

    @InjectView(R.id.profile_avatar)
    ImageView mAvatarView;

    @InjectView(R.id.profile_radio_group_sex)
    RadioGroup mSexRadioGroup;

    @InjectView(R.id.profile_btn_change_single)
    TextView mChangeSingleButton;

    @InjectView(R.id.profile_realname)
    TextView mRealnameView;

    private ProfileViewHolder mProfileViewHolder;

    private HowToGetPictureDialogFragment mHowToGetPictureDialogFragment;

    private DialogFragment mSinglePickerFragment;

    /**
     * 是否来自注册
     */
    private boolean mIsForReg;

    private String mRealname;

    @InjectView(R.id.hint)
    TextView mHintTextView;

    /**
     * Filled in editDone from the checked radio button's tag and compared with mLogin's sex to
     * decide whether "sex" is sent.
     */
    private int mSex;

    /**
     * Starts as mLogin's value in onCreate and changes only when updateSingleValue receives an
     * in-range index.
     */
    private int mSingle;

    private boolean mIsForEdit;

    /**
     * Camera output file created in takeAPicture and read back when request 20 returns.
     */
    private File mTempImageFile;

    /**
     * Set together with mAvatarName in uriForCroppedImage, so a new crop replaces both.
     */
    private String mCroppedImagePath;

    /**
     * Upload name for the cropped image and the "avatar" value sent by editDone; replaced on every
     * crop and when the server reports the name as taken.
     */
    String mAvatarName;

    /**
     * Cleared at the start of every upload and set only by its success callback, so editDone sends
     * "avatar" only after the latest upload succeeded.
     */
    boolean mUploadAvatarSuccess;

    private void choosePictureFromMediaStore() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 19 tells onActivityResult the result came from the gallery.
        startActivityForResult(intent, 19);
    }

    /**
     * Fetches the picker fragment from mLogin by tag on first use and caches it, so later calls
     * return the same instance.
     */
    private DialogFragment getChangeSinglePickerFragment() {
        if (mSinglePickerFragment == null) {
            mSinglePickerFragment = (DialogFragment) mLogin
                    .getFragmentByTag("frag_single_picker");
        }
        return mSinglePickerFragment;
    }

    /**
     * A tap on the hint hides it and runs editDone again, so the whole profile save is retried
     * with the current inputs.
     */
    private void handleProfileUploadError(String message) {
        mHintTextView.setText(message);
        mHintTextView.setVisibility(View.VISIBLE);
        mHintTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                editDone(v);
            }
        });
    }

    /**
     * Asks for a square 640 by 640 crop; uriForCroppedImage also resets mAvatarName and
     * mCroppedImagePath, so each crop gets a fresh file and upload name.
     */
    private void performCropImage(Uri uri) {
        // 调用系统中自带的图片剪裁
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY:是剪裁图片的宽高
        final int size = 640;
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForCroppedImage());
        startActivityForResult(intent, 21);
    }

    private void setSexValue(int sexValue) {
        // The upper bound comes from sSexArray's length; a value that passes but has no entry in
        // sSexIdMap, such as 0, gets -1 and leaves the group unchanged.
        if (sexValue < 0
                || sexValue > (sSexArray.length - 1)) {
            return;
        }
        int id = sSexIdMap.get(sexValue, -1);
        RadioButton radioButton = null;
        if (id != -1) {
            radioButton = (RadioButton) mSexRadioGroup.findViewById(id);
        }
        if (radioButton != null) {
            radioButton.setChecked(true);
        }
    }

    /**
     * The temp file is created before the camera starts; on IOException a toast is shown and no
     * camera intent is sent.
     */
    private void takeAPicture() {
        try {
            mTempImageFile = FileUtils.createTempImageFile();
        } catch (IOException e) {
            e.printStackTrace();
            Toasts.showFailure(mContext, "无法创建保存图片的文件");
            return;
        }
        // 使用系统内置intent进行拍照
        Intent takePictureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定拍照之后的照片保存路径
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(mTempImageFile));
        startActivityForResult(takePictureIntent, 20);
    }

    /**
     * Sends the changed fields with the login's auth token through the shared Volley queue; the
     * reply goes to handleProfileUpdateResponse and a network failure to handleNetworkError.
     */
    private void updateProfileToCloud(final Map<String, Object> profile) {
        String authToken = mLogin.getAuthToken();
        UpdateProfileReq req = new UpdateProfileReq(authToken, profile,
                new Response.Listener<UpdateProfileReqResult>() {
                    @Override
                    public void onResponse(UpdateProfileReqResult res) {
                        handleProfileUpdateResponse(res);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleNetworkError(error);
                    }
                });
        _requestQueue.add(req);
    }

    /**
     * Update single value to ui
     */
    private void updateSingleValue(Integer single) {
        // An in-range index is stored in mSingle; otherwise the button shows index 2 while mSingle
        // keeps its old value, e.g. -1 displays sSingleArray[2] but changes nothing that editDone
        // sends.
        if (single >= 0 && single <= sSingleArray.length - 1) {
            mSingle = single;
        } else {
            single = 2;
        }
        // The tag records the index actually displayed, which can differ from mSingle after the
        // fallback.
        mChangeSingleButton.setTag(single);
        mChangeSingleButton.setText(sSingleArray[single]);
    }

    /**
     * Uploads the file at mCroppedImagePath under mAvatarName with a progress dialog; every
     * callback path dismisses the dialog before acting.
     */
    final void uploadAvatar() {
        mUploadAvatarSuccess = false;
        DialogMaster.showProgressDialog(this,
                getString(R.string.uploading));
        mLogin.uploadAvatar(mCroppedImagePath, mAvatarName,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DialogMaster.dismissDialog();
                        handleUploadAvatarFail();
                    }
                }, new JSONObjectRet() {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        DialogMaster.dismissDialog();
                        mUploadAvatarSuccess = true;
                        Toasts.showSuccess(mContext,
                                R.string.upload_avatar_success);
                    }

                    @Override
                    public void onFailure(Exception ex) {
                        DialogMaster.dismissDialog();
                        String exString = ex.getLocalizedMessage();
                        YoujiaLog.e(exString);
                        // A failure without a message is not a taken name.
                        if (exString != null && exString.contains("exists")) {
                            mAvatarName = mLogin
                                    .createAvatarNameFromOld(mAvatarName);
                            // retry
                            uploadAvatar();
                        } else {
                            handleUploadAvatarFail();
                        }
                    }
                });
    }

    /**
     * Picks a new avatar name, stores the matching file path for upload and preview, and returns
     * the file's URI for the crop output.
     */
    private Uri uriForCroppedImage() {
        mAvatarName = mLogin.createAvatarName();
        File file = FileUtils.getAvatarFile(mContext, mAvatarName);
        mCroppedImagePath = file.getAbsolutePath();
        return Uri.fromFile(file);
    }

    /**
     * click to popup changing single dialog
     */
    public void changeSingle(View v) {
        // Shown under the same tag it was looked up by in getChangeSinglePickerFragment.
        DialogFragment f = getChangeSinglePickerFragment();
        f.show(getSupportFragmentManager(), "frag_single_picker");
    }

    public void clearRealname(View v) {
        mRealnameView.setText("");
    }

    public void editDone(View v) {
        // do changes
        String realname = mRealnameView.getText().toString().trim();
        if (realname.length() < 2 || realname.length() > 8) {
            Anims.shake(mRealnameView);
            Toasts.showFailure(mContext, "名字要求在2到8个字之间");
            return;
        }
        mRealname = realname;
        // Relies on a sex button being checked and each button's tag holding its numeric value.
        int sexId = mSexRadioGroup.getCheckedRadioButtonId();
        mSex = Integer.valueOf(mSexRadioGroup.findViewById(sexId).getTag()
                .toString());

        Map<String, Object> profile = new HashMap<String, Object>();
        // The comparison ignores case, so changing "li" to "Li" alone sends no "realname".
        if (!mRealname.equalsIgnoreCase(mLogin.getRealname())) {
            profile.put("realname", mRealname);
        }
        if (mSex != mLogin.getSex()) {
            profile.put("sex", mSex);
        }
        if (mSingle != mLogin.getSingle()) {
            profile.put("single", mSingle);
        }
        if (mUploadAvatarSuccess) {
            profile.put("avatar", mAvatarName);
        }
        // With nothing changed and no new avatar, the screen closes without a request.
        if (profile.isEmpty()) {
            finish();
            return;
        }
        updateProfileToCloud(profile);
    }

    @Override
    public void finish() {
        // The transition override runs after super.finish so it replaces the default closing
        // animation.
        super.finish();
        ActivityUtils.overideActivityTransitionAnimation(this);
    }

    /*
     * Called when volley receives a network error.
     */
    protected void handleNetworkError(VolleyError error) {
        if (DEBUG) {
            YoujiaLog.i("update profile error=" + error.toString());
        }
        // The hint offers a tap that reruns editDone.
        handleProfileUploadError(getString(R.string.network_error_click_try_again));
    }

    protected void handleProfileUpdateResponse(UpdateProfileReqResult res) {
        // On success mLogin takes the local values, except the avatar which comes from the
        // server's reply, then saves, leaves edit mode and closes; otherwise the hint offers a
        // retry.
        if (res.ok) {
            Toasts.showSuccess(mContext, "更新成功");
            mLogin.setRealname(mRealname);
            mLogin.setSex(mSex);
            mLogin.setSingle(mSingle);
            if (mUploadAvatarSuccess) {
                mLogin.setAvatar(res.student.avatar);
            }
            mLogin.save();
            mProfileViewHolder.exitEditMode();
            finish();
        } else {
            handleProfileUploadError(getString(R.string.update_error_click_try_again));
        }
    }

    /**
     * The hint's tap retries uploadAvatar with the same path and name.
     */
    protected void handleUploadAvatarFail() {
        Toasts.showFailure(mContext, R.string.upload_avatar_failed);
        mHintTextView.setText(R.string.upload_avatar_failed_click_try_again);
        mHintTextView.setVisibility(View.VISIBLE);
        mHintTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                uploadAvatar();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Each branch needs RESULT_OK, so a cancelled camera, gallery or crop falls through to the
        // base class.
        if (requestCode == 20
                && resultCode == RESULT_OK) {
            // 来自拍照
            performCropImage(Uri.fromFile(mTempImageFile));
        } else if (requestCode == 19
                && resultCode == RESULT_OK) {
            // 图库
            Uri originalUri = data.getData(); // 获得图片的uri
            YoujiaLog.i("choose picture uri:" + originalUri + ",resultCode="
                    + resultCode);
            performCropImage(originalUri);
        } else if (requestCode == 21 && resultCode == RESULT_OK) {
            YoujiaLog.i("Croped Image Path:" + mCroppedImagePath);
            // Only when the crop wrote the file is a 128-pixel sampled preview shown and the
            // upload started.
            if (new File(mCroppedImagePath).exists()) {
                int size = 128;
                Bitmap bitmap = ImageResizer.decodeSampledBitmapFromFile(
                        mCroppedImagePath, size, size);
                mAvatarView.setImageBitmap(bitmap);
                uploadAvatar();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the guide back and edit buttons, the two picture-source buttons and the single
        // button; other ids go to BaseActivity.
        switch (v.getId()) {
            case R.id.guide_btn_back:
                onBackPressed();
                break;
            case R.id.common_btn_choose_from_mediastore:
                choosePictureFromMediaStore();
                break;
            case R.id.common_btn_take_a_picture:
                takeAPicture();
                break;
            case R.id.guide_btn_edit:
                mProfileViewHolder.enterEditMode();
                break;
            case R.id.profile_btn_change_single:
                changeSingle(v);
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youjia_profile_editor);
        ButterKnife.inject(this);

        Intent intent = getIntent();
        mIsForEdit = intent.getBooleanExtra("isForEdit", false);
        mIsForReg = intent.getBooleanExtra("isForReg", false);
        // Registration always opens in edit mode, even without "isForEdit".
        if (mIsForReg)
            mIsForEdit = true;
        hideActionBar();
        setGuideTitle(getString(R.string.title_activity_profile));
        mHintTextView.setVisibility(View.GONE);
        // Loaded before setSexValue and updateSingleValue, which index into these arrays.
        sSingleArray = getResources().getStringArray(R.array.profile_single_array);
        sSexArray = getResources().getStringArray(R.array.profile_sex_array);
        mRealnameView.setText(Str.nullToEmpty(mLogin.getRealname()));
        setSexValue(mLogin.getSex());
        // Set before updateSingleValue so that an out-of-range stored value still leaves mSingle
        // equal to mLogin's, and editDone sends "single" only after a real change.
        mSingle = mLogin.getSingle();
        updateSingleValue(mLogin.getSingle());

        // The holder binds its own views from this activity, then shares the activity's four
        // views, which enterEditMode and exitEditMode need before they run.
        mProfileViewHolder = new ProfileViewHolder(this, mIsForReg);
        mProfileViewHolder.avatarView = mAvatarView;
        mProfileViewHolder.inputRealname = mRealnameView;
        mProfileViewHolder.sexRadioGroup = mSexRadioGroup;
        mProfileViewHolder.changeSingleButton = mChangeSingleButton;
        // VIP users get a read-only screen: the single row and edit button are hidden and this
        // activity sets no listeners on the back and edit buttons.
        if (VersionUtils.isVIP()) {
            mProfileViewHolder.exitEditMode();
            mProfileViewHolder.profileSingleWrapper.setVisibility(View.GONE);
            mProfileViewHolder.editButton.setVisibility(View.INVISIBLE);
        } else {
            if (mIsForEdit) {
                mProfileViewHolder.enterEditMode();
                // fetch the upload token ahead of an avatar upload
                if (G.isNetworkAvailable()) {
                    mLogin.readUpToken();
                } else {
                    Toasts.showFailure(mContext, R.string.network_not_connected);
                }
            } else {
                mProfileViewHolder.exitEditMode();
            }
            mProfileViewHolder.backButton.setOnClickListener(this);
            mProfileViewHolder.editButton.setOnClickListener(this);
        }
        // The avatar view is filled by mLogin, capped at the max_avatar_width dimension.
        mLogin.initAvatarView(mAvatarView,
                getResources().getDimensionPixelSize(R.dimen.max_avatar_width));
    }

    public void pickAvatar(View v) {
        // The chooser dialog is created once and reused on later taps.
        if (mHowToGetPictureDialogFragment == null) {
            mHowToGetPictureDialogFragment = new HowToGetPictureDialogFragment();
        }
        mHowToGetPictureDialogFragment.show(getSupportFragmentManager(),
                "HowToGetPictureDialogFragment");
    }

    /**
     * Set selected single option
     */
    public void selectSingle(View v) {
        if (DEBUG) {
            YoujiaLog.d("selectSingle called>>>");
        }
        // The clicked option's tag holds its index, which updateSingleValue checks before storing.
        updateSingleValue(Integer.valueOf(v.getTag().toString()));
    }

    /**
     * View holder
     */
    static class ProfileViewHolder {
        @InjectView(R.id.guide_title)
        TextView titleView;

        @InjectView(R.id.guide_btn_edit)
        ImageButton editButton;

        @InjectView(R.id.guide_btn_back)
        ImageButton backButton;

        @InjectView(R.id.profile_btn_pick_avatar)
        ImageButton pickAvatarButton;

        @InjectView(R.id.profile_take_avatar_tip)
        ImageView profileTakeAvatarTip;

        @InjectView(R.id.profile_edit_done)
        TextView editDoneButton;

        @InjectView(R.id.profile_single_wrapper)
        View profileSingleWrapper;

        private boolean isEditMode;

        public ImageView avatarView;

        public TextView inputRealname;

        public RadioGroup sexRadioGroup;

        public TextView changeSingleButton;

        private final boolean isForReg;

        /**
         * The four public view fields stay null until the activity assigns them, so neither mode
         * method may run before then.
         */
        public ProfileViewHolder(Activity activity, boolean isForReg) {
            this.isForReg = isForReg;
            ButterKnife.inject(this, activity);
        }

        /**
         * Hides the edit button and shows the pick-avatar button, tip and done button while
         * enabling the inputs; exitEditMode reverses each of these.
         */
        public void enterEditMode() {
            isEditMode = true;
            editButton.setVisibility(View.INVISIBLE);
            titleView.setText(R.string.edit_profile);
            avatarView.setEnabled(true);
            pickAvatarButton.setVisibility(View.VISIBLE);
            profileTakeAvatarTip.setVisibility(View.VISIBLE);
            inputRealname.setEnabled(true);
            changeSingleButton.setEnabled(true);
            sexRadioGroup.setEnabled(true);
            editDoneButton.setVisibility(View.VISIBLE);
        }

        public void exitEditMode() {
            isEditMode = false;
            editButton.setVisibility(View.VISIBLE);
            titleView.setText(R.string.title_activity_profile);
            avatarView.setEnabled(false);
            pickAvatarButton.setVisibility(View.GONE);
            profileTakeAvatarTip.setVisibility(View.INVISIBLE);
            inputRealname.setEnabled(false);
            changeSingleButton.setEnabled(false);
            sexRadioGroup.setEnabled(false);
            editDoneButton.setVisibility(View.GONE);
        }
    }

}
