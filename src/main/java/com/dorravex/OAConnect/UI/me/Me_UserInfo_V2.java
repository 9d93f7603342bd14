/*
 * Lets the logged-in user edit their avatar, nickname and area, saving each change to the server
 * before storing it locally. An edit first changes the in-memory fields, then saveProfile posts
 * all five profile values as request 2. An avatar goes through camera or album, a crop step and an
 * upload as request 1, whose returned paths feed that same save. networkCallBack writes accepted
 * values into the stored LoginConfig and broadcasts the update. A refused request calls
 * reloadSaved, so the fields and views fall back to what is stored.
 */
package com.dorravex.OAConnect.UI.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Data.config.ServerConfig;
import com.dorravex.OAConnect.Manager.chatroom.AreaDal;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.Manager.permissions.PermissionHelper;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.UserInfo;
import com.dorravex.OAConnect.Model.dbn_area_Model;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkUploadActivity;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.DensityUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.UserInfoChecker;
import com.dorravex.OAConnect.Util.image.BitmapUtil;
import com.dorravex.OAConnect.Util.image.FileCopier;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.Util.image.ImagePicker;
import com.dorravex.OAConnect.comm.BroadcastManager;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.thirdparty.DialogUtil;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

/**
 * The logged-in user's own profile: avatar (camera/album, crop, upload), nickname and area, each saved
 * with 001009. Started for result 10201 by group screens, which then get their "position" back.
 */
public class Me_UserInfo_V2 extends BaseNetWorkUploadActivity implements View.OnClickListener {
    protected LoginConfig loginConfig;
    private ImageView avatarImage;
    private TextView nicknameText, areaText;
    /**
     * Working copy of the profile. It can hold an unsaved edit until the server answers, and
     * saveProfile sends all of it every time.
     */
    private String nickname, headIcon, mainUrl, areaId, areaName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_userinfo_v2);
        initTitleBar(getString(R.string.userinfo_title), null);
        avatarImage = (ImageView) findViewById(R.id.iv_userinfo_avatar);
        nicknameText = (TextView) findViewById(R.id.tv_userinfo_nickname);
        areaText = (TextView) findViewById(R.id.tv_userinfo_area);
        findViewById(R.id.rl_userinfo_avatar).setOnClickListener(this);
        findViewById(R.id.rl_userinfo_nickname).setOnClickListener(this);
        findViewById(R.id.rl_userinfo_area).setOnClickListener(this);
        // This must run before loginConfig is read on the next line, since reloadSaved is what
        // loads loginConfig.
        reloadSaved();
        if (loginConfig.getLoginUserInfo() != null) {
            ((TextView) findViewById(R.id.tv_userinfo_phone)).setText(loginConfig.getLoginUserInfo().getmobilePhone());
        }
    }

    private void showProfile() {
        nicknameText.setText(nickname);
        areaText.setText(areaName);
        ImageLoader.load(headIcon, R.drawable.reg_default_portrait, CommonUtils.dip2px(this, 56.0F),
                CommonUtils.dip2px(this, 56.0F), avatarImage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_userinfo_avatar:
                // The photo choice opens only after both camera and storage permissions are
                // granted; a denial just shows a toast.
                PermissionHelper.requestCameraAndStorage(this, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        showPhotoChoice();
                    }

                    @Override
                    public void onDenied(String permission) {
                        ToastUtil.showText(getString(R.string.Permissons_Not_Camra));
                    }
                });
                break;
            case R.id.rl_userinfo_nickname:
                new MaterialDialog.Builder(this).title(R.string.userinfo_nickname)
                        .input(getString(R.string.userinfo_nickname), nickname, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                // Input is trimmed first, so "  Ann " is checked and saved as
                                // "Ann", and input of only spaces counts as empty.
                                saveNickname(input.toString().trim());
                            }
                        }).positiveText(R.string.confirm).negativeText(R.string.cancel).show();
                break;
            case R.id.rl_userinfo_area:
                chooseProvince();
                break;
            default:
                break;
        }
    }

    private void showPhotoChoice() {
        DialogUtil.showListDialog(this, getResources().getStringArray(R.array.userinfo_photo_choice), new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                // which is the index in userinfo_photo_choice: 0 takes a photo, 1 picks from the
                // album, and any other entry does nothing.
                if (which == 0) {
                    DensityUtil.takePhoto(mContext);
                } else if (which == 1) {
                    DensityUtil.pickFromAlbum(mContext);
                }
            }
        });
    }

    private void saveNickname(String value) {
        if (TextUtils.isEmpty(value)) {
            ToastUtil.show(getString(R.string.userinfo_nickname_empty));
        } else if (UserInfoChecker.containsSpace(value) || UserInfoChecker.containsSpecialChar(value)) {
            ToastUtil.show(getString(R.string.userinfo_nickname_invalid));
        } else {
            nickname = value;
            saveProfile();
        }
    }

    private void chooseProvince() {
        final List<dbn_area_Model> provinces = AreaDal.create(this).queryProvinces();
        // names is filled in the same order as provinces, so the tapped index which picks the
        // matching province.
        String[] names = new String[provinces.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = provinces.get(i).getarea_name();
        }
        DialogUtil.showListDialog(this, names, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                dbn_area_Model province = provinces.get(which);
                // A province with cities hands the choice to CityActivity, passing the province's
                // own id and name along; a province without cities is saved at once as the area.
                if (AreaDal.create(mContext).hasCities(province.getaxis())) {
                    Intent intent = new Intent(mContext, CityActivity.class);
                    intent.putExtra("axis", province.getaxis());
                    intent.putExtra("source", "Me_UserInfo_V2");
                    intent.putExtra("areaID", String.valueOf(province.getarea_id()));
                    intent.putExtra("areaName", province.getarea_name());
                    startActivityForResult(intent, 10101);
                } else {
                    areaId = String.valueOf(province.getarea_id());
                    areaName = province.getarea_name();
                    saveProfile();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The city screen's answer is recognised by result code 10101 with data, whatever the
        // request code was; its areaID and areaName replace the fields and are saved.
        if (resultCode == 10101 && data != null) {
            areaId = data.getStringExtra("areaID");
            areaName = data.getStringExtra("areaName");
            saveProfile();
        } else if (resultCode == RESULT_OK) {
            // For the photo steps, request 20101 reads the image from CAMERA_TEMP_FILE and 20102
            // from the returned URI, and both go to the zoom step. Its result, 20103, is read from
            // crop_image.jpg in TEMP_DIR, copied to a fresh temp path and uploaded as request 1
            // only if the copy succeeds.
            if (requestCode == 20101) {
                ImagePicker.startPhotoZoom(this, Uri.fromFile(new File(AppConfig.CAMERA_TEMP_FILE)));
            } else if (requestCode == 20102 && data != null) {
                ImagePicker.startPhotoZoom(this, data.getData());
            } else if (requestCode == 20103) {
                String path = BitmapUtil.getTempImagePath();
                String srcPath = BitmapUtil.getPath(mContext, Uri.fromFile(new File(AppConfig.TEMP_DIR + "crop_image.jpg")));
                if (FileCopier.copy(srcPath, path)) {
                    upload(1, getString(R.string.progress_load), null, new File(path));
                }
            }
        }
    }

    private void saveProfile() {
        JsonObject attrs = new JsonObject();
        attrs.addProperty("nickName", nickname);
        attrs.addProperty("headIcon", headIcon);
        attrs.addProperty("mainUrl", mainUrl);
        attrs.addProperty("areaId", areaId);
        attrs.addProperty("areaName", areaName);
        // This is request 2: on success the callback stores these same field values, and on
        // failure reloadSaved discards them.
        httpPost(2, getString(R.string.progress_load), ResponseParser.buildRequest(ServerConfig.RCODE_001009, 1, attrs, null));
    }

    @Override
    protected void networkCallBack(ResponseWrapper message) {
        // A failure on either request leaves stored data untouched and resets the fields, so a
        // refused nickname, area or avatar disappears from the screen.
        if (message.response.code != 0) {
            ToastUtil.show(message.response.message);
            reloadSaved();
            return;
        }
        if (message.requestCode == 1) {
            // The upload answers with a full image path and a small icon path; the small one
            // becomes headIcon, and both are sent on with the profile save.
            mainUrl = message.response.attrs.get("filepath").getAsString();
            headIcon = message.response.attrs.get("smallIcon").getAsString();
            saveProfile();
        } else if (message.requestCode == 2) {
            LoginConfig config = LoginConfigStore.loadLoginConfig();
            // A missing stored UserInfo is replaced by a new one, so after a successful save the
            // config always holds one.
            UserInfo info = config.getLoginUserInfo() == null ? new UserInfo() : config.getLoginUserInfo();
            // Nickname and avatar are kept both on the config itself and inside its UserInfo,
            // while the area and main image are kept only inside UserInfo.
            config.setNickname(nickname);
            config.setUserLogoPath(headIcon);
            info.setNickname(nickname);
            info.setheadIcon(headIcon);
            info.setmainUrl(mainUrl);
            info.setAreaID(areaId);
            info.setareaName(areaName);
            config.setLoginUserInfo(info);
            LoginConfigStore.saveLoginConfig(config);
            loginConfig = config;
            showProfile();
            // The change is announced twice, through the user info broadcast and the
            // UPDATE_NICKNAME_ACTION broadcast, both sent after the local store is written.
            BroadcastManager.sendUserInfoBroadcast(this);
            sendBroadcast(new Intent(AppConfig.UPDATE_NICKNAME_ACTION));
        }
    }

    /** Shows what is stored; a refused change goes back to it. */
    private void reloadSaved() {
        loginConfig = LoginConfigStore.loadLoginConfig();
        UserInfo info = loginConfig.getLoginUserInfo() == null ? new UserInfo() : loginConfig.getLoginUserInfo();
        nickname = loginConfig.getNickname();
        headIcon = loginConfig.getUserLogoPath();
        mainUrl = info.getmainUrl();
        areaId = info.getAreaID();
        areaName = info.getareaName();
        showProfile();
    }

    @Override
    public void finish() {
        // Only a caller that passed a positive resultRequestCode gets a result. The position it
        // sent, or 0 if none, comes back with result code 10201 on any path that calls finish().
        if (getIntent().getIntExtra("resultRequestCode", 0) > 0) {
            Intent data = new Intent();
            data.putExtra("position", getIntent().getIntExtra("position", 0));
            setResult(10201, data);
        }
        super.finish();
    }
}
